/*
 * Holds a member whose login returned no doctor account and offers two ways out. Refresh asks the
 * server for the patient's doctor, keyed by the patient id stored at login; when one exists, it
 * stores the doctor and moves on to MainActivity. Quit logs out of the app and chat and restarts
 * at LoginActivity.
 */
package com.tortenix.member.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.ui.WActivityStack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.DoctorInfoBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

import java.util.List;

public class NoDoctorActivity extends BaseActivity {
    private Button btnRefresh;
    private Button btn_quit;

    @Override
    protected boolean hasBackButton() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.aty_no_doctor;
    }

    @Override
    public void initView() {
        btnRefresh = (Button) findViewById(R.id.btn_refresh);
        btnRefresh.setOnClickListener(this);
        btn_quit = (Button) findViewById(R.id.btn_quit);
        btn_quit.setOnClickListener(this);
        setActionBarTitle("无管理医生");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_refresh) {
            // The button stays unclickable until either HTTP callback re-enables it, so repeated
            // taps cannot stack requests.
            btnRefresh.setClickable(false);
            getDoctInfo();
        } else if (v.getId() == R.id.btn_quit) {
            logout();
        }
    }

    @Override
    public void initData() {

    }

    private void getDoctInfo() {
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetDoctorInfo");
        request.put("PatientID", AppContext.get("key_patient_id", "0"));
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "getDoctInfo:" + response);
                btnRefresh.setClickable(true);
                hideWaitDialog();
                ResultBean resultBean = JsonUtil.parseJsonObject(response);
                if (resultBean.getResultCode() == 1) {

                    List<DoctorInfoBean> docList = null;
                    Gson gson = new Gson();
                    // Gson reads the List field, a JSON array string, into DoctorInfoBean objects;
                    // only the first doctor is used.
                    docList = gson.fromJson(resultBean.getData().get("List"), new TypeToken<List<DoctorInfoBean>>() {
                    }.getType());

                    // An empty list and a non-1 result code both show the same prompt to add a
                    // managing doctor, and the user stays here to retry.
                    if (docList != null && docList.size() > 0) {
                        DoctorInfoBean curDoc = docList.get(0);
                        // The doctor is stored both as full JSON and as separate id and account
                        // keys; the account key is the same one LoginActivity fills from
                        // drAccount.
                        AppContext.set("key_doctor_info", gson.toJson(curDoc));
                        AppContext.set("key_doctor_id", curDoc.getDrID());
                        AppContext.set("key_doctor_account", curDoc.getDrAccount());
                        IntentUtil.gotoActivityAndFinish(NoDoctorActivity.this, MainActivity.class);
                    } else {
                        Toast.makeText(NoDoctorActivity.this, "请添加管理医生再试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NoDoctorActivity.this, "请添加管理医生再试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                btnRefresh.setClickable(true);
                hideWaitDialog();
                Toast.makeText(NoDoctorActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void logout() {
        AppContext.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                // Posted to the main thread like the error toast; every activity on the stack is
                // finished before LoginActivity starts, so the logged-out screens are closed when
                // the login screen opens.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        WActivityStack.create().finishAllActivity();
                        startActivity(new Intent(NoDoctorActivity.this, LoginActivity.class));
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                // Called on the chat SDK's thread, so the toast is posted to the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(NoDoctorActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
