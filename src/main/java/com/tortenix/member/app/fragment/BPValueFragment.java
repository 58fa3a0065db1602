/*
 * Lists a patient's blood pressure readings under a header that counts high, normal and low
 * readings. initView attaches the header and an adapter over an empty list, then requests
 * GetECGList for a fixed wide date range. On success the parsed BpBean list is sorted with
 * BpBean.comparator and given to a new adapter, and the three counters are recomputed from each
 * reading's abnormal value.
 */
package com.tortenix.member.app.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.BpBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.adapter.BpAdapter;
import com.tortenix.member.app.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @className BPValueFragment
 * @description 血压数值列表界面
 */
public class BPValueFragment extends BaseFragment{


    private TextView tv_bp_high;      // 高血压
    private TextView tv_bp_low;       // 低血压
    private TextView tv_bp_normal;    // 正常

    private ListView lv_bp_data;      // 血压数据

    private BpAdapter mAdapter;

    /**
     * Replaced by the parsed response, so the adapter built in initView keeps pointing at the
     * initial empty list.
     */
    private List<BpBean> list = new ArrayList<BpBean>();

    private int high = 0;
    private int normal = 0;
    private int low = 0;


    @Override
    public int getLayoutId() {
        return R.layout.frg_bp_value;
    }

    @Override
    public void initView(View view) {
        lv_bp_data = (ListView) view.findViewById(R.id.lv_bp_data);
        // Inflated with no parent, so the header is attached only through addHeaderView.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_bp_value, null);
        // The header is added before setAdapter because older Android versions reject a header
        // added after an adapter is set.
        lv_bp_data.addHeaderView(header);
        mAdapter = new BpAdapter(getActivity(), R.layout.row_bp, list);
        lv_bp_data.setAdapter(mAdapter);

        tv_bp_high = (TextView) header.findViewById(R.id.tv_bp_high);
        tv_bp_normal = (TextView) header.findViewById(R.id.tv_bp_normal);
        tv_bp_low = (TextView) header.findViewById(R.id.tv_bp_low);

        getEcgList("1970-01-01", "2050-01-01");

    }

    @Override
    public void initData() {

    }

    // 获取血压数据列表
    private void getEcgList(String startTime, String endTime) {
        // The dialog is closed in both callbacks, so a failed request does not leave it open.
        showWaitDialog();

        ZrqRequest request = new ZrqRequest("GetECGList");
        request.put("PatientID", AppContext.get("key_patient_id", "0"));
        request.put("abnormal", "-1");
        request.put("startTime", startTime);
        request.put("endTime", endTime);

        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();

            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                WLog.log("api", "success:" + response);
                hideWaitDialog();

                ResultBean result = JsonUtil.parseJsonObject(response);
                // Other result codes leave the list and counts unchanged.
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    list = gson.fromJson(result.getData().get("List"),
                            new TypeToken<List<BpBean>>() {
                            }.getType());
                    if (list != null) {
                        // Sorted with comparator, unlike the chart fragments, which use
                        // reverseComparator.
                        Collections.sort(list, BpBean.comparator);

                        // A new adapter is needed because list now refers to a different object
                        // from the one the old adapter holds.
                        mAdapter = new BpAdapter(getActivity(), R.layout.row_bp, list);
                        lv_bp_data.setAdapter(mAdapter);

                        // Reset before counting so a second load does not add to earlier totals.
                        high = 0;
                        low = 0;
                        normal = 0;

                        for (int i = 0; i < list.size(); i++) {
                            // Status 2 counts as high and 1 as low; every other value, including
                            // 0, counts as normal. Readings with abnormal "2", "1", "0", "0" give
                            // high 1, low 1, normal 2.
                            int status = StringUtils.toInt(list.get(i).getAbnormal());

                            if (status == 2) {  // 高血压
                                high++;
                            } else if (status == 1) { // 低血压
                                low++;
                            } else { // 正常
                                normal++;
                            }

                        }

                        tv_bp_high.setText(high + "");
                        tv_bp_low.setText(low + "");
                        tv_bp_normal.setText(normal + "");
                    }
                } else if (result.getResultCode() == 2) {

                }
            }

        });
    }
}
