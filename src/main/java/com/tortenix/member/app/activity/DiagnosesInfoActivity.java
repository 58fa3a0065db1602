/*
 * Shows a diagnosis record passed as a serialized DiagnosesBean and adds a toolbar item to edit
 * it. Pictures come from the record's file path string, split on semicolons. Each picture is
 * loaded by AppContext.displayDiagnose into a new ImageView.
 */
package com.tortenix.member.app.activity;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wutl.common.utils.DensityUtils;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.bean.DiagnosesBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

/**
 * One diagnosis record (extra "diagnose"): date, remark and its pictures, three to a row; 修改 opens
 * AddDiagnosesActivity on it.
 */
public class DiagnosesInfoActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.aty_diagnoses_info;
	}

	@Override
	public void initView() {
		setActionBarTitle("诊疗记录");
		DiagnosesBean bean = (DiagnosesBean) getIntent().getExtras().getSerializable("diagnose");
		((TextView) findViewById(R.id.tv_check_time)).setText(
				DateUtil.convertServerDate(bean.getInsert_date(), "yyyy-MM-dd"));
		((TextView) findViewById(R.id.tv_remark)).setText(bean.getRemark());
		// Each picture is a third of the screen wide and 1.4 times that tall; a 1080 px screen
		// gives 360 by 504.
		int width = DensityUtils.getScreenW(this) / 3;
		// An empty or null path gives no pictures; "a.jpg;b.jpg" gives two.
		String[] names = StringUtils.isEmpty(bean.getFilePath()) ? new String[0] : bean.getFilePath().split(";");
		// The first three pictures go into the first row, and every later one goes into the
		// second.
		for (int i = 0; i < names.length; i++) {
			ImageView img = new ImageView(this);
			img.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * 1.4d)));
			AppContext.displayDiagnose(img, names[i]);
			((LinearLayout) findViewById(i < 3 ? R.id.ll_picture_1 : R.id.ll_picture_2)).addView(img);
		}
		toolbar.inflateMenu(R.menu.addtion);
		toolbar.getMenu().getItem(0).setTitle("修改");
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Passes on the same extras, so the edit screen receives this record under
				// "diagnose". This screen then finishes and leaves the back stack.
				IntentUtil.gotoActivity(DiagnosesInfoActivity.this, AddDiagnosesActivity.class, getIntent().getExtras());
				finish();
				return true;
			}
		});
	}
}
