/*
 * Hosts four tab fragments in one container and switches between them from a radio group. Checking
 * a button, by the user or through changeTab, reaches onCheckedChanged, which maps the button id
 * to an index and calls showTab. showTab hides every fragment made so far, then adds the chosen
 * one on first use or shows it, so pages keep their state across switches. A static reference to
 * the live instance lets other screens switch tabs; initView sets it and onDestroy clears it.
 */
package com.tortenix.member.app.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.tortenix.member.R;
import com.tortenix.member.app.base.BaseActivity;
import com.tortenix.member.app.fragment.DoctorFragment;
import com.tortenix.member.app.fragment.HomeFragment;
import com.tortenix.member.app.fragment.MineFragment;
import com.tortenix.member.app.fragment.ScheduleFragment;

/**
 * 主界面：首页、医生、日程、我的 四个标签
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /** 当前的主界面，日程页没有提醒时由此切到医生标签 */
    public static MainActivity instanceActivity;

    private static final int[] TAB_IDS = {R.id.rb_tab_home, R.id.rb_tab_doctor, R.id.rb_tab_schedule, R.id.rb_tab_mine};
    /**
     * Slots line up with TAB_IDS by index, and a slot stays null until its tab is first shown.
     */
    private final Fragment[] fragments = new Fragment[TAB_IDS.length];
    private RadioGroup rg_main_tab;
    /**
     * -1 means no tab has been shown yet, so the first showTab call is never skipped.
     */
    private int currentTab = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.aty_main;
    }

    @Override
    protected boolean hasActionBar() {
        return false;
    }

    @Override
    public void initView() {
        instanceActivity = this;
        rg_main_tab = (RadioGroup) findViewById(R.id.rg_main_tab);
        rg_main_tab.setOnCheckedChangeListener(this);
        // Goes through the radio group rather than calling showTab directly, so the checked button
        // and the shown page stay in step.
        changeTab(0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == checkedId) {
                showTab(i);
            }
        }
    }

    /** 切换到第 index 个标签：0 首页，1 医生，2 日程，3 我的 */
    public void changeTab(int index) {
        // index must be 0 to 3, or the array lookup throws.
        rg_main_tab.check(TAB_IDS[index]);
    }

    /** 标签页第一次显示时才创建，之后只隐藏和显示 */
    private void showTab(int index) {
        // A repeated check of the tab already visible returns here, so no transaction is built.
        if (index == currentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (fragments[index] == null) {
            fragments[index] = newTab(index);
            transaction.add(R.id.fl_main_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commit();
        currentTab = index;
    }

    /**
     * Any other index falls to the home page, the same as 0.
     */
    private Fragment newTab(int index) {
        switch (index) {
            case 1:
                return new DoctorFragment();
            case 2:
                return new ScheduleFragment();
            case 3:
                return new MineFragment();
            default:
                return new HomeFragment();
        }
    }

    @Override
    protected void onDestroy() {
        // A newer MainActivity may already have replaced the reference, so only a reference to
        // this instance is cleared.
        if (instanceActivity == this) {
            instanceActivity = null;
        }
        super.onDestroy();
    }
}
