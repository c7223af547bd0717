/*
 * Covers the main screen after login and the 我的 tab: tab switching by fragment class, the counts
 * in the tab badges and their refresh, the version check and APK download, the double back press,
 * logout, changing the password, and the version screen. Helpers tap a tab and return the one
 * visible tab fragment, read a badge only when it is visible, and idle the main looper for a fixed
 * time where a test must show that nothing happens. Server tables are changed in place, and the
 * app is then made to reload before the screen is checked.
 */
package com.evdevio.prescription.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.evdevio.prescription.store.activity.LoginActivity;
import com.evdevio.prescription.store.activity.MainActivity;
import com.evdevio.prescription.store.activity.ResetPasswordActivity;
import com.evdevio.prescription.store.activity.SettingActivity;
import com.evdevio.prescription.store.activity.VersionActivity;
import com.evdevio.prescription.store.fragment.MyFragment;
import com.evdevio.prescription.store.fragment.PrescriptionListVerifyFragment;
import com.evdevio.prescription.store.fragment.PrescriptionMainFragment;
import com.evdevio.prescription.store.fragment.PrescriptionRecordMainFragment;
import com.evdevio.prescription.store.fragment.VideoMainFragment;
import com.evdevio.prescription.store.fragment.ZyPrescriptionListNotVerifyFragment;
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.utils.CacheUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import server.StoreServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen and the 我的 tab (issue 5). */
public class MainScreenTest extends StoreTestBase {

    /**
     * Fragment classes in tab order; a class's index in this list is its tab position.
     */
    private static final List<Class<?>> TABS = Arrays.asList(VideoMainFragment.class, PrescriptionMainFragment.class,
            ZyPrescriptionListNotVerifyFragment.class, PrescriptionRecordMainFragment.class, MyFragment.class);

    private static CommonTabLayout tabs(MainActivity main) {
        return main.findViewById(R.id.bottom_tab);
    }

