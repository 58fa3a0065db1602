/*
 * Shows and edits a patient's first-diagnosis record: diagnosis, illness, clinic number, inpatient
 * number and allergies. initView wires up the rows and the save button, then calls
 * getFirstDiagnose at once. That call fills the text fields from the server record and keeps its
 * id. saveFirstDiagnose later sends the current field contents together with that id. The needSave
 * flag links the two calls, so saving is ignored until the load request has returned, whether it
 * succeeded or failed.
 */
package com.tortenix.member.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.FirstDiagnoseBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

public class FirstDiagnoseActivity extends BaseActivity {

	private EditText et_clinic_num;
	private EditText et_inhospital_num;
	private EditText et_patient_diagnose;
	private EditText et_patient_illness;
	private EditText et_allergic;
	/**
	 * Server id of the loaded record; it stays "0" when no record came back and is sent as is on
	 * save.
	 */
	private String id = "0";
	private FirstDiagnoseBean fbean = new FirstDiagnoseBean();
	/**
	 * Becomes true once the initial load returns; until then the save button does nothing, so a
	 * save is never sent before the load has answered.
	 */
	private boolean needSave = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.aty_first_diagnose;
	}

	@Override
	public void initView() {
		setActionBarTitle("首诊记录");
		et_clinic_num = (EditText) findViewById(R.id.et_clinic_num);
		et_inhospital_num = (EditText) findViewById(R.id.et_inhospital_num);
		et_patient_diagnose = (EditText) findViewById(R.id.et_patient_diagnose);
		et_patient_illness = (EditText) findViewById(R.id.et_patient_illness);
		et_allergic = (EditText) findViewById(R.id.et_allergic);
		
		findViewById(R.id.rl_illness_history).setOnClickListener(this);
		findViewById(R.id.rl_family_ill_history).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);
		
		getFirstDiagnose();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			// Clicks that arrive before the load callback are dropped, not queued.
			if(needSave)
				saveFirstDiagnose();
			break;
		case R.id.rl_illness_history:
			IntentUtil.gotoActivity(this, PreviosIllHistoryActivity.class);
			break;
		case R.id.rl_family_ill_history:
			IntentUtil.gotoActivity(this, FamilyIllnessActivity.class);
			break;
		default:
			break;
		}
	}

	private void getFirstDiagnose() {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("GetFirstDiagnose");
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				hideWaitDialog();
				// A failed load still enables saving, so the user can enter a record from scratch
				// and save it with id "0".
				needSave = true;
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				WLog.log("api", "success:"+t);
				hideWaitDialog();
				needSave = true;
				ResultBean result = JsonUtil.parseJsonObject(t);
				if(result.getResultCode() == 1){
					Gson gson = new Gson();
					String firstDiagnose = result.getData().get("FirstDiagnose");
					// Gson returns null for a missing or null FirstDiagnose value, and the next
					// check then leaves the fields empty.
					fbean = gson.fromJson(firstDiagnose, FirstDiagnoseBean.class);
					if(fbean != null){
						id = fbean.getId();
						
						// Any getter may return null for a field the server omitted; each of those
						// is mapped to an empty string before it is shown.
						et_patient_diagnose.setText(fbean.getDiagnose()==null ? "" : fbean.getDiagnose());
						et_patient_illness.setText(fbean.getIll()==null ? "" : fbean.getIll());
						et_clinic_num.setText(fbean.getDiagnoseNo()==null ? "" : fbean.getDiagnoseNo());
						et_inhospital_num.setText(fbean.getInHospitalNo()==null ? "" : fbean.getInHospitalNo());
						et_allergic.setText(fbean.getIrritability()==null ? "" : fbean.getIrritability());
					}
				}
			}
		});
	}
	
	private void saveFirstDiagnose() {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("SaveFirstDiagnose");
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		// Values come straight from the text fields, so edits made after the load are what gets
		// saved; empty fields are sent as empty strings.
		request.put("diagnose", et_patient_diagnose.getText().toString());
		request.put("ill", et_patient_illness.getText().toString());
		request.put("irritability", et_allergic.getText().toString());
		request.put("diagnoseNo", et_clinic_num.getText().toString());
		request.put("inHospitalNo", et_inhospital_num.getText().toString());
		request.put("id", id);
		
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				hideWaitDialog();
			}
			
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ResultBean result = JsonUtil.parseJsonObject(t);
				if(result.getResultCode() == 1){
					Toast.makeText(FirstDiagnoseActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					
				}
				// In both outcomes the dialog is closed after any toast; a result code other than
				// 1 closes it with no message.
				hideWaitDialog();
			}
		});
	}
	
	

	@Override
	public void initData() {
	}

}
