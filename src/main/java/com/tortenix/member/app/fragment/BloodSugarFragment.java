/*
 * Records or edits one blood-glucose reading for a single meal period and date. A host creates the
 * fragment with newInstance, and initView reads those arguments back and applies any reading that
 * setBeanDate stored earlier; setBeanDate can later swap in another reading or clear it. The
 * reading's text lives in val, which is set from a stored bean or from the two-wheel picker.
 * invalidateArcValueView grades val against the period's limits into an arc state, saveBloodSugar
 * sends val together with that state, and deleteBloodSugar removes the stored reading and resets
 * the screen.
 */
package com.tortenix.member.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.BloodSugarBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.ArcValueView;
import com.tortenix.common.widget.ValuePopupWindow;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseFragment;

import java.text.DecimalFormat;

public class BloodSugarFragment extends BaseFragment {
	/** 凌晨 **/
	public static final int PERIOD_ZERO_NIGHT = 0;
	/** 空腹 **/
	public static final int PERIOD_LIMOSIS = 1;
	/** 早餐后 **/
	public static final int PERIOD_AFTER_BREAKFAST = 2;
	/** 午餐前 **/
	public static final int PERIOD_BEFORE_LUNCH = 3;
	/** 午餐后 **/
	public static final int PERIOD_AFTER_LUNCH = 4;
	/** 晚餐前 **/
	public static final int PERIOD_BEFORE_SUPPER = 5;
	/** 晚餐后 **/
	public static final int PERIOD_AFTER_SUPPER = 6;

	private int periodType = PERIOD_ZERO_NIGHT;
	private String date;
	private ArcValueView arcview_blood_suagar_value;
	private TextView tv_standard_values_range;
	private EditText et_remark;
	/**
	 * Replaced in initView by the resource array; it is indexed by periodType, so it needs an
	 * entry for every period in use.
	 */
	private String[] standard_arr = new String[8];
	private Button btn_delete;
	/**
	 * Reading currently shown. Null means nothing is stored yet, which hides the delete button and
	 * leaves BloodSugarId out of the save request.
	 */
	private BloodSugarBean bean;
	/**
	 * Reading as text, for example "6.2", set from bean or from the picker; while it is null,
	 * saving stops with a toast.
	 */
	private String val;

	/**
	 * "-1" means no reminder; any other number is sent as RemindID.
	 */
	private String scheduleId = "-1";

	/**
	 * The arguments are read back in initView, so a recreated fragment keeps its period, date and
	 * schedule id.
	 */
	public static BloodSugarFragment newInstance(int type, String date, String scheduleId) {
		Bundle bd = new Bundle();
		bd.putInt("type", type);
		bd.putString("date", date);
		bd.putString("scheduleId", scheduleId);
		BloodSugarFragment frg = new BloodSugarFragment();
		frg.setArguments(bd);
		return frg;
	}

	@Override
	public int getLayoutId() {
		return R.layout.frg_blood_sugar;
	}