    /** Taps the tab as a user does and returns the fragment that shows. */
    private static Fragment shown(MainActivity main, int position) {
        tab(main, position);
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments of tab classes count, and the assertNull fails if two are visible at
            // once, so fragments that are added but hidden are ignored.
            if (TABS.contains(f.getClass()) && f.isVisible()) {
                assertNull("one tab's fragment shows", shown);
                shown = f;
            }
        }
        return shown;
    }

    private static String badge(MainActivity main, int position) {
        TextView msg = tabs(main).getMsgView(position);
        // A hidden badge reads as null, so a test can tell "no badge" apart from a badge with
        // text.
        return msg.getVisibility() == View.VISIBLE ? msg.getText().toString() : null;
    }

    /** Runs the main looper for a while, for answers that should change nothing. */
    private static void settle() {
        // Unlike waitFor there is no condition here: the looper is idled over and over for 500 ms
        // so any late answer lands before the test checks that it changed nothing.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void j04_eachTabShowsItsFragment() {
        MainActivity main = login();
        // Tab 0 is already shown after login, so it is visited last to prove that switching back
        // to it works.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            Fragment shown = shown(main, i);
            assertEquals(TABS.get(i), shown.getClass());
            assertEquals(i, tabs(main).getCurrentTab());
            // The labels read on the white bar, and the chosen one stands apart.
            int chosen = tabs(main).getTitleView(i).getCurrentTextColor();
            assertNotEquals(Color.WHITE, chosen);
            // The neighbour is (i + 1) % 5, so tab 4 is compared with tab 0.
            assertNotEquals(chosen, tabs(main).getTitleView((i + 1) % 5).getCurrentTextColor());
        }
    }

    @Test
    public void j05_badgesCountAwaitingReviewAndRefreshOnListEvent() {
        MainActivity main = login();
        // The expected badge texts are the sizes of what expected() gives for "pt" with 1 and 6
        // and for "lz" with 0; they are fixed before waiting, and the first is also pinned at 24.
        String pt = String.valueOf(expected("pt", 1, 6).size()), lz = String.valueOf(expected("lz", 0).size());
        waitFor(() -> pt.equals(badge(main, 1)) && lz.equals(badge(main, 3)));
        assertEquals("24", pt);
        // Tab 2 shows no badge.
        assertNull(badge(main, 2));

        // The recorded ones get reviewed, one 普通 is refused: the list's refresh posts RefreshCountEvent.
        server.table("prescriptions").stream().filter(p -> "lz".equals(p.get("kind").getAsString()))
                .forEach(p -> p.addProperty("state", 1));
        // Every lz prescription is now in state 1, which empties tab 3's badge; moving one pt
        // prescription of store 301 from state 1 to 2 takes tab 1 from 24 to 23.
        server.table("prescriptions").stream().filter(p -> p.get("storeId").getAsLong() == 301
                && p.get("state").getAsInt() == 1 && "pt".equals(p.get("kind").getAsString()))
                .findFirst().get().addProperty("state", 2);
        tab(main, 1);
        // The pages are in PrescriptionMainFragment's child FragmentManager, which it hands to the pager.
        fragment(main, PrescriptionListVerifyFragment.class).onRefresh();
        waitFor(() -> "23".equals(badge(main, 1)) && badge(main, 3) == null);
    }

    @Test
    public void j06_newerVersionAsksAndInstallsDownload() throws Exception {
        JsonObject v = new JsonObject();
        v.addProperty("id", 1802);
        v.addProperty("type", 0);
        v.addProperty("version", 2);
        v.addProperty("versionName", "1.1.0");
        v.addProperty("content", "修复已知问题");
        v.addProperty("file", "store-1.1.0.apk");
        // A type 0 version row with version 2 and a file is newer than the app, so the check after
        // login is expected to show the upgrade dialog.
        server.table("versions").add(v);
        byte[] apk = "apk 1.1.0".getBytes();
        // The server serves these bytes under the file name, and they are later compared with the
        // downloaded file.
        server.files().put("store-1.1.0.apk", apk);

        MainActivity main = login();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The check is sent once, with type 0.
        assertEquals(1, count("admin/v1/app/version/check", "type=0"));
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().endsWith("修复已知问题"));
        tap("升级");
        assertFalse(dialog.isShowing());

        // After "升级" the APK is saved as update.apk in the cache dir and opened for install
        // through a content URI from the app's file provider.
        Intent install = started(main);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().startsWith("content://com.evdevio.prescription.store.fileprovider/"));
        assertArrayEquals(apk, Files.readAllBytes(new File(main.getCacheDir(), "update.apk").toPath()));
    }

    @Test
    public void j06_versionNotAboveShowsNoDialog() {
        login();
        // Waiting for the check request and then settling lets its answer arrive before asserting
        // no AlertDialog was ever shown.
        waitFor(() -> !requests("admin/v1/app/version/check").isEmpty());
        settle();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog));
    }

    @Test
    public void j07_firstBackAsksForASecond() {
        login();
        // A second main screen is built after login so the test holds its controller and can
        // destroy it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The first back press only shows the toast and keeps the screen open.
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // Once destroyed, the screen no longer takes the list's events.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(main));
    }

    @Test
    public void j55_myTabShowsAccountAndStore() {
        MainActivity main = login();
        tab(main, 4);
        assertEquals("账号：admin", text(main, R.id.my_login_name));
        assertEquals("门店：康宁大药房(中山路店)", text(main, R.id.my_store_name));
    }

    @Test
    public void j56_logoutAsksThenForgetsUserAndOpensLogin() {
        // myTab() opens the 我的 tab and clicks the given view; for logout that shows a confirm
        // dialog, and cancelling it keeps the stored user.
        MainActivity main = myTab(R.id.my_logout_btn);
        tap("取消");
        assertFalse(CacheUtil.getSp(main, "user").isEmpty());

        click(main, R.id.my_logout_btn);
        tap("确定");
        assertEquals("", CacheUtil.getSp(main, "user"));
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).peekNextStartedActivity();
        // The login screen is started with FLAG_ACTIVITY_NEW_TASK set.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        next(main, LoginActivity.class);
    }

    private static ResetPasswordActivity resetScreen() {
        // Reaches the reset screen the way a user does: the 我的 tab, then settings, then reset
        // password.
        SettingActivity setting = next(myTab(R.id.my_setting_layout), SettingActivity.class);
        click(setting, R.id.setting_reset_pwd);
        return next(setting, ResetPasswordActivity.class);
    }

    private static void reset(ResetPasswordActivity screen, String old, String pwd, String confirm) {
        type(screen, R.id.reset_pwd_old, old);
        type(screen, R.id.reset_pwd_new, pwd);
        type(screen, R.id.reset_pwd_conform_new, confirm);
        click(screen, R.id.reset_pwd_conform_btn);
    }

    private static String password() {
        // Reads user 401's password straight from the server table, to see whether a change
        // reached it.
        return byId("users", 401).get("password").getAsString();
    }

    @Test
    public void j64_changePasswordThenLoginWithIt() {
        ResetPasswordActivity screen = resetScreen();
        reset(screen, "123456", "abcd12", "abcd12");
        waitForToast("密码修改成功");
        assertTrue(screen.isFinishing());
        StoreServer.Request put = last("admin/v1/account/modify");
        assertEquals("PUT", put.method);
        JsonObject body = JsonParser.parseString(put.body).getAsJsonObject();
        // Both passwords travel Base64 encoded in a PUT body, while the server row ends up holding
        // the new password as typed.
        assertEquals(Base64.getEncoder().encodeToString("123456".getBytes()), body.get("oldpassword").getAsString());
        assertEquals(Base64.getEncoder().encodeToString("abcd12".getBytes()), body.get("newpassword").getAsString());
        assertEquals("abcd12", password());
        // The remembered password is updated too, and logging in with the new one then succeeds.
        assertEquals("abcd12", CacheUtil.getSp(screen, "userPassword"));
        login("abcd12");
    }

    @Test
    public void j64_wrongOldPasswordFails() {
        ResetPasswordActivity screen = resetScreen();
        reset(screen, "654321", "abcd12", "abcd12");
        // The failure toast comes from the server's answer, and the screen stays open.
        waitForToast("密码修改失败");
        assertFalse(screen.isFinishing());
        assertEquals("123456", password());
    }

    @Test
    public void j64_screenChecksRefuseBeforeAnyRequest() {
        ResetPasswordActivity screen = resetScreen();
        // Each case fills all three fields and the cases follow the screen's check order; lengths
        // of 4 to 8 pass, so "abc" with 3 characters and "abcdefghi" with 9 both fail.
        String[][] cases = {
                {"", "abcd", "abcd", "请填写原密码"},
                {"123456", "", "", "请填写新密码"},
                {"123456", "abc", "abc", "新密码长度必须为4-8位"},
                {"123456", "abcdefghi", "abcdefghi", "新密码长度必须为4-8位"},
                {"123456", "abcd", "", "请输入确认密码"},
                {"123456", "abcd", "abce", "新密码与确认密码不一致"}};
        for (String[] c : cases) {
            reset(screen, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Settling first gives any stray request time to reach the server before the test checks
        // that none did.
        settle();
        assertTrue(requests("admin/v1/account/modify").isEmpty());
        assertEquals("123456", password());
    }

    @Test
    public void j65_versionScreenShowsVersionName() {
        SettingActivity setting = next(myTab(R.id.my_setting_layout), SettingActivity.class);
        click(setting, R.id.setting_version);
        // The version screen shows the version name after the "版本号:" prefix.
        assertEquals("版本号:1.0.0", text(next(setting, VersionActivity.class), R.id.version));
    }
}
