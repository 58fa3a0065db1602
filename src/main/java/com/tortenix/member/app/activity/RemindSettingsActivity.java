/*
 * Loads the patient's program items from the server, groups them into sections by type and lists
 * them. Tapping a drug or check item copies its fields into a RemindTimeBean and opens the time
 * settings screen with it. The adapter and the click handler share one list, so that list is
 * filled in place and the adapter is notified rather than replaced.
 */
package com.tortenix.member.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wutl.common.http.HttpCallBack;
import com.wutl.common.utils.StringUtils;
import com.tortenix.common.api.ZrqRequest;
import com.tortenix.common.bean.ResultBean;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.common.utils.JsonUtil;
import com.tortenix.member.R;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.app.adapter.ProgremInfoAdapter;
import com.tortenix.member.app.base.BaseActivity;
import com.tortenix.member.app.bean.ProgramBean;
import com.tortenix.member.app.bean.RemindTimeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 提醒设置: the current program's items (GetProgramInfo) under a header per type (proType - 3);
 * a drug or check item opens TimeSettingActivity for its remind times.
 */
public class RemindSettingsActivity extends BaseActivity {
    /**
     * Indexed by proType - 3 - 1, so proType 4 gives 药品 and proType 8 gives 自定义.
     */
    private static final String[] SECTIONS = {"药品", "检查", "复诊", "其他", "自定义"};
    /**
     * Indexed by examineType - 1 for check items, so examineType 1 gives 血压.
     */
    private static final String[] EXAMINES = {"血压", "血糖", "心电图"};

    private List<ProgramBean> list = new ArrayList<>();
    private ProgremInfoAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_remind_settings;
    }

    @Override
    public void initView() {
        setActionBarTitle("提醒设置");
        ListView lv_program = (ListView) findViewById(R.id.lv_program);
        mAdapter = new ProgremInfoAdapter(this, R.layout.row_program_info, list);
        lv_program.setAdapter(mAdapter);
        lv_program.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProgramBean pb = list.get(position);
                int proType = StringUtils.toInt(pb.getProType());
                // Section rows ignore taps, and so does any item other than proType 4 or 5; a
                // follow-up item with proType 6, for example, does nothing.
                if (pb.isSection() || (proType != 4 && proType != 5)) return;
                RemindTimeBean rb = new RemindTimeBean();
                rb.setProType(pb.getProType());
                rb.setDrugName(pb.getDrugName());
                rb.setTimes(pb.getTimes());
                rb.setPeriod(pb.getPeriod());
                rb.setExamineType(pb.getExamineType());
                Bundle bd = new Bundle();
                // The bean is passed as a Serializable under the key setBean.
                bd.putSerializable("setBean", rb);
                IntentUtil.gotoActivity(RemindSettingsActivity.this, TimeSettingActivity.class, bd);
            }
        });
    }

    @Override
    public void initData() {
        ZrqRequest request = new ZrqRequest("GetProgramInfo");
        // "0" is the fallback passed to AppContext.get when no patient id is stored.
        request.put("PatientID", AppContext.get("key_patient_id", "0"));
        httpUtil.post(request, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                ResultBean result = JsonUtil.parseJsonObject(t);
                // A result code other than 1 leaves the current rows as they are.
                if (result.getResultCode() != 1) return;
                List<ProgramBean> items = new Gson().fromJson(result.getData().get("List"),
                        new TypeToken<List<ProgramBean>>() {
                        }.getType());
                // The list is cleared only after a good reply, so a failed load keeps the old
                // rows.
                list.clear();
                // Walks all items once per section, so rows come out grouped in section order
                // whatever order the server used. A null item list leaves the screen empty, and
                // the work done is sections times items.
                for (int type = 1; items != null && type <= SECTIONS.length; type++) {
                    // Marks that this type still has no header. The header is added just before
                    // the first matching item, so a type with no items gets no header.
                    boolean first = true;
                    for (ProgramBean item : items) {
                        // Maps proType to a section number; proType 5, for example, gives 2 (检查).
                        // A proType outside 4 to 8 never matches any section.
                        if (StringUtils.toInt(item.getProType()) - 3 != type) continue;
                        if (first) {
                            ProgramBean section = new ProgramBean();
                            section.setSection(true);
                            section.setType(type);
                            section.setName(SECTIONS[type - 1]);
                            list.add(section);
                            first = false;
                        }
                        int examine = StringUtils.toInt(item.getExamineType());
                        // A check item shows the examine name when its examineType is 1 to 3, so 2
                        // gives 血糖. Every other item, and a check with any other examineType,
                        // shows drugName.
                        item.setName(type == 2 && examine >= 1 && examine <= 3 ? EXAMINES[examine - 1] : item.getDrugName());
                        list.add(item);
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }
}
