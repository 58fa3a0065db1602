/*
 * Shows and edits a patient's first-diagnosis record together with the patient's job and ID card
 * number. initView fills job and ID card from the patient JSON cached under "key_patient_info",
 * then posts GetFirstDiagnose, whose callback fills the clinic and inpatient numbers and the three
 * text rows. The diagnosis, present-illness and allergy rows are edited in InputActivity, and
 * onActivityResult routes the returned text back by request code. Save posts SaveFirstDiagnose and
 * UpdatePatientInfo side by side, and the shared counter count closes the wait dialog once both
 * callbacks have run. The other rows only open separate screens.
 */
package com.tortenix.member.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.FirstDiagnoseBean;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.activity.ExceptionIndexActivity;
import com.tortenix.member.app.activity.FamilyIllnessActivity;
import com.tortenix.member.app.activity.InputActivity;
import com.tortenix.member.app.activity.ListScheduleActivity;
import com.tortenix.member.app.activity.PreviosIllHistoryActivity;
import com.tortenix.member.app.activity.SchemeListActivity;
import com.tortenix.member.app.base.BaseFragment;

/**
 * 疾病信息
 * 
 */
public class IllnessInfoFragment extends BaseFragment
{
	/**
	 * Request codes for the InputActivity screens.
	 */
	private final static int REQUEST_DIAGNOSE = 1;
	/**
	 * The switch in onActivityResult uses these codes as case labels, so each must stay distinct.
	 */
	private final static int REQUEST_ILL = 2;
	private final static int REQUEST_IRRITABILITY = 3;
	/**
	 * These rows hold either the server record or the latest InputActivity result, and their
	 * current text is what saveFirstDiagnose sends.
	 */
	private TextView tv_diagnoses;	//诊断
	private TextView tv_present_illness;	//现病史
	private TextView tv_previous_allergic_history;	//既往过敏史
	/**
	 * Clinic and inpatient numbers come from GetFirstDiagnose and are saved with it; ID card and
	 * job come from the cached patient info and are sent by updatePatientInfo.
	 */
	private EditText et_carrer, et_clinic_num, et_inpatient_num, et_id_card;

	@Override
	public int getLayoutId()
	{
		return R.layout.frg_illness_info;
	}

	@Override
	public void initView(View view)
	{
		et_clinic_num = (EditText) view.findViewById(R.id.et_clinic_num);
		et_inpatient_num = (EditText) view.findViewById(R.id.et_inpatient_num);
		et_id_card = (EditText) view.findViewById(R.id.et_id_card);
		et_carrer = (EditText) view.findViewById(R.id.et_carrer);
		tv_diagnoses = (TextView) view.findViewById(R.id.tv_diagnoses);
		tv_present_illness = (TextView) view.findViewById(R.id.tv_present_illness);
		tv_previous_allergic_history = (TextView) view.findViewById(R.id.tv_previous_allergic_history);
		view.findViewById(R.id.rl_diagnoses).setOnClickListener(this);
		view.findViewById(R.id.rl_present_illness_history).setOnClickListener(this);
		view.findViewById(R.id.rl_previous_illness_history).setOnClickListener(this);
		view.findViewById(R.id.rl_previous_allergic_history).setOnClickListener(this);
		view.findViewById(R.id.rl_family_illness_history).setOnClickListener(this);
		view.findViewById(R.id.rl_check_data).setOnClickListener(this);
		view.findViewById(R.id.rl_shecdule).setOnClickListener(this);
		view.findViewById(R.id.rl_scheme).setOnClickListener(this);
		
		view.findViewById(R.id.btn_save).setOnClickListener(this);
		
		Gson gson = new Gson();
		// Gson returns null for an empty string, so pb is null when no patient info has been
		// cached.
		PatientInfoBean pb = gson.fromJson(AppContext.get("key_patient_info", ""), PatientInfoBean.class);
		if (pb != null)
		{
			// A missing value shows as empty text.
			et_id_card.setText(pb.getCredNO());
			et_carrer.setText(pb.getJob());
		}

		// Runs after every view is bound, because its callback writes into these fields.
		getFirstDiagnose();
	}

