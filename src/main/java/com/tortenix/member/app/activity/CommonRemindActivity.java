/*
 * Displays one reminder and lets the patient mark it done. initView reads the ScheduleBean and
 * fills the time, title and remark views. A click posts UpdateRemind with the reminder id and the
 * stored patient id. The callback then hides the wait dialog and either closes the screen on
 * result code 1 or shows the server's message.
 */
package com.tortenix.member.app.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;
import com.wutl.common.http.HttpCallBack;

/**
 * A drug, follow-up or other reminder (extra "bean": ScheduleBean): its time, title and remark;
 * 完成 marks it done on the server (UpdateRemind) and closes the screen.
 */
public class CommonRemindActivity extends BaseActivity {
	private ScheduleBean bean;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_common_remind;
	}

	@Override
	public void initView() {
		setActionBarTitle("提醒");
		// Read once here and kept for onClick, which sends its id.
		bean = (ScheduleBean) getIntent().getSerializableExtra("bean");
		((TextView) findViewById(R.id.tv_time)).setText(DateUtil.convertServerDate(bean.getShouldDoTime(), "yyyy-MM-dd HH:mm"));
		((TextView) findViewById(R.id.tv_title)).setText(bean.getTitle());
		((TextView) findViewById(R.id.tv_remark)).setText(bean.getRemark());
		findViewById(R.id.btn_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// No view id is checked because the done button is the only view given this listener.
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("UpdateRemind");
		request.put("RemindID", bean.getId());
		// "0" is sent when no patient id has been stored.
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// The wait dialog is hidden before either outcome is shown.
				hideWaitDialog();
				ResultBean result = JsonUtil.parseJsonObject(t);
				// Only code 1 counts as success; any other code keeps the screen open so the
				// patient can try again.
				if (result.getResultCode() == 1) {
					Toast.makeText(CommonRemindActivity.this, "已完成", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(CommonRemindActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				hideWaitDialog();
				// Network failures show a generic toast and leave the screen open.
				Toast.makeText(CommonRemindActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
