/*
 * Requests the patient's treatment schemes and splits them into current and past by IsCurrent. It
 * shows one list: a 当前方案 header, the current schemes, a 历史方案 header, then the past ones. A wait
 * dialog covers the request and is hidden on both success and failure.
 */
package com.tortenix.member.app.activity;

import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ProBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.SectionProBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.adapter.SchemeAdapter;
import com.tortenix.member.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 治疗方案: the current scheme and the past ones (GetProgramList) under their section headers.
 */
public class SchemeListActivity extends BaseActivity {
	private ListView lv_scheme;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_scheme_list;
	}

	@Override
	public void initView() {
		setActionBarTitle("治疗方案");
		lv_scheme = (ListView) findViewById(R.id.lv_scheme);
		getProgramList();
	}

	private void getProgramList() {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("GetProgramList");
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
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
				ResultBean result = JsonUtil.parseJsonObject(t);
				// A result code other than 1 leaves the list view unchanged.
				if (result.getResultCode() != 1) {
					return;
				}
				List<ProBean> list = new Gson().fromJson(result.getData().get("List"), new TypeToken<List<ProBean>>() {
				}.getType());
				List<SectionProBean> current = new ArrayList<SectionProBean>();
				List<SectionProBean> past = new ArrayList<SectionProBean>();
				current.add(new SectionProBean("当前方案"));
				past.add(new SectionProBean("历史方案"));
				// A null list counts as empty, so both headers still show with nothing under them.
				// Only IsCurrent equal to "1" counts as current; any other value, null included,
				// goes to past.
				for (ProBean pb : list == null ? new ArrayList<ProBean>() : list) {
					("1".equals(pb.getIsCurrent()) ? current : past).add(new SectionProBean(pb));
				}
				// Appending the past rows after the current ones gives one list in header order.
				current.addAll(past);
				// A new adapter is set on each load instead of updating an earlier one.
				lv_scheme.setAdapter(new SchemeAdapter(SchemeListActivity.this, R.layout.row_scheme, current));
			}
		});
	}
}
