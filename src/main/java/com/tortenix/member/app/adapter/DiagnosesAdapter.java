/*
 * Shows each diagnosis record as its server date cut to yyyy-MM-dd and its remark, reusing a
 * recycled row when there is one.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortenix.common.bean.DiagnosesBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.member.R;

import java.util.List;

/**
 * Rows of diagnosis records: the date and the remark.
 */
public class DiagnosesAdapter extends ArrayAdapter<DiagnosesBean> {
	private int resource;

	public DiagnosesAdapter(Context context, int resource, List<DiagnosesBean> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, null);
		}
		// Date and remark are set on every call, so a recycled row never keeps the previous
		// record's text.
		DiagnosesBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_date)).setText(
				DateUtil.convertServerDate(bean.getInsert_date(), "yyyy-MM-dd"));
		((TextView) convertView.findViewById(R.id.tv_remark)).setText(bean.getRemark());
		return convertView;
	}
}
