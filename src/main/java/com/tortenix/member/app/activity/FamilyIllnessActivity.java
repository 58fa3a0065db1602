/*
 * Edits the patient's family illness list in a load, edit and save cycle. initView shows an empty
 * list and requests GetFamilyIll, and a successful reply replaces both the list and the adapter.
 * The add button opens AddFamilyIllnActivity, whose returned bean is appended to the list field.
 * Every pause after a successful load posts the adapter's list back with SaveFamilyIll.
 */
package com.tortenix.member.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.FamilyIllBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.adapter.FamilyIllAdapter;
import com.tortenix.member.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 家族史: as PreviosIllHistoryActivity, for family illnesses (GetFamilyIll, SaveFamilyIll on pause).
 */
public class FamilyIllnessActivity extends BaseActivity {
	/**
	 * Request code used to recognise the add screen's result.
	 */
	private static final int REQUEST_ADD_ILL = 1;
	private ListView lv_illness;
	private FamilyIllAdapter mAdapter;
	private List<FamilyIllBean> list = new ArrayList<FamilyIllBean>();
	/** Set once the server's list has been loaded; until then a pause saves nothing. */
	private boolean loaded = false;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_previos_ill_history;
	}

	@Override
	public void initView() {
		setActionBarTitle("家族史");
		lv_illness = (ListView) findViewById(R.id.lv_illness);
		findViewById(R.id.btn_add_illness).setOnClickListener(this);
		// An adapter over the empty list is set at once, so the screen has one before the server
		// replies.
		mAdapter = new FamilyIllAdapter(this, list, getWindow().getDecorView());
		lv_illness.setAdapter(mAdapter);
		getFamilyIll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saving happens on every pause after loading, including when the add screen is opened.
		if (loaded) {
			saveFamilyIll();
		}
	}

	private void getFamilyIll() {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("GetFamilyIll");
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
				if (result.getResultCode() == 1) {
					// The loaded flag is set on any code-1 reply, even when no list is parsed and
					// the empty list stays.
					loaded = true;
					List<FamilyIllBean> got = new Gson().fromJson(result.getData().get("List"),
							new TypeToken<List<FamilyIllBean>>() {
							}.getType());
					if (got != null) {
						// The list and the adapter are replaced together, so onActivityResult
						// appends to the list this adapter shows.
						list = got;
						mAdapter = new FamilyIllAdapter(FamilyIllnessActivity.this, list, getWindow().getDecorView());
						lv_illness.setAdapter(mAdapter);
					}
				}
			}
		});
	}

	/** An emptied list is saved as the patient id alone, which clears it on the server. */
	private void saveFamilyIll() {
		// For example, patient id 25 gives [{PatientID:25}].
		String ps = "[{PatientID:" + AppContext.get("key_patient_id", "0") + "}]";
		if (mAdapter.getList().size() > 0) {
			ps = new Gson().toJson(mAdapter.getList());
		}
		ZrqRequest request = new ZrqRequest("SaveFamilyIll");
		request.put("ps", ps);
		// The callback is empty, so the save result is ignored.
		httpUtil.post(request, new HttpCallBack() {
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_illness) {
			IntentUtil.gotoActivityForResult(this, AddFamilyIllnActivity.class, REQUEST_ADD_ILL);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the add screen appends a bean; cancelling leaves the list unchanged.
		if (requestCode == REQUEST_ADD_ILL && resultCode == RESULT_OK) {
			list.add((FamilyIllBean) data.getExtras().getSerializable("bean"));
			mAdapter.notifyDataSetChanged();
		}
	}
}
