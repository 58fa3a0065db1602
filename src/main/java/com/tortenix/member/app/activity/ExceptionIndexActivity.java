/*
 * Tabbed screen of measurement data. IndexPagerAdapter creates one fragment per title, and
 * PagerSlidingTabStrip shows the titles from getPageTitle. ECGFragment, one of those pages, loads
 * the patient's ECG records from the server when its view is set up and fills its list with
 * ECGAdapter.
 */
package com.tortenix.member.app.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ECGBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.widget.PagerSlidingTabStrip;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.adapter.ECGAdapter;
import com.tortenix.member.app.base.BaseActivity;
import com.tortenix.member.app.base.BaseFragment;
import com.tortenix.member.app.fragment.BPChartFragment;
import com.tortenix.member.app.fragment.BPValueFragment;
import com.tortenix.member.app.fragment.BloodSugarChartFragment;
import com.tortenix.member.app.fragment.BloodSugarValueFragment;
import com.tortenix.member.app.fragment.MoreRecordFragment;

import java.util.List;

/**
 * 检查数据: blood pressure and blood sugar lists and charts, the ECG records and the latest
 * measurements, one tab each.
 */
public class ExceptionIndexActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		// The layout must contain the pager and pager_tabstrip views looked up in initView.
		return R.layout.aty_blood_sugar;
	}

	@Override
	public void initView() {
		setActionBarTitle("检查数据");
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new IndexPagerAdapter(getSupportFragmentManager()));
		((PagerSlidingTabStrip) findViewById(R.id.pager_tabstrip)).setViewPager(pager);
	}

	static class IndexPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Titles and getItem's switch match by position: index 0 is the blood pressure values and
		 * index 4 the ECG page.
		 */
		private final String[] TITLES = { "血压", "血压趋势", "血糖", "血糖趋势", "心电", "更多" };

		IndexPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position];
		}

		@Override
		public int getCount() {
			// The page count comes from the titles, so a new title needs a matching case in
			// getItem.
			return TITLES.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Each call returns a new fragment; any position from 5 up falls to the default page.
			switch (position) {
			case 0:
				return new BPValueFragment();
			case 1:
				return new BPChartFragment();
			case 2:
				return new BloodSugarValueFragment();
			case 3:
				return new BloodSugarChartFragment();
			case 4:
				return new ECGFragment();
			default:
				return new MoreRecordFragment();
			}
		}
	}

	/** 心电: the patient's ECG records (GetECGRecord). */
	public static class ECGFragment extends BaseFragment {
		private ListView lv_ecg;

		@Override
		public int getLayoutId() {
			return R.layout.frg_ecg;
		}

		@Override
		public void initView(View view) {
			// The request is sent each time the view is set up. On failure or a code other than 1,
			// the list is left without an adapter.
			lv_ecg = (ListView) view.findViewById(R.id.lv_ecg);
			ZrqRequest request = new ZrqRequest("GetECGRecord");
			request.put("PatientID", AppContext.get("key_patient_id", "0"));
			httpUtil.post(request, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					ResultBean result = JsonUtil.parseJsonObject(t);
					if (result.getResultCode() == 1) {
						// The "List" entry of the result data is parsed into ECGBean objects.
						List<ECGBean> list = new Gson().fromJson(result.getData().get("List"),
								new TypeToken<List<ECGBean>>() {
								}.getType());
						lv_ecg.setAdapter(new ECGAdapter(getActivity(), R.layout.row_ecg, list));
					}
				}
			});
		}
	}
}
