/*
 * Binds a measuring device to the current patient. The user picks a device type from a popup list
 * and enters a serial number, and a button sends both to the BindPatDeviceSn service. The chosen
 * type is kept as a 1-based code string in type, and the server reply is reported only through
 * toasts.
 */
package com.tortenix.member.app.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

public class BandingDeviceActivity extends BaseActivity {
	private static final String[] device_type = { "血压计", "血糖仪", "心电图机" };
	/**
	 * Stays null until a type is picked, which makes bandingDevice refuse to send.
	 */
	private String type;

	private EditText etSerial;
	private TextView tvDeviceType;
	private WPopupWindow pop;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_banding_device;
	}

	@Override
	public void initView() {
		setActionBarTitle("绑定设备");
		pop = new WPopupWindow(this);
		etSerial = (EditText) findViewById(R.id.et_serial_num);
		tvDeviceType = (TextView) findViewById(R.id.tv_type);
		findViewById(R.id.rl_device_type).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.showListItemChoicePopupWindow(getWindow()
								.getDecorView(), device_type,
								new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										pop.dismiss();
										// The list position is 0-based while the code sent is
										// 1-based: the first entry is sent as "1", the third as
										// "3".
										type = (position + 1) + "";
										tvDeviceType
												.setText(device_type[position]);
									}
								});
					}
				});

		findViewById(R.id.btn_banding).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						bandingDevice();
					}
				});
	}

	private void bandingDevice() {
		// Both the serial text and the type code must be non-empty; otherwise no request is made
		// and a toast asks for complete input.
		if (!StringUtils.isEmpty(etSerial.getText().toString())
				&& !StringUtils.isEmpty(type)) {
			ZrqRequest request = new ZrqRequest("BindPatDeviceSn");
			// Falls back to "0" when no patient ID is stored.
			request.put("PatientID", AppContext.get("key_patient_id", "0"));
			request.put("deviceSn", etSerial.getText().toString());
			request.put("devicetype", type);

			httpUtil.post(request, new HttpCallBack() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					ResultBean result = JsonUtil.parseJsonObject(t);
					// Only result code 1 counts as success.
					if (result.getResultCode() == 1) {
						Toast.makeText(BandingDeviceActivity.this, "绑定设备成功", Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(BandingDeviceActivity.this, "绑定设备失败", Toast.LENGTH_SHORT)
								.show();
					}
				}

				@Override
				public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					Toast.makeText(BandingDeviceActivity.this, "网络异常", Toast.LENGTH_SHORT)
							.show();
				}
			});

		} else {
			Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void initData() {

	}
}
