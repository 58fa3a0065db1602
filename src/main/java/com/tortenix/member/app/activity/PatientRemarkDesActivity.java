/*
 * Lets the user enter a remark name and a description for the patient's doctor-group record.
 * initView adds a save menu item and starts a GetPatientfordoc fetch. That fetch prefills both
 * fields from the first returned record and keeps the record in pfdbean. Saving requires both
 * fields to be non-empty. It hands them back to the caller as the extras "nickname" and "des" and
 * closes the screen without posting anything itself. updatePatientForDoc posts the same two values
 * with the loaded record's identifiers and depends on pfdbean having been set first.
 */
package com.tortenix.member.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.PatientForDocBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

import java.util.List;

/**
 *
 * 功能描述：患者备注名及描述
 */
public class PatientRemarkDesActivity extends BaseActivity {
    private EditText et_patient_remark_name;
    private EditText et_patient_des;

    /**
     * Set only when the fetch returns at least one record; it stays null after a failed fetch or
     * an empty list.
     */
    private PatientForDocBean pfdbean;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_patient_remark_des;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initView() {
        setActionBarTitle("备注名及描述");

        et_patient_remark_name=(EditText)findViewById(R.id.et_patient_remark_name);
        et_patient_des=(EditText)findViewById(R.id.et_patient_des);

        toolbar.inflateMenu(R.menu.addtion);
        toolbar.getMenu().getItem(0).setTitle("保存");
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.item_addtion) {
                    // Both the remark name and the description must be non-empty; otherwise the
                    // screen stays open and shows a toast.
                    if (!StringUtils.isEmpty(et_patient_remark_name.getText().toString()) &&
                            !StringUtils.isEmpty(et_patient_des.getText().toString())) {
                        // The keys "nickname" and "des" are the ones
                        // PatientInfoActivity.onActivityResult reads.
                        Bundle bd = new Bundle();
                        bd.putString("nickname", et_patient_remark_name.getText().toString());
                        bd.putString("des", et_patient_des.getText().toString());
                        Intent intent = new Intent();
                        intent.putExtras(bd);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else {
                        Toast.makeText(PatientRemarkDesActivity.this,"请将信息填写完整",Toast.LENGTH_SHORT).show();
                    }
                    // Returning true consumes the save click whether or not validation passed.
                    return true;

                }
                return false;
            }
        });

        // Runs asynchronously, so the fields may be filled after the screen is already shown.
        getPatientForDoc();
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
        request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
        request.put("PatientID", AppContext.get("key_patient_id", "0"));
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
                    List<PatientForDocBean> list = gson.fromJson(result.getData().get("List"), new TypeToken<List<PatientForDocBean>>() {
                    }.getType());
                    if (list != null && list.size() > 0) {
                        pfdbean = list.get(0);
                        if (pfdbean != null) {
                            // Only non-empty server values are written into the fields, so a blank
                            // nickname or remark leaves the field as it is.
                            if (!StringUtils.isEmpty(pfdbean.getNickname())) {
                                et_patient_remark_name.setText(pfdbean.getNickname()+"");
                            }
                            if (!StringUtils.isEmpty(pfdbean.getRemark())){
                                et_patient_des.setText(pfdbean.getRemark()+"");
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs pfdbean loaded by getPatientForDoc; the group ID, record ID and status all come from
     * it.
     */
    private void updatePatientForDoc() {
        ZrqRequest request = new ZrqRequest("UpdatePatientfordoc");
        request.put("groupID", pfdbean.getGroupID());
        request.put("id", pfdbean.getId());
        request.put("status",pfdbean.getStatus());
        // Remark and nickname are taken from the fields' current text, not from the loaded record.
        request.put("remark",et_patient_des.getText().toString());
        request.put("nickname",et_patient_remark_name.getText().toString());
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Toast.makeText(PatientRemarkDesActivity.this,"网络异常",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                ResultBean result=JsonUtil.parseJsonObject(response);
                if (result.getResultCode()==1){
                    Toast.makeText(PatientRemarkDesActivity.this,"保存成功",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(PatientRemarkDesActivity.this,"保存失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
