/*
 * Gives fragments a fixed setup order, a shared HttpUtil and one reusable wait dialog. Subclasses
 * supply the layout id and override the empty hooks and onClick. The wait dialog is shown and
 * hidden around their work and dismissed when the view is destroyed.
 */
package com.tortenix.common.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortenix.common.api.HttpUtil;

/**
 * Base fragment: onBeforeInflaterView, then the layout is inflated into view_parent, then
 * initView(view_parent) and initData().
 */
public abstract class ZrqFragment extends Fragment implements View.OnClickListener {
    protected HttpUtil httpUtil = new HttpUtil();
    protected View view_parent;
    private ProgressDialog waitDialog;

    public abstract int getLayoutId();

    public void initView(View view) {
    }

    public void initData() {
    }

    /** Runs before the layout is inflated. */
    public void onBeforeInflaterView() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onBeforeInflaterView();
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        view_parent = inflater.inflate(getLayoutId(), container, false);
        // view_parent is assigned first, so initView and initData may use it.
        initView(view_parent);
        initData();
        return view_parent;
    }

    public void showWaitDialog() {
        // Nothing is shown without a live activity, since ProgressDialog needs one to build on.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The dialog is created once and reused, so repeated calls show the same dialog.
        if (waitDialog == null) {
            waitDialog = new ProgressDialog(getActivity());
            waitDialog.setMessage("加载中...");
        }
        waitDialog.show();
    }

    public void hideWaitDialog() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view is destroyed, so it does not outlive its window.
        hideWaitDialog();
        super.onDestroyView();
    }
}
