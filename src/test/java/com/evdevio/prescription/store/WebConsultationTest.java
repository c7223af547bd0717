/*
 * Covers the 图文 consultation that opens a web page from the 问诊 tab. openWeb() logs in, taps the
 * button and, for a traditional company, answers the type dialog, and web() finds the WebView as
 * the last child of its parent layout. js() calls, by reflection, methods of the JavaScript
 * interfaces the activity registered, as the page would; the shadow WebView reports the URL loaded
 * and the script evaluated. Tests cover the token bridge for 中药, the company and store query for
 * 西药, the switch by setting 1019, a missing user, and the scan and album bridges that answer the
 * page through onQRScanResult and onAlbumResult.
 */
package com.evdevio.prescription.store;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.evdevio.prescription.store.activity.MainActivity;
import com.evdevio.prescription.store.activity.QRActivity;
import com.evdevio.prescription.store.activity.WebViewActivity;
import com.evdevio.prescription.store.model.UserModel;
import com.google.gson.JsonObject;
import com.library.utils.CacheUtil;
import com.library.utils.JsonUtil;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 图文 (web) consultation: the company type, the web page and its scan, album and token bridges. */
public class WebConsultationTest extends StoreTestBase {

    /** Logs in, clicks 图文 on the 问诊 tab and answers the type dialog with the button of that label (null: no dialog). */
    private WebViewActivity openWeb(String type) {
        MainActivity main = login();
        View button = main.findViewById(R.id.simpleCallBtn2);
        // The button must be visible here; j11ButtonHiddenUnlessSetting1019IsOne covers the case
        // where it is gone.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        if (type != null) {
            // The type dialog appears only for a traditional company (see
            // j11NonTraditionalCompanyOpensWebAtOnce), hence the wait before tapping.
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            tap(type);
        }
        return next(main, WebViewActivity.class);
    }

    private static ShadowWebView web(WebViewActivity activity) {
        ViewGroup parent = activity.findViewById(R.id.web_view_parent_layout);
        // The last child is taken, so a WebView added after the layout's other children is the one
        // found.
        return shadowOf((WebView) parent.getChildAt(parent.getChildCount() - 1));
    }

    /** Calls a method of a JavaScript object the page sees, as the page would. */
    private static Object js(WebViewActivity activity, String object, String method) {
        // Calls the method by name with no arguments; a missing interface or method fails the
        // test.
        return ReflectionHelpers.callInstanceMethod(web(activity).getJavascriptInterface(object), method);
    }

    @Test
    public void j11j12ChineseMedicineOpensWebWithTokenBridge() {
        WebViewActivity activity = openWeb("中药");
        assertTrue(activity.getIntent().getBooleanExtra("zy", false));
        // The 中药 page is loaded with an rnd query parameter.
        assertTrue(web(activity).getLastLoadedUrl().startsWith("https://review.store-app.example?rnd="));
        assertTrue(count("admin/v1/company/201") > 0);
        UserModel user = JsonUtil.string2Obj(CacheUtil.getSp(activity, "user"), UserModel.class);
        // getToken gives the saved user's token with a Bearer prefix.
        assertEquals("Bearer " + user.getToken(), js(activity, "zy", "getToken"));
        // A page of another origin, which a link led to, gets no token.
        web(activity).getWebViewClient().onPageStarted(null, "https://other.example/?rnd=1", null);
        assertNull(js(activity, "zy", "getToken"));
    }

    @Test
    public void j11j12WesternMedicineOpensWebWithCompanyAndStore() {
        WebViewActivity activity = openWeb("西药");
        assertFalse(activity.getIntent().getBooleanExtra("zy", false));
        // The 西药 page carries company 201 and store 301 in its query.
        assertEquals("https://store-app.example?from=lhzsAndroid&companyId=201&storeId=301", web(activity).getLastLoadedUrl());
        assertTrue(web(activity).getJavascriptInterface("prescription") != null);
    }

    @Test
    public void j11NonTraditionalCompanyOpensWebAtOnce() {
        // traditional set to 0 on company 201 makes the button skip the type dialog.
        server.table("companies").stream().filter(c -> c.get("id").getAsLong() == 201)
                .forEach(c -> c.addProperty("traditional", 0));
        WebViewActivity activity = openWeb(null);
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));
        // The zy extra is absent here, while 西药 sets it to false.
        assertFalse(activity.getIntent().hasExtra("zy"));
    }

    @Test
    public void j11ButtonHiddenUnlessSetting1019IsOne() {
        for (JsonObject s : server.table("settings")) {
            if ("1019".equals(s.get("no").getAsString())) {
                // Any value other than 1 for setting 1019 hides the button once logged in.
                s.addProperty("val", "0");
            }
        }
        assertEquals(View.GONE, login().findViewById(R.id.simpleCallBtn2).getVisibility());
    }

    @Test
    public void j12WithoutSavedUserAsksToLogInAgain() {
        CacheUtil.clearSp(RuntimeEnvironment.getApplication(), "user");
        // With the cached user cleared, the activity has no token to read when it starts.
        Robolectric.buildActivity(WebViewActivity.class).setup();
        assertEquals("获取登录信息失败，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j13ScannedCodeReachesPage() {
        WebViewActivity activity = openWeb("西药");
        js(activity, "prescription", "startQRScan");
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // startQRScan starts the QR screen for a result, and the test runs that screen itself with
        // the same intent.
        QRActivity qr = Robolectric.buildActivity(QRActivity.class, scan).setup().get();
        qr.onScanQRCodeSuccess(" 69\"01 ");
        deliver(qr, activity);
        // The raw result is trimmed and its quote escaped before it reaches the page: " 69\"01 "
        // becomes onQRScanResult("69\"01").
        assertEquals("onQRScanResult(\"69\\\"01\")", web(activity).getLastEvaluatedJavascript());

        shadowOf(activity).receiveResult(scan, 55, new Intent().putExtra("barcode", ""));
        // An empty barcode with code 55 gives a toast instead of a call into the page.
        assertEquals("未识别出条码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j14PickedPictureIsUploadedForPage() throws Exception {
        WebViewActivity activity = openWeb("西药");
        js(activity, "prescription", "startAlbum");
        // The album is started without a result; the picked file comes back through choose().
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), album.getComponent().getClassName());
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        File picture = choose(bytes);
        // The upload is asynchronous, and the page is called only after it has finished.
        waitFor(() -> String.valueOf(web(activity).getLastEvaluatedJavascript()).startsWith("onAlbumResult"));
        String key = picture.getName();
        // The server stored exactly the picked bytes, under the file's name.
        assertTrue(Arrays.equals(bytes, server.files().get(key)));
        // The URL goes in as a JS string literal, in which "\/" is "/".
        assertEquals("onAlbumResult(\"" + server.url() + "files/" + key + "\")",
                web(activity).getLastEvaluatedJavascript().replace("\\/", "/"));
    }
}
