/*
 * Shows the patient's reminders for three ranges (today, tomorrow and the current week) and lets
 * the user switch between them with the three header rows. onResume sends one GetRemind request
 * per range. Each successful reply replaces that range's list and count, re-points list at the
 * selected range according to curIndex, and calls updateUI to rebuild the adapter and highlight
 * the selected count. Tapping an item that is not done opens a screen chosen by its proType and
 * title. The ECG case starts an external app through a URI, or installs a package copied from the
 * assets.
 */
package com.tortenix.member.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.FileUtils;
import com.wutl.common.utils.StringUtils;
import com.wutl.common.utils.SystemTool;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.InstitBean;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.WLog;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.activity.BloodSugarActivity;
import com.tortenix.member.app.activity.BpActivity;
import com.tortenix.member.app.activity.CommonRemindActivity;
import com.tortenix.member.app.activity.MainActivity;
import com.tortenix.member.app.adapter.ScheduleAdapter;
import com.tortenix.member.app.base.BaseFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 健康提醒tab  （日程表）
 *
 */
public class ScheduleFragment extends BaseFragment
{
    
    /**
     * Count label for today's range, filled in by getRemind with index 0 and highlighted by
     * updateUI when curIndex is 0.
     */
    private TextView tv_today_schedule_num;
    
    private TextView tv_today_tomorrow_num;
    
    private TextView tv_today_week_num;
    
    private ListView lv_schedule;
    
    /**
     * The list currently shown. It always points at one of todayList, tomorrowList or weekList, so
     * the item click reads the same object the adapter was built from.
     */
    List<ScheduleBean> list = new ArrayList<ScheduleBean>();
    
    /**
     * Replaced by a new adapter each time updateUI finds data; it stays null until that first
     * happens, which is why updateUI checks it for null.
     */
    private ScheduleAdapter mAdapter;
    
    /**
     * Results per range: today, tomorrow and the current week.
     * getRemind replaces each one whole.
     */
    private List<ScheduleBean> todayList = new ArrayList<ScheduleBean>();
    
    private List<ScheduleBean> tomorrowList = new ArrayList<ScheduleBean>();
    
    private List<ScheduleBean> weekList = new ArrayList<ScheduleBean>();
    
    @Override
    public int getLayoutId()
    {
        return R.layout.frg_tab_schedule;
    }
    
    @Override
    public void initView(View view)
    {
        init(view);
    }
    
    /**
     * Found through view_parent rather than the view passed to init; updateUI shows exactly one of
     * this container and rl_empty.
     */
    private FrameLayout fl_list_container;
    
    private RelativeLayout rl_empty;
    
