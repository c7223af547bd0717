/*
 * Checks the prescription lists of bottom tab 1 (pages 未审 and 已审) and of tab 2 (中药): paging,
 * refresh, row texts and the image dialog a row tap opens. open logs in, picks the tab and, on tab
 * 1, the sliding page, then waits until the fragment's recycler has an adapter;
 * PharmacistReviewTest reuses open and recycler. Paging is checked by comparing, in order, the
 * sorted query strings the server received on a path, while showsOnce compares the numbers shown
 * with the server's expected set. failedDownloads changes the global token and base URL and
 * restores them in finally blocks, so later tests see the usual values.
 */
package com.evdevio.prescription.store;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdevio.prescription.store.activity.MainActivity;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.fragment.PrescriptionListNotVerifyFragment;
import com.evdevio.prescription.store.fragment.PrescriptionListVerifyFragment;
import com.evdevio.prescription.store.fragment.ZyPrescriptionListNotVerifyFragment;
import com.evdevio.prescription.store.widget.PrescriptionViewDialog;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.library.base.BaseConstant;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** Tabs 普通处方 (未审, 已审) and 中药处方: the lists, their paging and a prescription's image. */
public class PrescriptionListTest extends StoreTestBase {

    /**
     * PT serves both 普通处方 pages, which differ only in their state parameter; ZY serves the 中药 tab;
     * PF_IMAGE is the image download of the PT rows.
     */
    static final String PT = "admin/v1/phone/store/prescriptionList", ZY = "admin/v1/zy/prescription/app",
            PF_IMAGE = "admin/v1/pf/prescription/downImage";

    /** Logs in, opens the bottom tab (and the 普通处方 page) and waits for the fragment's first page. */
    static <T extends Fragment> T open(int tab, int page, Class<T> cls) {
        MainActivity main = login();
        tab(main, tab);
        // Only tab 1 has sliding pages; the tab layout's first child holds one view per page, so
        // child page is that page's tab.
        if (tab == 1) {
            SlidingTabLayout pages = main.findViewById(R.id.prescription_main_tab);
            ((ViewGroup) pages.getChildAt(0)).getChildAt(page).performClick();
        }
        // The fragment exists before its first page is bound, so the wait also needs the adapter.
        waitFor(() -> fragment(main, cls) != null && recycler(fragment(main, cls)).getAdapter() != null);
        return fragment(main, cls);
    }

    static RecyclerView recycler(Fragment f) {
        // The 中药 fragment uses its own recycler id; every other list uses the shared one.
        return f.getView().findViewById(f instanceof ZyPrescriptionListNotVerifyFragment
                ? R.id.zy_prescription_list_recycler : R.id.prescription_list_recycler);
    }

    /** Pulls the list down, as SwipeRefreshLayout tells its listener. */
    private static void pull(Fragment f) {
        // Calls SwipeRefreshLayout's private listener directly, the same call a pull ends in; it
        // needs the recycler's parent to be that layout.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(recycler(f).getParent(), "mListener").onRefresh();
    }

    /** Scrolls to the end of the list and waits for the page it asks for. */
    private static void scrollToEnd(Fragment f, String path) {
        RecyclerView recycler = recycler(f);
        // Both the row count and the request count are taken before scrolling, so the wait needs a
        // new request and more rows: with 10 rows and 1 request it waits for 2 requests and over
        // 10 rows.
        int count = count(recycler), asked = requests(path).size();
        scrollToEnd(recycler);
        waitFor(() -> requests(path).size() > asked && count(recycler) > count);
    }

    /** The queries (sorted) sent to the path that hold the part, oldest first. */
    private static List<String> asked(String path, String part) {
        // sorted makes parameter order irrelevant; part separates the two PT pages (state=1,6 and
        // state=4,5), and an empty part keeps every request.
        return requests(path).stream().map(q -> sorted(q.query)).filter(q -> q.contains(part)).collect(Collectors.toList());
    }

