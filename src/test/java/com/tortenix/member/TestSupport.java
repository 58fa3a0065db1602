package com.tortenix.member;

import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortenix.common.api.HttpUtil;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.member.app.AppContext;
import com.wutl.common.http.HttpCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared test support: the server stand-in in process (one per test JVM, on a free port), the app pointed at it,
 * a seed patient signed in the way LoginActivity and HomeFragment store it, and waiting on the paused main looper.
 */
public final class TestSupport {
    public static final String PATIENT = "13800000001";
    public static final String NO_DOCTOR_PATIENT = "13800000002";
    public static final String PASSWORD = "123456";
    private static StubServer server;

    private TestSupport() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0, 21);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return server;
    }

    /** Points the app at the stand-in; Robolectric keeps static singletons across tests, so they are cleared. */
    public static void useServer() {
        for (String[] field : new String[][]{{"com.tortenix.member.app.util.ChatterDBHelper", "instance"},
                {"com.tortenix.member.app.util.ChatterDBHelper", "mContext"},
                {"com.tortenix.member.app.AppConfig", "appConfig"}}) {
            try {
                java.lang.reflect.Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        AppContext.set("key_server_domain", server().getBaseUrl());
    }

    /** Signs in the seed patient with a doctor. */
    public static void signIn() {
        signIn(PATIENT);
    }

    /** Stores what LoginActivity stores on success, then the patient and doctor profiles as HomeFragment does. */
    public static void signIn(String account) {
        useServer();
        HashMap<String, String> login = call(new String[]{"Login", "loginName", account, "password", PASSWORD, "loginType", "1"});
        AppContext.set("key_myheart_account", account);
        AppContext.set("key_doctor_account", login.get("drAccount"));
        AppContext.set("key_userid", login.get("UserID"));
        AppContext.set("key_patient_id", login.get("ID"));
        AppContext.getInstance().setUserName(account);
        AppContext.getInstance().setPassword(login.get("password"));
        com.easemob.chat.EMChatManager.getInstance().login(account, login.get("password"), null);
        AppContext.set("key_has_login", true);
        AppContext.set("key_patient_info", call(new String[]{"GetPatientInfo", "PatientID", login.get("ID")}).get("PatientInfo"));
        HashMap<String, String> doctor = call(new String[]{"GetDoctorInfo", "PatientID", login.get("ID")});
        if (doctor.get("List") != null) {
            List<HashMap<String, String>> list = new Gson().fromJson(doctor.get("List"),
                    new TypeToken<List<HashMap<String, String>>>() {
                    }.getType());
            AppContext.set("key_doctor_info", new Gson().toJson(list.get(0)));
            AppContext.set("key_doctor_id", list.get(0).get("DrID"));
        }
    }

    /** Posts one request through the app's HttpUtil and waits for its answer; {method, key, value, ...}. */
    public static HashMap<String, String> call(String[] methodAndParams) {
        ZrqRequest request = new ZrqRequest(methodAndParams[0]);
        for (int i = 1; i + 1 < methodAndParams.length; i += 2) {
            request.put(methodAndParams[i], methodAndParams[i + 1]);
        }
        final ResultBean[] answer = new ResultBean[1];
        new HttpUtil().post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                answer[0] = JsonUtil.parseJsonObject(t);
            }

            @Override
            public void onFailure(int errorNo, String msg) {
                answer[0] = JsonUtil.parseJsonObject("");
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return answer[0] != null;
            }
        });
        return answer[0].getData() == null ? new HashMap<String, String>() : answer[0].getData();
    }

    /** Idles the paused main looper until the condition holds (at most ten seconds). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
