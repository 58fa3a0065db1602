/*
 * Binds one row layout that holds both a section header and an item area, showing one and hiding
 * the other for each bean. The views are looked up once per inflated row, kept in a ViewHolder set
 * as the row's tag, and reused when the row is recycled.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tortenix.member.R;
import com.tortenix.member.app.bean.TodayUndoBean;

import java.util.List;

/**
 * Rows of TodayUndoActivity: a section header (药品/测量/复诊/其他) or an undone reminder's time and title.
 */
public class TodayUndoAdapter extends ArrayAdapter<TodayUndoBean> {
	private Context ctx;

	public TodayUndoAdapter(Context context, int resource, List<TodayUndoBean> objects) {
		super(context, resource, objects);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_today_undo, null);
			holder.tv_section = (TextView) convertView.findViewById(R.id.tv_section);
			holder.ll_item = convertView.findViewById(R.id.ll_item);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in the tag.
			holder = (ViewHolder) convertView.getTag();
		}

		TodayUndoBean bean = getItem(position);
		// Both visibilities are set on every bind, because a recycled row may last have shown the
		// other kind of row.
		holder.tv_section.setVisibility(bean.isSection() ? View.VISIBLE : View.GONE);
		holder.ll_item.setVisibility(bean.isSection() ? View.GONE : View.VISIBLE);
		if (bean.isSection()) {
			holder.tv_section.setText(bean.getTitle());
		} else {
			holder.tv_time.setText(bean.getTime());
			holder.tv_title.setText(bean.getTitle());
		}
		return convertView;
	}

	/**
	 * Holds the row's views after the one-time lookup, so binds need no findViewById calls.
	 */
	class ViewHolder {
		TextView tv_section, tv_time, tv_title;
		View ll_item;
	}
}
