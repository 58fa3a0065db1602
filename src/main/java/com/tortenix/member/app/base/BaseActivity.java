/*
 * Gives every screen one setup order. onCreate registers the activity in the activity stack and
 * sets the API version and app key on the screen's HttpUtil before any layout exists. It then
 * builds the content and calls initView and initData, so both hooks can use the views and the
 * toolbar. Subclasses choose the layout, the toolbar and the back button through overridable
 * methods. One progress dialog is created lazily and reused, and destroying the screen dismisses
 * it and removes the activity from the stack.
 */
package com.tortenix.member.app.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.tortenix.common.api.HttpUtil;
import com.tortenix.common.base.ZrqApplication;
import com.tortenix.member.BuildConfig;
import com.tortenix.member.R;
import com.tortenix.member.app.AppConfig;
import com.wutl.common.ui.WActivityStack;

/**
 * Base screen. onCreate: onBeforeSetContentLayout, then the layout (below a toolbar when
 * hasActionBar), the title and back arrow, then initView and initData.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected Toolbar toolbar;
    /**
     * One per activity; onCreate sets its version and key before initView or initData can send
     * requests.
     */
    protected HttpUtil httpUtil = new HttpUtil();
    private ProgressDialog waitDialog;

    protected abstract int getLayoutId();

    public void initView() {
    }

    public void initData() {
    }

    protected void onBeforeSetContentLayout() {
    }

    protected boolean hasActionBar() {
        return true;
    }

    protected boolean hasBackButton() {
        return true;
    }

    /** A string id for the title, 0 for none. */
    protected int getActionBarTitle() {
        return 0;
    }

    /**
     * Has an effect only once the toolbar exists, that is from initView on and only when
     * hasActionBar is true; otherwise the call does nothing.
     */
    public void setActionBarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WActivityStack.create().addActivity(this);
        // "1.0" is the default passed when no API version is stored.
        httpUtil.setApiVersion(ZrqApplication.get(AppConfig.KEY_API_VERSION, "1.0"));
        httpUtil.setAppKey(BuildConfig.APP_KEY);
        // Runs before any content view is set, so views cannot be found in this hook.
        onBeforeSetContentLayout();
        if (hasActionBar()) {
            setContentView(R.layout.common_activity);
            toolbar = (Toolbar) findViewById(R.id.common_toolbar);
            // The screen's own layout is inflated into the common root below the toolbar and
            // attached at once.
            getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.common_root), true);
            // A title id from getActionBarTitle is applied here; setActionBarTitle, called in
            // initView, runs later and replaces it.
            if (getActionBarTitle() != 0) {
                toolbar.setTitle(getActionBarTitle());
            }
            if (hasBackButton()) {
                toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow finishes the activity.
                        finish();
                    }
                });
            }
        } else {
            // Without an action bar the toolbar stays null, so setActionBarTitle does nothing.
            setContentView(getLayoutId());
        }
        // Both hooks run after the content is in place, and initData follows initView so its
        // requests can use views set up there.
        initView();
        initData();
    }

    @Override
    public void onClick(View v) {
    }

    public void showWaitDialog() {
        showWaitDialog("加载中...");
    }

    public void showWaitDialog(String message) {
        // No dialog is shown for an activity that is finishing.
        if (isFinishing()) {
            return;
        }
        // Created once and reused, so later calls only change the message and show it again.
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(this);
        }
        waitDialog.setMessage(message);
        waitDialog.show();
    }

    public void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the activity is destroyed, so the dialog does not outlive its window.
        hideWaitDialog();
        WActivityStack.create().removeActivity(this);
        super.onDestroy();
    }
}
