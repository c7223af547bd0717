/*
 * Checks the login screen: the permission notice shown on start, the field checks and a wrong
 * password, a successful login that stores the user and fills the next login screen, and typed
 * switches that change the base URL. It also checks the constants the App puts in BaseConstant,
 * which is static state shared by every screen, so the tests read it directly.
 */
package com.evdevio.prescription.store;

import android.Manifest;

import com.evdevio.prescription.store.activity.LoginActivity;
import com.evdevio.prescription.store.activity.MainActivity;
import com.evdevio.prescription.store.model.UserModel;
import com.flyco.tablayout.CommonTabLayout;
import com.library.base.BaseConstant;
import com.library.utils.CacheUtil;
import com.library.utils.JsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J01 the permission notice, J02 logging in, J03 the environment switch; the App's configuration. */
public class LoginTest extends StoreTestBase {

    @Test
    public void appConfiguresTheBaseConstants() {
        // The base URL points at the test server, so every request the app makes in these tests is
        // answered by it.
        assertEquals(server.url(), BaseConstant.BASE_REQUEST_URL);
        assertEquals(0, BaseConstant.SUCCESS);
        assertEquals(1, BaseConstant.ERROR);
        assertEquals(9, BaseConstant.RESET_LOGIN);
    }

    @Test
    public void j01PermissionNoticeAsksOrCloses() {
        LoginActivity agree = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("申请权限说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        tap("同意");
        // The permission request is made only after the notice is agreed to, so the test waits for
        // it to appear.
        waitFor(() -> shadowOf(agree).getLastRequestedPermission() != null);
        // The four permissions are compared position by position, so their order matters.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, shadowOf(agree).getLastRequestedPermission().requestedPermissions);
        assertFalse(agree.isFinishing());

        // A fresh login screen shows the notice again; refusing it finishes the screen.
        LoginActivity refuse = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap("不同意");
        waitFor(refuse::isFinishing);
    }

    @Test
    public void j02LoginStoresTheUserAndRemembersTheAccount() {
        MainActivity main = login();
        assertEquals(5, ((CommonTabLayout) main.findViewById(R.id.bottom_tab)).getTabCount());
        // The logged-in user is kept as JSON under "user", and its token with a "Bearer " prefix
        // becomes the auth header value.
        UserModel user = JsonUtil.string2Obj(CacheUtil.getSp(main, "user"), UserModel.class);
        assertEquals("康宁大药房(中山路店)", user.getStoreName());
        assertEquals("Bearer " + user.getToken(), BaseConstant.AUTH_TOKEN_VALUE);

        // A new login screen comes up filled with the remembered name and password.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("admin", again.loginName.getText().toString());
        assertEquals("123456", again.loginPassword.getText().toString());
    }

    @Test
    public void j02LoginRefusesEmptyFieldsAndAWrongPassword() {
        LoginActivity login = loginScreen();
        // The checks run in order: empty name first, then empty password, and only after both is a
        // request sent.
        click(login, R.id.loginBtn);
        assertEquals("请填写用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.loginName, "admin");
        click(login, R.id.loginBtn);
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.loginPassword, "654321");
        click(login, R.id.loginBtn);
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        // A failed login starts no screen and leaves the stored user empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", CacheUtil.getSp(login, "user"));
    }

    @Test
    public void j03TypingASwitchChangesTheBaseUrl() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Typing the switch word into the name field acts at once, without pressing login.
        type(login, R.id.loginName, "@pro");
        assertEquals("http://api.store.example/", BaseConstant.BASE_REQUEST_URL);
        assertEquals("已切换到正式环境", ShadowToast.getTextOfLatestToast());
        type(login, R.id.loginName, "@test");
        assertEquals("已切换到测试环境", ShadowToast.getTextOfLatestToast());
        // After "@test" the base URL is no longer the test server's; the last check shows neither
        // switch sent a request.
        assertFalse(BaseConstant.BASE_REQUEST_URL.equals(server.url()));
        assertTrue(server.requests().isEmpty());
    }
}
