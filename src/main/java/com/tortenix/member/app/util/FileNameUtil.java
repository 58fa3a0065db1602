/*
 * Builds .jpg names for image files from a millisecond timestamp and a stored ID, with "0" passed
 * as the default when no ID is stored.
 */
package com.tortenix.member.app.util;

import com.tortenix.common.utils.DateUtil;
import com.tortenix.member.app.AppConfig;
import com.tortenix.member.app.AppContext;

public class FileNameUtil {

    public static String getPortName() {
        return "avatar_p_" + System.currentTimeMillis() + "_"
                + AppContext.get(AppConfig.KEY_DOCTOR_ID, "0")
                + ".jpg";
    }

    public static String getDiagnoseName(int id) {
        // For id 5 this gives "diagnose_<millis>_i5_<doctorId>.jpg".
        return "diagnose_" + System.currentTimeMillis() + "_i" + id + "_"
                + AppContext.get(AppConfig.KEY_DOCTOR_ID, "0")
                + ".jpg";
    }

    /**
     * 患者Id+_+当前时间
     */
    public static String getElectrocardiogramName() {
        return AppContext.get(AppConfig.KEY_PATIENT_ID, "0") + "_" + DateUtil.getDateJoint()
                + ".jpg";
    }

}
