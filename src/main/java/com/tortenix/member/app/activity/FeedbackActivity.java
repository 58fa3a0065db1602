/*
 * Collects a satisfaction level and a free-text suggestion and posts them as an AddSuggestion
 * request for the current patient. Tapping the satisfaction row opens a list popup, and the chosen
 * entry updates both the label and the satisfied field. Tapping submit reads the text box and
 * checks both values, and only then calls addSuggestion. The server reply is reported to the user
 * only through toasts, and the screen stays open in every outcome.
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
import com.tortenix.common.utils.WLog;
import com.tortenix.common.widget.WPopupWindow;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.base.BaseActivity;

public class FeedbackActivity extends BaseActivity {

	private EditText et_input_value;
	private TextView tv_value;
	private WPopupWindow pop;
	/**
	 * Choices shown in the popup; their order defines the numeric code sent as satisfied.
	 */
	private String[] arr = {"不愿意","愿意","非常愿意"};
	/**
	 * Holds the 1-based index of the chosen entry in arr as a string, so it starts at the first
	 * choice even if the popup is never opened.
	 */
	private String satisfied = "1";
	private String suggestionContent;

	@Override
	protected int getLayoutId() {
		return R.layout.aty_feedback;
	}

	@Override
	public void initView() {
		setActionBarTitle("意见反馈");
		tv_value = (TextView) findViewById(R.id.tv_value);
    	et_input_value = (EditText) findViewById(R.id.et_input_suggestion);
    	findViewById(R.id.rl_satisfaction).setOnClickListener(this);
    	findViewById(R.id.btn_submit_opinion).setOnClickListener(this);
    	
    	pop = new WPopupWindow(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_satisfaction:
			pop.showListItemChoicePopupWindow(getWindow().getDecorView(), arr, 
					new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					pop.dismiss();
					tv_value.setText(arr[position]);
					// Converts the 0-based row to the 1-based code sent to the server; for
					// example, tapping the third row (position 2) stores "3".
					satisfied = (position+1) + "";
				}
			});
			
			break;

		case R.id.btn_submit_opinion:
			// The text is read when submit is pressed, not on each keystroke, so the field holds
			// exactly what was typed at that moment.
			suggestionContent = et_input_value.getText().toString();
			if(StringUtils.isEmpty(satisfied) || StringUtils.isEmpty(suggestionContent)){
				Toast.makeText(this, "请将信息补充完整", Toast.LENGTH_SHORT).show();
				return;
			}
			addSuggestion();
			break;
		default:break;

		}

	}
	
	private void addSuggestion() {
		ZrqRequest request = new ZrqRequest("AddSuggestion");
		// Falls back to "0" when no patient ID has been stored.
		request.put("PatientID", AppContext.get("key_patient_id", "0"));
		request.put("SuggestionContent", suggestionContent);
		request.put("satisfied", satisfied);
		httpUtil.post(request, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				WLog.log("api", "addSuggestion failure:"+strMsg);
				Toast.makeText(FeedbackActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				WLog.log("api", "addSuggestion success:"+t);
				ResultBean result = JsonUtil.parseJsonObject(t);
				// A result code of 1 counts as success; any other code shows the failure toast.
				if(result.getResultCode() == 1){
					Toast.makeText(FeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(FeedbackActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void initData() {
	}

}
