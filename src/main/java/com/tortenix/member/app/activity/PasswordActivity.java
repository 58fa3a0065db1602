/*
 * Lets a logged-in member change the account password. Submit requires all three fields and a
 * matching confirmation, then posts an UpdatePwd request with the stored patient and user ids. A
 * success code signs the user out of the app and chat and sends them back to LoginActivity to sign
 * in again; other outcomes only show a toast.
 */
package com.tortenix.member.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.ui.WActivityStack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

public class PasswordActivity extends BaseActivity {

	public static final int WHAT_UPDATE_PASSWORD_RESPONSE = 1;
	private EditText et_old_pwd;
	private EditText et_new_pwd;
	private EditText et_affirm_pwd;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_password;
	}

	@Override
	public void initView() {
		setActionBarTitle("账户密码");

		et_old_pwd = (EditText) findViewById(R.id.et_old_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_affirm_pwd = (EditText) findViewById(R.id.et_affirm_pwd);

		findViewById(R.id.btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_submit) {
			// An empty field is reported before a mismatch, and no request is sent unless both
			// checks pass.
			if (StringUtils.isEmpty(et_old_pwd.getText().toString()) || StringUtils.isEmpty(et_new_pwd.getText().toString()) || StringUtils.isEmpty(et_affirm_pwd.getText().toString())) {
				Toast.makeText(this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
			} else if (!et_new_pwd.getText().toString().equals(et_affirm_pwd.getText().toString())) {
				Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			} else {
				updatePwd();
			}
		}
	}

	@Override
	public void initData() {

	}

	/**
	 * 修改密码
	 */
	private void updatePwd() {
		ZrqRequest request = new ZrqRequest("UpdatePwd");
		// Both ids come from values LoginActivity stored, each falling back to "0" if never set;
		// loginType "1" matches the value the login request sends.
		request.put("id", AppContext.get("key_patient_id", "0"));
		request.put("userID", AppContext.get("key_userid", "0"));
		request.put("oldpwd", et_old_pwd.getText().toString());
		request.put("password", et_new_pwd.getText().toString());
		request.put("loginType", "1");
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				WLog.log("api", "updatePwd failure:" + strMsg);
				Toast.makeText(PasswordActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				WLog.log("api", "updatePwd success:" + response);
				ResultBean resultBean = JsonUtil.parseJsonObject(response);
				if (resultBean.getResultCode() == 1) {
					Toast.makeText(PasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					// After a successful change the session is ended, so the user must log in
					// again with the new password.
					logout();
				} else {
					String msg = resultBean.getMsg();
					Toast.makeText(PasswordActivity.this, StringUtils.isEmpty(msg) ? "修改密码失败" : msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void logout() {

		AppContext.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				// The chat SDK invokes this callback, so the work is posted to the main thread;
				// all activities on the stack are finished before LoginActivity starts.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WActivityStack.create().finishAllActivity();
						startActivity(new Intent(PasswordActivity.this, LoginActivity.class));
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, final String message) {
				// Called on the chat SDK's thread, so the toast is posted to the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(PasswordActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
}
