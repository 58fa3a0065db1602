/*
 * Shows a program as one list in which each item is either a section header or a plain entry. A
 * header shows a name and a type icon, and an entry shows only its name. Both layouts live in one
 * row view, and visibility picks which one is shown.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortenix.member.R;
import com.tortenix.member.app.bean.ProgramBean;

import java.util.List;

public class ProgremInfoAdapter extends ArrayAdapter<ProgramBean> {

	private Context ctx;

	public ProgremInfoAdapter(Context context, int resource,
			List<ProgramBean> objects) {
		super(context, resource, objects);
		ctx = context;

	}
	
	/**
	 * Icons by program type, indexed by type minus one, so types 1 to 5 are covered. Types 2 and 4
	 * share the same icon.
	 */
	private int[] drawRes={R.mipmap.icon_pro_drug,R.mipmap.icon_pro_check,R.mipmap.icon_pro_recheck,R.mipmap.icon_pro_check,R.mipmap.icon_pro_other};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.row_program_info, null);
			holder.ll_section = (LinearLayout) convertView
					.findViewById(R.id.ll_section);
			holder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			holder.tv_section_name = (TextView) convertView
					.findViewById(R.id.tv_section_name);
			holder.iv_pro_type = (ImageView) convertView
					.findViewById(R.id.iv_pro_type);
			holder.tv_item_name = (TextView) convertView
					.findViewById(R.id.tv_item_name);
			holder.iv_arrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
		
		// Both branches set the visibility of both layouts because a recycled view may come from
		// the other kind of row. For example, a section of type 3 reads drawRes[2], which is
		// icon_pro_recheck.
		if(getItem(position).isSection()){
			holder.ll_section.setVisibility(View.VISIBLE);
			holder.ll_item.setVisibility(View.GONE);
			holder.tv_section_name.setText(getItem(position).getName());
			holder.iv_pro_type.setImageResource(drawRes[getItem(position).getType()-1]);
		}else{
			holder.ll_section.setVisibility(View.GONE);
			holder.ll_item.setVisibility(View.VISIBLE);
			holder.tv_item_name.setText(getItem(position).getName());
		}

		return convertView;
	}

	class ViewHolder {
		LinearLayout ll_section, ll_item;
		TextView tv_section_name, tv_item_name;
		ImageView iv_pro_type, iv_arrow;
	}
}