    /** J37 and the paging rule: the first page, then two load-mores, show the 24 awaiting rows once each. */
    @Test
    public void j37AwaitingReviewPagesAndRefreshes() {
        PrescriptionListVerifyFragment f = open(1, 0, PrescriptionListVerifyFragment.class);
        RecyclerView recycler = recycler(f);
        // 24 awaiting rows at 10 a page take pages 0, 1 and 2: the first load and these two
        // load-mores.
        scrollToEnd(f, PT);
        scrollToEnd(f, PT);
        assertEquals(Arrays.asList("page=0&size=10&state=1,6&type=0", "page=1&size=10&state=1,6&type=0",
                "page=2&size=10&state=1,6&type=0"), asked(PT, "state=1,6"));
        // showsOnce checks that every expected number is shown exactly once, so no page is skipped
        // or repeated.
        showsOnce(expected("pt", 1, 6), recycler);
        // Only awaiting rows show the review button; the reviewed test expects it gone.
        assertEquals(View.VISIBLE, row(recycler, 0).findViewById(R.id.prescription_list_item_btn).getVisibility());

        // Pull to refresh: page 0 again, and the counts are asked anew (RefreshCountEvent).
        int counts = requests("admin/v1/phone/store/prescriptionCount").size();
        pull(f);
        // A refresh replaces the rows with page 0, so the list shrinks from 24 to 10, and the
        // counts are asked for again.
        waitFor(() -> count(recycler) == 10
                && requests("admin/v1/phone/store/prescriptionCount").size() > counts);
        // Index 3 is the fourth request, after pages 0, 1 and 2.
        assertEquals("page=0&size=10&state=1,6&type=0", asked(PT, "state=1,6").get(3));
    }

    /** J40: the reviewed rows (4, 5) page the same way and show 通过, or 不通过 with the reason. */
    @Test
    public void j40ReviewedShowResultAndReason() {
        PrescriptionListNotVerifyFragment f = open(1, 1, PrescriptionListNotVerifyFragment.class);
        RecyclerView recycler = recycler(f);
        scrollToEnd(f, PT);
        scrollToEnd(f, PT);
        // The third request is page 2 of the reviewed states.
        assertEquals("page=2&size=10&state=4,5&type=0", asked(PT, "state=4,5").get(2));
        List<String> shown = showsOnce(expected("pt", 4, 5), recycler);
        for (int i = 0; i < shown.size(); i++) {
            JsonObject rx = rx(shown.get(i));
            View row = row(recycler, i);
            assertEquals(View.GONE, row.findViewById(R.id.prescription_list_item_btn).getVisibility());
            // State 4 shows 通过 with the remark hidden; state 5 shows 不通过 and the remark after 原因：.
            if (rx.get("state").getAsInt() == 4) {
                assertEquals("审核状态：通过", text(row, R.id.prescription_list_item_state));
                assertEquals(View.GONE, row.findViewById(R.id.prescription_list_item_remark).getVisibility());
            } else {
                assertEquals("审核状态：不通过", text(row, R.id.prescription_list_item_state));
                assertEquals("原因：" + rx.get("remark").getAsString(), text(row, R.id.prescription_list_item_remark));
            }
        }

        // Coming back to the screen reloads from page 0, so no row shows twice.
        f.onResume();
        // Resuming sends a fourth request; it must ask for page 0 and leave 10 rows.
        waitFor(() -> asked(PT, "state=4,5").size() == 4 && count(recycler) == 10);
        assertEquals("page=0&size=10&state=4,5&type=0", asked(PT, "state=4,5").get(3));
        // Ten distinct numbers prove the reloaded page replaced the rows instead of being added
        // after them.
        assertEquals(10, new HashSet<>(numbers(recycler)).size());
    }

    /** J43: the 中药 tab pages all the store's 中药 prescriptions with their state; a refresh starts at page 0. */
    @Test
    public void j43HerbalPagesAndRefreshes() {
        // Every state-5 中药 prescription gets a remark with angle brackets, so the text check shows
        // they reach the row unchanged.
        expected("zy", 5).forEach(no -> rx(no).addProperty("remark", "十八反：<附子>与<半夏>同用"));
        ZyPrescriptionListNotVerifyFragment f = open(2, 0, ZyPrescriptionListNotVerifyFragment.class);
        RecyclerView recycler = recycler(f);
        // Three load-mores give four requests, pages 0 to 3; each wait needs new rows, so the
        // server holds more than 30 中药 prescriptions.
        scrollToEnd(f, ZY);
        scrollToEnd(f, ZY);
        scrollToEnd(f, ZY);
        // The 中药 queries carry no state: the tab lists every state.
        assertEquals(Arrays.asList("page=0&size=10", "page=1&size=10", "page=2&size=10", "page=3&size=10"), asked(ZY, ""));
        List<String> shown = showsOnce(expected("zy"), recycler);
        // The first state-5 row in the order shown.
        int failed = shown.indexOf(expected("zy", 5).iterator().next());
        assertEquals("原因：" + rx(shown.get(failed)).get("remark").getAsString(),
                text(row(recycler, failed), R.id.prescription_list_item_remark));

        pull(f);
        waitFor(() -> count(recycler) == 10);
        // The fifth request, after pages 0 to 3, starts again at page 0.
        assertEquals("page=0&size=10", asked(ZY, "").get(4));
    }

