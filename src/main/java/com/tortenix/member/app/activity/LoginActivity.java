/*
 * Drives sign-in for the member app. It checks the username and password, posts a Login request
 * and, on a success code, stores the returned account fields in AppContext. It then logs into the
 * Easemob chat service with the password the server returned. A chat login that succeeds loads
 * conversations, sets the JPush alias and opens MainActivity or NoDoctorActivity, depending on
 * whether a doctor account came back. Meanwhile the local contact table is wiped and refilled by
 * two more requests keyed by the stored patient id. If the chat helper already reports a login,
 * the screen forwards straight to MainActivity.
 */
package com.tortenix.member.app.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.dao.member.Chatter;
import com.tortenix.easemob.util.CommonUtils;
import com.tortenix.member.BuildConfig;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;
import com.tortenix.member.app.util.ChatterDBHelper;
import com.tortenix.member.easemob.chat.ZrqHXSDKHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LoginActivity extends BaseActivity {

	private EditText usernameEditText;
	private EditText passwordEditText;
	private TextView tv_platform_name;

	/**
	 * Set only when onBeforeSetContentLayout forwards an already logged-in chat session to
	 * MainActivity.
	 */
	private boolean autoLogin = false;

	/**
	 * Trimmed values captured when login is clicked; the async callbacks read these fields rather
	 * than the EditTexts, so edits made while the request is in flight do not change what gets
	 * stored.
	 */
	private String currentUsername;
	private String currentPassword;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_login;
	}

	@Override
	protected void onBeforeSetContentLayout() {
		super.onBeforeSetContentLayout();
		// Runs before the layout is set, so an existing chat login skips this screen entirely;
		// this branch goes to MainActivity without the doctor-account check that the manual login
		// performs.
		if (ZrqHXSDKHelper.getInstance().isLogined()) {
			autoLogin = true;
			startActivity(new Intent(LoginActivity.this, MainActivity.class));
			finish();
		}
	}

	@Override
	protected boolean hasActionBar() {
		return false;
	}

	@Override
	public void initView() {
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		tv_platform_name = (TextView) findViewById(R.id.tv_platform_name);

		// Any edit to the username clears the password, so a password typed for one name is not
		// kept after the name changes; because the listener is attached before the saved name is
		// filled in below, that fill also triggers a clear on a field that is still empty.
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				passwordEditText.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Prefills the name saved through setUserName after a previous successful chat login.
		if (AppContext.getInstance().getUserName() != null) {
			usernameEditText.setText(AppContext.getInstance().getUserName());
		}

		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_forget_pwd).setOnClickListener(this);
		// The build's APP_KEY, compared ignoring case, selects which platform title is shown.
		if (BuildConfig.APP_KEY.equalsIgnoreCase("30000")) {
			tv_platform_name.setText("会员端平台");
		} else {
			tv_platform_name.setText("好朋友云康");
		}
	}

	@Override
	public void initData() {
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				login(v);
				break;
			case R.id.btn_forget_pwd:
				IntentUtil.gotoActivity(this, ForgetPwdActivity.class);
				break;
		}
	}

	/**
	 * Checks run in the order network, username, password; each failure shows a toast and returns
	 * before the wait dialog opens, so a rejected attempt leaves no dialog on screen.
	 */
	public void login(View view) {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		currentUsername = usernameEditText.getText().toString().trim();
		currentPassword = passwordEditText.getText().toString().trim();

		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.user_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		showWaitDialog();

		ZrqRequest request = new ZrqRequest("Login");
		request.put("loginName", currentUsername);
		request.put("password", currentPassword);
		request.put("loginType", "1");

		// The wait dialog opened above is closed on each outcome below: HTTP failure, a non-1
		// result code, a chat error, a failed conversation load, and chat success (there only
		// while the activity is not finishing).
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				WLog.log("api", "onfailure:" + strMsg);
				hideWaitDialog();
				Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				// the response carries the chat password, so its body is not logged
				WLog.log("api", "login response received");
				ResultBean resultBean = JsonUtil.parseJsonObject(response);
				// Result code 1 means success; any other code shows the server's message, or a
				// default text when that message is empty.
				if (resultBean.getResultCode() == 1) {// 成功
					AppContext.set("key_myheart_account", currentUsername);
					AppContext.set("key_myheart_pwd", currentPassword);
					AppContext.set("key_doctor_account", resultBean.getData().get("drAccount"));
					AppContext.set("key_userid", resultBean.getData().get("UserID"));
					final String hxPwd = resultBean.getData().get("password");
					String id = resultBean.getData().get("ID");
					// The patient id must be stored before initContactList runs, because both
					// contact requests read key_patient_id from AppContext and fall back to "0"
					// when it is absent.
					AppContext.set("key_patient_id", id);

					//初始化联系人列表
					initContactList();

					// The chat login pairs the typed username with the password from the Login
					// response, not the one the user typed; the callbacks below are invoked by the
					// chat SDK.
					EMChatManager.getInstance().login(currentUsername, hxPwd, new EMCallBack() {

						@Override
						public void onSuccess() {
							// 保存用户名
							AppContext.getInstance().setUserName(currentUsername);
							// 保存密码
							AppContext.getInstance().setPassword(hxPwd);
							// If loading conversations fails, the chat login is undone through
							// AppContext.logout(null) and the method returns before the login
							// flag, push alias and navigation are set, so the user stays on this
							// screen.
							try {
								EMChatManager.getInstance().loadAllConversations();
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									public void run() {
										hideWaitDialog();
										AppContext.getInstance().logout(null);
										Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
									}
								});
								return;
							}
							// A failed nickname update is only logged and does not stop the login.
							boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(AppContext.currentUserNick.trim());
							if (!updatenick) {
								Log.e("LoginActivity", "update current user nick fail");
							}
							if (!LoginActivity.this.isFinishing())
								hideWaitDialog();

							//标记有没有登陆
							AppContext.set("key_has_login", true);
							// The push alias is "p" plus the stored patient id, so id 42 gives the
							// alias p42; the callback only logs the result code.
							JPushInterface.setAlias(getApplicationContext(), "p" + AppContext.get("key_patient_id", "0"), new TagAliasCallback() {

								@Override
								public void gotResult(int code, String alias, Set<String> tags) {
									Log.e("wutl", "ResultCode :" + code + "," + "resson :" + alias);
								}
							});

							Intent intent = null;
							// An empty doctor account, including the default "" when none was
							// stored, routes to NoDoctorActivity, where the user can retry
							// fetching a doctor; otherwise MainActivity opens.
							String doctorAccount = AppContext.get("key_doctor_account", "");
							if (StringUtils.isEmpty(doctorAccount)) {//没有管理医生
								intent = new Intent(LoginActivity.this, NoDoctorActivity.class);
							} else {
								intent = new Intent(LoginActivity.this, MainActivity.class);
							}

							startActivity(intent);

							// Finishing removes the login screen, so Back from the next screen
							// does not return here.
							finish();
						}

						@Override
						public void onProgress(int progress, String status) {

						}

						@Override
						public void onError(int code, final String message) {
							runOnUiThread(new Runnable() {
								public void run() {
									hideWaitDialog();
									Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message, Toast.LENGTH_SHORT).show();
								}
							});
						}
					});

				} else {// 失败
					//登陆失败,隐藏弹框

					hideWaitDialog();
					String msg = resultBean.getMsg();
					Toast.makeText(getApplicationContext(), StringUtils.isEmpty(msg) ? "登录失败" : msg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Clears all stored chatters first, then starts two independent requests that each insert
	 * their own batch; they may finish in either order, and a failed request simply leaves its
	 * group out of the table.
	 */
	private void initContactList() {
		ChatterDBHelper.getInstance(this).removeAll();
		getUserMain();
		getDoctorM();

	}

	/**
	 * 获取该用户的所有初级联系人
	 */
	private void getDoctorM() {
		ZrqRequest request = new ZrqRequest("GetDoctorM");
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				WLog.log("api", "getdoctorm:" + response);
				ResultBean bean = JsonUtil.parseJsonObject(response);
				if (bean.getResultCode() == 1) {
					// The List field is itself a JSON array string; a null parse result skips the
					// insert, leaving no doctor entries.
					ArrayList<HashMap<String, String>>BeanList = JsonUtil.parseJsonArray(bean.getData().get("List"));
					if (BeanList != null) {
						List<Chatter> chatterList = new ArrayList<Chatter>();
						for (int i = 0; i < BeanList.size(); i++) {
							HashMap<String, String> map = BeanList.get(i);
							Chatter chatter = new Chatter();
							chatter.setAvatar(map.get("ExpertPicture"));
							chatter.setChatter(map.get("DrAccount"));
							chatter.setChatterId(map.get("DrID"));
							chatter.setName(map.get("DrName"));
							// DrType 1 gives the role "主管医生"; any other parsed value gives "值班医生".
							int type = StringUtils.toInt(map.get("DrType"));
							if (type == 1) {
								chatter.setRole("主管医生");
							} else {
								chatter.setRole("值班医生");
							}

							chatterList.add(chatter);
						}

						ChatterDBHelper.getInstance(LoginActivity.this).insertAllChatter(chatterList);
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
		});
	}


	/**
	 * 主管客户的主账户信息
	 */
	private void getUserMain() {
		ZrqRequest request = new ZrqRequest("GetMainUser");
		request.put("PatientID", AppContext.get("key_patient_id", "0"));

		httpUtil.post(request, new HttpCallBack() {

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				WLog.log("api", "getUserMain:" + response);
				ResultBean bean = JsonUtil.parseJsonObject(response);
				if (bean.getResultCode() == 1) {
					// Each entry becomes a chatter with the fixed role "家庭管理", built from patient
					// fields rather than doctor fields.
					ArrayList<HashMap<String, String>> BeanList = JsonUtil.parseJsonArray(bean.getData().get("List"));
					if (BeanList != null) {
						List<Chatter> chatterList = new ArrayList<Chatter>();
						for (int i = 0; i < BeanList.size(); i++) {
							HashMap<String, String> map = BeanList.get(i);
							Chatter chatter = new Chatter();
							chatter.setAvatar(map.get("PicturePath"));
							chatter.setChatter(map.get("PatientAccount"));
							chatter.setChatterId(map.get("PatientID"));
							chatter.setName(map.get("PatientName"));
							chatter.setRole("家庭管理");
							chatterList.add(chatter);
						}

						ChatterDBHelper.getInstance(LoginActivity.this).insertAllChatter(chatterList);
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		if (autoLogin) {
			return;
		}
	}

}
