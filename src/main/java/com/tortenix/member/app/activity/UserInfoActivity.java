/*
 * Shows the cached patient profile in editable fields and saves edits to the server. initView
 * fills the views from the patient JSON cached under key_patient_info; gender and birthday picks
 * and a chosen avatar go into the in-memory bean pb, while name, phone, area and nickname are read
 * from the text fields when saving. The toolbar save item calls updatePatientInfo, which posts the
 * profile, writes pb back to the cache on success and uploads any picked avatar file. The logout
 * button ends the chat session and clears the activity stack back to the login screen.
 */
package com.tortenix.member.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.google.gson.Gson;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.ui.WActivityStack;
import com.wutl.common.widget.RoundImageView;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.utils.UploadTask;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;
import com.tortenix.member.app.util.FileNameUtil;

import java.io.File;

/**
 * 用户信息
 */

public class UserInfoActivity extends BaseActivity {

    private RoundImageView civ_avatar;
    private EditText et_nickname;
    private EditText et_phone;
    private EditText et_name, et_area;
    private TextView tv_gender, tv_birthday;

    /**
     * Shows the avatar and gender choices and turns activity results into the picked image's file
     * path.
     */
    private WPopupWindow pop;
    /**
     * Local path of the picked avatar; it stays set until a later activity result returns null,
     * and while set every save uploads it.
     */
    private String filePath;

    /**
     * Holds picks until save; initView replaces it with the cached bean, or a new one.
     */
    private PatientInfoBean pb = new PatientInfoBean();

    @Override
    protected int getLayoutId() {
        return R.layout.aty_user_info;
    }

