/*
 * Tracks sports done on each weekday with seven checkboxes, Monday to Sunday. Each toggle
 * immediately posts SaveLife with that day's item id from 1 to 7, itemType "1", val "1" or "0" and
 * today's date. When the view opens, getLife fetches today's lifestyle entries and sets each box
 * from the entry whose itemID matches. The order of list_checkbox links the two, because index
 * itemId - 1 selects the box.
 */
package com.tortenix.member.app.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.LifeStyleBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class LifeStyleSportsFragment extends BaseFragment {
	/**
	 * Filled in Monday-to-Sunday order in init; getLife reads it by itemId - 1.
	 */
	private List<CheckBox> list_checkbox = new ArrayList<CheckBox>();

	@Override
	public int getLayoutId() {
		return R.layout.frg_life_style_sports;
	}

	@Override
	public void initView(View view) {
		init(view);
	}

	@Override
	public void initData() {
	}

	private void init(View v) {
		CheckBox cb0 = (CheckBox) v.findViewById(R.id.cb_monday);
		CheckBox cb1 = (CheckBox) v.findViewById(R.id.cb_tuesday);
		CheckBox cb2 = (CheckBox) v.findViewById(R.id.cb_wednesday);
		CheckBox cb3 = (CheckBox) v.findViewById(R.id.cb_thursday);
		CheckBox cb4 = (CheckBox) v.findViewById(R.id.cb_friday);
		CheckBox cb5 = (CheckBox) v.findViewById(R.id.cb_saturday);
		CheckBox cb6 = (CheckBox) v.findViewById(R.id.cb_sunday);

		// Adding in this order gives Monday index 0 through Sunday index 6.
		list_checkbox.add(cb0);
		list_checkbox.add(cb1);
		list_checkbox.add(cb2);
		list_checkbox.add(cb3);
		list_checkbox.add(cb4);
		list_checkbox.add(cb5);
		list_checkbox.add(cb6);

		((CheckBox) v.findViewById(R.id.cb_monday)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveLife(1, isChecked);
			}
		});

		((CheckBox) v.findViewById(R.id.cb_tuesday)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each day posts its own item id, Monday 1 through Sunday 7, matching the
				// positions in list_checkbox.
				saveLife(2, isChecked);
			}
		});
		((CheckBox) v.findViewById(R.id.cb_wednesday)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveLife(3, isChecked);
			}
		});
		((CheckBox) v.findViewById(R.id.cb_thursday)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveLife(4, isChecked);
			}
		});
		((CheckBox) v.findViewById(R.id.cb_friday)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveLife(5, isChecked);
			}
		});
		((CheckBox) v.findViewById(R.id.cb_saturday)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveLife(6, isChecked);
			}
		});
		((CheckBox) v.findViewById(R.id.cb_sunday)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveLife(7, isChecked);
			}
		});

		// Runs last, once list_checkbox holds all seven boxes it indexes into.
		getLife();
	}

	/**
	 * Posts one request per toggle with no batching; a failure only reaches the base callback and
	 * the box stays as the user left it.
	 */
	private void saveLife(int itemId, boolean check) {
		ZrqRequest request = new ZrqRequest("SaveLife");
		// Each toggle is recorded under today's date, the same date getLife reads back.
		request.put("doTime", DateUtil.getDateJustDate());
		// The id goes out as a string, like every other value in the request.
		request.put("itemID", "" + itemId);
		// The sports toggles always send type "1"; getLife does not filter by type, only by id.
		request.put("itemType", "1");
		request.put("val", check ? "1" : "0");
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				WLog.log("api", "saveLife:" + t);
			}
		});
	}

	private void getLife() {
		ZrqRequest request = new ZrqRequest("GetLife");
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		request.put("startTime", DateUtil.getDateJustDate());
		request.put("endTime", DateUtil.getDateJustDate());
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);

			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				WLog.log("api", "getLife success:" + t);
				ResultBean result = JsonUtil.parseJsonObject(t);
				// Any other result code leaves the boxes unchanged.
				if (result.getResultCode() == 1) {
					Gson gson = new Gson();
					List<LifeStyleBean> list = gson.fromJson(result.getData().get("List"),
							new TypeToken<List<LifeStyleBean>>() {
							}.getType());
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							LifeStyleBean bean = list.get(i);
							int itemId = bean.getItemID();
							// only ids 1-7 are weekday sports items
							if (itemId >= 1 && itemId <= list_checkbox.size()) {
								// Only a val of 1 checks the box; any other value unchecks it.
								list_checkbox.get(itemId-1).setChecked(bean.getVal()==1?true:false);
							}
						}
					}
					
				}
			}
		});
	}

}