    private void init(View view)
    {
        tv_today_schedule_num = (TextView) view.findViewById(R.id.tv_today_schedule_num);
        tv_today_tomorrow_num = (TextView) view.findViewById(R.id.tv_today_tomorrow_num);
        tv_today_week_num = (TextView) view.findViewById(R.id.tv_today_week_num);
        lv_schedule = (ListView) view.findViewById(R.id.lv_schedule);
        // All three header rows report to this fragment's onClick, which tells them apart by view
        // id.
        view.findViewById(R.id.rl_today_schedule).setOnClickListener(this);
        view.findViewById(R.id.rl_tomorrow_schedule).setOnClickListener(this);
        view.findViewById(R.id.rl_week_schedule).setOnClickListener(this);
        fl_list_container = (FrameLayout) view_parent.findViewById(R.id.fl_list_container);
        rl_empty = (RelativeLayout) view_parent.findViewById(R.id.rl_empty);
        // Tapping the empty state sends the user to tab 1 of MainActivity.
        rl_empty.setOnClickListener(this);
        lv_schedule.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position indexes list, which is the same object the current adapter was built
                // from, so the row and the bean match.
                final ScheduleBean sb = list.get(position);
                int doStatus  = StringUtils.toInt(sb.getDoStatus());
                // Items with doStatus 1 do nothing when tapped.
                if(doStatus != 1){
                    Bundle bd = new Bundle();
                    bd.putSerializable("bean", sb);
                    int proType = StringUtils.toInt(sb.getProType());
                    switch (proType)
                    {
                        // For these types the screen opens only when doStatus is exactly 0, so any
                        // other status that is not 1 does nothing here.
                        case 4:
                        case 6:
                        case 7:
                        case 8:
                            if(StringUtils.toInt(sb.getDoStatus()) == 0){
                                IntentUtil.gotoActivity(getActivity(), CommonRemindActivity.class, bd);
                            }
                            break;
                        // The screen is chosen by substrings of the title, checked in the order
                        // blood pressure, blood sugar, ECG; the first match wins, and a title with
                        // none of them does nothing.
                        case 5://测量
                            if(sb.getTitle().contains("血压")){
                                IntentUtil.gotoActivity(getActivity(), BpActivity.class, bd);
                            }else if(sb.getTitle().contains("血糖")){
                                IntentUtil.gotoActivity(getActivity(), BloodSugarActivity.class, bd);
                            }else if(sb.getTitle().contains("心电")){
                                showECG();
                            }
                            break;
                        default:
                            break;
                    }
                }

            }
        });
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The three requests run independently and their replies can arrive in any order; each
        // callback therefore works out list from curIndex instead of assuming the last reply
        // belongs to the selected range. Today and tomorrow pass the same date as both start and
        // end.
        getRemind(DateUtil.getDateJustDate(), DateUtil.getDateJustDate() ,0);
        getRemind(DateUtil.getDateTomorrow(), DateUtil.getDateTomorrow(),1);
        getRemind(DateUtil.getWeekFirstDay(),DateUtil.getWeekLastDay(), 2);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.rl_today_schedule:
                // curIndex and list are set before updateUI, so the highlight and the adapter both
                // follow the tapped range.
                curIndex = 0;
                list = todayList;
                updateUI();
                break;
            
            case R.id.rl_tomorrow_schedule:
                curIndex = 1;
                list = tomorrowList;
                updateUI();
                break;
            
            case R.id.rl_week_schedule:
                curIndex = 2;
                list = weekList;
                updateUI();
                break;
            case R.id.rl_empty:
                // Reaches the main activity through its static instanceActivity field.
                MainActivity.instanceActivity.changeTab(1);
                break;
            default:
                break;
        }
    }
    
    /**
     * 获取提醒
     */
    private void getRemind(String startTime,String endTime,final int index)
    {
        // Asks for all statuses (doStatus -1) in the given date range; PatientID falls back to "0"
        // when none is stored.
        ZrqRequest request = new ZrqRequest("GetRemind");
        request.put("doDP", "1");
        request.put("PatientID", AppContext.get("key_patient_id", "0"));
        request.put("doStatus", "-1");
        request.put("startTime", startTime);
        request.put("endTime", endTime);
        httpUtil.post(request, new HttpCallBack()
        {
            
            @Override
            public void onFailure(int errorNo, String strMsg)
            {
                // On failure nothing is changed, so the previous counts and lists stay on screen.
                super.onFailure(errorNo, strMsg);
            }
            
            @Override
            public void onSuccess(String t)
            {
                super.onSuccess(t);
                WLog.log("api", "success:" + t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                // Only result code 1 updates anything; every other code is ignored.
                if (result.getResultCode() == 1)
                {
                    Gson gson = new Gson();
                    // The "List" element of the data object is mapped to ScheduleBean objects; the
                    // TypeToken supplies the generic list type.
                    List<ScheduleBean> blist = gson.fromJson(result.getData().get("List"),
                            new TypeToken<List<ScheduleBean>>()
                            {
                            }.getType());
                    // A null list leaves everything unchanged; an empty array still sets the count
                    // to "0" and clears that range.
                    if (blist != null)
                    {
                        if (index == 0)
                        {
                            tv_today_schedule_num.setText(blist.size()+"");
                            todayList = blist;
                        }
                        else if (index == 1)
                        {
                            tv_today_tomorrow_num.setText(blist.size()+"");
                            tomorrowList = blist;
                        }
                        else if (index == 2)
                        {
                            tv_today_week_num.setText(blist.size()+"");
                            weekList = blist;
                        }
                        // Re-pointed on every reply, because the reply may have replaced the very
                        // list that is on screen, and the old reference would still show stale
                        // rows.
                        if(curIndex == 0){
                            list = todayList;
                        }else if(curIndex == 1){
                            list = tomorrowList;
                        }else if(curIndex == 2){
                            list = weekList;
                        }
                        // Runs after each of the three replies, so one resume can rebuild the
                        // adapter up to three times.
                        updateUI();
                    }
                }
            }
        });
    }
    
    @Override
    public void initData()
    {
    }
    
    /**
     * 0 is today, 1 tomorrow and 2 the week. It starts at today and is not reset in onResume, so a
     * refresh keeps the user's selection.
     */
    private int curIndex = 0;
    
    private void updateUI()
    {
        // The empty view appears only when all three ranges are empty. For example, today 0 and
        // week 3 keeps the container visible, and selecting today shows an empty ListView.
        if (todayList.size() <= 0 && tomorrowList.size() <=0 && weekList.size()<=0)
        {
            fl_list_container.setVisibility(View.GONE);
            rl_empty.setVisibility(View.VISIBLE);
        }
        else
        {
            fl_list_container.setVisibility(View.VISIBLE);
            rl_empty.setVisibility(View.GONE);
            mAdapter = new ScheduleAdapter(getActivity(), R.layout.row_schedule, list);
            lv_schedule.setAdapter(mAdapter);
        }
        // The selected range's count gets one colour and the other two get another. Only the week
        // range, the one that spans several days, turns on the date display.
        if (curIndex == 1)
        {
            tv_today_tomorrow_num.setTextColor(Color.parseColor("#a4a4a4"));
            tv_today_schedule_num.setTextColor(Color.parseColor("#d0eff0"));
            tv_today_week_num.setTextColor(Color.parseColor("#d0eff0"));
            // Still null if no updateUI call has reached the branch that builds an adapter.
            if(mAdapter != null){
                mAdapter.setShowDate(false);
            }
        }
        else if (curIndex == 2)
        {
            tv_today_tomorrow_num.setTextColor(Color.parseColor("#d0eff0"));
            tv_today_schedule_num.setTextColor(Color.parseColor("#d0eff0"));
            tv_today_week_num.setTextColor(Color.parseColor("#a4a4a4"));
            if(mAdapter != null){
                mAdapter.setShowDate(true);
            }
        }
        else
        {
            tv_today_tomorrow_num.setTextColor(Color.parseColor("#d0eff0"));
            tv_today_schedule_num.setTextColor(Color.parseColor("#a4a4a4"));
            tv_today_week_num.setTextColor(Color.parseColor("#d0eff0"));
            if(mAdapter != null){
                mAdapter.setShowDate(false);
            }
        }
    }
    
    /**
     * Checks for BLE support, then whether the ECG app is installed; it launches the app when
     * present and otherwise installs it from the bundled asset.
     */
    private void showECG() {
        PackageManager packageManager = getActivity().getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            String packagename = "com.ecgmonitorhd";
            boolean isInstalled = isAppInstalled(getActivity(), packagename);
            if (isInstalled) {
                Gson gson = new Gson();
                // Patient details are stored as a JSON string; a missing value falls back to "",
                // which Gson parses to null, so nothing is launched.
                PatientInfoBean patient = gson.fromJson(AppContext.get("key_patient_info",
                        ""), PatientInfoBean.class);
                if(patient != null){
                    InstitBean bean = new InstitBean();
                    bean.setMechanismNumber("YOUR_MECHANISM_NUMBER");
                    bean.setMechanismPassword("YOUR_MECHANISM_PASSWORD");
                    bean.setUrlSchemes("ZRQMEMBER://ecgMonitorHost?");
                    // Keeps the part before "T", so "yyyy-MM-ddTHH:mm:ss" becomes "yyyy-MM-dd";
                    // no birthday gives age 0.
                    bean.setUserAge(patient.getBirthday() == null ? 0 : DateUtil.getAge(patient.getBirthday().split("T")[0]));
                    bean.setUserID(patient.getPatientAccount());
                    bean.setUserName(patient.getPatientName());
                    // Stored sex 1 maps to 0, and any other value maps to 1.
                    if(StringUtils.toInt(patient.getPatientSex()) == 1){
                        bean.setUserSex(0);
                    }else{
                        bean.setUserSex(1);
                    }
                    
                    Intent intent = new Intent();
                    // The bean is turned into JSON and appended unencoded as the information
                    // parameter. The intent carries only this URI, so the system picks the handler
                    // by its scheme.
                    Uri uri = Uri.parse("ECGMonitorForOrganization://myheart365?information="+gson.toJson(bean));
                    intent.setData(uri);
                    startActivity(intent);
                }
            } else {
                // The asset is written to a file named ecg.apk in the save directory, and that
                // file is handed to SystemTool.installApk.
                AssetManager assetManager = getActivity().getAssets();
                try {
                    InputStream inputStream = assetManager.open("ECGMonitorHD.mp3");
                    if(inputStream != null){
                        File saveFile = FileUtils.getSaveFile("com.myheart365/Download/", "ecg.apk");
                        // createNewFile returns false when the file already exists; the
                        // FileOutputStream that follows overwrites it either way.
                        saveFile.createNewFile();
                        writeStreamToFile(inputStream, saveFile);
                        SystemTool.installApk(getActivity(), saveFile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(getActivity(), "当前设备不支持BLE", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
     * mapped to false; flag 0 asks for no extra package details.
     */
    private boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then flushes and closes the
     * output. Exceptions are printed and not rethrown, so showECG goes on to installApk whether or
     * not the copy worked.
     */
    private void writeStreamToFile(InputStream stream, File file) {
        OutputStream output = null;
        try {
            try {
                output = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            try {
                byte[] buffer = new byte[1024];// 缓冲区
                int length;
                while ((length = stream.read(buffer)) != -1) {
                    output.write(buffer, 0, length);
                }
                output.flush();
            } finally {
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // The input stream is closed in the outer finally, whatever happened while
                // writing.
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
