/*
 * Single-field editor whose toolbar item returns the typed text to the caller and closes. Leaving
 * with back instead gives the caller RESULT_CANCELED and no extra.
 */
package com.tortenix.member.app.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;

import com.tortenix.member.R;
import com.tortenix.member.app.base.BaseActivity;

/**
 * A text box; 保存 returns its text as the "input_value" extra of RESULT_OK.
 */
public class InputActivity extends BaseActivity {
	private EditText et_input;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_input;
	}

	@Override
	public void initView() {
		setActionBarTitle("编辑");
		et_input = (EditText) findViewById(R.id.et_input);
		toolbar.inflateMenu(R.menu.addtion);
		toolbar.getMenu().getItem(0).setTitle("保存");
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The text is returned as typed, untrimmed and possibly empty.
				setResult(RESULT_OK, new Intent().putExtra("input_value", et_input.getText().toString()));
				finish();
				return true;
			}
		});
	}
}
