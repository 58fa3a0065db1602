/*
 * Shows one day's blood-sugar readings as eight tabs, one per measurement period. initView picks
 * the day (the "date" extra, else today), builds eight fragments up front, attaches them to the
 * pager through BpPagerAdapter, then fetches that day's list from GetBloodSugarList. The response
 * is spread by period into the eight-slot array sb and pushed into the same fragment instances the
 * pager shows. A toolbar item leaves this screen for DateChoseActivity.
 */
package com.tortenix.member.app.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.BloodSugarBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.PagerSlidingTabStrip;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;
import com.tortenix.member.app.fragment.BloodSugarFragment;

import java.util.ArrayList;
import java.util.List;

public class BloodSugarActivity extends BaseActivity {
	private PagerSlidingTabStrip pager_tabstrip;
	private ViewPager pager;

	private BpPagerAdapter mAdapter;
	/**
	 * One slot per tab, indexed by period minus one; its length must match the eight fragments and
	 * the eight tab titles.
	 */
	private BloodSugarBean[] sb = new BloodSugarBean[8];
	private String date;
	private List<BloodSugarFragment> list_frg = new ArrayList<BloodSugarFragment>();

	private ScheduleBean sbean;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_blood_sugar;
	}

	@Override
	public void initView() {

		if (getIntent().getExtras() != null) {
			date = getIntent().getExtras().getString("date");
			// Extras can exist without a date, for example when only a schedule bean is passed, so
			// today is used then too.
			if (date == null) {
				date = DateUtil.getDateJustDate();
			}
			if (getIntent().getExtras().getSerializable("bean") != null) {
				sbean = (ScheduleBean) getIntent().getExtras().getSerializable(
						"bean");
			}
		} else {
			date = DateUtil.getDateJustDate();
		}

		for (int i = 0; i < 8; i++) {
			// Every fragment gets the same schedule ID, or "-1" when no ScheduleBean was passed.
			String scheduleId = "-1";
			if (sbean != null) {
				scheduleId = sbean.getId();
			}
			BloodSugarFragment frg = BloodSugarFragment.newInstance(i, date,
					scheduleId);
			list_frg.add(frg);
		}

		pager_tabstrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip);
		pager = (ViewPager) findViewById(R.id.pager);

		mAdapter = new BpPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(mAdapter);
		pager_tabstrip.setViewPager(pager);

		// Called after the adapter is set, so the fragments already exist when executeList fills
		// them.
		getBloodSugarList(date);

		toolbar.inflateMenu(R.menu.addtion);
		toolbar.getMenu().getItem(0).setTitle("补录");
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean flag = false;
				int id = item.getItemId();
				if (id == R.id.item_addtion) {
					IntentUtil.gotoActivityAndFinish(BloodSugarActivity.this,
							DateChoseActivity.class);
					flag = true;
				}
				return flag;
			}
		});
		setActionBarTitle("" + date);
	}

	private void getBloodSugarList(String date) {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("GetBloodSugarList");
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		request.put("abnormal", "-1");
		// Start and end are the same day, so the request covers only the selected date.
		request.put("startTime", date);
		request.put("endTime", date);

		httpUtil.post(request, new HttpCallBack() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// On failure the dialog is closed and the tabs keep their initial state, with no
				// message shown.
				hideWaitDialog();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				hideWaitDialog();
				WLog.log("api", "getBloodSugarList:" + t);
				ResultBean result = JsonUtil.parseJsonObject(t);
				if (result.getResultCode() == 1) {
					Gson gson = new Gson();
					List<BloodSugarBean> blist = gson
							.fromJson(result.getData().get("List"),
									new TypeToken<List<BloodSugarBean>>() {
									}.getType());
					// A null list or a result code other than 1 leaves the fragments untouched.
					if (blist != null) {
						executeList(blist);
					}
				}
			}
		});
	}

	private void executeList(List<BloodSugarBean> blist) {
		for (int i = 0; i < sb.length; i++) {
			// Cleared first, so a period missing from this response reaches its fragment as null
			// instead of an older reading.
			sb[i] = null;
		}

		// period is 1-based, one slot per tab
		for (BloodSugarBean bsb : blist) {
			int period = StringUtils.toInt(bsb.getPeriod());
			if (period > 0) {
				// Example: a reading with period "3" fills sb[2], and so the third tab; periods of
				// 0 or below are skipped, and a later reading with the same period overwrites an
				// earlier one.
				sb[period - 1] = bsb;
			}
		}

		for (int i = 0; i < list_frg.size(); i++) {
			list_frg.get(i).setBeanDate(sb[i], date);
		}
	}

	@Override
	public void initData() {

	}

	public class BpPagerAdapter extends FragmentPagerAdapter {
		private final String[] TITLES = { "凌晨", "空腹", "早餐后", "午餐前", "午餐后",
				"晚餐前", "晚餐后", "睡前" };

		public BpPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt instances rather than new ones, so executeList updates the
			// fragments the pager displays.
			return list_frg.get(position);

		}
	}
}
