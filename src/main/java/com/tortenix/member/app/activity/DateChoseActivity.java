/*
 * Lets the user pick a day no later than today, then opens BloodSugarActivity for that day and
 * closes itself.
 */
package com.tortenix.member.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.tortenix.common.utils.IntentUtil;
import com.tortenix.member.R;
import com.tortenix.member.app.base.BaseActivity;

import java.util.Locale;

/**
 * 补录: picks a past or present day and opens BloodSugarActivity on it (extra "date", yyyy-MM-dd).
 */
public class DateChoseActivity extends BaseActivity {
	private DatePicker dp_date;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_date_chose;
	}

	@Override
	public void initView() {
		setActionBarTitle("选择日期");
		dp_date = (DatePicker) findViewById(R.id.dp_date);
		// Capping the picker at the current moment blocks any future day.
		dp_date.setMaxDate(System.currentTimeMillis());
		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle bd = new Bundle();
		// DatePicker months are 0-based, so 1 is added. The %02d format pads month and day, so
		// month index 0 becomes "01" and day 5 becomes "05".
		bd.putString("date", String.format(Locale.CHINA, "%d-%02d-%02d", dp_date.getYear(),
				dp_date.getMonth() + 1, dp_date.getDayOfMonth()));
		IntentUtil.gotoActivity(this, BloodSugarActivity.class, bd);
		// Finishing removes this picker from the back stack, so back from BloodSugarActivity skips
		// it.
		finish();
	}
}
