/*
 * Lists five fixed diet tips through DietAdapter, then asks GetLife for today's lifestyle entries
 * and marks each tip executed from its matching entry. The list's order is the mapping: the tip at
 * index i answers item id i + 8.
 */
package com.tortenix.member.app.fragment;

import android.view.View;
import android.widget.ListView;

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
import com.tortenix.member.app.adapter.DietAdapter;
import com.tortenix.member.app.base.BaseFragment;
import com.tortenix.member.app.bean.DietBean;

import java.util.ArrayList;
import java.util.List;

public class LifeStyleDietFragment extends BaseFragment
{
	private ListView lv_diet;
	private DietAdapter mAdapter;
	/**
	 * Position matters: getLife writes into index itemId - 8, so reordering tips changes which
	 * entry marks which tip.
	 */
	private List<DietBean> list = new ArrayList<DietBean>();

	@Override
	public int getLayoutId()
	{
		return R.layout.frg_life_style_diet;
	}

	@Override
	public void initView(View view)
	{
		lv_diet = (ListView) view.findViewById(R.id.lv_diet);

		DietBean b1 = new DietBean();
		b1.setName("早中晚餐要认真对待");
		list.add(b1);

		DietBean b2 = new DietBean();
		b2.setName("贪吃是万恶之源");
		list.add(b2);

		DietBean b3 = new DietBean();
		b3.setName("来条美味的鱼，补充蛋白质一百分");
		list.add(b3);

		DietBean b4 = new DietBean();
		b4.setName("少吃点肥肉吧");
		list.add(b4);

		DietBean b5 = new DietBean();
		b5.setName("每天保证至少1200ml的饮水量");
		list.add(b5);

		mAdapter = new DietAdapter(getActivity(), R.layout.row_diet, list);
		lv_diet.setAdapter(mAdapter);
		
		// Called after the adapter is attached, so the callback only has to refresh it.
		getLife();

	}

	@Override
	public void initData()
	{
	}

	private void getLife() {
		ZrqRequest request = new ZrqRequest("GetLife");
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		// Start and end are both today, so only today's entries come back.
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
				if (result.getResultCode() == 1) {
					Gson gson = new Gson();
					List<LifeStyleBean> tlist = gson.fromJson(result.getData().get("List"),
							new TypeToken<List<LifeStyleBean>>() {
							}.getType());
					if (tlist != null) {
						for (int i = 0; i < tlist.size(); i++) {
							LifeStyleBean bean = tlist.get(i);
							int itemId = bean.getItemID();
							// diet items are ids 8 to 12, one per tip
							if(itemId-7>0 && itemId-8<list.size()){
								// Any value other than 1 clears the mark.
								list.get(itemId-8).setExcuted(bean.getVal()==1?true:false);
							}
						}
						// One refresh after the loop covers every changed tip.
						mAdapter.notifyDataSetChanged();
					}

				}
			}
		});
	}
}
