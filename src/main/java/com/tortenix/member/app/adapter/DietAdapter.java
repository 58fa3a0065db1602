/*
 * Shows each diet tip as a checkbox labelled with the tip's name and ticked from isExcuted. The
 * layout is always row_diet, whatever resource id the constructor gets.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.tortenix.member.R;
import com.tortenix.member.app.bean.DietBean;

import java.util.List;

/**
 * Diet tips of LifeStyleDietFragment: the tip's name, ticked when it was done today.
 */
public class DietAdapter extends ArrayAdapter<DietBean> {
	private Context ctx;

	public DietAdapter(Context context, int resource, List<DietBean> objects) {
		super(context, resource, objects);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_diet, null);
		}
		CheckBox cb_diet = (CheckBox) convertView.findViewById(R.id.cb_diet);
		cb_diet.setText(getItem(position).getName());
		// The checked state is reset on every bind, so a recycled row does not carry another tip's
		// tick.
		cb_diet.setChecked(getItem(position).isExcuted());
		return convertView;
	}
}
