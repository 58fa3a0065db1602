/*
 * Base fragment that, before view inflation, sets the shared httpUtil's API version from
 * AppContext (default "1.0") and the build's app key.
 */
package com.tortenix.member.app.base;

import com.tortenix.common.base.ZrqFragment;
import com.tortenix.member.app.AppConfig;
import com.tortenix.member.app.AppContext;
import com.tortenix.member.BuildConfig;

public abstract class BaseFragment extends ZrqFragment {

    @Override
    public void onBeforeInflaterView() {
        httpUtil.setApiVersion(AppContext.get(AppConfig.KEY_API_VERSION, "1.0"));
        httpUtil.setAppKey(BuildConfig.APP_KEY);
    }
}
