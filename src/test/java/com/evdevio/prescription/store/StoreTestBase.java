package com.evdevio.prescription.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.evdevio.prescription.store.activity.LoginActivity;
import com.evdevio.prescription.store.activity.MainActivity;
import com.library.base.BaseConstant;
import com.library.utils.CacheUtil;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import server.StoreServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend replacement, which is started once on a free
 * loopback port and named to the app through the store.base.url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {
    protected static StoreServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = StoreServer.start();
            System.setProperty("store.base.url", server.url());
            System.setProperty("store.storage.url", server.url());
        }
    }

    @Before
    public void resetServer() throws ReflectiveOperationException {
        server.reset();
        // CacheUtil keeps the first SharedPreferences it opens; each test has a new application.
        Field preferences = CacheUtil.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        // PictureSelector refuses to open within 800 ms of its last opening, which an earlier test may have done.
        Field lastOpened = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastOpened.setAccessible(true);
        lastOpened.set(null, 0L);
        // Tests click faster than the two-second double-click throttle.
        BaseConstant.BUTTON_INTERVAL = -1;
    }

    /** Runs the main looper until the condition holds, while the requests finish on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in with the seed account through LoginActivity and returns the MainActivity it opens. */
    public static MainActivity login() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        type(login, R.id.loginName, "admin");
        type(login, R.id.loginPassword, "123456");
        click(login, R.id.loginBtn);
        waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }
}
