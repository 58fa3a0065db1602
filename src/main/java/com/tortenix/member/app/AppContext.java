/*
 * Application subclass that starts the chat helper, the crash-handler chain and the JPush service
 * when the process starts, and serves as the app-wide access point for settings and images. The
 * property methods delegate to the AppConfig file store, so each call reads or rewrites that whole
 * file. The display methods choose an image source for an ImageView: a cached file under the
 * shared cache folder first, otherwise a URL built from the stored server domain, with a default
 * mipmap placeholder. logout clears the login-related entries and stops the push service that init
 * starts.
 */
package com.tortenix.member.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.squareup.picasso.Picasso;
import com.wutl.common.WBitmap;
import com.wutl.common.utils.DensityUtils;
import com.wutl.common.utils.FileUtils;
import com.tortenix.common.base.ZrqApplication;
import com.tortenix.common.utils.WLog;
import com.tortenix.dao.member.DaoMaster;
import com.tortenix.dao.member.DaoSession;
import com.tortenix.member.R;
import com.tortenix.member.easemob.chat.ZrqHXSDKHelper;

import java.io.File;
import java.util.Properties;
import java.util.Set;

public class AppContext extends ZrqApplication implements Thread.UncaughtExceptionHandler {
    /**
     * Handler that was installed before this one, saved by init so uncaughtException can forward
     * to it.
     */
    private static Thread.UncaughtExceptionHandler defaultUncaught;
    public static String currentUserNick = "";
    private static WBitmap bt = new WBitmap();
    public static ZrqHXSDKHelper hxSDKHelper = new ZrqHXSDKHelper();
    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static AppContext instance;

    public void onCreate() {
        super.onCreate();
        instance = this;
        init();
    }

    /**
     * The previous default handler is saved before this object replaces it, which keeps crash
     * handling chained.
     */
    private void init() {
        hxSDKHelper.onInit(this);
        defaultUncaught = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // The push alias is p followed by the stored patient id with 0 as the fallback; for
        // example, id 42 gives p42. The callback only logs the result code.
        JPushInterface.setAlias(this, "p" + get(AppConfig.KEY_PATIENT_ID, "0"), new TagAliasCallback() {
            public void gotResult(int code, String alias, Set<String> tags) {
                WLog.log("code:" + code + ",alias:" + alias + ",tags:" + tags);
            }
        });
        // logout stops push, so push is resumed here on the next process start.
        if (JPushInterface.isPushStopped(this)) {
            JPushInterface.resumePush(this);
        }
    }

    public static AppContext getInstance() {
        return instance;
    }

    /**
     * Each call opens a new helper and a new session on member.db rather than reusing an existing
     * one.
     */
    public static DaoSession getDaoSession(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "member.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        return new DaoMaster(db).newSession();
    }

    public String getUserName() {
        return hxSDKHelper.getHXId();
    }

    public String getPassword() {
        return hxSDKHelper.getPassword();
    }

    public void setUserName(String username) {
        hxSDKHelper.setHXId(username);
    }

    public void setPassword(String pwd) {
        hxSDKHelper.setPassword(pwd);
    }

    /**
     * After asking the chat helper to log out, this resets the stored doctor id to 0 and both info
     * entries to empty strings, then stops push.
     */
    public void logout(EMCallBack emCallBack) {
        hxSDKHelper.logout(emCallBack);
        set(AppConfig.KEY_DOCTOR_ID, "0");
        set(AppConfig.KEY_DOCTOR_INFO, "");
        set(AppConfig.KEY_PATIENT_INFO, "");
        JPushInterface.stopPush(this);
    }

    /**
     * Reads the whole config file on every call.
     */
    public boolean containsProperty(String key) {
        Properties props = getProperties();
        return props.containsKey(key);
    }

    public void setProperties(Properties ps) {
        AppConfig.getAppConfig(this).set(ps);
    }

    public Properties getProperties() {
        return AppConfig.getAppConfig(this).get();
    }

    public void setProperty(String key, String value) {
        AppConfig.getAppConfig(this).set(key, value);
    }

    public String getProperty(String key) {
        return AppConfig.getAppConfig(this).get(key);
    }

    public void removeProperty(String... key) {
        AppConfig.getAppConfig(this).remove(key);
    }

    /**
     * Forwards to the handler saved in init when one existed.
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        new Thread(new Runnable() {
            public void run() {
            }
        }).start();
        if (defaultUncaught != null) {
            defaultUncaught.uncaughtException(thread, ex);
        }
    }

    /**
     * Leaves the view unchanged when no file exists at localPath; otherwise it shows the file as
     * an 80 by 80 centre crop.
     */
    public static void displayLocal(ImageView imageView, String localPath) {
        File picFile = new File(localPath);
        if (picFile.exists()) {
            Picasso.with(context()).load(picFile).resize(80, 80).centerCrop().placeholder(R.mipmap.default_avatar).into(imageView);
        }
    }

    public static void displayPortrait(ImageView imageView, String portraitName) {
        if (portraitName == null) {
            imageView.setImageResource(R.mipmap.default_avatar);
            return;
        }
        // A cached file is used only if it exists and is non-empty. Otherwise the name is appended
        // to the server domain; for example, a.jpg becomes
        // <domain>/ftproot/UploadHeadPortrait/a.jpg.
        File imgFile = new File(FileUtils.getSavePath("com.tortenix/Cache"), portraitName);
        if (imgFile.exists() && imgFile.length() > 0) {
            Picasso.with(context()).load(imgFile).resize(80, 80).centerCrop().placeholder(R.mipmap.default_avatar).into(imageView);
            return;
        }
        String url = get(AppConfig.KEY_SERVER_DOMAIN, "http://www.server.example") + "/ftproot/UploadHeadPortrait/" + portraitName;
        Picasso.with(context()).load(url).resize(80, 80).centerCrop().placeholder(R.mipmap.default_avatar).into(imageView);
    }

    public static void displayDiagnose(ImageView imageView, String diagnoseName) {
        if (diagnoseName == null) {
            imageView.setImageResource(R.mipmap.default_image);
            return;
        }
        // The target is a third of the screen width, with height 1.4 times that width; a
        // 1080-pixel screen gives 360 by 504.
        int width = (int) (DensityUtils.getScreenW(context()) / 3.0d);
        int height = (int) (width * 1.4d);
        File imgFile = new File(FileUtils.getSavePath("com.tortenix/Cache"), diagnoseName);
        if (imgFile.exists() && imgFile.length() > 0) {
            Picasso.with(context()).load(imgFile).resize(width, height).centerCrop().placeholder(R.mipmap.default_image).into(imageView);
            return;
        }
        String url = get(AppConfig.KEY_SERVER_DOMAIN, "http://www.server.example") + "/ftproot/Diagnosehistory/" + diagnoseName;
        Picasso.with(context()).load(url).resize(width, height).centerCrop().placeholder(R.mipmap.default_image).into(imageView);
    }

    /**
     * The path goes to Picasso unchanged and without resizing, so it can be a file path or a URL
     * string.
     */
    public static void displayOriginal(ImageView imageView, String picPath) {
        if (picPath == null) {
            imageView.setImageResource(R.mipmap.default_image);
        } else {
            Picasso.with(context()).load(picPath).placeholder(R.mipmap.default_image).into(imageView);
        }
    }
}
