/*
 * Shows and edits one patient's basic profile, which is kept as JSON in AppContext under
 * "key_patient_info". initView parses that JSON and fills the fields. When the parse yields a
 * profile, it also adds a save menu item and fetches the doctor-group nickname. The gender popup,
 * the date picker and the result from PatientRemarkDesActivity all write into patientInfo.
 * updatePatientInfo then posts a mix of the edit-field text and patientInfo values. On success it
 * writes the edited profile back to the same AppContext key, which is what the next initView
 * reads.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.PatientForDocBean;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

import java.util.List;

/**
 *
 * 功能描述：患者基本信息
 */
public class PatientInfoActivity extends BaseActivity {

    /**
     * Request code for PatientRemarkDesActivity; onActivityResult only acts on results that carry
     * this code.
     */
    private static final int REQUEST_REMARK_DES = 1;
    private EditText et_name;
    private TextView tv_basic_gender;
    private TextView tv_basic_birthday;
    private EditText et_carrer;
    private EditText et_id_card;
    private EditText et_phone_num;
    private TextView tv_patient_remark_des;

    private WPopupWindow pop;
    /**
     * Replaced in initView by the parsed cache or by a fresh bean, so it is never null after
     * initView; every pick handler writes into it.
     */
    private PatientInfoBean patientInfo = new PatientInfoBean();
    private PatientForDocBean bean;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_patient_info;
    }

    @Override
    public void initView() {
        setActionBarTitle("基本信息");

        et_name = (EditText) findViewById(R.id.et_name);
        tv_basic_gender = (TextView) findViewById(R.id.tv_basic_gender);
        tv_basic_birthday = (TextView) findViewById(R.id.tv_basic_birthday);
        et_carrer = (EditText) findViewById(R.id.et_carrer);
        et_id_card = (EditText) findViewById(R.id.et_id_card);
        tv_patient_remark_des = (TextView) findViewById(R.id.tv_patient_remark_des);
        et_phone_num = (EditText) findViewById(R.id.et_phone_num);

        findViewById(R.id.rl_basic_info_gender).setOnClickListener(this);
        findViewById(R.id.rl_basic_info_birthday).setOnClickListener(this);
        findViewById(R.id.rl_patient_remark_des).setOnClickListener(this);

        // Used by the gender row.
        pop = new WPopupWindow(this);
        Gson gson = new Gson();
        // When the cached value parses to nothing, an empty patientInfo takes the picks, and the
        // save menu and remark fetch below are never set up.
        patientInfo = gson.fromJson(AppContext.get("key_patient_info", ""), PatientInfoBean.class);
        if (patientInfo != null) {
            // A null field shows as empty text.
            et_name.setText(patientInfo.getPatientName());
            et_id_card.setText(patientInfo.getCredNO());
            et_carrer.setText(patientInfo.getJob());
            // Sex is stored as a code: "1" shows 男 and "2" shows 女. Any other value leaves the
            // gender text as the layout set it.
            if (StringUtils.toInt(patientInfo.getPatientSex()) == 1) {
                tv_basic_gender.setText("男");
            } else if (StringUtils.toInt(patientInfo.getPatientSex()) == 2) {
                tv_basic_gender.setText("女");
            }
            et_phone_num.setText(patientInfo.getMobile());
            if (!StringUtils.isEmpty(patientInfo.getBirthday())) {
                String str_Birthday = patientInfo.getBirthday();
                // The stored birthday carries a time part after "T", as written by the save path.
                // For example "1990-05-01T00:00:00" shows as "1990-05-01", and a value with no "T"
                // shows whole.
                String[] arr_str = str_Birthday.split("T");
                tv_basic_birthday.setText(arr_str[0]);
            }
            // The save item is only created here, so a screen opened with no cached profile has no
            // way to save.
            toolbar.inflateMenu(R.menu.addtion);
            toolbar.getMenu().getItem(0).setTitle("保存");
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.item_addtion) {
                        updatePatientInfo();
                    }
                    return false;
                }
            });

            // Only fills the remark row's text. It does not change patientInfo, so the save sends
            // a nickname only after the remark screen returns one.
            getPatientForDoc();
        } else {
            patientInfo = new PatientInfoBean();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_basic_info_gender:
                pop.showListItemChoicePopupWindow(getWindow().getDecorView(), R.array.arr_gender, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        tv_basic_gender.setText(getResources().getStringArray(R.array.arr_gender)[position]);
                        // The stored code is the list position plus one, so the first entry of
                        // arr_gender becomes "1" and the second "2", the codes initView maps back
                        // to text.
                        patientInfo.setPatientSex(position + 1 + "");
                        pop.dismiss();
                    }
                });
                break;
            case R.id.rl_basic_info_birthday:
                // The dialog is passed "1970-01-01" as its starting date whatever birthday is
                // currently shown.
                DialogUtil.showDatePickDialog(this, "1970-01-01", new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1. Parts are not
                        // zero-padded, so 5 March 2000 becomes "2000-3-5".
                        tv_basic_birthday.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                        // Stored without a time part; the save's success path appends "T00:00:00"
                        // before caching.
                        patientInfo.setBirthday(year + "-" + (month + 1) + "-" + dayOfMonth);
                    }
                });
                break;
            case R.id.rl_patient_remark_des:
                IntentUtil.gotoActivityForResult(PatientInfoActivity.this, PatientRemarkDesActivity.class, REQUEST_REMARK_DES);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_REMARK_DES && resultCode == RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                // Concatenating with "" turns an absent extra into the text "null" rather than
                // null, so the non-empty checks in updatePatientInfo will then send it.
                patientInfo.setNickname(data.getExtras().getString("nickname") + "");
                tv_patient_remark_des.setText(patientInfo.getNickname());
                patientInfo.setRemark(data.getExtras().getString("des") + "");
            }
        }
    }

    /**
     * 方法描述：保存患者基本信息
     */
    private void updatePatientInfo() {
        // Name, mobile, job and ID number come from the edit fields. Sex, birthday, picture,
        // birthplace and ID come from patientInfo, so unpicked values keep their cached contents.
        ZrqRequest request = new ZrqRequest("UpdatePatientInfo");
        request.put("PatientID", patientInfo.getPatientID());
        request.put("PatientName", et_name.getText().toString());
        request.put("PatientSex", patientInfo.getPatientSex());
        request.put("Birthday", patientInfo.getBirthday());
        request.put("PicturePath", patientInfo.getPicturePath());
        request.put("Mobile", et_phone_num.getText().toString());
        request.put("BornPlace", patientInfo.getBornPlace());
        request.put("Job", et_carrer.getText().toString());
        request.put("CredNO", et_id_card.getText().toString());
        // Nickname and remark are added only when non-empty. Without a return from the remark
        // screen they are usually left out of the request.
        if (!StringUtils.isEmpty(patientInfo.getNickname())) {
            request.put("Nickname", patientInfo.getNickname());
        }
        if (!StringUtils.isEmpty(patientInfo.getRemark())) {
            request.put("remark", patientInfo.getRemark());
        }
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Toast.makeText(PatientInfoActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "updatePatientInfo:" + response);
                ResultBean result = JsonUtil.parseJsonObject(response);
                // A result code of 1 is treated as success; anything else only shows the failure
                // toast and leaves the cache untouched.
                if (result.getResultCode() == 1) {
                    //保存成功，更新本地信息

                    patientInfo.setPatientName(et_name.getText().toString());
                    patientInfo.setMobile(et_phone_num.getText().toString());
                    patientInfo.setJob(et_carrer.getText().toString());
                    patientInfo.setCredNO(et_id_card.getText().toString());

                    // Restores the "T" time part on freshly picked dates so initView can split it
                    // again. For example "2000-3-5" becomes "2000-3-5T00:00:00", while a value
                    // already containing "T" is left alone.
                    if (patientInfo.getBirthday() != null && !patientInfo.getBirthday().contains("T")) {
                        patientInfo.setBirthday(patientInfo.getBirthday() + "T00:00:00");
                    }

                    Gson gson = new Gson();
                    // Overwrites the whole cached profile, including nickname and remark set from
                    // the remark screen.
                    AppContext.set("key_patient_info", gson.toJson(patientInfo));
                    Toast.makeText(PatientInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PatientInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    /**
     * 方法描述：获取患者与医生组关系
     */
    private void getPatientForDoc() {
        ZrqRequest request = new ZrqRequest("GetPatientfordoc");
        // Both IDs fall back to "0" when AppContext holds no value.
        request.put("PatientID", AppContext.get("key_patient_id", "0"));
        request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                ResultBean result = JsonUtil.parseJsonObject(response);
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    // The records come from the "List" entry of the result data, parsed as a JSON
                    // array.
                    List<PatientForDocBean> list_pb = gson.fromJson(result.getData().get("List"), new TypeToken<List<PatientForDocBean>>() {
                    }.getType());
                    if (list_pb != null && list_pb.size() != 0) {
                        // Only the first record is used; any further entries are ignored.
                        PatientForDocBean pb = list_pb.get(0);
                        if (!StringUtils.isEmpty(pb.getNickname())) {

                            tv_patient_remark_des.setText(pb.getNickname() + "");
                        }
                    }
                }
            }
        });
    }
}
