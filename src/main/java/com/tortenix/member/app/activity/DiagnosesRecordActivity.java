/*
 * Reuses HealthFilesActivity's pager adapter and opens on its second page, then binds the tab
 * strip to the pager.
 */
package com.tortenix.member.app.activity;

import android.support.v4.view.ViewPager;

import com.tortenix.common.widget.PagerSlidingTabStrip;
import com.tortenix.member.R;
import com.tortenix.member.app.base.BaseActivity;

/**
 * 诊疗记录: tabs 疾病信息 and 诊疗记录, opening on 诊疗记录.
 */
public class DiagnosesRecordActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.aty_diagnoses_record;
	}

	@Override
	public void initView() {
		setActionBarTitle("诊疗记录");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new HealthFilesActivity.HealthFilesPagerAdapter(getSupportFragmentManager()));
		// Page indices are 0-based, so 1 selects the second tab.
		pager.setCurrentItem(1);
		((PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip)).setViewPager(pager);
	}
}
