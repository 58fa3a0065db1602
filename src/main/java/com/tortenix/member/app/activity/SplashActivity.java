/*
 * Shows the launch screen with a fading-in logo and the app version, then runs a chain of
 * asynchronous server calls that decides which screen comes next. onStart starts getUpdate once.
 * Its callback stores server settings in AppContext and always hands off to fetchContactList. With
 * no stored patient id, enterIn waits on a background thread and then navigates. Otherwise the
 * stored chatter table is cleared and two contact requests run in parallel; each inserts rows
 * through ChatterDBHelper and then calls enterInAfterInit, which navigates only when the shared
 * status counter reaches 2.
 */
package com.tortenix.member.app.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.HttpUtil;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.dao.member.Chatter;
import com.tortenix.member.BuildConfig;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.util.ChatterDBHelper;
import com.tortenix.member.easemob.chat.ZrqHXSDKHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 初始化页面
 */
public class SplashActivity extends Activity {

    /**
     * Launch delay in milliseconds, used both as the fade-in duration and as the minimum time
     * enterIn keeps this screen up.
     */
    private static final int sleepTime = 1500;
    /**
     * HTTP client shared by every request in this activity; its API version and app key are set in
     * onCreate before any request is posted.
     */
    HttpUtil httpUtil = new HttpUtil();

    private FrameLayout rootLayout;
    private TextView versionText;
    private ImageView iv_lanuch_image;
    /**
     * Counts finished contact requests, whether they succeeded or failed; enterInAfterInit
     * navigates when it reaches 2.
     */
    private int status;
    /** Set when the chain below has started, so a second onStart does not run it again. */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView installs the layout, because
        // Android rejects feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);

        // Uses the API version saved by an earlier getUpdate, or 1.0 if none is stored; this
        // client is not reconfigured when getUpdate later stores a new value.
        httpUtil.setApiVersion(AppContext.get("key_api_version", "1.0"));//设置apiversion
        httpUtil.setAppKey(BuildConfig.APP_KEY);
        rootLayout = (FrameLayout) findViewById(R.id.splash_root);
        versionText = (TextView) findViewById(R.id.tv_version);

        iv_lanuch_image = (ImageView) findViewById(R.id.iv_lanuch_image);
        // The app key selects the launch text image; the same key comparison in getUpdate selects
        // which version and APK path fields are read.
        if (BuildConfig.APP_KEY.equalsIgnoreCase("30000")) {
            iv_lanuch_image.setImageResource(R.mipmap.lanuch_member_text);
        } else {
            iv_lanuch_image.setImageResource(R.mipmap.lanuch_yunkang_text);
        }

