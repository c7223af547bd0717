// Stand-in for AndroidAutoSize (me.jessyan:autosize): sets each activity's density so the screen
// width equals the design width in dp that AutoSizeConfig holds, and sp equal dp.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

public final class AutoSize {

    public static void initCompatMultiProcess(Context context) {
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Every activity is adapted here; the library skips an activity that implements
                // CancelAdapt and uses a CustomAdapt's own size.
                autoConvertDensityOfGlobal(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void autoConvertDensityOfGlobal(Activity activity) {
        float density = (float) Resources.getSystem().getDisplayMetrics().widthPixels
                / AutoSizeConfig.getInstance().getDesignWidthInDp();
        setDensity(activity.getResources().getDisplayMetrics(), density);
        setDensity(activity.getApplication().getResources().getDisplayMetrics(), density);
    }

    private static void setDensity(DisplayMetrics metrics, float density) {
        metrics.density = density;
        metrics.scaledDensity = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
    }
}
