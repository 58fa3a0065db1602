package com.tortenix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.tortenix.common.bean.InstitBean;
import com.tortenix.common.bean.PatientInfoBean;
import com.wutl.common.utils.FileUtils;
import com.wutl.common.utils.SystemTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The ECG device app (package com.ecgmonitorhd): whether it is installed, its installer (bundled
 * as the asset ECGMonitorHD.mp3), its removal, and its launch with the patient's data.
 */
public class ECGApkUtil {
    private static final String PACKAGE = "com.ecgmonitorhd";

    public static boolean hasInstalledECGApk(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether a package broadcast (data package:NAME) is about the ECG app. */
    public static boolean isECGPackage(Intent intent) {
        return intent.getData() != null && PACKAGE.equals(intent.getData().getSchemeSpecificPart());
    }

    /** Copies the bundled installer out as ecg.apk and hands it to the system installer. */
    public static void installECGApk(Context context) {
        try {
            InputStream in = context.getAssets().open("ECGMonitorHD.mp3");
            File file = FileUtils.getSaveFile("com.myheart365/Download/", "ecg.apk");
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            SystemTool.installApk(context, file);
        } catch (IOException e) {
            WLog.log("ECGApkUtil", "install failed: " + e);
        }
    }

    public static void uninstallECGApk(Context context) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the ECG app with the patient's data; scheme is the address it returns to. */
    public static void showECG(Activity activity, PatientInfoBean patient, String scheme) {
        InstitBean bean = new InstitBean();
        bean.setMechanismNumber("YOUR_MECHANISM_NUMBER");
        bean.setMechanismPassword("YOUR_MECHANISM_PASSWORD");
        bean.setUrlSchemes(scheme);
        String birthday = patient.getBirthday();
        bean.setUserAge(birthday == null ? 0 : DateUtil.getAge(birthday.split("T")[0]));
        bean.setUserID(patient.getPatientAccount());
        bean.setUserName(patient.getPatientName());
        bean.setUserSex(StringUtils.toInt(patient.getPatientSex()) == 1 ? 0 : 1);
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("ECGMonitorForOrganization://myheart365?information=" + new Gson().toJson(bean)));
        activity.startActivity(intent);
    }
}