    /** An empty first page shows the no-data picture instead of the list. */
    @Test
    public void emptyFirstPageShowsNoData() {
        // Deletes every 普通 prescription, so the 未审 list's first page comes back empty.
        server.table("prescriptions").removeIf(p -> p.get("kind").getAsString().equals("pt"));
        MainActivity main = login();
        tab(main, 1);
        // Waits for the request as well, so the visibility check follows the empty response.
        waitFor(() -> fragment(main, PrescriptionListVerifyFragment.class) != null && requests(PT).size() > 0);
        View view = fragment(main, PrescriptionListVerifyFragment.class).getView();
        waitFor(() -> view.findViewById(R.id.prescription_list_no_data_bg).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.prescription_list_recycler).getVisibility());
    }

    /** Taps the row and returns the loading dialog it shows. */
    private static Dialog tap(Fragment f, int position) {
        row(recycler(f), position).performClick();
        // Right after the tap the newest dialog is the loading one, which showsImage and
        // failedDownloads wait to close.
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row, waits for the image dialog and checks it asked for that row's image with the token. */
    private static void showsImage(Fragment f, String path) {
        // Row 1 rather than 0, so the id in the query is not simply the first one.
        String no = no(row(recycler(f), 1));
        Dialog loading = tap(f, 1);
        // Both conditions: the image dialog is open and the loading dialog has closed.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrescriptionViewDialog
                && ShadowDialog.getLatestDialog().isShowing() && !loading.isShowing());
        // The image is asked for by the row's server id together with the current token.
        assertEquals("id=" + rx(no).get("id").getAsString() + "&Authorization=" + BaseConstant.AUTH_TOKEN_VALUE,
                last(path).query);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The dialog's first content child is an ImageView holding a decoded bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) content.getChildAt(0)).getDrawable()).getBitmap());
    }

    /** J38: a 未审 row's tap shows its image. */
    @Test
    public void j38AwaitingRowShowsImage() {
        showsImage(open(1, 0, PrescriptionListVerifyFragment.class), PF_IMAGE);
    }

    /** J41: a 已审 row's tap shows its image. */
    @Test
    public void j41ReviewedRowShowsImage() {
        showsImage(open(1, 1, PrescriptionListNotVerifyFragment.class), PF_IMAGE);
    }

    /** J44: a 中药 row's tap shows its image. */
    @Test
    public void j44HerbalRowShowsImage() {
        showsImage(open(2, 0, ZyPrescriptionListNotVerifyFragment.class), "admin/v1/zy/prescription/downImage");
    }

    /** A refused download (wrong token) shows no image; bytes that are no image give the error toast. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void failedDownloads() {
        // Native graphics make BitmapFactory really decode, so the bytes below that are no image
        // fail to decode.
        PrescriptionListVerifyFragment f = open(1, 0, PrescriptionListVerifyFragment.class);
        String token = BaseConstant.AUTH_TOKEN_VALUE;
        // The wrong token makes the server refuse the download; finally restores it even when the
        // wait fails.
        BaseConstant.AUTH_TOKEN_VALUE = "Bearer wrong";
        try {
            Dialog loading = tap(f, 0);
            // Exactly one image request, and the loading dialog closed without an image dialog
            // after it.
            waitFor(() -> !loading.isShowing() && requests(PF_IMAGE).size() == 1);
        } finally {
            BaseConstant.AUTH_TOKEN_VALUE = token;
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrescriptionViewDialog);

        String no = no(row(recycler(f), 0));
        server.files().put("bad.png", "no image".getBytes());
        // The row's img now points at a stored file that is no image.
        rx(no).addProperty("img", server.url() + "files/bad.png");
        tap(f, 0);
        waitForToast(f.getString(R.string.prescription_download_error));
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrescriptionViewDialog);

        // No connection: the error toast, and the loading dialog goes away.
        String base = Constant.BASE_RUL;
        // Port 1 on the loopback address accepts no connection, so the download fails at once.
        Constant.BASE_RUL = "http://127.0.0.1:1/";
        try {
            // Clears the earlier identical toast, so the wait sees only the one this tap makes.
            ShadowToast.reset();
            Dialog loading = tap(f, 0);
            waitForToast(f.getString(R.string.prescription_download_error));
            assertFalse(loading.isShowing());
        } finally {
            Constant.BASE_RUL = base;
        }
    }
}
