/*
 * Collects one past-illness record on a single screen and hands it back to the activity that
 * started it. initView binds the views, makes this activity the click listener for the three
 * choice rows and the submit button, and seeds the shared IllBean with the stored patient's ID and
 * name. Each picker callback writes both its label and the matching bean field, so the bean
 * mirrors what is shown. Submit returns the bean as the "bean" extra with RESULT_OK, whether or
 * not every field was chosen.
 */
package com.tortenix.member.app.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tortenix.common.bean.IllBean;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.common.widget.datepicker.picker.OptionPicker;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

public class AddIllnessActivity extends BaseActivity {
	private WPopupWindow pop;
	private TextView tv_ill_name;
	private TextView tv_comfirmed_time;
	private TextView tv_lapse_to;
	/**
	 * The picked position, not the label, is stored as the result, so this order defines the codes
	 * "0" to "3".
	 */
	private String[] lapse = new String[] { "痊愈", "好转", "后遗", "恶化" };

	/**
	 * Filled piecemeal by initView and the picker callbacks, then returned as-is on submit.
	 */
	private IllBean bean = new IllBean();

	@Override
	protected int getLayoutId() {
		return R.layout.aty_add_illness;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_illness_name: {
			OptionPicker illPicker = new OptionPicker(this, getResources()
					.getStringArray(R.array.ill_arr));
			illPicker.setSelectedIndex(0);
			illPicker
					.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
						@Override
						public void onOptionPicked(String option, int index) {
							tv_ill_name.setText(option);
							bean.setIllName(option);
							// The name and ID arrays are parallel: the same index takes the label
							// from ill_arr and the ID from ill_id_arr, so both resources must keep
							// the same order and length.
							bean.setIllnessID(getResources().getStringArray(
									R.array.ill_id_arr)[index]);
						}
					});
			illPicker.show();
			break;
		}
		case R.id.rl_confirmed_time:
			DialogUtil.showDatePickDialog(this, "1970-1-1",
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							if (DateUtil.isBeforeCurrentDate(year, monthOfYear,
									dayOfMonth)) {
								tv_comfirmed_time.setText(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
								bean.setStartTime(year + "-"
										+ (monthOfYear + 1) + "-" + dayOfMonth);
							} else {
								Toast.makeText(AddIllnessActivity.this,
										"请正确输入日期", Toast.LENGTH_SHORT).show();
							}
						}
					});
			break;
		case R.id.rl_lapse_to:
			OptionPicker lapsePicker = new OptionPicker(this, lapse);
			lapsePicker.setSelectedIndex(0);
			lapsePicker
					.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
						@Override
						public void onOptionPicked(String option, int index) {
							tv_lapse_to.setText(option);
							bean.setResult(index + "");
						}
					});
			lapsePicker.show();
			break;
		case R.id.btn_submit:
			// Reuses the launching intent, so the caller gets its own extras back along with the
			// bean.
			Intent intent = getIntent();
			intent.putExtra("bean", bean);
			setResult(RESULT_OK, intent);
			WLog.log("btn_submit");
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void initView() {
		setActionBarTitle("新增既往史");

		tv_ill_name = (TextView) findViewById(R.id.tv_ill_name);
		tv_comfirmed_time = (TextView) findViewById(R.id.tv_comfirmed_time);
		tv_lapse_to = (TextView) findViewById(R.id.tv_lapse_to);
		findViewById(R.id.rl_illness_name).setOnClickListener(this);
		findViewById(R.id.rl_confirmed_time).setOnClickListener(this);
		findViewById(R.id.rl_lapse_to).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);

		pop = new WPopupWindow(this);
		Gson gson = new Gson();
		PatientInfoBean pb = gson.fromJson(
				AppContext.get("key_patient_info", ""),
				PatientInfoBean.class);
		// When the stored patient info yields no object, the patient fields are left unset.
		if (pb != null) {
			bean.setPatientID(pb.getPatientID());
			bean.setPatientName(pb.getPatientName());
		}

	}

	@Override
	public void initData() {

	}
}
