/*
 * Records one blood-pressure measurement. The user picks a record time no later than now, a
 * systolic/diastolic pair and a pulse from popups, and save posts them to the SaveECG service.
 * Each popup callback stores its raw value in a string field and shows it in a TextView; save
 * checks the TextViews, then sends the fields. An optional ScheduleBean from the intent links the
 * reading to a reminder through RemindID, and the server's verdict on this reading and the
 * previous one becomes a long toast.
 */
package com.tortenix.member.app.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.DatePickerPopupWindow;
import com.tortenix.common.widget.ValuePopupWindow;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

import java.util.Calendar;

public class BpActivity extends BaseActivity {
	private TextView tv_record_time;
	private TextView tv_bp;
	private TextView tv_bpm;

	private ScheduleBean bean;

	private String sys;
	private String dia;
	private String pul;
	/**
	 * "0" for a pair inside the normal range and "1" otherwise; null until a blood pressure is
	 * picked.
	 */
	private String abnormal;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_bp;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_record_time:
			DatePickerPopupWindow datePop = new DatePickerPopupWindow(this,
					new DatePickerPopupWindow.OnDatePickerPopupWindowListener() {
						@Override
						public void onDateChose(Calendar cal) {
							WLog.log("am_pm:" + cal.get(Calendar.AM_PM));
							// A time later than the current clock is rejected with a toast and
							// leaves the displayed time unchanged.
							if (cal.getTimeInMillis() > System
									.currentTimeMillis()) {
								Toast.makeText(BpActivity.this, "请输入正确时间",
										Toast.LENGTH_SHORT).show();
							} else {
								tv_record_time.setText(DateUtil
										.convertCalendar(cal));
							}
						}
					});
			datePop.show(AppContext.context(), getWindow().getDecorView());
			break;
		case R.id.rl_record_bp:
			ValuePopupWindow pop = new ValuePopupWindow(this);
			pop.showTwoWheel(AppContext.context(), getWindow().getDecorView(),
					"收缩压/舒张压", 70, 300, 50, 40, 180, 45,
					new ValuePopupWindow.OnValuePopupWindowListener() {
						@Override
						public void onValuePopupSave(int value1, int value2) {
							sys = value1 + "";
							dia = value2 + "";
							// normal range: systolic 90-139, diastolic 60-89
							if (value1 >= 90 && value1 < 140 && value2 >= 60
									&& value2 < 90) {
								// Example: 120/80 gives "0"; 140/80 or 120/90 gives "1", because
								// both upper bounds are exclusive.
								abnormal = "0";
								// Restores the normal colour after an earlier red pair by copying
								// the pulse view's colours.
								tv_bp.setTextColor(tv_bpm.getTextColors());
							} else {
								tv_bp.setTextColor(Color.RED);
								abnormal = "1";
							}
							tv_bp.setText(value1 + "/" + value2);
						}
					});
			break;
		case R.id.rl_record_bpm:
			ValuePopupWindow popd = new ValuePopupWindow(this);
			popd.showSingle(AppContext.context(), getWindow().getDecorView(),
					"心率", 30, 200, 55, new ValuePopupWindow.OnValuePopupWindowListener() {
						@Override
						public void onValuePopupSave(int value1, int value2) {
							// Only value1 is read here.
							pul = value1 + "";
							tv_bpm.setText(value1 + "");
						}
					});
			break;
		case R.id.btn_save:
			// Checks the displayed texts; each callback sets its text together with its field.
			if (!StringUtils.isEmpty(tv_record_time.getText())
					&& !StringUtils.isEmpty(tv_bp.getText())
					&& !StringUtils.isEmpty(tv_bpm.getText())) {
				saveBp();
			} else {
				Toast.makeText(this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	private void saveBp() {
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("SaveECG");
		request.put("PatientId", AppContext.get("key_patient_id", "0"));
		request.put("InPressure", sys);
		request.put("OutPressure", dia);
		request.put("Rate", pul);
		request.put("Period", "1");
		request.put("Remarks", "");
		// The displayed record time is sent with ":00" appended.
		request.put("CreateDate", tv_record_time.getText() + ":00");
		request.put("HasRate", "0");
		request.put("Abnormal", abnormal);
		// RemindID is sent only when a ScheduleBean was passed in.
		if (bean != null) {
			request.put("RemindID", bean.getId());
		}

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
					StringBuilder builder = new StringBuilder();
					int thisAbnormal = StringUtils.toInt(result.getData().get(
							"thisAbnormal"));
					int preAbnormal = StringUtils.toInt(result.getData().get(
							"preAbnormal"));
					
					builder.append("这次测量结果");
					// thisAbnormal 1 and 2 pick the two abnormal wordings; any other value counts
					// as normal.
					if (thisAbnormal == 1) {
						builder.append("偏低,");
					} else if (thisAbnormal == 2) {
						builder.append("偏高,");
					} else {
						builder.append("正常,");
					}
					// A comparison sentence is added only when the state changes. A previous
					// abnormal reading with a normal one now gives the improvement note, and a
					// previous normal reading with an abnormal one now gives the warning. For
					// example, pre 2 and this 0 adds the improvement note, while pre 1 and this 2
					// adds nothing.
					if (preAbnormal == 1 || preAbnormal == 2) {
						if (thisAbnormal == 0) {
							builder.append("与上次相比，您的身体指标有改善，请继续保持");
						}
					} else if (preAbnormal == 0
							&& (thisAbnormal == 1 || thisAbnormal == 2)) {
						builder.append("与上次相比，您的身体指标较差，请注意您的生活方式或联系医生");
					}
					Toast.makeText(BpActivity.this, builder.toString(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(BpActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public void initView() {
		setActionBarTitle("血压");
		// The bean is optional; without extras or a "bean" entry it stays null.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getSerializable("bean") != null) {
				bean = (ScheduleBean) getIntent().getExtras().getSerializable(
						"bean");
			}
		}

		tv_record_time = (TextView) findViewById(R.id.tv_record_time);
		tv_bp = (TextView) findViewById(R.id.tv_bp);
		tv_bpm = (TextView) findViewById(R.id.tv_bpm);

		findViewById(R.id.rl_record_time).setOnClickListener(this);
		findViewById(R.id.rl_record_bp).setOnClickListener(this);
		findViewById(R.id.rl_record_bpm).setOnClickListener(this);
		findViewById(R.id.btn_save).setOnClickListener(this);

	}

	@Override
	public void initData() {

	}

}
