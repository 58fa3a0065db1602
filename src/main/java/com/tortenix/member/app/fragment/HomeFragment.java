package com.tortenix.member.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.widget.RoundImageView;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.DoctorInfoBean;
import com.tortenix.common.bean.PatientInfoBean;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.bean.ScheduleBean;
import com.tortenix.common.utils.DateUtil;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.common.utils.StringUtils;
import com.tortenix.common.utils.WLog;
import com.tortenix.dao.member.Chatter;
import com.tortenix.easemob.util.SmileUtils;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.activity.ChatActivity;
import com.tortenix.member.app.activity.HealthRecordActivity;
import com.tortenix.member.app.activity.LifeStyleActivity;
import com.tortenix.member.app.activity.ListScheduleActivity;
import com.tortenix.member.app.activity.TodayUndoActivity;
import com.tortenix.member.app.base.BaseFragment;
import com.tortenix.member.app.bean.LifeBean;
import com.tortenix.member.app.biz.ScheduleBiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Home tab. It shows the patient, the responsible doctor with the latest chat message and unread
 * count, today's reminders and a lifestyle summary. Cached JSON fills the header at once, and
 * every onResume refreshes each section from the server.
 */
public class HomeFragment extends BaseFragment {

    private TextView tv_patient_doctor;
    private RoundImageView civ_avatar;
    private TextView tv_patient_name;
    private RoundImageView iv_doctor_photo;
    private TextView tv_doctor_name;
    private TextView tv_latest_msg;
    private TextView tv_undo_number;
    private TextView tv_schedule_number;
    private TextView tv_today_undo_1;
    private TextView tv_today_undo_2;
    private TextView tv_today_undo_3;
    private TextView tv_today_schedule_1;
    private TextView tv_today_schedule_2;
    private TextView tv_today_schedule_3;
    private TextView tv_life_style_1;
    private TextView tv_life_style_2;
    private TextView tv_life_style_3;
    private TextView unread_msg_number;

    /**
     * Each getRemind response replaces this list rather than adding to it, and it becomes null
     * when that response has no list. That is why it is null-checked before use.
     */
    private List<ScheduleBean> list_schedule=new ArrayList<ScheduleBean>();
    /**
     * This stays null until a doctor is known from the cache or from getDoctInfo. The chat click
     * and the conversation lookup depend on it being set.
     */
    private DoctorInfoBean doctorInfoBean;

    @Override
    public int getLayoutId() {
        return R.layout.frg_tab_home;
    }

