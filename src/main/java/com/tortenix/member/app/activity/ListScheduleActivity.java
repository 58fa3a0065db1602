/*
 * Lists today's reminders for the current patient and, when one is tapped, opens the matching
 * recording screen. The list is fetched again in every onResume, so changes made on another screen
 * show up on return. A successful GetRemind reply replaces the list field and sets a fresh
 * adapter. The click listener reads that same field, so tap positions match the rows shown.
 */
package com.tortenix.member.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.adapter.ScheduleListAdapter;
import com.tortenix.member.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListScheduleActivity extends BaseActivity {

	private List<ScheduleBean> list = new ArrayList<ScheduleBean>();
	private ScheduleListAdapter mAdapter;
	private ListView lv_schedule;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_list_schedule;
	}

	@Override
	public void initView() {
		setActionBarTitle("日程");
		lv_schedule = (ListView) findViewById(R.id.lv_schedule);
		// Starts bound to the empty list; real rows appear only after getRemind succeeds.
		mAdapter = new ScheduleListAdapter(this, R.layout.row_schedule_list, list);
		lv_schedule.setAdapter(mAdapter);
		lv_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ScheduleBean sb = list.get(position);
				// Items whose doStatus is 1 ignore taps.
				if(StringUtils.toInt(sb.getDoStatus()) == 1){
					return;
				}
				
				Bundle bd = new Bundle();
				bd.putSerializable("bean", sb);
				// proType 5 items are told apart by keywords in their title, and a title that
				// matches none of them does nothing; types 4, 6, 7 and 8 share one reminder
				// screen.
				int proType = StringUtils.toInt(sb.getProType());
				switch (proType) {
				case 5:
					if(sb.getTitle().contains("血压")){//血压
						IntentUtil.gotoActivity(ListScheduleActivity.this, BpActivity.class,bd);
					}else if(sb.getTitle().contains("血糖")){
						IntentUtil.gotoActivity(ListScheduleActivity.this, BloodSugarActivity.class,bd);
					}else if(sb.getTitle().contains("心电")){
						// The ECG path goes through TodayUndoActivity's static helper, not a plain
						// activity start.
						TodayUndoActivity.showECG(ListScheduleActivity.this);
					}
					break;
				case 4:
				case 6:
				case 7:
				case 8:
					IntentUtil.gotoActivity(ListScheduleActivity.this, CommonRemindActivity.class,bd);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		getRemind();
	}

	private void getRemind() {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("GetRemind");
		request.put("doDP", "1");
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		// startTime and endTime are both today's date, so the query covers a single day.
		request.put("doStatus", "-1");
		request.put("startTime", DateUtil.getDateJustDate());
		request.put("endTime", DateUtil.getDateJustDate());

		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				hideWaitDialog();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				hideWaitDialog();
				WLog.log("api", "getRemind:"+t);
				ResultBean result = JsonUtil.parseJsonObject(t);
				if(result.getResultCode() == 1){
					Gson gs = new Gson();
					String item = result.getData().get("List");
					// Assigns a new list object, so the adapter built in initView still holds the
					// old one; a new adapter is therefore created below.
					list =  gs.fromJson(item, new TypeToken<List<ScheduleBean>>() {
					}.getType());
					
					// Only a non-null result is sorted and shown; a null result leaves the adapter
					// from the previous call on screen.
					if(list != null){
						
						// Sorted in place with ScheduleBean's comparator before display, so the
						// row order and the click positions follow that order.
						Collections.sort(list, ScheduleBean.comparator);

						mAdapter = new ScheduleListAdapter(ListScheduleActivity.this, R.layout.row_schedule_list, list);
						lv_schedule.setAdapter(mAdapter);
					}
				}
			}
		});
	}

	@Override
	public void initData() {

	}

}
