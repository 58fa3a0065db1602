/*
 * Menu screen for a patient's health file. initView sets this activity as the click listener for
 * six rows, and onClick starts one activity per row. A nested pager adapter is also declared; it
 * supplies two tabs, illness information and diagnosis records, as fragments.
 */
package com.tortenix.member.app.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.tortenix.common.utils.IntentUtil;
import com.tortenix.member.R;
import com.tortenix.member.app.base.BaseActivity;
import com.tortenix.member.app.fragment.DiagnosesFragment;
import com.tortenix.member.app.fragment.IllnessInfoFragment;

public class HealthFilesActivity extends BaseActivity {
	
	@Override
	protected int getLayoutId() {
		return R.layout.aty_health_files;
	}

	/**
	 * Declared static, so it holds no reference to the activity. Each tab's fragment comes from
	 * getItem, and TITLES fixes both the tab count and the tab order.
	 */
	public static class HealthFilesPagerAdapter extends FragmentPagerAdapter {

		private final String[] TITLES = { "疾病信息","诊疗记录"};

		public HealthFilesPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Position must be 0 or 1; any other value falls outside TITLES.
			return TITLES[position];
		}


		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Starts as the illness fragment, so a position other than 0 or 1 still returns a
			// fragment and not null.
			Fragment frg = new IllnessInfoFragment();
			switch (position) {
			case 0:
				frg = new IllnessInfoFragment();
				break;
			case 1:
				frg = new DiagnosesFragment();
				break;

			default:
				break;
			}
			return frg;
		}


	}

	@Override
	public void initView() {
		setActionBarTitle("健康档案");
		findViewById(R.id.more_window_basic_info).setOnClickListener(this);
		findViewById(R.id.more_window_first_diagnose).setOnClickListener(this);
		findViewById(R.id.more_window_diagnose_history).setOnClickListener(this);
		findViewById(R.id.more_window_plan_history).setOnClickListener(this);
		findViewById(R.id.more_window_schedule).setOnClickListener(this);
		findViewById(R.id.more_window_check).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each row maps to exactly one target activity; other view ids are ignored.
		switch (v.getId()) {
		case R.id.more_window_basic_info:
			IntentUtil.gotoActivity(this, PatientInfoActivity.class);
			break;
		case R.id.more_window_first_diagnose:
			IntentUtil.gotoActivity(this, FirstDiagnoseActivity.class);
			break;
		case R.id.more_window_diagnose_history:
			IntentUtil.gotoActivity(this, DiagnosesRecordActivity.class);
			break;
		case R.id.more_window_plan_history:
			IntentUtil.gotoActivity(this, SchemeListActivity.class);
			break;
		case R.id.more_window_schedule:
			IntentUtil.gotoActivity(this, ListScheduleActivity.class);
			break;
		case R.id.more_window_check:
			IntentUtil.gotoActivity(this, ExceptionIndexActivity.class);
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only passes the result to the base class; no request codes are handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void initData() {
	}

}
