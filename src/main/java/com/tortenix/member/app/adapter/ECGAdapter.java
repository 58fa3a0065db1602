/*
 * Fills each row of a list of ECG records with a date and a conclusion, reusing inflated row views
 * through a ViewHolder kept in the view's tag.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.ECGBean;
import com.tortenix.member.R;

import java.util.List;

public class ECGAdapter extends ArrayAdapter<ECGBean> {
	private Context ctx;

	public ECGAdapter(Context context, int resource, List<ECGBean> objects) {
		super(context, resource, objects);
		ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx)
					.inflate(R.layout.row_ecg, null);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_conclusion = (TextView) convertView
					.findViewById(R.id.tv_conclusion);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Only the part of insertDate before the first "T" is shown, so a value of the form date T
		// time shows just the date. An empty date clears the field so a recycled row keeps no old
		// text.
		ECGBean ecg = getItem(position);
		if (!StringUtils.isEmpty(ecg.getInsertDate()))
			holder.tv_date.setText(ecg.getInsertDate().split("T")[0]);
		else
			holder.tv_date.setText("");

		// The fixed label shows only when the result is empty and isAnalyze is "0". In every other
		// case the result itself is shown.
		if (StringUtils.isEmpty(ecg.getResult()) && ecg.getIsAnalyze().equals("0"))
			holder.tv_conclusion.setText("未分析");
		else
			holder.tv_conclusion.setText(""+ecg.getResult());

		return convertView;
	}

	class ViewHolder {
		TextView tv_date, tv_conclusion;
	}
}
