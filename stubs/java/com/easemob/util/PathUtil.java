// Stand-in for the Easemob chat SDK 2.x (com.easemob), not the SDK: the chat files' folders.
package com.easemob.util;

import android.os.Environment;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    /** Folder for pictures taken for chat; the caller creates it. */
    public File getImagePath() {
        return new File(Environment.getExternalStorageDirectory(), "easemob/image");
    }
}
