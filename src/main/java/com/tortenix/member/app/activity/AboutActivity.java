/*
 * About screen that shows the installed version name and opens either the bundled disclaimer page
 * or an official website, chosen by the build's app key.
 */
package com.tortenix.member.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wutl.common.utils.SystemTool;
import com.tortenix.common.activity.ShowWebView;
import com.tortenix.common.utils.IntentUtil;
import com.tortenix.member.BuildConfig;
import com.tortenix.member.R;
import com.tortenix.member.app.base.BaseActivity;

public class AboutActivity extends BaseActivity {
    private TextView tv_app_version;

    protected int getLayoutId() {
        return R.layout.aty_about;
    }

    protected int getActionBarTitle() {
        return R.string.mine_about;
    }

    public void initView() {
        this.tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        // The version text comes from the installed package, not from BuildConfig.VERSION_NAME.
        this.tv_app_version.setText(SystemTool.getAppVersionName(this));
        // Both rows send their clicks to this activity's onClick.
        findViewById(R.id.rl_disclaimer).setOnClickListener(this);
        findViewById(R.id.rl_offical_website).setOnClickListener(this);
    }

    public void initData() {
    }

    public void onClick(View v) {
        Bundle bd;
        Intent intent;
        switch (v.getId()) {
            case R.id.rl_disclaimer:
                bd = new Bundle();
                // The disclaimer is a local asset page, passed to ShowWebView under key_url.
                bd.putString("key_url", "file:///android_asset/auth_member.html");
                IntentUtil.gotoActivity(this, ShowWebView.class, bd);
                return;
            case R.id.rl_offical_website:
                // The website depends on which app key the build was made with
                if (BuildConfig.APP_KEY.equalsIgnoreCase("30000")) {
                    // BuildConfig.APP_KEY is 30003 in this build, so this branch is skipped and
                    // the second site opens.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.site-one.example/"));
                    startActivity(intent);
                    return;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.site-two.example"));
                startActivity(intent);
                return;
            default:
                return;
        }
    }
}
