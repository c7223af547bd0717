/*
 * A shared base for the app's Robolectric tests. It starts one backend replacement per JVM, points
 * the app at it through system properties, and clears static state that would otherwise carry over
 * between tests. Its helpers act as a user does: typing, clicking, tapping dialog buttons, turning
 * picker wheels, scrolling lists and handing activity results back. Each helper idles the main
 * looper so that the UI reacts before the next step. waitFor links the tests to the network,
 * because requests finish on other threads and their callbacks run only when the looper is idled.
 * The query helpers read the server's recorded requests and tables, so tests can compare them with
 * what the screens show.
 */
package com.evdevio.prescription.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.activity.LoginActivity;
import com.evdevio.prescription.store.activity.MainActivity;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonObject;
import com.library.base.BaseConstant;
import com.library.utils.CacheUtil;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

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
    /**
     * Static, so every test class in the run shares one server; startServer creates it once and
     * resetServer clears its data before each test.
     */
    protected static StoreServer server;

    @BeforeClass
    public static void startServer() {
        // A test class run earlier may already have started the server; the properties are set
        // before any activity is built.
        if (server == null) {
            server = StoreServer.start();
            System.setProperty("store.base.url", server.url());
            System.setProperty("store.storage.url", server.url());
        }
    }

    @Before
    public void resetServer() {
        server.reset();
        // CacheUtil keeps the first SharedPreferences it opens; each test has a new application.
        ReflectionHelpers.setStaticField(CacheUtil.class, "preferences", null);
        // PictureSelector refuses to open within 800 ms of its last opening, which an earlier test may have done.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
        // Tests click faster than the two-second double-click throttle.
        BaseConstant.BUTTON_INTERVAL = -1;
    }

    /** Runs the main looper until the condition holds, while the requests finish on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        // Polls for up to 15 seconds, sleeping 10 ms between tries so the request threads get time
        // to run; on timeout the test fails instead of hanging. The condition is checked right
        // after idling, so a callback posted just before the check is already counted.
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
        // The click handler may post work; idling runs that work before the caller checks the
        // result.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent of the activity that the given one started last, once it has started one. */
    public static Intent started(Activity from) {
        // Waits because the start may come from a network callback; getNextStartedActivity then
        // consumes that intent, so a second call waits for a newer start.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The activity that the given one started last, created and resumed. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = started(from);
        // Fails when the started screen is not of the expected class, rather than building the
        // wrong one.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The login screen, with the permissions it asks for already granted. */
    public static LoginActivity loginScreen() {
        // Granted up front, so the login screen's permission request does not stop the flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in with the seed account through LoginActivity and returns the MainActivity it opens. */
    public static MainActivity login() {
        return login("123456");
    }

    /** Logs in as admin with the password through LoginActivity and returns the MainActivity it opens. */
    public static MainActivity login(String password) {
        LoginActivity login = loginScreen();
        type(login, R.id.loginName, "admin");
        type(login, R.id.loginPassword, password);
        click(login, R.id.loginBtn);
        // The login screen finishes once the backend accepts the login, and the MainActivity
        // intent is taken from it after that.
        waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** Taps the main screen's bottom tab at the position, as a user does. */
    public static void tab(MainActivity main, int position) {
        CommonTabLayout tabs = main.findViewById(R.id.bottom_tab);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, opens the 我的 tab and taps the given row; returns the main screen. */
    public static MainActivity myTab(int row) {
        MainActivity main = login();
        tab(main, 4);
        click(main, row);
        return main;
    }

    /** The activity's first fragment of the class, the pages of a tab's pager included, or null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        return fragment(activity.getSupportFragmentManager(), cls);
    }

    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> cls) {
        for (Fragment f : manager.getFragments()) {
            // Depth first over the manager's fragments. It descends into a fragment's child
            // manager only once that fragment is added, so pager pages inside a tab fragment are
            // found too.
            T found = cls.isInstance(f) ? cls.cast(f) : f.isAdded() ? fragment(f.getChildFragmentManager(), cls) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows the list's adapter holds, -1 before it has one. */
    public static int count(RecyclerView list) {
        // -1 tells "no adapter yet" apart from an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Lays the list out in a short window, so that it can scroll. */
    public static void layout(RecyclerView list) {
        // A window of 1080 by 400 pixels holds only a few rows, so scrolling and view recycling
        // happen as they would on a phone.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
    }

    /** The row at the position, scrolled into view, as the list draws it. */
    public static View row(RecyclerView list, int position) {
        // Scroll, then lay out: without the layout pass, the holder for a position outside the
        // window would be null and itemView would throw.
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls from the top to the end of the list, as a finger does, so that its load-more listener fires. */
    public static void scrollToEnd(RecyclerView list) {
        layout(list);
        // scrollBy clamps to the content, so the first call lands at the top and the second at the
        // end, reaching the end with a downward scroll.
        list.scrollBy(0, -1_000_000);
        list.scrollBy(0, 1_000_000);
    }

    /** The views of the dialog shown last, depth first. */
    private static List<View> dialogViews() {
        List<View> all = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), all);
        return all;
    }

    private static void collect(View v, List<View> all) {
        all.add(v);
        // Pre-order, so a dialog's views come in the order they are nested, from top to bottom.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), all);
        }
    }

    /** Taps the button with that label in the dialog shown last. */
    public static void tap(String label) {
        // The first TextView with exactly that text wins; when the dialog has none, an
        // AssertionError names the missing label.
        for (View v : dialogViews()) {
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Turns the wheels of the picker shown last (year, month, day; hour, minute, second; or its one option) as a finger would, then taps 确定. */
    public static void pick(int... values) {
        int wheel = 0;
        for (View v : dialogViews()) {
            // Wheels are filled in the order they appear in the dialog, and pickers beyond the
            // given values keep their value. setValueInternal with notify true runs the picker's
            // change listener, as a finger would, which setValue alone does not do.
            if (v instanceof NumberPicker && wheel < values.length) {
                ReflectionHelpers.callInstanceMethod(v, "setValueInternal",
                        ClassParameter.from(int.class, values[wheel++]), ClassParameter.from(boolean.class, true));
            }
        }
        tap("确定");
    }

    /** Hands the finished screen's result back to the screen that started it. */
    public static void deliver(Activity finished, Activity caller) {
        // The finished screen's own intent identifies the request the caller made, so the caller's
        // onActivityResult gets the request code it used.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** PictureSelector hands its (compressed) choice, a picture of these bytes, to the listener forResult registered. */
    public static File choose(byte[] bytes) throws IOException {
        File picture = File.createTempFile("pick", ".png");
        // The temp file serves as both the path and the compressed path, so the app reads these
        // bytes whichever of the two it uses. The app must already have opened the picker, so that
        // the static listener holds its callback.
        Files.write(picture.toPath(), bytes);
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setCompressed(true);
        media.setCompressPath(picture.getPath());
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        return picture;
    }

    /** The requests the backend received at the path, oldest first. */
    public static List<StoreServer.Request> requests(String path) {
        return server.requests().stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    public static StoreServer.Request last(String path) {
        List<StoreServer.Request> all = requests(path);
        // Throws IndexOutOfBoundsException when the path was never requested.
        return all.get(all.size() - 1);
    }

    /** The requests to the path that carry each of the query parameters. */
    public static long count(String path, String... params) {
        // Wrapping the query in & makes each parameter match whole: for "id=15&page=0", "id=15"
        // matches but "id=1" does not.
        return requests(path).stream().filter(r -> Arrays.stream(params)
                .allMatch(p -> ("&" + r.query + "&").contains("&" + p + "&"))).count();
    }

    /** The query's parameters in order, so that a query can be compared whole. */
    public static String sorted(String query) {
        // For example, "size=10&page=0" becomes "page=0&size=10", so queries built in different
        // orders compare equal.
        String[] parts = query.split("&");
        Arrays.sort(parts);
        return String.join("&", parts);
    }

    /** The backend's row of the table with the id. */
    public static JsonObject byId(String table, long id) {
        // findFirst().get() throws NoSuchElementException when no row has the id.
        return server.table(table).stream().filter(r -> r.get("id").getAsLong() == id).findFirst().get();
    }

    /** The backend's prescription with the number. */
    public static JsonObject rx(String no) {
        return server.table("prescriptions").stream().filter(p -> p.get("no").getAsString().equals(no)).findFirst().get();
    }

    /** The number of the prescription in the list's row. */
    public static String no(View row) {
        return text(row, R.id.prescription_list_item_no).replace("处方编号：", "");
    }

    /** The user's store's prescriptions of the kind in the states (all states when none are named). */
    public static Set<String> expected(String kind, Integer... states) {
        // Keeps only rows of store 301, the logged-in user's store; an empty states array means
        // every state.
        return server.table("prescriptions").stream().filter(p -> p.get("storeId").getAsLong() == 301
                && kind.equals(p.get("kind").getAsString())
                && (states.length == 0 || Arrays.asList(states).contains(p.get("state").getAsInt())))
                .map(p -> p.get("no").getAsString()).collect(Collectors.toSet());
    }

    /** The prescription numbers the list shows, in order. */
    public static List<String> numbers(RecyclerView list) {
        List<String> nos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // row scrolls each position into view, so lists longer than the window are read whole.
            nos.add(no(row(list, i)));
        }
        return nos;
    }

    /** Checks that the list shows each of the prescriptions once and no other; returns the numbers shown, in order. */
    public static List<String> showsOnce(Set<String> expected, RecyclerView list) {
        List<String> nos = numbers(list);
        // The size check catches duplicates that the set comparison would hide: a list showing A,
        // A, B against {A, B} has equal sets but three rows.
        assertEquals(expected.size(), nos.size());
        assertEquals(expected, new HashSet<>(nos));
        return nos;
    }
}
