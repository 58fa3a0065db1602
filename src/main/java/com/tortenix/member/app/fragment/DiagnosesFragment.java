/*
 * Lists a patient's diagnosis history and opens a record's detail screen when a row is tapped. The
 * history is reloaded on each resume, so records added through the add button appear when the user
 * returns. The fetched list is sorted and then shared by the adapter and the click handler, which
 * passes the tapped bean as a serializable extra.
 */
package com.tortenix.member.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.DiagnosesBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.activity.AddDiagnosesActivity;
import com.tortenix.member.app.activity.DiagnosesInfoActivity;
import com.tortenix.member.app.adapter.DiagnosesAdapter;
import com.tortenix.member.app.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DiagnosesFragment extends BaseFragment {

	private ListView lv_record_history;
	private DiagnosesAdapter mAdapter;
	/**
	 * Replaced by each fetch; the click listener reads whatever list holds at the moment of the
	 * tap.
	 */
	private List<DiagnosesBean> list = new ArrayList<>();

	@Override
	public int getLayoutId() {
		return R.layout.frg_diagnoses;
	}

	@Override
	public void initView(View view) {
		lv_record_history = (ListView) view.findViewById(R.id.lv_record_history);

		view.findViewById(R.id.btn_add_clinic_record).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the add screen with no extras; the new record shows up through the refetch
				// in onResume.
				IntentUtil.gotoActivity(getActivity(), AddDiagnosesActivity.class);
			}
		});
		lv_record_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bd = new Bundle();
				// position indexes list directly. This is correct only while the ListView has no
				// header and the adapter holds this same sorted list.
				bd.putSerializable("diagnose", list.get(position));
				IntentUtil.gotoActivity(getActivity(), DiagnosesInfoActivity.class, bd);
			}
		});
	}

	@Override
	public void initData() {
	}

	/**
	 * Fetching here rather than in initView picks up entries made in AddDiagnosesActivity when the
	 * user comes back.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getDiagnoseHistory();
	}

	private void getDiagnoseHistory() {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("GetDiagnosehistory");
		// Both ids come from stored app values and default to "0" when absent.
		request.put("DoctorID", AppContext.get("key_doctor_id", "0"));
		request.put("PatientID", AppContext.get("key_patient_id", "0"));

		httpUtil.post(request, new HttpCallBack() {

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				hideWaitDialog();
			}

			public void onSuccess(String t) {
				super.onSuccess(t);
				WLog.log("api", "getDiagnoseHistory:" + t);
				hideWaitDialog();
				ResultBean result = JsonUtil.parseJsonObject(t);
				if (result.getResultCode() == 1) {
					Gson gson = new Gson();
					list = gson.fromJson(result.getData().get("List"),
							new TypeToken<List<DiagnosesBean>>() {
							}.getType());
					if (list != null) {
						// Sorting before the adapter is built keeps row order and list order the
						// same, which the click handler relies on.
						Collections.sort(list, DiagnosesBean.comparator);
						// A fresh adapter is built because list was reassigned to the parsed
						// reply.
						mAdapter = new DiagnosesAdapter(getActivity(), R.layout.row_diagnoses, list);
						lv_record_history.setAdapter(mAdapter);
					}
				}
			};
		});
	}
}
