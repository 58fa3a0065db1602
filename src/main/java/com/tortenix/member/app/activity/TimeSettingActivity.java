/*
 * Lets the user view and edit the reminder times of one medication or examination reminder, which
 * arrives in the intent as setBean. initView sets the title from the reminder type, wires a
 * toolbar save item and a list click handler, then calls getRemindTime; its response replaces list
 * and builds the adapter. Tapping a row opens a time picker that rewrites that row's time. Saving
 * stamps the patient id on every entry, serialises list with Gson and posts it through
 * updateRemindTime, which reports the outcome in a toast.
 */
package com.tortenix.member.app.activity;

import android.app.TimePickerDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.dialog.DialogUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.adapter.TimesAdapter;
import com.tortenix.member.app.base.BaseActivity;
import com.tortenix.member.app.bean.RemindTimeBean;
import com.tortenix.member.app.bean.TimesBean;

import java.util.ArrayList;
import java.util.List;

public class TimeSettingActivity extends BaseActivity {

    /**
     * Reminder being edited; its type, times, period and examine type form the query that
     * getRemindTime sends.
     */
    private RemindTimeBean bean;
    /**
     * Times shown in the list. It starts empty and is replaced by the parsed server list, which
     * the adapter, the row click handler and the save handler all read.
     */
    private List<TimesBean> list;
    private ListView lv_times;
    private TimesAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_time_setting;
    }

    @Override
    public void initView() {


        list = new ArrayList<>();
        // A missing setBean extra leaves bean null, and then no views, title or listeners are set
        // up.
        bean = (RemindTimeBean) getIntent().getExtras().getSerializable("setBean");
        if (bean != null) {
            lv_times = (ListView) findViewById(R.id.lv_times);

            // proType 4 titles the screen with the drug name; any other type titles it with the
            // examine type name.
            if (StringUtils.toInt(bean.getProType()) == 4) {
                setActionBarTitle("服药:" + bean.getDrugName());
            } else {
                setActionBarTitle("检查:" + convertExamineType(StringUtils.toInt(bean.getExamineType())));
            }

            toolbar.inflateMenu(R.menu.addtion);

            // The first item of the shared addition menu is relabelled as save.
            toolbar.getMenu().getItem(0).setTitle("保存");
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean tag = false;
                    if (item.getItemId() == R.id.item_addtion) {

                        // Every entry gets the current patient id before serialisation, so each
                        // saved JSON object carries it.
                        for (int i = 0; i < list.size(); i++) {
                            list.get(i).setPatientID(AppContext.get("key_patient_id", "0"));
                        }

                        Gson gson = new Gson();
                        // The whole list, edited or not, is sent as one JSON string in the ps
                        // parameter.
                        String ps = gson.toJson(list);
                        updateRemindTime(ps);
                        tag = true;
                    }
                    // Returns true only for the save item, telling the toolbar that the click was
                    // handled.
                    return tag;
                }
            });


            lv_times.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    DialogUtil.showTimePickDialog(TimeSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // Only the hour and minute come from the picker; the date part is
                            // fixed. For example, picking 8:05 stores 2000-01-01 08:05:00.
                            String time = String.format("2000-01-01 %02d:%02d:00", hourOfDay, minute);

                            // position is the tapped row; the adapter is refreshed so the new time
                            // shows.
                            list.get(position).setRemindTime(time);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            });

            getRemindTime();
        }
    }

    @Override
    public void initData() {
    }

    private void getRemindTime() {

        ZrqRequest request = new ZrqRequest("GetRemindtime");
        request.put("PatientID", AppContext.get("key_patient_id", "0"));
        request.put("proType", bean.getProType());
        request.put("times", bean.getTimes());
        request.put("Period", bean.getPeriod());
        request.put("examineType", bean.getExamineType());

        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // A failed load is only logged, and the list stays empty.
                WLog.log("api", "getremindtime failure:" + strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                WLog.log("api", "getremindtime success:" + t);

                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    // The parsed list replaces the field, so the adapter, the click handler and
                    // save all use the server's entries; a null parse result leaves no adapter
                    // attached.
                    list = gson.fromJson(result.getData().get("List"), new TypeToken<List<TimesBean>>() {
                    }.getType());
                  if(list != null) {
                      mAdapter = new TimesAdapter(TimeSettingActivity.this, R.layout.view_times, list);
                      lv_times.setAdapter(mAdapter);
                  }
                }
            }
        });
    }

    /**
     * 更新提醒时间
     */
    private void updateRemindTime(String ps) {

        ZrqRequest request = new ZrqRequest("UpdateRemindtime");
        request.put("ps", ps);
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                WLog.log("api", "updateRemindTime failure:" + strMsg);
                Toast.makeText(TimeSettingActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                WLog.log("api", "updateRemindTime success:" + t);

                ResultBean result = JsonUtil.parseJsonObject(t);
                // Only a result code of 1 counts as saved; other codes and transport failures show
                // the same failure toast.
                if (result.getResultCode() == 1) {
                    Toast.makeText(TimeSettingActivity.this, "更新成功", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(TimeSettingActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 转换检查类型
     */
    private String convertExamineType(int type) {
        // Unknown types map to an empty label. For example, 2 gives 血糖 and 5 gives an empty
        // string.
        String result = "";
        switch (type) {
            case 1:
                result = "血压";
                break;
            case 2:
                result = "血糖";
                break;
            case 3:
                result = "心电图";
                break;

        }
        return result;
    }
}
