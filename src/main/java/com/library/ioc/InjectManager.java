/*
 * Both public overloads wrap the Activity or Fragment in a ViewManager and funnel into one private
 * routine, which passes that ViewManager and the target to InjectManagerService.
 */
package com.library.ioc;

import android.app.Activity;

import androidx.fragment.app.Fragment;

/**
 * 功能：注解注入入口，填充@Bind*属性并绑定事件
 */
public class InjectManager {

    private InjectManager() {
    }

    public static void inject(Activity activity) {
        inject(new ViewManager(activity), activity);
    }

    public static void inject(Fragment fragment) {
        inject(new ViewManager(fragment), fragment);
    }

    private static void inject(ViewManager viewManager, Object target) {
        // Fields are filled first and events are bound second, always on the same ViewManager
        // instance.
        InjectManagerService.injectField(viewManager, target);
        InjectManagerService.injectEvent(viewManager, target);
    }
}
