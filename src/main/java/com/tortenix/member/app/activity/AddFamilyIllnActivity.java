/*
 * Collects one family illness entry (the relative's relation, the illness and the age at
 * diagnosis) into a FamilyIllBean and hands it back to the calling activity as the "bean" extra of
 * the result. The patient id and name are copied in at start from the patient info stored as JSON.
 * The relation picker stores its index, which then decides which illness list the illness picker
 * offers.
 */
package com.tortenix.member.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.FamilyIllBean;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.common.widget.datepicker.picker.OptionPicker;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

public class AddFamilyIllnActivity extends BaseActivity {
	private TextView		tv_ill_name;
	private TextView		tv_relation;
	private EditText		et_confirmed_age;
	private WPopupWindow	pop;
	private FamilyIllBean	bean	= new FamilyIllBean();

	@Override
	protected int getLayoutId() {
		return R.layout.aty_add_family_ill;
	}

	@Override
	public void initView() {
		tv_ill_name = (TextView) findViewById(R.id.tv_ill_name);
		tv_relation = (TextView) findViewById(R.id.tv_relation);
		et_confirmed_age = (EditText) findViewById(R.id.et_confirmed_age);

		findViewById(R.id.rl_illness_name).setOnClickListener(this);
		findViewById(R.id.rl_relation).setOnClickListener(this);
		findViewById(R.id.btn_submit).setOnClickListener(this);
		pop = new WPopupWindow(this);

		Gson gson = new Gson();
		// If the stored JSON is empty, Gson returns null, so the bean then carries no patient id
		// or name.
		PatientInfoBean pb = gson.fromJson(AppContext.get("key_patient_info", ""), PatientInfoBean.class);
		if (pb != null) {
			bean.setPatientID(pb.getPatientID());
			bean.setPatientName(pb.getPatientName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_illness_name:
			// Relation index 3 gets its own illness list, and other relation values get the
			// general list. Each name list has a parallel id array, so the picked index selects
			// the matching illness id, and the two arrays must stay in the same order.
			if (StringUtils.toInt(bean.getRelation()) == 3) {
				OptionPicker illPicker = new OptionPicker(this, getResources().getStringArray(R.array.famliy_illness1));
				illPicker.setSelectedIndex(0);
				illPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
					@Override
					public void onOptionPicked(String option, int index) {
						tv_ill_name.setText(option);
						bean.setIllName(option);
						bean.setIllnessID(getResources().getStringArray(R.array.famliy_illness_id1)[index]);
					}
				});
				illPicker.show();
			} else {
				OptionPicker illPicker = new OptionPicker(this, getResources().getStringArray(R.array.famliy_illness));
				illPicker.setSelectedIndex(0);
				illPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
					@Override
					public void onOptionPicked(String option, int index) {
						tv_ill_name.setText(option);
						bean.setIllName(option);
						bean.setIllnessID(getResources().getStringArray(R.array.famliy_illness_id)[index]);
					}
				});
				illPicker.show();
			}
			break;
		case R.id.rl_relation:
			OptionPicker relationPicker = new OptionPicker(this, getResources().getStringArray(R.array.family_relatioin));
			relationPicker.setSelectedIndex(0);
			relationPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
				@Override
				public void onOptionPicked(String option, int index) {
					// The relation is kept as the picker index in string form, for example "3" for
					// the fourth option; this is the value checked when the illness picker opens.
					bean.setRelation("" + index);
					tv_relation.setText(getResources().getStringArray(R.array.family_relatioin)[index]);
				}
			});
			relationPicker.show();
			break;
		case R.id.btn_submit:
			// Age is taken exactly as typed, whether empty or not. The caller's own intent is
			// reused to carry the bean back with RESULT_OK.
			bean.setAge(et_confirmed_age.getText().toString());
			Intent intent = getIntent();
			intent.putExtra("bean", bean);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	@Override
	public void initData() {

	}
}
