/*
 * Shows schedule items with time, am/pm, an optional weekday, a theme label chosen by proType and
 * a title-remark line. The time parts come from DateUtil reading shouldDoTime. setShowDate
 * switches the weekday view for all rows at once by redrawing the list.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.member.R;

import java.util.List;

public class ScheduleAdapter extends ArrayAdapter<ScheduleBean> {
	/**
	 * Read on every bind; it is false until setShowDate is called.
	 */
	private boolean showDate;
	private Context context;

	public ScheduleAdapter(Context context, int resource,
			List<ScheduleBean> objects) {
		super(context, resource, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.row_schedule, null);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_am_pm = (TextView) convertView.findViewById(R.id.tv_am_pm);
			holder.tv_weekday = (TextView) convertView
					.findViewById(R.id.tv_weekday);
			holder.tv_theme = (TextView) convertView
					.findViewById(R.id.tv_theme);
			holder.tv_remark=(TextView)convertView.findViewById(R.id.tv_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ScheduleBean model = getItem(position);
		// Time, am/pm and weekday are filled only when shouldDoTime is present, and emptied
		// otherwise. The weekday view's visibility follows showDate.
		if (!StringUtils.isEmpty(model.getShouldDoTime())) {
			String shouldDoTime = model.getShouldDoTime();
			holder.tv_time.setText(DateUtil.getSimpleTime(shouldDoTime));
			holder.tv_am_pm.setText(DateUtil.getAmPm(shouldDoTime));
			holder.tv_weekday.setText(DateUtil.getSimpleDateConcat(shouldDoTime));
			if (showDate) {
				holder.tv_weekday.setVisibility(View.VISIBLE);
			} else {
				holder.tv_weekday.setVisibility(View.GONE);
			}
		} else {
			holder.tv_time.setText("");
			holder.tv_am_pm.setText("");
			holder.tv_weekday.setText("");
		}
		// proType codes 4 to 8 each map to a theme label; any other code shows none.
		int proType=StringUtils.toInt(model.getProType());
		
		// Every branch sets the text, so a recycled row never keeps a label from its previous
		// item.
		switch (proType) {
		case 4:
			holder.tv_theme.setText("药物");
			break;
		case 5:
			holder.tv_theme.setText("检查");
			break;
		case 6:
			holder.tv_theme.setText("复诊");
			break;
		case 7:
			holder.tv_theme.setText("其他");
			break;
		case 8:
			holder.tv_theme.setText("自定义");
			break;
		default:
			holder.tv_theme.setText("");
			break;
		}
		// Title and remark are joined with a hyphen, so title "A" and remark "B" give "A-B".
		holder.tv_remark.setText(model.getTitle()+"-"+model.getRemark());
		return convertView;
	}

	/**
	 * notifyDataSetChanged makes the list rebind its visible rows, so the new setting applies at
	 * once.
	 */
	public void setShowDate(boolean showDate) {
		this.showDate = showDate;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv_time,tv_remark, tv_am_pm,tv_theme, tv_weekday;
	}
}