        versionText.setText(getVersion());
        // Fades the whole root layout from 30% to full opacity over sleepTime.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        alphaAnimation.setDuration(sleepTime);
        rootLayout.startAnimation(alphaAnimation);
        ZrqRequest request = new ZrqRequest("GetVersionInfo");
        request.put("", "");
        httpUtil.post(request, new HttpCallBack() {

        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts, once, the chain that ends in leaving this screen: version check, then contacts,
        // then navigation.
        if (!started) {
            started = true;
            getUpdate();
        }
    }

    /**
     * Whatever the outcome (failure, result code other than 1, or success), this continues to
     * fetchContactList, so startup never stops here.
     */
    private void getUpdate() {
        ZrqRequest request = new ZrqRequest("GetVersionInfo");
        request.put("", "");
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WLog.log("api", "getUpdate failure:" + strMsg);
                fetchContactList();// 获取服藥提醒與檢查提醒的聯系人
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "getUpdate:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                // Only a result code of 1 updates the stored settings; any other code leaves the
                // values already in AppContext untouched.
                if (result.getResultCode() == 1) {
                    int apkVersion = 0;
                    boolean isAnxin = BuildConfig.APP_KEY.equalsIgnoreCase("30000");
                    if (isAnxin) {
                        apkVersion = StringUtils.toInt(result.getData().get("VersionAndroidP"));
                    } else {
                        apkVersion = StringUtils.toInt(result.getData().get("VersionAndroidPGroup"));
                    }
                    String domain = result.getData().get("domain");
                    String ip = result.getData().get("ip");
                    String apiVersion = result.getData().get("ApiVersion");
                    String commonFile = result.getData().get("commonFile");

                    // Stores the server domain, IP, APK version, common file and API version under
                    // AppContext keys for other code to read.
                    AppContext.set("key_server_domain", domain);
                    AppContext.set("key_server_ip", ip);
                    AppContext.set("key_apk_version", apkVersion);
                    AppContext.set("key_common_file", commonFile);
                    AppContext.set("key_api_version", apiVersion);
                    String path;
                    if (isAnxin) {
                        path = result.getData().get("ApkPathAndroidP");
                    } else {
                        path = result.getData().get("ApkPathAndroidPGroup");
                    }
                    AppContext.set("key_apk_path", path);
                }

                // Sits outside the result-code check, so startup continues even when the version
                // response is rejected.
                fetchContactList();// 获取服藥提醒與檢查提醒的聯系人
            }
        });
    }


    /**
     * Without a stored patient id there are no contacts to fetch, so enterIn navigates directly;
     * otherwise both contact requests start.
     */
    private void fetchContactList() {
        if (StringUtils.isEmpty(AppContext.get("key_patient_id", ""))) {
            enterIn();
        } else {
            // Clears stored chatters before both requests refill the table, so it holds only this
            // launch's contacts; the two inserts happen in whichever order the responses arrive.
            ChatterDBHelper.getInstance(this).removeAll();
            getDoctorM();
            getUserMain();
        }

    }

    /**
     * 获取主管医生列表
     */
    private void getDoctorM() {
        ZrqRequest request = new ZrqRequest("GetDoctorM");
        // The default 0 is not sent from this path, because fetchContactList calls this only after
        // finding a non-empty patient id.
        request.put("PatientID", AppContext.get("key_patient_id", "0"));

        httpUtil.post(request, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "getdoctorm:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode() == 1) {
                    // Each row of List becomes one Chatter; a null parse result skips the insert
                    // but the callback still counts toward status.
                    ArrayList<HashMap<String, String>> lists = JsonUtil.parseJsonArray(result.getData().get("List"));
                    if (lists != null) {
                        List<Chatter> models = new ArrayList<>();
                        for (int i = 0; i < lists.size(); i++) {
                            HashMap<String, String> json = lists.get(i);
                            Chatter model = new Chatter();
                            model.setAvatar(json.get("ExpertPicture"));
                            model.setChatter(json.get("DrAccount"));
                            model.setChatterId(json.get("DrID"));
                            model.setName(json.get("DrName"));
                            int drType = StringUtils.toInt(json.get("DrType"));
                            // DrType 1 gets the supervising-doctor role label; every other value
                            // gets the on-duty label.
                            if (drType == 1) {
                                model.setRole("主管医生");
                            } else {
                                model.setRole("值班医生");
                            }
                            models.add(model);
                        }
                        ChatterDBHelper.getInstance(SplashActivity.this).insertAllChatter(models);
                    }
                }

                // Called after both result branches and also on failure, so the counter still
                // reaches 2 when a request fails.
                enterInAfterInit();

            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                enterInAfterInit();
            }
        });
    }

    private void getUserMain() {
        ZrqRequest request = new ZrqRequest("GetMainUser");
        request.put("PatientID", AppContext.get("key_patient_id", "0"));

        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "getUserMain:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode() == 1) {
                    ArrayList<HashMap<String, String>> lists = JsonUtil.parseJsonArray(result.getData().get("List"));
                    if(lists != null) {
                        List<Chatter> models = new ArrayList<>();
                        for (int i = 0; i < lists.size(); i++) {
                            HashMap<String, String> json = lists.get(i);
                            Chatter model = new Chatter();
                            model.setAvatar(json.get("PicturePath"));
                            model.setChatter(json.get("PatientAccount"));
                            model.setChatterId(json.get("PatientID"));
                            model.setName(json.get("PatientName"));
                            // Every family member gets the same fixed role label.
                            model.setRole("家庭管理");
                            models.add(model);
                        }
                        ChatterDBHelper.getInstance(SplashActivity.this).insertAllChatter(models);
                    }
                }

                enterInAfterInit();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                enterInAfterInit();
            }
        });

    }

    /**
     * Both contact callbacks call this. The first call raises status to 1 and does nothing; the
     * second raises it to 2 and navigates. status is never reset, so any later call takes it past
     * 2 and does nothing.
     */
    private void enterInAfterInit() {

        status++;
        if (status == 2) {
            // With a chat session, the screen is the no-doctor screen when no doctor account is
            // stored and the main screen otherwise; without a session it is the login screen.
            if (ZrqHXSDKHelper.getInstance().isLogined()) {
                if (StringUtils.isEmpty(AppContext.get("key_doctor_account", ""))) {
                    IntentUtil.gotoActivityAndFinish(SplashActivity.this, NoDoctorActivity.class);
                } else {
                    IntentUtil.gotoActivityAndFinish(SplashActivity.this, MainActivity.class);

                }
            } else {
                IntentUtil.gotoActivityAndFinish(this, LoginActivity.class);
            }
        }


    }

    private void enterIn() {
        // Loading conversations and sleeping run on a new thread, so the main thread stays free.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ZrqHXSDKHelper.getInstance().isLogined()) {
                    long start = System.currentTimeMillis();
                    // ** 免登陆情况 加载所有本地到内存
                    EMChatManager.getInstance().loadAllConversations();
                    // Pads the wait up to sleepTime. If loading took 400 ms, the thread sleeps
                    // 1100 ms more; if it took 1500 ms or longer, it does not sleep.
                    long costTime = System.currentTimeMillis() - start;
                    // 等待sleeptime时长
                    if (sleepTime - costTime > 0) {
                        try {
                            Thread.sleep(sleepTime - costTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // 进入主页面
                    if (StringUtils.isEmpty(AppContext.get("key_doctor_account", ""))) {
                        IntentUtil.gotoActivityAndFinish(SplashActivity.this, NoDoctorActivity.class);
                    } else {
                        IntentUtil.gotoActivityAndFinish(SplashActivity.this, MainActivity.class);

                    }
                } else {
                    try {
                        // Without a chat session there is nothing to load, so the full sleepTime
                        // is waited before going to login; an interrupt still leads to login.
                        Thread.sleep(sleepTime);
                        // 跳转到登录界面
                        IntentUtil.gotoActivityAndFinish(SplashActivity.this, LoginActivity.class);
                    } catch (InterruptedException e) {
                        // 跳转到登录界面
                        IntentUtil.gotoActivityAndFinish(SplashActivity.this, LoginActivity.class);
                    }
                }
            }
        }).start();
    }


    /**
     * Returns the installed package's versionName, or the version_number_is_wrong string when the
     * package lookup throws.
     */
    private String getVersion() {
        String st = getResources().getString(R.string.version_number_is_wrong);
        PackageManager pm = getPackageManager();
        try {

            PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
            st = packinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return st;
    }
}
