/*
 * Stores app settings as key-value text in a Java Properties file named config inside a private
 * app directory, reached through one shared AppConfig instance. Every read loads the whole file
 * into a new Properties object. Every write first does that load, applies the change, and then
 * rewrites the whole file. The key constants name the entries other code keeps there.
 * getSharedPreferences reaches the separate default SharedPreferences store instead.
 */
package com.tortenix.member.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class AppConfig {
    public static final String ACTION_DOCTOR_LIST_UPDATE = "action_doctor_list_update";
    private static final String APP_CONFIG = "config";
    public static final String KEY_API_VERSION = "key_api_version";
    public static final String KEY_APK_PATH = "key_apk_path";
    public static final String KEY_APK_VERSION = "key_apk_version";
    public static final String KEY_COMMON_FILE = "key_common_file";
    public static final String KEY_DOCTOR_ACCOUNT = "key_doctor_account";
    public static final String KEY_DOCTOR_ID = "key_doctor_id";
    public static final String KEY_DOCTOR_INFO = "key_doctor_info";
    public static final String KEY_DOCTOR_LIST = "key_doctor_list";
    public static final String KEY_HAS_LOGIN = "key_has_login";
    public static final String KEY_INSTALLED_NEW_ECG = "key_installed_new_ecg";
    public static final String KEY_JPUSH_SWITCH = "key_jpush_switch";
    public static final String KEY_MYHEART_ACCOUNT = "key_myheart_account";
    public static final String KEY_MYHEART_PWD = "key_myheart_pwd";
    public static final String KEY_ORG_PHONE = "key_org_phone";
    public static final String KEY_PATIENT_ACCOUNT = "key_patient_account";
    public static final String KEY_PATIENT_ID = "key_patient_id";
    public static final String KEY_PATIENT_INFO = "key_patient_info";
    public static final String KEY_PATIENT_PWD = "key_patient_pwd";
    public static final String KEY_SERVER_DOMAIN = "key_server_domain";
    public static final String KEY_SERVER_IP = "key_server_ip";
    public static final String KEY_USERID = "key_userid";
    /**
     * Process-wide instance, created lazily by getAppConfig.
     */
    private static AppConfig appConfig;
    private Context mContext;

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call creates the instance. Later calls return it unchanged even when given a
     * different Context, so the stored Context is whichever one arrived first.
     */
    public static AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig();
            appConfig.mContext = context;
        }
        return appConfig;
    }

    public String get(String key) {
        Properties props = get();
        return props != null ? props.getProperty(key) : null;
    }

    /**
     * Returns an empty Properties object, never null, when the file is missing or unreadable,
     * because every Exception is caught. Callers such as set can therefore use the result
     * directly.
     */
    public Properties get() {
        FileInputStream fis = null;
        Properties props = new Properties();
        try {
            // getDir creates the directory when it is missing.
            File dirConf = this.mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
            props.load(fis);
            try {
                fis.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            try {
                fis.close();
            } catch (Exception ignored) {
            }
        } catch (Throwable t) {
            try {
                fis.close();
            } catch (Exception ignored) {
            }
            // Throwables that are not Exceptions are rethrown after the stream is closed, so only
            // ordinary I/O and parse failures are silenced.
            throw t;
        }
        return props;
    }

    /**
     * Overwrites the whole config file with p. A failed write is reported only through
     * printStackTrace, so callers get no signal.
     */
    private void setProps(Properties p) {
        FileOutputStream fos = null;
        try {
            File dirConf = this.mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
            fos = new FileOutputStream(new File(dirConf, APP_CONFIG));
            p.store(fos, null);
            fos.flush();
            try {
                fos.close();
            } catch (Exception e) {
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                fos.close();
            } catch (Exception ignored) {
            }
        } catch (Throwable t) {
            try {
                fos.close();
            } catch (Exception ignored) {
            }
            throw t;
        }
    }

    /**
     * Merges ps over the stored entries: keys in ps replace stored values, and all other stored
     * keys stay.
     */
    public void set(Properties ps) {
        Properties props = get();
        props.putAll(ps);
        setProps(props);
    }

    /**
     * Rewrites the whole file even for one key. A null value throws NullPointerException, because
     * Properties extends Hashtable.
     */
    public void set(String key, String value) {
        Properties props = get();
        props.setProperty(key, value);
        setProps(props);
    }

    /**
     * Keys that are not present are ignored, and the file is rewritten even when no key is given.
     */
    public void remove(String... key) {
        Properties props = get();
        for (String k : key) {
            props.remove(k);
        }
        setProps(props);
    }
}
