/*
 * Fills each blood sugar row from a BloodSugarStaBean: the server date formatted to minutes, the
 * period code mapped to a name, and the value. A row view handed back by the list is reused
 * instead of inflating a new one.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.BloodSugarStaBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.member.R;

import java.util.List;

/**
 * Blood sugar rows: time, period name (Period 1-8) and value.
 */
public class BloodSugarAdapter extends ArrayAdapter<BloodSugarStaBean> {
	/**
	 * Indexed by Period - 1, so Period 1 gives 凌晨 and Period 8 gives 睡前.
	 */
	private static final String[] PERIODS = { "凌晨", "空腹", "早餐后", "午餐前",
			"午餐后", "晚餐前", "晚餐后", "睡前" };
	private int resource;

	public BloodSugarAdapter(Context context, int resource, List<BloodSugarStaBean> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated against the parent without attaching it, so the row's layout params from the
		// XML apply.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		BloodSugarStaBean bs = getItem(position);
		// A period outside 1 to 8, such as 0 or 9, shows an empty name below.
		int period = StringUtils.toInt(bs.getPeriod());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtil
				.convertServerDate(bs.getCreateDate(), "yyyy-MM-dd HH:mm"));
		((TextView) convertView.findViewById(R.id.tv_period))
				.setText(period >= 1 && period <= 8 ? PERIODS[period - 1] : "");
		((TextView) convertView.findViewById(R.id.tv_value)).setText(bs.getVal());
		return convertView;
	}
}