	@Override
	public void initView(View view) {
		Bundle bd = getArguments();
		periodType = bd.getInt("type");
		date = bd.getString("date");
		scheduleId = bd.getString("scheduleId");
		standard_arr = AppContext.resources().getStringArray(R.array.blood_sugar_standard_value);

		arcview_blood_suagar_value = (ArcValueView) view.findViewById(R.id.arcview_blood_sugar_value);
		tv_standard_values_range = (TextView) view.findViewById(R.id.tv_standard_values_range);
		et_remark = (EditText) view.findViewById(R.id.et_remark);
		btn_delete = (Button) view.findViewById(R.id.btn_delete);

		String standard = getResources().getString(R.string.standard_values_range);
		// The period picks its range text, for example periodType 1 takes the array's second entry
		// into the format string.
		tv_standard_values_range.setText(String.format(standard, standard_arr[periodType]));

		// bean may already have been set by setBeanDate before the widgets existed, so it is
		// applied here once they are found.
		if (bean == null) {
			btn_delete.setVisibility(View.GONE);
			invalidateArcValueView(null);
		} else {
			val = bean.getVal();
			et_remark.setText(bean.getRemarks());
			invalidateArcValueView(val);
			btn_delete.setVisibility(View.VISIBLE);
		}

		arcview_blood_suagar_value.setOnClickListener(this);
		view.findViewById(R.id.btn_save).setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	@Override
	public void initData() {
	}

	public void clearBean() {
		bean = null;
	}

	/**
	 * Can be called before or after initView: each widget is touched only once it has been found,
	 * and otherwise initView applies bean later.
	 */
	public void setBeanDate(BloodSugarBean b, String date) {
		this.bean = b;
		this.date = date;
		if (bean == null) {
			if (arcview_blood_suagar_value != null)
				invalidateArcValueView(null);
			if (btn_delete != null)
				btn_delete.setVisibility(View.GONE);
			if (et_remark != null)
				et_remark.setText("");
		} else {
			val = bean.getVal();
			if (et_remark != null)
				et_remark.setText(bean.getRemarks());
			if (arcview_blood_suagar_value != null)
				invalidateArcValueView(val);
			if (btn_delete != null)
				btn_delete.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The lower limit is 4.0 for every period; the upper limit is 10.0 for periods 0, 2, 4 and 6
	 * and 7.0 for 1, 3, 5 and 7, with both limits counting as normal. For example, 7.5 is high for
	 * PERIOD_LIMOSIS but normal for PERIOD_AFTER_BREAKFAST, and 3.9 is low everywhere. A
	 * periodType outside 0 to 7 leaves the arc unchanged.
	 */
	private void invalidateArcValueView(String val) {
		if (val == null) {
			showEmpty();
		} else {
			double value = StringUtils.toDouble(val);
			switch (periodType) {
			case PERIOD_ZERO_NIGHT:
				if (value < 4.0) {
					showLow(value);
				} else if (value > 10.0) {
					showHigh(value);
				} else
					showNormal(value);
				break;
			case PERIOD_LIMOSIS:
				if (value < 4.0) {
					showLow(value);
				} else if (value > 7.0) {
					showHigh(value);
				} else
					showNormal(value);
				break;
			case PERIOD_AFTER_BREAKFAST:
				if (value < 4.0) {
					showLow(value);
				} else if (value > 10.0) {
					showHigh(value);
				} else
					showNormal(value);
				break;
			case PERIOD_BEFORE_LUNCH:
				if (value < 4.0) {
					showLow(value);
				} else if (value > 7.0) {
					showHigh(value);
				} else
					showNormal(value);
				break;
			case PERIOD_AFTER_LUNCH:
				if (value < 4.0) {
					showLow(value);
				} else if (value > 10.0) {
					showHigh(value);
				} else
					showNormal(value);
				break;
			case PERIOD_BEFORE_SUPPER:
				if (value < 4.0) {
					showLow(value);
				} else if (value > 7.0) {
					showHigh(value);
				} else
					showNormal(value);
				break;
			case PERIOD_AFTER_SUPPER:
				if (value < 4.0) {
					showLow(value);
				} else if (value > 10.0) {
					showHigh(value);
				} else
					showNormal(value);
				break;
			case 7:
				if (value < 4.0) {
					showLow(value);
				} else if (value > 7.0) {
					showHigh(value);
				} else
					showNormal(value);
				break;
			}

		}
	}

	/**
	 * State codes are 0 empty, 1 low, 2 normal and 3 high; saveBloodSugar reads the state back to
	 * fill Abnormal.
	 */
	private void showLow(double value) {
		arcview_blood_suagar_value.setText(value + "");
		arcview_blood_suagar_value.setShowState(1);
		arcview_blood_suagar_value.setState(1);
	}

	private void showNormal(double value) {
		arcview_blood_suagar_value.setText(value + "");
		arcview_blood_suagar_value.setShowState(2);
		arcview_blood_suagar_value.setState(2);
	}

	private void showHigh(double value) {
		arcview_blood_suagar_value.setText(value + "\ufe0f");
		arcview_blood_suagar_value.setShowState(3);
		arcview_blood_suagar_value.setState(3);
	}

	private void showEmpty() {
		arcview_blood_suagar_value.setText("+\ufe0f");
		arcview_blood_suagar_value.setShowState(0);
		arcview_blood_suagar_value.setState(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			deleteBloodSugar();
			break;
		case R.id.btn_save:
			saveBloodSugar();
			break;
		case R.id.arcview_blood_sugar_value:
			ValuePopupWindow pop = new ValuePopupWindow(getActivity());
			pop.showTwoWheel(AppContext.context(), getActivity().getWindow().getDecorView(), "血糖浓度(mmol/L)", 0, 20, 4,
					0, 9, 5, new ValuePopupWindow.OnValuePopupWindowListener() {
						public void onValuePopupSave(int value1, int value2) {
							// The wheels give the whole part and the tenths: value1 6 and value2 2
							// give 6.2, formatted as "6.2", which is graded and kept in val for
							// saving.
							DecimalFormat df = new DecimalFormat("##.0");
							val = df.format(value1 + value2 * 1d / 10d);
							invalidateArcValueView(val);
						};
					});
		default:
			break;
		}
	}

	private void saveBloodSugar() {
		// The date and value checks run before the wait dialog opens, so an early return never
		// leaves the dialog showing.
		if (DateUtil.isLaterCurrent(date)) {
			Toast.makeText(getActivity(), "请选择正确时间", Toast.LENGTH_SHORT).show();
			return;
		}
		if (val == null) {
			Toast.makeText(getActivity(), "数据不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		showWaitDialog();
		ZrqRequest request = new ZrqRequest("SaveBloodSugar");
		// Only an already stored reading sends its id; for a new entry the request carries no
		// BloodSugarId.
		if (bean != null && bean.getBloodSugarId() != null)
			request.put("BloodSugarId", bean.getBloodSugarId());
		request.put("PatientId", AppContext.get("key_patient_id", "0"));
		request.put("val", val);
		// Period is one-based in the request: PERIOD_ZERO_NIGHT (0) is sent as "1".
		request.put("Period", "" + (periodType + 1));
		request.put("Remarks", et_remark.getText().toString());
		// The arc state maps to Abnormal: 1 (low) gives "1", 3 (high) gives "2", and anything else
		// gives "0".
		if (arcview_blood_suagar_value.getState() == 1)
			request.put("Abnormal", "1");
		else if (arcview_blood_suagar_value.getState() == 3)
			request.put("Abnormal", "2");
		else
			request.put("Abnormal", "0");
		if (StringUtils.toInt(scheduleId) != -1)
			request.put("RemindID", scheduleId);
		request.put("CreateDate", date);

		// The wait dialog is closed in both callbacks; only a result code of 1 counts as saved.
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				WLog.log("api", "saveBloodSugar fail:" + strMsg);
				hideWaitDialog();
				Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				WLog.log("api", "savebloodSugar:" + t);
				hideWaitDialog();
				ResultBean result = JsonUtil.parseJsonObject(t);
				if (result.getResultCode() == 1) {
					Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void deleteBloodSugar() {
		// The delete button is visible only while bean is set, which is what lets this read bean's
		// id.
		ZrqRequest request = new ZrqRequest("DeleteBloodSugar");
		request.put("id", "" + bean.getBloodSugarId());

		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				ResultBean result = JsonUtil.parseJsonObject(t);
				// Result code 1 means the server removed the reading.
				if (result.getResultCode() == 1) {
					// On success the delete button is hidden, the arc view is reset and the
					// reading is forgotten.
					clearBean();
					val = null;
					btn_delete.setVisibility(View.GONE);
					invalidateArcValueView(null);
					Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
