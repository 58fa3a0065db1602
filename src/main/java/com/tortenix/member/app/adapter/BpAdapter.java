/*
 * Fills each blood pressure row: the two pressures joined by a slash and coloured by the Abnormal
 * level, the server date formatted to minutes, and the heart rate. A row view handed back by the
 * list is reused.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.BpBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.member.R;

import java.util.List;

/**
 * Blood pressure rows: time, systolic/diastolic coloured by the reading's level, and rate.
 */
public class BpAdapter extends ArrayAdapter<BpBean> {
	private int resource;

	public BpAdapter(Context context, int resource, List<BpBean> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		BpBean bp = getItem(position);
		// Abnormal: 0 normal, 1 low, 2 high
		int level = StringUtils.toInt(bp.getAbnormal());
		TextView tv_bp = (TextView) convertView.findViewById(R.id.tv_bp);
		// getInPressure 120 with getOutPressure 80 gives the text 120/80.
		tv_bp.setText(bp.getInPressure() + "/" + bp.getOutPressure());
		// Level 2 picks the high colour, 1 the low colour, and any other value the normal colour.
		// The colour is set on every bind, so a recycled row never keeps the last reading's
		// colour.
		tv_bp.setTextColor(getContext().getResources().getColor(level == 2 ? R.color.widget_state_high
				: level == 1 ? R.color.widget_state_low : R.color.widget_state_normal));
		((TextView) convertView.findViewById(R.id.tv_time)).setText(DateUtil
				.convertServerDate(bp.getCreateDate(), "yyyy-MM-dd HH:mm"));
		((TextView) convertView.findViewById(R.id.tv_bpm)).setText(bp.getRate());
		return convertView;
	}
}
