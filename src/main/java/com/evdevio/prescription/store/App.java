/*
 * Application entry point built on BaseApplication. It supplies AppConfig as the app configuration
 * and, on creation, starts Umeng analytics with a channel tag and automatic page tracking.
 */
package com.evdevio.prescription.store;

import com.evdevio.prescription.store.config.AppConfig;
import com.library.base.BaseApplication;
import com.library.base.IBaseConfigure;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class App extends BaseApplication {

    @Override
    public void onApplicationCreate() {
        initYM();
    }

    @Override
    public IBaseConfigure initConfig() {
        return new AppConfig();
    }

    private void initYM(){
        String appkey = "YOUR_UMENG_APP_KEY";
        String channel = "YM";

        // The last argument, the push secret, is passed as null.
        UMConfigure.init(getAppContext(), appkey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
