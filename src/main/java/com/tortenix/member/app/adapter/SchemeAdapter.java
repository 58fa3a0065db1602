/*
 * Lists schemes grouped under section headers. Each item is either a header showing its text or an
 * entry showing a name and an insert date. One row layout holds both, and visibility chooses which
 * one is shown.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenix.common.bean.SectionProBean;
import com.tortenix.member.R;

import java.util.List;

public class SchemeAdapter extends ArrayAdapter<SectionProBean> {
	private Context ctx;

	public SchemeAdapter(Context context, int resource,
			List<SectionProBean> objects) {
		super(context, resource, objects);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_scheme,
					null);
			holder.tv_section = (TextView) convertView
					.findViewById(R.id.tv_section);
			holder.rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			holder.tv_scheme_name = (TextView) convertView
					.findViewById(R.id.tv_scheme_name);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		SectionProBean spb = getItem(position);
		// Visibility is set in both branches because a recycled view may come from the other kind
		// of row.
		if (spb.isSection()) {
			holder.tv_section.setVisibility(View.VISIBLE);
			holder.rl_item.setVisibility(View.GONE);

			holder.tv_section.setText(spb.getText());
		} else {
			holder.tv_section.setVisibility(View.GONE);
			holder.rl_item.setVisibility(View.VISIBLE);

			holder.tv_scheme_name.setText(spb.getProBean().getProName() + "");
			// Every "T" in insertDate becomes a space, so a value of the form date T time shows as
			// date and time side by side.
			holder.tv_date.setText(spb.getProBean().getInsertDate()
					.replace("T", " "));
		}

		return convertView;
	}

	class ViewHolder {
		TextView tv_scheme_name, tv_date, tv_section;
		RelativeLayout rl_item;
	}
}
