/*
 * Shows a patient's blood-glucose history as a list, with a header holding low, normal and high
 * counts. initView adds the header, attaches an adapter over the empty list and requests every
 * reading between 1970-01-01 and 2050-01-01. On success the reply's list is sorted, a new adapter
 * replaces the first one, and the three counts fill the header.
 */
package com.tortenix.member.app.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.BloodSugarStaBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.adapter.BloodSugarAdapter;
import com.tortenix.member.app.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BloodSugarValueFragment extends BaseFragment {
	private ListView lv_blood_sugar_data;
	private BloodSugarAdapter mAdapter;
	/**
	 * Reassigned from the reply, so the adapter built in initView keeps holding the old empty
	 * list.
	 */
	private List<BloodSugarStaBean> list = new ArrayList<BloodSugarStaBean>();
	private TextView tv_bp_low, tv_bp_normal, tv_bp_high;

	@Override
	public int getLayoutId() {
		return R.layout.frg_blood_sugar_value;
	}

	@Override
	public void initView(View view) {
		lv_blood_sugar_data = (ListView) view.findViewById(R.id.lv_blood_sugar_data);
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_blood_sugar_value, null);
		// The header is added before setAdapter, which older ListView versions require.
		lv_blood_sugar_data.addHeaderView(header);
		tv_bp_high = (TextView) header.findViewById(R.id.tv_bp_high);
		tv_bp_normal = (TextView) header.findViewById(R.id.tv_bp_normal);
		tv_bp_low = (TextView) header.findViewById(R.id.tv_bp_low);
		mAdapter = new BloodSugarAdapter(getActivity(), R.layout.row_blood_sugar, list);

		lv_blood_sugar_data.setAdapter(mAdapter);

		// The wide range fetches the whole history; it runs once each time the view is created.
		getBloodSugarList("1970-01-01", "2050-01-01");
	}

	private void getBloodSugarList(String startTime, String endTime) {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("GetBloodSugarListSta");
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		request.put("abnormal", "-1");
		request.put("startTime", startTime);
		request.put("endTime", endTime);

		httpUtil.post(request, new HttpCallBack() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				hideWaitDialog();
			}

			public void onSuccess(String t) {
				super.onSuccess(t);
				WLog.log("api", "success:" + t);
				hideWaitDialog();
				ResultBean result = JsonUtil.parseJsonObject(t);
				// Only result code 1 updates the screen; a null list leaves the earlier contents
				// in place.
				if (result.getResultCode() == 1) {
					Gson gson = new Gson();
					list = gson.fromJson(result.getData().get("ListSta"),
							new TypeToken<List<BloodSugarStaBean>>() {
							}.getType());
					if (list != null) {
						Collections.sort(list, BloodSugarStaBean.comparator);
						// The header takes abnormal1 into the low field, abnormal0 into the normal
						// field and abnormal2 into the high field.
						tv_bp_low.setText("" + result.getData().get("abnormal1"));
						tv_bp_normal.setText("" + result.getData().get("abnormal0"));
						tv_bp_high.setText("" + result.getData().get("abnormal2"));
						// A new adapter is needed because list now refers to the parsed reply, not
						// to the list the old adapter holds.
						mAdapter = new BloodSugarAdapter(getActivity(), R.layout.row_blood_sugar, list);
						lv_blood_sugar_data.setAdapter(mAdapter);
					}
				}
			};
		});
	}

	@Override
	public void initData() {

	}
}
