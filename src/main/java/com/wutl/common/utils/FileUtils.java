package com.wutl.common.utils;

import android.os.Environment;

import java.io.File;

public class FileUtils {

    /** The folder under external storage, created when missing; the path ends with "/". */
    public static String getSavePath(String folder) {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** The file name in that folder (the folder is created, the file is not). */
    public static File getSaveFile(String folder, String name) {
        return new File(getSavePath(folder), name);
    }
}
