/*
 * execute starts a new thread per call that runs the blocking FTP session in upload, then posts
 * its boolean to the listener through a main-looper Handler; nothing is shared between calls, and
 * a null listener simply drops the result.
 */
package com.tortenix.common.utils;

import android.os.Handler;
import android.os.Looper;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Uploads one file by FTP (anonymous, binary, passive) on a background thread, then tells the
 * listener on the main thread whether it worked.
 */
public class UploadTask {
    private final OnFinishedListener listener;

    public interface OnFinishedListener {
        void onFinish(boolean result);
    }

    public UploadTask(OnFinishedListener listener) {
        this.listener = listener;
    }

    /** ip is the server's address (port 21, or "host:port"); the file is stored as remoteDir/remoteName. */
    public void execute(final String ip, final String remoteDir, final String localPath, final String remoteName) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = upload(ip, remoteDir, localPath, remoteName);
                if (listener != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFinish(ok);
                        }
                    });
                }
            }
        }).start();
    }

    private static boolean upload(String ip, String remoteDir, String localPath, String remoteName) {
        FTPClient ftp = new FTPClient();
        ftp.setConnectTimeout(15000);
        try {
            int colon = ip.lastIndexOf(':');
            if (colon > 0) {
                ftp.connect(ip.substring(0, colon), Integer.parseInt(ip.substring(colon + 1)));
            } else {
                ftp.connect(ip, FTP.DEFAULT_PORT);
            }
            // Fails without a 2xx greeting or when the anonymous login is refused.
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode()) || !ftp.login("anonymous", "anonymous@")) {
                return false;
            }
            ftp.setFileType(FTP.BINARY_FILE_TYPE);
            ftp.enterLocalPassiveMode();
            // The makeDirectory result is ignored, since the folder may already exist;
            // changeWorkingDirectory alone decides whether the upload goes on.
            ftp.makeDirectory(remoteDir);
            if (!ftp.changeWorkingDirectory(remoteDir)) {
                return false;
            }
            InputStream in = new FileInputStream(localPath);
            try {
                // storeFile's result is the answer; the stream is closed either way.
                return ftp.storeFile(remoteName, in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            WLog.log("UploadTask", "upload failed: " + e);
            return false;
        } finally {
            // Logout and disconnect failures are swallowed, so they can't change the result
            // already chosen.
            try {
                if (ftp.isConnected()) {
                    ftp.logout();
                    ftp.disconnect();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