	@Override
	public void initData()
	{
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btn_save:
				// Reset before both requests start, so each press of save counts from zero up to
				// 2.
				count = 0;
				showWaitDialog();
				// The two requests run independently; the dialog stays up until each has reported
				// success or failure.
				saveFirstDiagnose();
				updatePatientInfo();
				break;
			case R.id.rl_diagnoses:
				// All three editable rows open InputActivity and differ only in request code,
				// which decides the row that gets the result.
				Intent intent = new Intent();
				intent.setClass(getActivity(), InputActivity.class);
				startActivityForResult(intent, REQUEST_DIAGNOSE);
				break;
			case R.id.rl_present_illness_history:
				Intent illIntent = new Intent();
				illIntent.setClass(getActivity(), InputActivity.class);
				startActivityForResult(illIntent, REQUEST_ILL);
				break;
			case R.id.rl_previous_illness_history:
				// These rows open screens without waiting for a result.
				IntentUtil.gotoActivity(getActivity(), PreviosIllHistoryActivity.class);
				break;
			case R.id.rl_previous_allergic_history:
				Intent irrIntent = new Intent();
				irrIntent.setClass(getActivity(), InputActivity.class);
				startActivityForResult(irrIntent, REQUEST_IRRITABILITY);
				break;
			case R.id.rl_family_illness_history:
				IntentUtil.gotoActivity(getActivity(), FamilyIllnessActivity.class);
				break;
			case R.id.rl_check_data:
				IntentUtil.gotoActivity(getActivity(), ExceptionIndexActivity.class);
				break;
			case R.id.rl_shecdule:
				IntentUtil.gotoActivity(getActivity(), ListScheduleActivity.class);
				break;
			case R.id.rl_scheme:
				IntentUtil.gotoActivity(getActivity(), SchemeListActivity.class);
				break;
			default:
				break;
		}
	}

	// number of finished save requests; the wait dialog closes after both
	private int count = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled input keeps the old text; otherwise the "input_value" extra replaces the
		// row's text.
		if (resultCode == Activity.RESULT_OK)
		{
			switch(requestCode)
			{
				case REQUEST_DIAGNOSE:
					tv_diagnoses.setText(data.getExtras().getString("input_value"));
					break;
				case REQUEST_ILL:
					tv_present_illness.setText(data.getExtras().getString("input_value"));
					break;
				case REQUEST_IRRITABILITY:
					tv_previous_allergic_history.setText(data.getExtras().getString("input_value"));
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Null until GetFirstDiagnose returns code 1; after that it is never null, and its id, when
	 * present, goes with the next save.
	 */
	private FirstDiagnoseBean firstDiagnose;

	private void getFirstDiagnose()
	{
		ZrqRequest request = new ZrqRequest("GetFirstDiagnose");
		// "0" is sent when no patient id is stored.
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		httpUtil.post(request, new HttpCallBack()
		{
			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				WLog.log("api", "getfirstDiagnose:" + t);
				ResultBean result = JsonUtil.parseJsonObject(t);
				// Any other result code leaves firstDiagnose null and the fields as they were.
				if (result.getResultCode() == 1)
				{
					Gson gson = new Gson();
					firstDiagnose = gson.fromJson(result.getData().get("FirstDiagnose"), FirstDiagnoseBean.class);
					// Null when the "FirstDiagnose" entry is absent or JSON null; an empty bean is
					// kept so the save sees an object with no id.
					if (firstDiagnose == null)
						firstDiagnose = new FirstDiagnoseBean();
					else
					{
						// A missing field shows as empty text.
						et_clinic_num.setText(firstDiagnose.getDiagnoseNo());
						et_inpatient_num.setText(firstDiagnose.getInHospitalNo());
						tv_diagnoses.setText(firstDiagnose.getDiagnose());
						tv_present_illness.setText(firstDiagnose.getIll());
						tv_previous_allergic_history.setText(firstDiagnose.getIrritability());
					}

				}
			}
		});
	}

	private void saveFirstDiagnose()
	{
		ZrqRequest request = new ZrqRequest("SaveFirstDiagnose");
		// Without an id the request has no "id" field; every other value is read from the screen,
		// not from the bean.
		if (firstDiagnose != null && firstDiagnose.getId() != null)
			request.put("id", firstDiagnose.getId());
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		request.put("diagnose", tv_diagnoses.getText().toString());
		request.put("ill", tv_present_illness.getText().toString());
		request.put("irritability", tv_previous_allergic_history.getText().toString());
		request.put("diagnoseNo", et_clinic_num.getText().toString());
		request.put("inHospitalNo", et_inpatient_num.getText().toString());
		// Stamped with today's date from DateUtil at the moment of saving.
		request.put("insert_date", DateUtil.getDateJustDate());
		httpUtil.post(request, new HttpCallBack()
		{
			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				WLog.log("api", "savefirstDiagnose:" + t);
				// Counted whatever the result code, since only completion matters for the dialog.
				count++;
				// Whichever callback arrives second closes the dialog; for example save succeeds
				// (count 1), update fails (count 2), dialog hides.
				if (count == 2)
					hideWaitDialog();
			}

			@Override
			public void onFailure(int errorNo, String strMsg)
			{
				super.onFailure(errorNo, strMsg);
				count++;
				if (count == 2)
					hideWaitDialog();
			}
		});
	}

	private void updatePatientInfo()
	{
		ZrqRequest request = new ZrqRequest("UpdatePatientInfo");
		// Captured as finals at send time, so the callback caches the values actually sent even if
		// the fields change meanwhile.
		final String job = et_carrer.getText().toString();
		final String credNo = et_id_card.getText().toString();
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		request.put("Job", job);
		request.put("CredNO", credNo);
		httpUtil.post(request, new HttpCallBack()
		{
			@Override
			public void onFailure(int errorNo, String strMsg)
			{
				super.onFailure(errorNo, strMsg);
				count++;
				if (count == 2)
					hideWaitDialog();
			}

			@Override
			public void onSuccess(String t)
			{
				super.onSuccess(t);
				// The stored patient copy, shown here and on 基本信息, follows the saved job and ID card.
				Gson gson = new Gson();
				PatientInfoBean pb = gson.fromJson(AppContext.get("key_patient_info", ""), PatientInfoBean.class);
				// The cache changes only when the server returns 1 and a cached record exists;
				// otherwise it is left untouched.
				if (JsonUtil.parseJsonObject(t).getResultCode() == 1 && pb != null)
				{
					pb.setJob(job);
					pb.setCredNO(credNo);
					AppContext.set("key_patient_info", gson.toJson(pb));
				}
				count++;
				if (count == 2)
					hideWaitDialog();
			}
		});
	}

}
