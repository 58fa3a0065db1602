/*
 * Builds the personal-profile tab. init registers this fragment as click listener on eleven rows,
 * and onClick either opens a local screen, opens ShowWebView on a portal page keyed by the stored
 * patient id, fires an implicit encode intent for a QR card, or asks the server for a phone number
 * before opening the dialer. onResume refreshes the name, portrait and supervising doctor from
 * JSON strings cached in AppContext, so changes made in other screens appear when the tab returns.
 * The patient id stored under key_patient_id, defaulting to "0", is shared by the web pages, the
 * QR data and the GetOrg request.
 */
package com.tortenix.member.app.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.wutl.common.widget.RoundImageView;
import com.tortenix.common.activity.ShowWebView;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.DoctorInfoBean;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.member.BuildConfig;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.activity.AboutActivity;
import com.tortenix.member.app.activity.BandingDeviceActivity;
import com.tortenix.member.app.activity.FeedbackActivity;
import com.tortenix.member.app.activity.HealthFilesActivity;
import com.tortenix.member.app.activity.PasswordActivity;
import com.tortenix.member.app.activity.RemindSettingsActivity;
import com.tortenix.member.app.activity.UserInfoActivity;
import com.tortenix.member.app.base.BaseFragment;

import java.util.HashMap;

/**
 * App 模块个人信息UI类
 */
public class MineFragment extends BaseFragment {
    /**
     * Views looked up once in init and written again by onResume; they stay null until init has
     * run.
     */
    private RoundImageView riv_patient_photo;
    private TextView tv_name, tv_doctor;
    private LinearLayout ll_add_function;

    /*
     * 获取布局id
     */
    @Override
    public int getLayoutId() {
        return R.layout.frg_tab_mine;
    }

    /*
     * 初始化布局
     */
    @Override
    public void initView(View view) {
        init(view);
    }

