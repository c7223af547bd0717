/*
 * Checks how replies that are not plain successes travel through the app's request layer. One test
 * drives DoctorPresenter with a hand-made MyInteract that records what reaches resetLogin and
 * onDoctorListDataSuccess. The other presses the login button twice, first against a path the
 * backend does not serve and then against an unreachable port, and waits for each toast.
 */
package com.evdevio.prescription.store;

import android.content.Context;

import com.evdevio.prescription.store.activity.LoginActivity;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.DoctorModel;
import com.evdevio.prescription.store.presenter.DoctorPresenter;
import com.library.base.BaseConstant;
import com.library.base.BaseHandle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** How BaseBiz and BaseHandle route each kind of reply: reset-login, HTTP errors, no connection. */
public class StatusHandlingTest extends StoreTestBase {

    @Test
    public void resetLoginCodeReachesTheInteract() {
        // A token the backend does not know, so the doctor-list request comes back with the
        // reset-login code instead of data.
        BaseConstant.AUTH_TOKEN_VALUE = "Bearer unknown";
        List<String> reset = new ArrayList<>();
        List<DoctorModel> doctors = new ArrayList<>();
        new DoctorPresenter(new MyInteract() {
            @Override
            public Context bindContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public Map<String, Object> getPageInfo() {
                Map<String, Object> page = new HashMap<>();
                page.put("page", 0);
                // Page 0 of size 10 is what the presenter reads through getPageInfo to build the
                // list request.
                page.put("size", 10);
                return page;
            }

            @Override
            public void resetLogin(BaseHandle<?, ?, ?> baseHandle, String message) {
                reset.add(message);
            }

            @Override
            public void onDoctorListDataSuccess(List<DoctorModel> dataBeans) {
                doctors.addAll(dataBeans);
            }
        }).getDoctorList();
        // The request finishes on another thread; waitFor idles the main looper until resetLogin
        // has been called, and the empty doctor list then shows that no success callback ran.
        waitFor(() -> !reset.isEmpty());
        assertEquals("登录已失效，请重新登录", reset.get(0));
        assertTrue(doctors.isEmpty());
    }

    @Test
    public void httpAndConnectionFailuresShowTheirToasts() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginName, "admin");
        type(login, R.id.loginPassword, "123456");
        // The same backend under a path it does not serve, which gives an HTTP error status rather
        // than a connection failure.
        BaseConstant.BASE_REQUEST_URL = server.url() + "missing/";
        click(login, R.id.loginBtn);
        waitForToast(login.getString(com.library.R.string.http_error));

        // A loopback port where nothing is expected to listen, so the connection itself fails and
        // the other toast shows.
        BaseConstant.BASE_REQUEST_URL = "http://127.0.0.1:1/";
        click(login, R.id.loginBtn);
        waitForToast(login.getString(com.library.R.string.connect_error));
    }
}
