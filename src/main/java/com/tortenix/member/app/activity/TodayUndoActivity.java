/*
 * Lists today's unfinished reminders for the stored patient under fixed section headers and opens
 * the screen that matches a tapped row. Each onResume calls getRemind, which posts a GetRemind
 * request for today; on success the sorted schedules go to executeUndo, which rebuilds the shared
 * list the adapter draws and then notifies it. A tapped row's type code picks a reminder,
 * blood-pressure or blood-sugar screen, or showECG for ECG rows. A package receiver, registered in
 * initView and unregistered in onDestroy, carries on the ECG install flow that showECG starts.
 */
package com.tortenix.member.app.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.ECGApkUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.adapter.TodayUndoAdapter;
import com.tortenix.member.app.base.BaseActivity;
import com.tortenix.member.app.bean.TodayUndoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 今日未完成
 */

public class TodayUndoActivity extends BaseActivity {

    /**
     * The adapter holds this same list object, and executeUndo clears and refills it in place, so
     * reassigning the field would leave the adapter drawing the old list.
     */
    private List<TodayUndoBean> list = new ArrayList<>();
    private ListView lv_today_undo;
    private TodayUndoAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_today_undo;
    }

    @Override
    public void initView() {
        setActionBarTitle("今日未完成");

        lv_today_undo = (ListView) findViewById(R.id.lv_today_undo);
        mAdapter = new TodayUndoAdapter(this, R.layout.row_today_undo, list);
        lv_today_undo.setAdapter(mAdapter);
        lv_today_undo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows built in executeUndo have no ScheduleBean set, so taps on them are
                // ignored.
                if (list.get(position).isSection()) return;
                Bundle bd = new Bundle();
                ScheduleBean bean = list.get(position).getScheduleBean();
                bd.putSerializable("bean", bean);
                // Type codes are assigned in executeUndo: 1 drug, 2 blood pressure, 3 blood sugar,
                // 4 ECG, 5 follow-up, 6 other; the ECG branch does not use the bundle.
                switch (list.get(position).getType()) {
                    // 药品、复诊、其他提醒
                    case 1:
                    case 5:
                    case 6:
                        IntentUtil.gotoActivity(TodayUndoActivity.this, CommonRemindActivity.class, bd);
                        break;
                    // 血压
                    case 2:
                        IntentUtil.gotoActivity(TodayUndoActivity.this, BpActivity.class, bd);
                        break;
                    // 血糖
                    case 3:
                        IntentUtil.gotoActivity(TodayUndoActivity.this, BloodSugarActivity.class, bd);
                        break;
                    // 心电
                    case 4:
                        showECG(TodayUndoActivity.this);
                        break;
                }
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addDataScheme("package");
        // The receiver has to be registered here so the install and uninstall that showECG starts
        // are followed up while this screen is alive.
        registerReceiver(br, intentFilter);
    }

    @Override
    protected void onResume() {
        // Fetching on every resume reloads the rows after a detail screen closes, not just on
        // first launch.
        super.onResume();

        // 获取待完成任务
        getRemind();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initView; without it the receiver would outlive the
        // activity.
        unregisterReceiver(br);
    }

    @Override
    public void initData() {
    }

    private void getRemind() {
        showWaitDialog();
        // The query uses the stored patient id (default "0"), doStatus "0", and today's date as
        // both start and end, so it covers a single day.
        ZrqRequest request = new ZrqRequest("GetRemind");
        request.put("doDP", "1");
        request.put("PatientID", AppContext.get("key_patient_id", "0"));
        request.put("doStatus", "0");
        request.put("startTime", DateUtil.getDateJustDate());
        request.put("endTime", DateUtil.getDateJustDate());
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api", "getRemind:" + t);
                hideWaitDialog();
                ResultBean result = JsonUtil.parseJsonObject(t);
                // Only result code 1 rebuilds the rows; any other code, or a failure, just closes
                // the dialog and keeps the rows already shown.
                if (result.getResultCode() == 1) {
                    Gson gson = new Gson();
                    List<ScheduleBean> list_schedule = gson.fromJson(result.getData().get("List"), new TypeToken<List<ScheduleBean>>() {
                    }.getType());
                    // A null parse result returns early and leaves the current rows unchanged.
                    if (list_schedule == null) return;
                    // Grouping in executeUndo keeps arrival order, so this sort fixes the order of
                    // rows inside each section.
                    Collections.sort(list_schedule,ScheduleBean.comparator);
                    executeUndo(list_schedule);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                hideWaitDialog();
            }
        });
    }

    /**
     * Buckets each schedule by ProType, then rebuilds list as four headers, each followed by its
     * rows. ProType 4 gives type 1; ProType 5 gives 2, 3 or 4 depending on which measurement name
     * the title contains, and is dropped if it contains none; ProType 6 gives 5; any other value
     * gives 6. Headers are added even when their group is empty.
     */
    private void executeUndo(List<ScheduleBean> list_schedule) {
        list.clear();
        List<TodayUndoBean> drugList = new ArrayList<>();
        List<TodayUndoBean> bpList = new ArrayList<>();
        List<TodayUndoBean> bsList = new ArrayList<>();
        List<TodayUndoBean> ecgList = new ArrayList<>();
        List<TodayUndoBean> subsequentList = new ArrayList<>();
        List<TodayUndoBean> otherList = new ArrayList<>();
        for (int i = 0; i < list_schedule.size(); i++) {
            ScheduleBean sb = list_schedule.get(i);
            int proType = StringUtils.toInt(sb.getProType());
            TodayUndoBean undo = new TodayUndoBean();
            undo.setSection(false);
            undo.setTime(DateUtil.getSimpleTime(sb.getShouldDoTime()));
            undo.setTitle(sb.getTitle());
            undo.setScheduleBean(sb);
            if (proType == 4) {
                // 药品
                undo.setType(1);
                drugList.add(undo);
            } else if (proType == 5) {
                // 测量
                if (sb.getTitle().contains("血压")) {
                    undo.setType(2);
                    bpList.add(undo);
                } else if (sb.getTitle().contains("血糖")) {
                    undo.setType(3);
                    bsList.add(undo);
                } else if (sb.getTitle().contains("心电")) {
                    undo.setType(4);
                    ecgList.add(undo);
                }
            } else if (proType == 6) {
                // 复诊
                undo.setType(5);
                subsequentList.add(undo);
            } else {
                undo.setType(6);
                otherList.add(undo);
            }
        }

        // 分组排序
        // 药品
        TodayUndoBean b1 = new TodayUndoBean();
        b1.setSection(true);
        b1.setTitle("药品");
        list.add(b1);
        list.addAll(drugList);
        // 测量
        TodayUndoBean b2 = new TodayUndoBean();
        b2.setSection(true);
        b2.setTitle("测量");
        list.add(b2);
        list.addAll(bpList);
        list.addAll(bsList);
        list.addAll(ecgList);
        // 复诊
        TodayUndoBean b3 = new TodayUndoBean();
        b3.setSection(true);
        b3.setTitle("复诊");
        list.add(b3);
        list.addAll(subsequentList);
        // 其他
        TodayUndoBean b4 = new TodayUndoBean();
        b4.setSection(true);
        b4.setTitle("其他");
        list.add(b4);
        list.addAll(otherList);

        // Needed because the list was changed in place, not replaced.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Static so other screens can start the same ECG flow with their own activity.
     */
    static void showECG(Activity activity) {
        // Without Bluetooth LE only a toast is shown and nothing is installed or launched.
        if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Gson gson = new Gson();
            PatientInfoBean patient = gson.fromJson(AppContext.get("key_patient_info", ""), PatientInfoBean.class);
            // Without cached patient info the ECG flow does not start.
            if (patient == null) return;
            // The installed ECG package is launched only when the flag is set. Otherwise it is
            // uninstalled. Here (ListScheduleActivity shares this flow) the removal broadcast then
            // reinstalls it, and the added broadcast sets the flag and launches it.
            if (ECGApkUtil.hasInstalledECGApk(activity)) {
                if (AppContext.get("key_installed_new_ecg", false)) {
                    ECGApkUtil.showECG(activity, patient, "ZRQMEMBER://ecgMonitorHost?");
                } else {
                    ECGApkUtil.uninstallECGApk(activity);
                }
            } else {
                // The flag is set as soon as installation is requested, so the next tap after
                // installing launches directly. Example: first tap with no ECG app installs it and
                // sets the flag; the added broadcast then launches it.
                ECGApkUtil.installECGApk(activity);
                AppContext.set("key_installed_new_ecg", true);
            }
        } else {
            Toast.makeText(activity, "当前设备不支持BLE", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Follows up on package changes started by showECG from this screen.
     */
    private BroadcastReceiver br = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the ECG app's install or removal runs these steps.
            if (!ECGApkUtil.isECGPackage(intent)) return;
            // A finished install sets the flag and launches the ECG app at once with the cached
            // patient, so the user need not tap the row again.
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                WLog.log("ACTION_PACKAGE_ADDED");
                AppContext.set("key_installed_new_ecg", true);

                Gson gson = new Gson();
                PatientInfoBean patient = gson.fromJson(AppContext.get("key_patient_info", ""), PatientInfoBean.class);
                if (patient == null) return;
                ECGApkUtil.showECG(TodayUndoActivity.this, patient, "ZRQMEMBER://ecgMonitorHost?");
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                // Removal here comes from the uninstall branch of showECG, so a new install is
                // started right away.
                WLog.log("ACTION_PACKAGE_REMOVED");
                // 重新安装新的心电包
                ECGApkUtil.installECGApk(TodayUndoActivity.this);
            }
        }
    };
}