    @Override
    public void initView(View view) {
        civ_avatar = (RoundImageView) view.findViewById(R.id.civ_avatar);
        tv_patient_name = (TextView) view.findViewById(R.id.tv_patient_name);
        tv_patient_doctor = (TextView) view.findViewById(R.id.tv_patient_doctor);
        iv_doctor_photo = (RoundImageView) view.findViewById(R.id.iv_doctor_photo);
        tv_doctor_name = (TextView) view.findViewById(R.id.tv_doctor_name);
        tv_latest_msg = (TextView) view.findViewById(R.id.tv_latest_msg);
        unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
        tv_undo_number = (TextView) view.findViewById(R.id.tv_undo_number);
        tv_today_undo_1 = (TextView) view.findViewById(R.id.tv_today_undo_1);
        tv_today_undo_2 = (TextView) view.findViewById(R.id.tv_today_undo_2);
        tv_today_undo_3 =(TextView) view.findViewById(R.id.tv_today_undo_3);
        tv_schedule_number = (TextView) view.findViewById(R.id.tv_schedule_number);
        tv_today_schedule_1 =(TextView) view.findViewById(R.id.tv_today_schedule_1);
        tv_today_schedule_2 = (TextView) view.findViewById(R.id.tv_today_schedule_2);
        tv_today_schedule_3 = (TextView) view.findViewById(R.id.tv_today_schedule_3);
        tv_life_style_1 = (TextView) view.findViewById(R.id.tv_life_style_1);
        tv_life_style_2 = (TextView) view.findViewById(R.id.tv_life_style_2);
        tv_life_style_3 =(TextView) view.findViewById(R.id.tv_life_style_3);


        view.findViewById(R.id.rl_doctor_msg).setOnClickListener(this);
        view.findViewById(R.id.rl_today_undo).setOnClickListener(this);
        view.findViewById(R.id.rl_today_schedule).setOnClickListener(this);
        view.findViewById(R.id.rl_life_style).setOnClickListener(this);
        view.findViewById(R.id.rl_health_record).setOnClickListener(this);


        // The patient JSON cached by getPatientInfo is shown straight away, so the header is
        // filled before the network reply arrives.
        if (!StringUtils.isEmpty(AppContext.get("key_patient_info",""))) {
            Gson gson= new Gson();
            PatientInfoBean pbean=gson.fromJson(AppContext.get("key_patient_info",""),PatientInfoBean.class);

            if (pbean!=null) {
                tv_patient_name.setText(pbean.getPatientName());
                AppContext.displayPortrait(civ_avatar, pbean.getPicturePath());
            }

        }

        // The doctor cache is written by getDoctInfo and cleared to an empty string when the
        // server gives no doctor, so an empty value skips this block.
        if (!StringUtils.isEmpty(AppContext.get("key_doctor_info",""))) {
            Gson gson= new Gson();
            doctorInfoBean=gson.fromJson(AppContext.get("key_doctor_info",""), DoctorInfoBean.class);

            if (doctorInfoBean!=null) {
                tv_patient_doctor.setText("主管医生 "+doctorInfoBean.getDrName());
                tv_doctor_name.setText(doctorInfoBean.getDrName()+"医生");
                AppContext.set("key_doctor_id",doctorInfoBean.getDrID());
                AppContext.displayPortrait(iv_doctor_photo, doctorInfoBean.getExpertPicture());
            }
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_doctor_msg:
                // Without loaded doctor info the click does nothing, because there is no account
                // to open a chat with.
                if (doctorInfoBean!=null) {
                    Chatter chatter=new Chatter();
                    chatter.setChatter(doctorInfoBean.getDrAccount());
                    chatter.setAvatar(doctorInfoBean.getExpertPicture());
                    chatter.setChatterId(doctorInfoBean.getDrID());
                    chatter.setName(doctorInfoBean.getDrName());
                    chatter.setRole("主管医生");

                    Bundle bd=new Bundle();
                    bd.putParcelable("chatterInfo",chatter);
                    IntentUtil.gotoActivity(getActivity(),ChatActivity.class,bd);
                }


                break;
            case R.id.rl_today_undo:
                IntentUtil.gotoActivity(getActivity(),TodayUndoActivity.class);
                break;
            case R.id.rl_today_schedule:
                IntentUtil.gotoActivity(getActivity(),ListScheduleActivity.class);
                break;
            case R.id.rl_life_style:
                IntentUtil.gotoActivity(getActivity(),LifeStyleActivity.class);
                break;
            case R.id.rl_health_record:
                IntentUtil.gotoActivity(getActivity(),HealthRecordActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getPatientInfo();
        // An empty account means no doctor was found on the last refresh, so a placeholder is
        // shown. getDoctInfo below overwrites it if a doctor now comes back.
        if (StringUtils.isEmpty(AppContext.get("key_doctor_account",""))) {
            tv_patient_doctor.setText("");
            tv_doctor_name.setText("暂无管理医生");
            tv_latest_msg.setText("您当前无管理医生,可能部分功能不可用");
        }
        getDoctInfo();
        getLife();
        getRemind();
    }

    private void getPatientInfo(){
        ZrqRequest request=new ZrqRequest("GetPatientInfo");
        // When no patient id is stored, "0" is sent in its place. The same default is used by
        // every request in this class.
        request.put("PatientID", AppContext.get("key_patient_id","0"));
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api","getPatientInfo:"+t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                // Only result code 1 is treated as success. Any other code leaves the cached
                // patient info and the views unchanged.
                if (result.getResultCode()==1) {
                    AppContext.set("key_patient_info",result.getData().get("PatientInfo"));
                    Gson gson= new Gson();
                    PatientInfoBean pbean=gson.fromJson(result.getData().get("PatientInfo"),PatientInfoBean.class);

                    if (pbean!=null) {
                        tv_patient_name.setText(pbean.getPatientName());
                        AppContext.displayPortrait(civ_avatar, pbean.getPicturePath());
                    }

                }
            }
        });
    }

    private void getDoctInfo(){
        ZrqRequest request=new ZrqRequest("GetDoctorInfo");
        request.put("PatientID", AppContext.get("key_patient_id","0"));
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api","getDoctInfo:"+t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode()==1) {
                    Gson gson= new Gson();
                    // Only the first doctor in the list is used. An empty or missing list leaves
                    // the current doctor info in place.
                    List<DoctorInfoBean> list=gson.fromJson(result.getData().get("List"),new TypeToken<List<DoctorInfoBean>>(){}.getType());

                    if (list!=null&&list.size()>0){
                        doctorInfoBean=list.get(0);
                        // The doctor info is cached so initView can show it on the next start. The
                        // account is stored for the empty check in onResume.
                        AppContext.set("key_doctor_info",gson.toJson(doctorInfoBean));
                        tv_patient_doctor.setText("主管医生 "+doctorInfoBean.getDrName());
                        tv_doctor_name.setText(doctorInfoBean.getDrName()+"医生");
                        AppContext.set("key_doctor_id", doctorInfoBean.getDrID());
                        AppContext.set("key_doctor_account",doctorInfoBean.getDrAccount());
                        AppContext.displayPortrait(iv_doctor_photo, doctorInfoBean.getExpertPicture());
                        // This is called only after doctorInfoBean is set, because the
                        // conversation lookup reads its account.
                        executeRecentChat();
                    }

                }else{
                    doctorInfoBean=null;
                    AppContext.set("key_doctor_info","");
                    tv_patient_doctor.setText("主管医生 ");
                    tv_doctor_name.setText("医生");
                    AppContext.set("key_doctor_id", "0");
                    AppContext.set("key_doctor_account","");
                    AppContext.displayPortrait(iv_doctor_photo,"");
                }
            }
        });
    }

    private void getLife(){
        ZrqRequest request=new ZrqRequest("GetLife");
        request.put("PatientID", AppContext.get("key_patient_id","0"));
        // This range covers every stored record, not just today's.
        request.put("startTime", "1970-01-01");
        request.put("endTime", "2050-01-01");
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api","getLife:"+t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode()==1) {
                    // The first line shows the count of days without a lifestyle task. The next
                    // two lines show the first two list items.
                    tv_life_style_1.setText("您有"+result.getData().get("NoDoLifeDays")+"天未执行生活方式任务");
                    Gson gson= new Gson();
                    List<LifeBean> list=gson.fromJson(result.getData().get("List"),new TypeToken<List<LifeBean>>(){}.getType());

                    if (list!=null){
                        // Lines that this list does not fill are emptied.
                        tv_life_style_2.setText("");
                        tv_life_style_3.setText("");

                        // ItemID is used directly as an index into arr_life_style; an entry past
                        // that array leaves its line empty.
                        String[] lifeStyles=AppContext.resources().getStringArray(R.array.arr_life_style);
                        if (list.size()>0 && StringUtils.toInt(list.get(0).getItemID())<lifeStyles.length) {
                            StringBuilder builder=new StringBuilder();
                            // A Val of 0 reads as not done, and any other number reads as done.
                            builder.append((StringUtils.toInt(list.get(0).getVal())==0?"未完成":"已完成"));
                            builder.append(lifeStyles[StringUtils.toInt(list.get(0).getItemID())]);
                            tv_life_style_2.setText(builder.toString());
                        }

                        if (list.size()>1 && StringUtils.toInt(list.get(1).getItemID())<lifeStyles.length) {
                            StringBuilder builder=new StringBuilder();
                            builder.append((StringUtils.toInt(list.get(1).getVal())==0?"未完成":"已完成"));
                            builder.append(lifeStyles[StringUtils.toInt(list.get(1).getItemID())]);
                            tv_life_style_3.setText(builder.toString());
                        }
                    }

                }
            }
        });
    }

    private void getRemind(){
        ZrqRequest request=new ZrqRequest("GetRemind");
        request.put("doDP", "1");
        request.put("PatientID", AppContext.get("key_patient_id","0"));
        request.put("doStatus", "-1");
        // Start and end are both today's date, so only today's reminders come back.
        request.put("startTime", DateUtil.getDateJustDate());
        request.put("endTime", DateUtil.getDateJustDate());
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                WLog.log("api","getRemind:"+t);
                // The old list is cleared even when the reply fails, so earlier results are never
                // reused.
                if (list_schedule!=null)
                list_schedule.clear();

                ResultBean result = JsonUtil.parseJsonObject(t);
                if (result.getResultCode()==1) {
                    Gson gson= new Gson();
                    // Gson returns null when the List entry is absent. The null check below then
                    // skips all view updates.
                    list_schedule=gson.fromJson(result.getData().get("List"),new TypeToken<List<ScheduleBean>>(){}.getType());
                    if (list_schedule!=null){

                        // Sorting happens before filtering, so the undone lines below keep the
                        // comparator's order.
                        Collections.sort(list_schedule, ScheduleBean.comparator);

                        if (list_schedule.size()>0) {
                            tv_schedule_number.setVisibility(View.VISIBLE);
                            tv_schedule_number.setText(""+list_schedule.size());
                            // The badge shows the full count, but at most three lines are filled.
                            // For example, 5 reminders show "5" with three lines.
                            sortLatestSchedule();

                        }else{
                            tv_schedule_number.setVisibility(View.GONE);
                            tv_today_schedule_1.setText("");
                            tv_today_schedule_2.setText("");
                            tv_today_schedule_3.setText("");
                        }

                        List<ScheduleBean> undoList=new ArrayList<>();
                        for (int i=0;i<list_schedule.size();i++) {
                            ScheduleBean sb= list_schedule.get(i);
                            // Only a DoStatus of 0 counts as undone.
                            if (StringUtils.toInt(sb.getDoStatus())==0) {
                                undoList.add(sb);
                            }
                        }

                        // With nothing undone, the badge is hidden and all three lines are
                        // emptied.
                        if (undoList.size()==0) {
                            tv_undo_number.setVisibility(View.GONE);
                            tv_today_undo_1.setText("");
                            tv_today_undo_2.setText("");
                            tv_today_undo_3.setText("");
                        }else{
                            tv_undo_number.setVisibility(View.VISIBLE);
                            // The badge shows every undone item, while only the first three are
                            // written out below.
                            tv_undo_number.setText(""+undoList.size());
                            tv_today_undo_2.setText("");
                            tv_today_undo_3.setText("");

                            if (undoList.size()>=1) {
                                StringBuilder builder=new StringBuilder();
                                builder.append(DateUtil.getSimpleTime(undoList.get(0).getShouldDoTime()));
                                builder.append(undoList.get(0).getTitle()==null?"":undoList.get(0).getTitle());
                                builder.append(undoList.get(0).getRemark()==null?"":undoList.get(0).getRemark());
                                tv_today_undo_1.setText(builder.toString());
                            }

                            if (undoList.size()>=2) {
                                StringBuilder builder=new StringBuilder();
                                builder.append(DateUtil.getSimpleTime(undoList.get(1).getShouldDoTime()));
                                builder.append(undoList.get(1).getTitle()==null?"":undoList.get(1).getTitle());
                                builder.append(undoList.get(1).getRemark()==null?"":undoList.get(1).getRemark());
                                tv_today_undo_2.setText(builder.toString());
                            }

                            if (undoList.size()>2) {
                                StringBuilder builder=new StringBuilder();
                                builder.append(DateUtil.getSimpleTime(undoList.get(2).getShouldDoTime()));
                                builder.append(undoList.get(2).getTitle()==null?"":undoList.get(2).getTitle());
                                builder.append(undoList.get(2).getRemark()==null?"":undoList.get(2).getRemark());
                                tv_today_undo_3.setText(builder.toString());
                            }
                        }
                    }
                }
            }
        });
    }

    private void sortLatestSchedule() {
        // ScheduleBiz chooses which three reminders to show. A null or empty result leaves the
        // schedule lines as they were; lines past a shorter result are emptied.
        List<ScheduleBean> latest = ScheduleBiz.getLatestThreeScheduleBean(list_schedule);
        if (latest == null || latest.size() == 0) {
            return;
        }
        tv_today_schedule_2.setText("");
        tv_today_schedule_3.setText("");
        for (int i = 0; i < latest.size(); i++) {
            setScheduleText(i, latest.get(i));
        }
    }

    /**
     * The line is built as time, then title, then remark, with a null title or remark left out. An
     * index above 2 writes nothing.
     */
    private void setScheduleText(int index, ScheduleBean bean) {
        StringBuilder builder1=new StringBuilder();
        builder1.append(DateUtil.getSimpleTime(bean.getShouldDoTime()));
        builder1.append(bean.getTitle()==null?"":bean.getTitle());
        builder1.append(bean.getRemark()==null?"":bean.getRemark());

        if (index == 0) {
            tv_today_schedule_1.setText(builder1.toString());
        } else if (index == 1) {
            tv_today_schedule_2.setText(builder1.toString());
        } else if (index == 2) {
            tv_today_schedule_3.setText(builder1.toString());
        }
    }


    // ======================聊天相关======================

    public void executeRecentChat(){
        // 获取与主管医生的会话
        EMConversation conversation = loadConversationsWithRecentChat();
        // The unread badge is shown only when the count is above zero, and it is hidden otherwise.
        if (conversation.getUnreadMsgCount() > 0) {
            unread_msg_number.setVisibility(View.VISIBLE);
            unread_msg_number.setText("" + conversation.getUnreadMsgCount());
        } else {
            unread_msg_number.setVisibility(View.GONE);
        }
        // 设置最后一条聊天内容
        if (conversation.getLastMessage() != null) {
            // The digest goes through SmileUtils so emoji codes show as images. SPANNABLE keeps
            // those spans in the view.
            tv_latest_msg.setText(SmileUtils.getSmiledText(
                            AppContext.context(),
                            getMessageDigest(conversation.getLastMessage(),
                                    AppContext.context())),
                    TextView.BufferType.SPANNABLE);
        } else {
            tv_latest_msg.setText("");
        }
    }

    /**
     * 根据消息内容和消息类型获取消息内容提示
     */
    private String getMessageDigest(EMMessage message, Context context) {
        String digest = "";
        // An image shows a picture label and the file name. A voice message shows only its label.
        // Text is shown as is, or with a voice-call label when the is_voice_call attribute is set.
        // Any other type gives an empty string.
        switch (message.getType()) {
            case IMAGE: // 图片消息
                ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
                digest = getStrng(context, R.string.picture) + imageBody.getFileName();
                break;
            case VOICE:// 语音消息
                digest = getStrng(context, R.string.voice);
                break;
            case TXT: // 文本消息
                if (!message.getBooleanAttribute("is_voice_call", false)) {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = txtBody.getMessage();
                } else {
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    digest = getStrng(context, R.string.voice_call) + txtBody.getMessage();
                }
                break;
            default:
                digest = "";
                break;
        }

        return digest;
    }

    String getStrng(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    /**
     * 获取与主管医生的会话
     */
    private EMConversation loadConversationsWithRecentChat() {
        // The account is lowercased before the lookup. A null doctorInfoBean or account throws
        // here.
        return EMChatManager.getInstance().getConversation(doctorInfoBean.getDrAccount().toLowerCase());
    }
}
