/*
 * Edits a list of family illness entries in place: each row shows an illness name, a relation and
 * an age, and the row's controls write back into the same list the adapter was given. Name and
 * relation are picked from string arrays in one shared popup, which updates the entry and calls
 * notifyDataSetChanged to redraw. The delete button removes the entry the same way. Age is typed
 * into an EditText whose watcher stores digits into the entry, and the index field remembers the
 * last touched age box so focus can follow it across redraws.
 */
package com.tortenix.member.app.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenix.common.bean.FamilyIllBean;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.member.R;

import java.util.ArrayList;
import java.util.List;

public class FamilyIllAdapter extends BaseAdapter {

	private List<FamilyIllBean> list = new ArrayList<FamilyIllBean>();
	private Context ctx;
	private WPopupWindow pop;
	private View  parentView;
	/**
	 * Position of the row whose age box was last touched, or -1 before any touch. getView uses it
	 * to give focus back to that row after a redraw.
	 */
	private int index=-1;

	public FamilyIllAdapter(Context context, List<FamilyIllBean> mList,
			View parentView) {
		this.ctx = context;
		this.list = mList;
		this.parentView = parentView;
		pop=new WPopupWindow(context);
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.row_family_ill, null);
			holder = new ViewHolder();
			
			holder.layout_value=(RelativeLayout)convertView.findViewById(R.id.layout_value);
			holder.tv_diseases_title = (TextView) convertView
					.findViewById(R.id.tv_diseases_title);
			holder.btn_delete = (Button) convertView
					.findViewById(R.id.btn_delete);
			holder.layout_confirmed_age = (LinearLayout) convertView
					.findViewById(R.id.layout_confirmed_age);
			holder.et_confirmed_age = (EditText) convertView
					.findViewById(R.id.et_confirmed_age);
			holder.ll_relation=(LinearLayout)convertView.findViewById(R.id.ll_relation);
			holder.tv_relation=(TextView)convertView.findViewById(R.id.tv_relation);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		

		// Listeners are set on every bind because the view may be recycled from another row, and
		// the position captured here is the one for this bind. Removing an entry shifts every
		// later entry up by one.
		holder.btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.remove(position);
				notifyDataSetChanged();
			}
		});

		holder.tv_diseases_title.setText(list.get(position).getIllName() + "");

		// The watcher of this view's earlier row goes first, so the text set below and later
		// edits reach only this row's entry.
		if (holder.ageWatcher != null) {
			holder.et_confirmed_age.removeTextChangedListener(holder.ageWatcher);
		}
		holder.et_confirmed_age.setText(StringUtils.toInt(list.get(position).getAge())
				+ "");

		// The relation is stored as an index string into the family_relatioin array, which is what
		// the relation popup below writes.
		holder.tv_relation.setText(ctx.getResources().getStringArray(R.array.family_relatioin)[StringUtils.toInt(list.get(position).getRelation())]);
		
		// Returning false lets the EditText still handle the touch, so it gets focus and the
		// cursor as usual. Only ACTION_UP records the row.
		holder.et_confirmed_age
				.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							index = position;
						}
						return false;
					}

				});
		// Puts the cursor after the text just set.
		holder.et_confirmed_age.setSelection(holder.et_confirmed_age.getText()
				.length());
		holder.ageWatcher = new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// isDigitsOnly is true for an empty string, so the isEmpty check is
						// needed. Clearing the box or typing a non-digit leaves the stored age
						// unchanged.
						if (TextUtils.isDigitsOnly(s)
								&& !TextUtils.isEmpty(s)) {// 判断字符串是否全部由数字组成
							list.get(position).setAge(s.toString());
						}
					}

				};
		holder.et_confirmed_age.addTextChangedListener(holder.ageWatcher);

		// Every bound age box drops focus, and only the row saved in index takes it back. After
		// notifyDataSetChanged, focus therefore stays on the box the user touched rather than on
		// whichever recycled view held it.
		holder.et_confirmed_age.clearFocus();
		if (index != -1 && index == position)
			holder.et_confirmed_age.requestFocus();
		
		holder.layout_value.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Relation code 3 uses the second pair of illness arrays. Name and ID are read at
				// the same index, so each name array and its ID array must list items in the same
				// order.
				if(StringUtils.toInt(list.get(position).getRelation())==3){
					pop.showListItemChoicePopupWindow(parentView
							, ctx.getResources().getStringArray(R.array.famliy_illness1)
							, new AdapterView.OnItemClickListener() {
								
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int which,
										long id) {
									list.get(position).setIllName(
											ctx.getResources().getStringArray(
													R.array.famliy_illness1)[which]);
									list.get(position).setIllnessID(
											ctx.getResources().getStringArray(
													R.array.famliy_illness_id1)[which]);
									pop.dismiss();
									notifyDataSetChanged();
								}
							});
				}else{
					pop.showListItemChoicePopupWindow(parentView
							, ctx.getResources().getStringArray(R.array.famliy_illness)
							, new AdapterView.OnItemClickListener() {
								
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int which,
										long id) {
									list.get(position).setIllName(
											ctx.getResources().getStringArray(
													R.array.famliy_illness)[which]);
									list.get(position).setIllnessID(
											ctx.getResources().getStringArray(
													R.array.famliy_illness_id)[which]);
									pop.dismiss();
									notifyDataSetChanged();
								}
							});
				}
			}
		});
		
		holder.ll_relation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop.showListItemChoicePopupWindow(parentView
										, ctx.getResources().getStringArray(R.array.family_relatioin)
										, new AdapterView.OnItemClickListener() {
											
											@Override
											public void onItemClick(AdapterView<?> parent, View view, int which,
													long id) {
												// The chosen index is stored as a string and read
												// back with toInt on the next bind to pick the
												// label.
												list.get(position).setRelation(which+"");
												pop.dismiss();
												notifyDataSetChanged();
											}
										});
			}
		});
	

		return convertView;

	}

	/**
	 * Only swaps the reference, so the caller must call notifyDataSetChanged to redraw.
	 */
	public void setList(ArrayList<FamilyIllBean> mList) {
		this.list = mList;
	}

	/**
	 * Returns the live list, including deletions and edits made through the rows.
	 */
	public List<FamilyIllBean> getList() {
		
		return list;
	}

	class ViewHolder {
		RelativeLayout layout_value;
		TextView tv_diseases_title,tv_relation;
		Button btn_delete;
		LinearLayout layout_confirmed_age;
		EditText et_confirmed_age;
		TextWatcher ageWatcher;
		LinearLayout ll_relation;
	}
}