    /**
     * Keeps the four views that change later and routes taps on all eleven rows through the single
     * onClick switch below.
     */
    private void init(View view) {
        riv_patient_photo = (RoundImageView) view.findViewById(R.id.riv_patient_photo);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_doctor = (TextView) view.findViewById(R.id.tv_doctor);
        ll_add_function = (LinearLayout) view.findViewById(R.id.ll_add_function);
        view.findViewById(R.id.rl_userinfo).setOnClickListener(this);
        view.findViewById(R.id.rl_health_record).setOnClickListener(this);
        view.findViewById(R.id.rl_message_remind).setOnClickListener(this);
        view.findViewById(R.id.rl_modify_pwd).setOnClickListener(this);
        view.findViewById(R.id.rl_option_feedback).setOnClickListener(this);
        view.findViewById(R.id.rl_contract_service).setOnClickListener(this);
        view.findViewById(R.id.rl_about_us).setOnClickListener(this);
        view.findViewById(R.id.rl_my_qrcard).setOnClickListener(this);
        view.findViewById(R.id.rl_bind_devices).setOnClickListener(this);
        view.findViewById(R.id.rl_my_order_form).setOnClickListener(this);
        view.findViewById(R.id.rl_buy_service).setOnClickListener(this);
        // Builds whose APP_KEY equals "30000", ignoring case, hide the block of extra functions;
        // any other key leaves it as laid out.
        if (BuildConfig.APP_KEY.equalsIgnoreCase("30000")) {
            ll_add_function.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id not listed here does nothing.
        switch (v.getId()) {
            case R.id.rl_userinfo:
                //点击用户信息
                IntentUtil.gotoActivity(getActivity(), UserInfoActivity.class);
                break;
            case R.id.rl_health_record:
                //点击健康档案
                IntentUtil.gotoActivity(getActivity(), HealthFilesActivity.class);
                break;
            case R.id.rl_message_remind:
                //点击消息设置
                IntentUtil.gotoActivity(getActivity(), RemindSettingsActivity.class);
                break;
            case R.id.rl_modify_pwd:
                //点击修改密码
                IntentUtil.gotoActivity(getActivity(), PasswordActivity.class);
                break;
            case R.id.rl_my_order_form:
                //点击我的订单
                String ordersUrl = "http://www.health-portal.example/index.php?g=Mpage&m=MLogin&a=myorder&PatientInfoID="
                        + AppContext.get("key_patient_id", "0");
                // Title and URL reach ShowWebView in a Bundle under key_title and key_url; with no
                // stored patient id the query ends in PatientInfoID=0.
                Bundle bds = new Bundle();
                bds.putString("key_title", "我的订单");
                bds.putString("key_url", ordersUrl);
                IntentUtil.gotoActivity(getActivity(), ShowWebView.class, bds);
                break;
            case R.id.rl_buy_service:
                //点击购买服务
                String buyurl = "http://www.health-portal.example/index.php?g=Mpage&m=MService&a=servicecode&PatientInfoID="
                        + AppContext.get("key_patient_id", "0");
                // Same pattern as the orders page, differing only in the query's module and action
                // values and in the title.
                Bundle buybds = new Bundle();
                buybds.putString("key_title", "购买服务");
                buybds.putString("key_url", buyurl);
                IntentUtil.gotoActivity(getActivity(), ShowWebView.class, buybds);
                break;
            case R.id.rl_bind_devices:
                //点击绑定设备
                IntentUtil.gotoActivity(getActivity(), BandingDeviceActivity.class);
                break;
            case R.id.rl_my_qrcard:
                //点击看二维码
                Intent intent = new Intent();
                // The QR screen is reached by an implicit action rather than a class, so whichever
                // activity declares that action receives the patient id as text to encode;
                // CLEAR_TOP closes activities above an existing instance instead of stacking
                // another copy.
                intent.setAction("com.tortenix.common.ENCODE");
                intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");
                intent.putExtra("ENCODE_DATA",
                        AppContext.get("key_patient_id", "0"));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.rl_option_feedback:
                //点击意见反馈
                IntentUtil.gotoActivity(getActivity(), FeedbackActivity.class);
                break;
            // Contact service does not dial at once: getOrg first asks the server for the
            // organisation's phone, and the dialer opens later from its callback.
            case R.id.rl_contract_service:
                //点击联系服务
                getOrg();
                break;
            case R.id.rl_about_us:
                //点击关于我们
                IntentUtil.gotoActivity(getActivity(), AboutActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume; Gson returns null for an empty string, so missing patient or
        // doctor info leaves the views' earlier text unchanged.
        Gson gson = new Gson();
        PatientInfoBean pb = gson.fromJson(AppContext.get("key_patient_info", ""), PatientInfoBean.class);
        DoctorInfoBean db = gson.fromJson(AppContext.get("key_doctor_info", ""), DoctorInfoBean.class);
        if (pb != null) {
            tv_name.setText(pb.getPatientName());
            AppContext.displayPortrait(riv_patient_photo, pb.getPicturePath());
        }
        if (db != null) {
            // Only the doctor's name is shown, after the label meaning supervising doctor.
            tv_doctor.setText("主管医生：" + db.getDrName());
        }
    }

    /*
     * 数据源
     */
    @Override
    public void initData() {
    }

    /**
     * 联系客服
     */
    private void getOrg() {
        // Posts GetOrg with the patient id and userType 1. On success the reply is parsed into a
        // flat string map whose OrganizationInfo entry is itself a JSON object; its Phone value
        // replaces the fallback only when non-empty. For example, OrganizationInfo
        // {"Phone":"12345"} dials tel:12345, while an empty Phone, a null map at either level, or
        // onFailure all dial the fallback constant, so both callbacks end by opening the dialer.
        ZrqRequest request = new ZrqRequest("GetOrg");
        request.put("ID", AppContext.get("key_patient_id", "0"));
        request.put("userType", "1");
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                HashMap<String, String> resultMap = JsonUtil.parseJsonObjectNotArrayObject(t);
                String phone = "000-00000000";
                if (resultMap != null) {
                    HashMap<String, String> map = JsonUtil.parseJsonObjectNotArrayObject(resultMap.get("OrganizationInfo"));
                    if (map != null && !StringUtils.isEmpty(map.get("Phone"))) {
                        phone = map.get("Phone");
                    }
                }
                callPhone(phone);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                callPhone("000-00000000");
            }
        });
    }

    private void callPhone(String phone) {
        if (StringUtils.isEmpty(phone)) {
        }
        // ACTION_DIAL shows the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(callIntent);
    }
}