    @Override
    public void initView() {
        setActionBarTitle("用户信息");
        civ_avatar = (RoundImageView) findViewById(R.id.civ_avatar);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_name = (EditText) findViewById(R.id.et_name);
        tv_gender = (TextView) findViewById(R.id.tv_gender);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        et_area = (EditText) findViewById(R.id.et_area);
        pop = new WPopupWindow(this);

        findViewById(R.id.rl_avatar).setOnClickListener(this);
        findViewById(R.id.rl_gender).setOnClickListener(this);
        findViewById(R.id.rl_birthday).setOnClickListener(this);
        findViewById(R.id.btn_logout).setOnClickListener(this);

        Gson gson = new Gson();
        // If no bean is parsed, pb becomes null and the else branch below gives it a fresh
        // instance.
        pb = gson.fromJson(AppContext.get("key_patient_info", ""), PatientInfoBean.class);
        if (pb != null) {
            if (!StringUtils.isEmpty(pb.getPicturePath())) {
                AppContext.displayPortrait(civ_avatar, pb.getPicturePath());
            }
            if (!StringUtils.isEmpty(pb.getPatientName())) {
                et_name.setText("" + pb.getPatientName());
            }
            if (!StringUtils.isEmpty(pb.getMobile())) {
                et_phone.setText("" + pb.getMobile());
            }
            // Sex is stored as "1" or "2", a 1-based index into arr_gender: "2" shows element 1;
            // other values leave the label as laid out.
            if (StringUtils.toInt(pb.getPatientSex()) > 0 && StringUtils.toInt(pb.getPatientSex()) <= 2) {
                tv_gender.setText(getResources().getStringArray(R.array.arr_gender)[StringUtils.toInt(pb.getPatientSex()) - 1]);
            }
            // Cached birthdays carry a time part after "T"; only the date before it is shown, and
            // a value without "T" is not shown.
            if (!StringUtils.isEmpty(pb.getBirthday()) && pb.getBirthday().contains("T")) {
                tv_birthday.setText("" + pb.getBirthday().split("T")[0]);
            }
            if (!StringUtils.isEmpty(pb.getBornPlace())) {
                et_area.setText("" + pb.getBornPlace());
            }
            if (!StringUtils.isEmpty(pb.getNickname())) {
                et_nickname.setText("" + pb.getNickname());
            }
        } else {
            // Nothing cached yet: the picks and the save fill an empty bean.
            pb = new PatientInfoBean();
        }

        // The shared menu is reused, with its first item relabelled as save.
        toolbar.inflateMenu(R.menu.addtion);
        toolbar.getMenu().getItem(0).setTitle("保存");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.item_addtion) {
                    updatePatientInfo();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_avatar:
                pop.showPictureChoice(UserInfoActivity.this, AppContext.get("key_patient_id", "0"));
                break;
            case R.id.rl_gender:
                pop.showListItemChoicePopupWindow(getWindow().getDecorView(), getResources().getStringArray(R.array.arr_gender), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the 1-based code, so the first list item (position 0) saves "1",
                        // matching how initView reads it.
                        pb.setPatientSex("" + (position + 1));
                        tv_gender.setText(getResources().getStringArray(R.array.arr_gender)[position]);
                        pop.dismiss();
                    }
                });
                break;
            case R.id.rl_birthday:
                DialogUtil.showDatePickDialog(UserInfoActivity.this, "1970-01-01", new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1; no zero padding is added, so
                        // monthOfYear 2 and day 5 end in "-3-5".
                        pb.setBirthday(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                        tv_birthday.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                    }
                });
                break;
            case R.id.btn_logout:
                // 退出登录
                logout();
                break;
        }
    }

    private void logout() {
        // Both callbacks run on the chat SDK's thread, so screen work is posted to the main
        // thread.
        AppContext.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Finishing every activity before opening login keeps back navigation from
                        // returning to logged-in screens.
                        WActivityStack.create().finishAllActivity();
                        startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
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
                        Toast.makeText(UserInfoActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns null for results that are not a picture choice, which leaves the avatar and pb
        // unchanged.
        filePath = pop.onFilePathReturn(this, requestCode, resultCode, data);
        if (filePath != null) {
            File file = new File(filePath);
            // pb gets a name generated by FileNameUtil rather than the local path; the same name
            // is later passed to the upload as its target.
            pb.setPicturePath(FileNameUtil.getPortName());
            if (filePath != null) {
                AppContext.displayLocal(civ_avatar, filePath);
            }
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Sex, birthday and picture come from pb, and the other fields from the text views as they are
     * now.
     */
    private void updatePatientInfo() {
        ZrqRequest request = new ZrqRequest("UpdatePatientInfo");
        request.put("PatientID", AppContext.get("key_patient_id", "0"));
        request.put("PatientName", et_name.getText().toString());
        request.put("PatientSex", pb.getPatientSex());
        request.put("Birthday", pb.getBirthday());
        request.put("PicturePath", pb.getPicturePath());
        request.put("Mobile", et_phone.getText().toString());
        request.put("BornPlace", et_area.getText().toString());
        request.put("Nickname", et_nickname.getText().toString());
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "updatePatientInfo:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                // Only result code 1 updates the cache; otherwise the server message, or a
                // default, is shown.
                if (result.getResultCode() == 1) {
                    // 更新缓存信息
                    pb.setPatientName("" + et_name.getText().toString());
                    pb.setMobile("" + et_phone.getText().toString());
                    pb.setBornPlace("" + et_area.getText().toString());
                    pb.setNickname("" + et_nickname.getText().toString());
                    // Picked birthdays lack a time part, so "T00:00:00" is appended to keep the
                    // cached form that initView splits: "1990-3-5" becomes "1990-3-5T00:00:00".
                    if (!StringUtils.isEmpty(pb.getBirthday()) && !pb.getBirthday().contains("T"))
                        pb.setBirthday(pb.getBirthday() + "T00:00:00");
                    Gson gson = new Gson();
                    String pbStr = gson.toJson(pb);
                    AppContext.set("key_patient_info", pbStr);

                    Toast.makeText(UserInfoActivity.this, "用户信息更新成功", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = result.getMsg();
                    if (StringUtils.isEmpty(msg)) msg = "用户信息更新失败";
                    Toast.makeText(UserInfoActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Toast.makeText(UserInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        // The upload starts right after the profile post, without waiting for its response, to the
        // server stored under key_server_ip.
        if (filePath != null) {
            UploadTask task = new UploadTask(null);
            task.execute(AppContext.get("key_server_ip", "203.0.113.10"), "/UploadHeadPortrait", filePath, pb.getPicturePath());
        }
    }

}
