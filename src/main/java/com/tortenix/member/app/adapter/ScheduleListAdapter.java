/*
 * Shows schedule items as date, time, am/pm and a title-remark line, greying out all four texts
 * for items whose doStatus is 1. Rows are reused through a ViewHolder. Because a recycled view may
 * carry another item's state, every bind resets both the colours and the texts.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.member.R;

import java.util.List;

public class ScheduleListAdapter extends ArrayAdapter<ScheduleBean> {
	private Context ctx;

	public ScheduleListAdapter(Context context, int resource,
			List<ScheduleBean> objects) {
		super(context, resource, objects);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.row_schedule_list, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_am_pm = (TextView) convertView
					.findViewById(R.id.tv_am_pm);
			holder.tv_remark = (TextView) convertView
					.findViewById(R.id.tv_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ScheduleBean model = getItem(position);

		// A doStatus of 1 uses one light grey for every text. Any other value uses a darker grey,
		// with a still darker remark. Both branches set all four colours because a recycled view
		// keeps the colours of its previous item.
		if (StringUtils.toInt(model.getDoStatus()) == 1) {
			holder.tv_date.setTextColor(Color.parseColor("#d0d0d0"));
			holder.tv_am_pm.setTextColor(Color.parseColor("#d0d0d0"));
			holder.tv_time.setTextColor(Color.parseColor("#d0d0d0"));
			holder.tv_remark.setTextColor(Color.parseColor("#d0d0d0"));
		} else {
			holder.tv_date.setTextColor(Color.parseColor("#808080"));
			holder.tv_am_pm.setTextColor(Color.parseColor("#808080"));
			holder.tv_time.setTextColor(Color.parseColor("#808080"));
			holder.tv_remark.setTextColor(Color.parseColor("#4e4d4b"));
		}

		// Date, time and am/pm are set only when shouldDoTime is present, and emptied otherwise.
		if (!StringUtils.isEmpty(model.getShouldDoTime())) {
			String shouldDoTime = model.getShouldDoTime();

			holder.tv_date.setText(DateUtil.getSimpleDate(shouldDoTime));
			holder.tv_time.setText(DateUtil.getSimpleTime(shouldDoTime));
			holder.tv_am_pm.setText(DateUtil.getAmPm(shouldDoTime));
		} else {
			holder.tv_date.setText("");
			holder.tv_time.setText("");
			holder.tv_am_pm.setText("");
		}

		// Joined with a hyphen. When shouldDoTime is empty, this is the only line that carries
		// text.
		holder.tv_remark.setText(model.getTitle() + "-" + model.getRemark());

		return convertView;
	}

	class ViewHolder {
		TextView tv_date, tv_time, tv_am_pm, tv_remark;
	}
}
