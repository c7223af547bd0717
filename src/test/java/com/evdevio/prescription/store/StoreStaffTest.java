/*
 * Drives the staff screens of the 我的 tab from end to end: the list activity, the add and edit
 * form, and the signature pad, all against the backend's tphf table. openList and openForm log in
 * and keep the list's ActivityController in list. openForm pauses the list as the form opens, and
 * backToList resumes it so that the list reloads. Form checks go through refused, which saves and
 * expects a toast and no save request. The signature screen's result comes back to the form
 * through deliver, or is faked by signed.
 */
package com.evdevio.prescription.store;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.activity.SignActivity;
import com.evdevio.prescription.store.activity.TphfActivity;
import com.evdevio.prescription.store.activity.TphfListActivity;
import com.evdevio.prescription.store.common.Constant;
import com.google.gson.JsonObject;
import com.library.base.BaseConstant;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J60-J63: the store's dispensing (调配) and issuing (核发) staff and their e-signatures, under 我的. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreStaffTest extends StoreTestBase {
    /**
     * The toast the form shows when any required field is empty.
     */
    private static final String INCOMPLETE = "数据不完整,所有数据必填!";
    /**
     * Null at the start of each test, since JUnit makes a new instance per test; openForm opens
     * the list only while it is still null.
     */
    private ActivityController<TphfListActivity> list;

    /**
     * Runs after each test, so the storage host that j62j63 changes points back at the backend for
     * later tests.
     */
    @After
    public void storageHostBack() {
        System.setProperty("store.storage.url", server.url());
    }

    @Test
    public void j60ListsTheStoresStaffWithTheirTags() {
        openList();
        assertEquals(4, count(recycler()));
        assertEquals("林晓|工作时间: 周一,周二,周三|调配", row(0));
        assertEquals("高远|工作时间: 周四,周五,周六,周日|调配", row(1));
        assertEquals("许静|工作时间: 周一,周二,周三,周四,周五|核发", row(2));
        assertEquals("何亮|工作时间: 周六,周日|核发", row(3));
    }

    @Test
    public void j61DeletesAfterAskingAndSaysSoWhenItFails() {
        openList();
        delete(1);
        waitForToast("已删除!");
        waitFor(() -> count(recycler()) == 3);
        // The second row is the one with id 1502; the remove call names it in its query, and the
        // backend drops it from its table.
        assertEquals("id=1502", requests("app/store/tphf/remove").get(0).query);
        assertTrue(server.table("tphf").stream().noneMatch(t -> t.get("id").getAsLong() == 1502));
        assertEquals("许静|工作时间: 周一,周二,周三,周四,周五|核发", row(1));

        // Someone else removed the row meanwhile: the server refuses and the list stays.
        server.table("tphf").removeIf(t -> t.get("id").getAsLong() == 1503);
        // After the first delete, the second row is the former third, whose id 1503 the backend no
        // longer has.
        delete(1);
        waitForToast("操作错误!");
        assertEquals(3, count(recycler()));
    }

    @Test
    public void j62j63AddsAStaffMemberWithADrawnSignature() throws Exception {
        // The storage host is the store.storage.url setting, here another name of the backend replacement.
        String storage = server.url().replace("127.0.0.1", "localhost");
        System.setProperty("store.storage.url", storage);
        TphfActivity form = openForm(R.id.tphf_list_add_btn);
        type(form, R.id.tphf_name, "周敏");
        click(form, R.id.tphf_type_group_hf);
        // Indices 1 and 3 are 周二 and 周四; they are saved as workDay "2,4", each index plus one.
        day(form, 1);
        day(form, 3);
        pick(form, R.id.tphf_word_time_start, 8, 0, 0);
        pick(form, R.id.tphf_word_time_stop, 17, 30, 0);

        click(form, R.id.tphf_sign_layout);
        SignActivity sign = next(form, SignActivity.class);
        // While the signature screen is open, the request base points at the storage host; after
        // saving, it is set back to Constant.BASE_RUL.
        assertEquals(storage, BaseConstant.BASE_REQUEST_URL);
        // Saving an empty board, and saving one cleared with reset after a stroke, are both
        // refused with the same toast. ShadowToast.reset makes the second check see a new toast
        // rather than the first one.
        click(sign, R.id.sign_save_btn);
        assertEquals("请书写签名", ShadowToast.getTextOfLatestToast());
        stroke(sign);
        click(sign, R.id.sign_reset_btn);
        ShadowToast.reset();
        click(sign, R.id.sign_save_btn);
        assertEquals("请书写签名", ShadowToast.getTextOfLatestToast());
        stroke(sign);
        click(sign, R.id.sign_save_btn);
        waitFor(sign::isFinishing);
        assertEquals(Constant.BASE_RUL, BaseConstant.BASE_REQUEST_URL);
        String url = shadowOf(sign).getResultIntent().getStringExtra("url");
        // The signature is stored under the backend's files path with a 64-hex-digit name; the
        // dots of the server URL are escaped so that they match only themselves.
        assertTrue(url, url.matches(server.url().replace(".", "\\.") + "files/[0-9a-f]{64}\\.png"));
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(server.files().get(url.substring(url.lastIndexOf('/') + 1))));
        assertEquals(sign.findViewById(R.id.sign_board).getWidth(), png.getWidth());
        // The stroke runs from (20,20) to (120,60), so its midpoint (70,40) is painted and has
        // non-zero alpha, while (5,100) lies off the stroke and stays fully transparent.
        assertNotEquals(0, png.getRGB(70, 40) >>> 24);
        assertEquals(0, png.getRGB(5, 100) >>> 24);

        // Hands the sign screen's result intent to the form, which then loads the image from the
        // URL; saving waits until the image view has a drawable.
        deliver(sign, form);
        waitFor(() -> ((ImageView) form.findViewById(R.id.tphf_sign_image)).getDrawable() != null);
        click(form, R.id.tphf_save_btn);
        waitForToast("操作成功!");
        assertTrue(form.isFinishing());
        // The new row is the table's last. Leaving createDate out lets the remaining fields be
        // compared as one JSON string: type "2" for the 核发 choice, plus the id 10001 and storeId
        // 301 that the backend filled in.
        JsonObject saved = server.table("tphf").get(server.table("tphf").size() - 1);
        assertEquals("{\"name\":\"周敏\",\"sign\":\"" + url + "\",\"type\":\"2\",\"workDay\":\"2,4\",\"startTime\":\"08:00:00\","
                + "\"endTime\":\"17:30:00\",\"workDayDesc\":\"周二,周四\",\"id\":10001,\"storeId\":301}",
                strip(saved, "createDate"));
        // The list comes back with five rows, the new one last.
        backToList(5);
        assertEquals("周敏|工作时间: 周二,周四|核发", row(4));
    }

    @Test
    public void j62EditsATappedRow() {
        // The first row is 林晓, stored as 调配 from 08:30:00 to 17:30:00 with a signature.
        TphfActivity form = openForm(-1);
        assertEquals("林晓", text(form, R.id.tphf_name));
        assertTrue(((RadioButton) form.findViewById(R.id.tphf_type_group_tp)).isChecked());
        assertEquals("08:30:00-17:30:00", text(form, R.id.tphf_word_time_start) + "-" + text(form, R.id.tphf_word_time_stop));
        waitFor(() -> ((ImageView) form.findViewById(R.id.tphf_sign_image)).getDrawable() != null);
        click(form, R.id.tphf_type_group_hf);
        day(form, 3);
        // A new end is checked against the stored start, a new start against the stored end.
        pick(form, R.id.tphf_word_time_stop, 7, 0, 0);
        // The 07:00 end is before the stored 08:30 start, so saving is refused. Moving the start
        // to 06:30 puts it before that end, and the save then goes through as one update call.
        refused(form, "时间段不正确");
        pick(form, R.id.tphf_word_time_start, 6, 30, 0);
        click(form, R.id.tphf_save_btn);
        waitForToast("操作成功!");
        assertEquals(1, requests("app/store/tphf/update").size());
        backToList(4);
        // The list reloads on another thread after resuming, so the test waits for the edited row,
        // with 周四 added through index 3 and the tag now 核发.
        waitFor(() -> row(0).equals("林晓|工作时间: 周一,周二,周三,周四|核发"));
    }

    @Test
    public void j62j63TheFormRefusesWhatIsMissingOrOutOfOrder() {
        TphfActivity form = openForm(R.id.tphf_list_add_btn);
        // Without a name, the signature screen does not open.
        click(form, R.id.tphf_sign_layout);
        assertEquals("姓名必须填写!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        // Name, weekday and signature but no working time.
        type(form, R.id.tphf_name, "周敏");
        day(form, 0);
        signed(form);
        refused(form, INCOMPLETE);
        // The list is resumed by hand through backToList, which waits for the four unchanged rows.
        form.finish();
        backToList(4);

        form = openForm(R.id.tphf_list_add_btn);
        type(form, R.id.tphf_name, "周敏");
        day(form, 0);
        // A start of 18:00 after a stop of 09:00 is refused; a stop of 20:00 puts them in order,
        // so the next refusal is only for the missing signature.
        pick(form, R.id.tphf_word_time_start, 18, 0, 0);
        pick(form, R.id.tphf_word_time_stop, 9, 0, 0);
        refused(form, "时间段不正确");
        pick(form, R.id.tphf_word_time_stop, 20, 0, 0);
        refused(form, INCOMPLETE); // no signature
        signed(form);
        // day toggles its box, so this second call on index 0 unchecks 周一 and the third call
        // checks it again.
        day(form, 0);
        refused(form, INCOMPLETE); // no weekday
        day(form, 0);
        type(form, R.id.tphf_name, "");
        refused(form, INCOMPLETE); // no name
        type(form, R.id.tphf_name, "周敏");
        click(form, R.id.tphf_save_btn);
        waitForToast("操作成功!");
        // One save request in all shows that none of the refusals above sent one.
        assertEquals(1, requests("app/store/tphf/save").size());
    }

    // ---- helpers ----

    /** Logs in, opens 调配/核发 from 我的 and waits for its list. */
    private void openList() {
        // myTab logs in, opens 我的 and taps the row; started takes the intent MainActivity fired,
        // which is then built as a real TphfListActivity.
        Intent intent = started(myTab(R.id.my_tphf_layout));
        list = Robolectric.buildActivity(TphfListActivity.class, intent).setup();
        // The list's load runs on another thread; this waits until the recycler has an adapter,
        // before which count returns -1.
        waitFor(() -> recycler().getAdapter() != null);
    }

    /** Opens the form with the given button of the list, or (-1) by tapping the first row. */
    private TphfActivity openForm(int button) {
        if (list == null) {
            openList();
        }
        if (button == -1) {
            // Tapping a row opens the form for editing that row, filled with its stored fields.
            row(recycler(), 0).performClick();
        } else {
            click(list.get(), button);
        }
        // Pausing mirrors the list leaving the front when the form starts, so the later resume in
        // backToList acts as its return.
        list.pause();
        return next(list.get(), TphfActivity.class);
    }

    /** The list comes back to the front, as when the form finishes, and reloads. */
    private void backToList(int rows) {
        list.resume();
        // The adapter may still hold the old rows for a while; waiting for the expected number
        // lets the reload land first.
        waitFor(() -> count(recycler()) == rows);
    }

    private RecyclerView recycler() {
        return list.get().findViewById(R.id.tphf_list_recycler);
    }

    /** A row as "name|working time|tag". */
    private String row(int position) {
        // The row helper of the base scrolls and lays out the list first, so rows beyond the
        // 400-pixel window still have a view holder.
        View v = row(recycler(), position);
        return text(v, R.id.tphf_list_item_name_text) + "|" + text(v, R.id.tphf_list_item_workday_text) + "|"
                + text(v, R.id.tphf_list_item_tphf_tag_text);
    }

    private void delete(int position) {
        row(recycler(), position).findViewById(R.id.tphf_list_item_del_layout).performClick();
        // The confirmation dialog must be showing before the 确定 tap, or tap would press a button
        // of whatever dialog was shown last.
        assertEquals("您确定删除吗?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        tap("确定");
    }

    /** Toggles the weekday box at the index (0 = 周一). */
    private static void day(Activity form, int index) {
        ((CheckBox) ((ViewGroup) form.findViewById(R.id.tphf_work_layout)).getChildAt(index)).performClick();
    }

    /** Opens the time picker of the field and turns its wheels to h:m:s. */
    private static void pick(Activity form, int field, int... hms) {
        click(form, field);
        // Hands the hour, minute and second to the picker's wheels in order, then confirms.
        pick(hms);
    }

    /** Draws a stroke on the signature board with a finger. */
    private static void stroke(SignActivity sign) {
        View board = sign.findViewById(R.id.sign_board);
        // All three events share one timestamp. The board gets a down at (20,20), one move to
        // (120,60) and an up there, the line that j62j63 checks in the uploaded PNG.
        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 120, 60, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 120, 60, 0));
    }

    /** The signature screen hands back an uploaded signature's URL, as J63 does. */
    private static void signed(TphfActivity form) {
        click(form, R.id.tphf_sign_layout);
        // Answers the form's pending start-for-result with a made-up result carrying a URL on the
        // backend, without opening the signature screen.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 567,
                new Intent().putExtra("url", server.url() + "files/sign1501.png"));
    }

    /** Saving shows the toast and sends nothing. */
    private static void refused(Activity form, String toast) {
        click(form, R.id.tphf_save_btn);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // Only meaningful before any successful save in the same test, since it asserts that no
        // save request has ever been sent.
        assertTrue(requests("app/store/tphf/save").isEmpty());
    }

    private static String strip(JsonObject row, String field) {
        // deepCopy leaves the backend's own table row unchanged.
        JsonObject copy = row.deepCopy();
        copy.remove(field);
        return copy.toString();
    }
}
