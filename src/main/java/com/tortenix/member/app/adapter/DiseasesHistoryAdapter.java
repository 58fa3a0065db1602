/*
 * Lists past illnesses from a list the caller owns, and lets each row delete itself. The adapter
 * keeps the very list object it is given. A delete therefore removes the entry from the caller's
 * list too, and getList returns that same list with the removals applied.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortenix.common.bean.IllBean;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.member.R;

import java.util.List;

/**
 * Rows of past illnesses: name, confirmed date, 转归 and a delete button that removes the row from
 * the list given to the constructor, which callers read back through getList.
 */
public class DiseasesHistoryAdapter extends BaseAdapter {
	/** 转归 by IllBean.Result, in AddIllnessActivity's order. */
	private static final String[] LAPSE = { "痊愈", "好转", "后遗", "恶化" };
	private Context ctx;
	/**
	 * The constructor's list itself, not a copy; changes made here and changes made by the caller
	 * are shared.
	 */
	private List<IllBean> list;

	public DiseasesHistoryAdapter(Context context, List<IllBean> mList, View parentView) {
		this.ctx = context;
		this.list = mList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_diseases_history, null);
		}
		IllBean bean = list.get(position);
		// Result is an index into LAPSE, so 1 gives 好转. A null Result, or a value outside 0 to 3,
		// shows empty.
		int result = StringUtils.toInt(bean.getResult());
		((TextView) convertView.findViewById(R.id.tv_diseases_title)).setText(bean.getIllName() + "");
		((TextView) convertView.findViewById(R.id.tv_comfirmed_time)).setText(
				bean.getStartTime() == null ? "" : bean.getStartTime());
		((TextView) convertView.findViewById(R.id.tv_lapse_to)).setText(
				bean.getResult() != null && result >= 0 && result < LAPSE.length ? LAPSE[result] : "");
		// The listener is bound each time the row is drawn, so it uses the row's current position.
		// After a removal, notifyDataSetChanged redraws the rows so the later positions move up by
		// one.
		convertView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.remove(position);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Returns the live list, the same one passed to the constructor.
	 */
	public List<IllBean> getList() {
		return list;
	}
}
