/*
 * Lists a patient's past illnesses and keeps the server copy in step with the on-screen list.
 * initView binds an adapter and requests GetIllhistory. A successful reply rebinds the adapter to
 * the parsed records and sets loaded. The add button opens AddIllnessActivity, and the IllBean it
 * returns is appended to list. Every pause after a successful load serialises the adapter's list
 * to JSON and posts it as SaveIll. An empty list is replaced by a placeholder holding only the
 * patient ID.
 */
package com.tortenix.member.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.IllBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.adapter.DiseasesHistoryAdapter;
import com.tortenix.member.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 功能描述：既往史
 */
public class PreviosIllHistoryActivity extends BaseActivity  {
    private ListView lv_illness;

    private DiseasesHistoryAdapter mAdapter;
    /**
     * Request code for AddIllnessActivity; onActivityResult only appends results that carry this
     * code.
     */
    private static final int REQUEST_ADD_ILL = 1;

    /**
     * Passed to the adapter and appended to by onActivityResult. Each time the adapter is rebound,
     * list is reassigned to the list the new adapter is given.
     */
    private List<IllBean> list = new ArrayList<>();
    /**
     * Set once the server's history has been loaded; until then a pause saves nothing, so the
     * empty initial list never replaces the stored history.
     */
    private boolean loaded = false;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_previos_ill_history;
    }

    @Override
    public void initView() {
        setActionBarTitle("既往史");

        lv_illness = (ListView) findViewById(R.id.lv_illness);
        findViewById(R.id.btn_add_illness).setOnClickListener(this);

        mAdapter = new DiseasesHistoryAdapter(PreviosIllHistoryActivity.this, list, getWindow().getDecorView());
        lv_illness.setAdapter(mAdapter);
        // The first bind shows an empty list until this request answers.
        getIllhistory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uploads on every pause after the load, including when AddIllnessActivity is opened, so
        // the server copy is rewritten each time the screen loses focus. Failures are not reported.
        if (loaded) {
            saveIll();
        }
    }

    /**
     * 方法描述：获取疾病状况
     */
    private void getIllhistory() {
        // Both callbacks hide the wait dialog, so it closes on failure as well as on success.
        showWaitDialog();
        ZrqRequest request = new ZrqRequest("GetIllhistory");
        request.put("PatientID", AppContext.get("key_patient_id", "0"));
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WLog.log("api", "getIllhistory failed:" + strMsg);
                hideWaitDialog();
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "getIllhistory:" + response);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(response);
                // Only a result code of 1 sets loaded; a failed or rejected fetch keeps saving off
                // for this screen.
                if (result.getResultCode() == 1) {
                    loaded = true;
                    Gson gson = new Gson();
                    list = gson.fromJson(result.getData().get("List"), new TypeToken<List<IllBean>>() {
                    }.getType());

                    // A null parse result leaves the earlier adapter, and its list, in place.
                    if (list != null) {
                        mAdapter = new DiseasesHistoryAdapter(PreviosIllHistoryActivity.this, list,getWindow().getDecorView());
                        lv_illness.setAdapter(mAdapter);
                    } else {
                        // Reassigns list from the adapter so it is not left null for
                        // onActivityResult's add.
                        list = mAdapter.getList();
                    }
                }
            }
        });
    }

    /**
     * 方法描述：保存既往史到服务端
     */
    private void saveIll() {
        // The adapter's current list is what gets uploaded, not the list field.
        String ps = packageIllHistory(mAdapter.getList());
        if (StringUtils.isEmpty(ps)){
            //当 既往史都被删除了，默认以病人ID填充
            ps="[{PatientID:"+AppContext.get("key_patient_id","0")+"}]";
        }
        ZrqRequest request = new ZrqRequest("SaveIll");
        request.put("ps", ps);
        // Only success is logged; failure uses the callback's default handling.
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "saveIll:" + response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_illness) {
            IntentUtil.gotoActivityForResult(PreviosIllHistoryActivity.this, AddIllnessActivity.class, REQUEST_ADD_ILL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ADD_ILL && resultCode == RESULT_OK) {
            IllBean bean = (IllBean) data.getExtras().getSerializable("bean");
            // Appended and shown immediately; it reaches the server at the next pause.
            list.add(bean);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 方法描述：将存在的疾病状况包装成string用与上传服务端
     */
    private String packageIllHistory(List<IllBean> list) {
        // A null or empty list returns null, which makes saveIll send the patient-ID placeholder.
        if (list==null||list.size()==0){
            return null;
        }
        Gson gson = new Gson();
        // The TypeToken gives Gson the element type, so, for example, two IllBeans become a JSON
        // array of two objects.
        return gson.toJson(list, new TypeToken<List<IllBean>>() {
        }.getType());
    }

    @Override
    public void initData() {

    }
}
