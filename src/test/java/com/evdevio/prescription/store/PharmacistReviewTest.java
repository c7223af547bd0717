/*
 * Runs the 未审 list's review button end to end against the test server: askForReview opens the
 * list, remembers the first row's server record and clicks its button, and callPharmacist carries
 * on through the pharmacist dialog to the chat screen that the call starts. The tests then check
 * the requests the server recorded, the consultation row it keeps and the toasts and texts on
 * screen. The list and prescription fields are set only by askForReview, so a test must call it,
 * or callPharmacist, before reading them. The TRTC callbacks are fired by hand through the SDK's
 * listener field, so no real remote user is needed.
 */
package com.evdevio.prescription.store;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.activity.TRTCPharmacistChatActivity;
import com.evdevio.prescription.store.fragment.PrescriptionListVerifyFragment;
import com.evdevio.prescription.store.widget.DiagnosisViewDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.evdevio.prescription.store.PrescriptionListTest.recycler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The video review of a 未审 prescription with a licensed pharmacist. */
public class PharmacistReviewTest extends StoreTestBase {
    /**
     * Path of the call request: j39 reads its body and also checks that nothing was sent to it
     * after the offline tap.
     */
    static final String CALL = "rtc/v1/tencent/call";

    /**
     * Set by askForReview; open(1, 0, ...) waits until the list's first page is bound, so its rows
     * can be read at once.
     */
    private PrescriptionListVerifyFragment list;
    /**
     * The server's record of the first row, found by the number the row shows, so assertions
     * compare against server data and not against the screen.
     */
    private JsonObject prescription;

    /** Logs in, opens 未审处方 and taps the first row's review button. */
    private void askForReview() {
        list = PrescriptionListTest.open(1, 0, PrescriptionListVerifyFragment.class);
        View row = row(recycler(list), 0);
        // Read before the click, because the click may replace the screen's content with the
        // dialog.
        prescription = rx(no(row));
        row.findViewById(R.id.prescription_list_item_btn).performClick();
    }

    /** A pharmacist's cell in the dialog. */
    private static View cell(Dialog dialog, int position) {
        // Both callers pass a dialog whose type has already been waited for, so the recycler id is
        // present.
        return row((RecyclerView) dialog.findViewById(R.id.diagnosis_Recycler), position);
    }

    /** Picks the online pharmacist 林芳 in the dialog and returns the review screen it opens. */
    private TRTCPharmacistChatActivity callPharmacist() {
        askForReview();
        // The dialog appears only after the pharmacist list has come back; waiting on its type
        // skips any earlier dialog, such as a loading one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DiagnosisViewDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Position 0 holds the online pharmacist, as j39 checks by name.
        cell(dialog, 0).findViewById(R.id.diagnosis_list_item_btn).performClick();
        // The dialog closes once the call has been answered, so waiting here lets next() find the
        // started review screen.
        waitFor(() -> !dialog.isShowing());
        return next(list.requireActivity(), TRTCPharmacistChatActivity.class);
    }

    /** J39: the company's pharmacists are listed; an offline one is refused, an online one is called. */
    @Test
    public void j39ChoosesPharmacistAndCalls() {
        askForReview();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DiagnosisViewDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The pharmacist list is asked for with the logged-in store's company and store.
        assertEquals("companyId=201&storeId=301", last("rtc/pharmacist/room/pharmacists").query);
        RecyclerView pharmacists = dialog.findViewById(R.id.diagnosis_Recycler);
        // The dialog lists every pharmacist of that company, online or not, so its row count
        // equals the server's rows with that companyId.
        assertEquals(server.table("pharmacists").stream().filter(p -> p.get("companyId").getAsLong() == 201).count(),
                count(pharmacists));
        // The last cell holds the offline pharmacist.
        View offline = cell(dialog, count(pharmacists) - 1);
        assertEquals("朱琳", text(offline, R.id.diagnosis_list_item_name));
        assertEquals(list.getString(R.string.offline_ph), text(offline, R.id.diagnosis_list_item_online));
        // A tap on an offline pharmacist is refused on the device: only a toast, and
        // requests(CALL) stays empty.
        offline.findViewById(R.id.diagnosis_list_item_btn).performClick();
        assertEquals("执业药师不在线", ShadowToast.getTextOfLatestToast());
        assertTrue(requests(CALL).isEmpty());

        View online = cell(dialog, 0);
        assertEquals("林芳", text(online, R.id.diagnosis_list_item_name));
        online.findViewById(R.id.diagnosis_list_item_btn).performClick();
        waitFor(() -> !dialog.isShowing());
        // The newest call request; its body is JSON.
        JsonObject call = JsonParser.parseString(last(CALL).body).getAsJsonObject();
        assertEquals(701, call.get("doctorId").getAsLong());
        assertEquals(prescription.get("id").getAsLong(), call.get("prescriptionId").getAsLong());
        // Type 0 here, where the recorded-prescription flow in RecordPrescriptionTest sends type 1
        // for the same call.
        assertEquals(0, call.get("type").getAsInt());
        assertEquals(1, call.get("use").getAsInt());
        // info is a JSON string inside the body, so it is parsed a second time before its fields
        // are compared.
        JsonObject info = JsonParser.parseString(call.get("info").getAsString()).getAsJsonObject();
        assertEquals(prescription.get("no").getAsString(), info.get("no").getAsString());
        assertEquals(prescription.get("memberName").getAsString(), info.get("memberName").getAsString());
        TRTCPharmacistChatActivity review = next(list.requireActivity(), TRTCPharmacistChatActivity.class);
        assertEquals("林芳", text(review, R.id.video_chat_doctor));
    }

    /** J39: with no pharmacist of the company the dialog is not shown. */
    @Test
    public void j39NoPharmacistOnline() {
        // With no pharmacist left for company 201 the list comes back empty, and the toast takes
        // the place of the dialog.
        server.table("pharmacists").removeIf(p -> p.get("companyId").getAsLong() == 201);
        askForReview();
        waitForToast("无执业药师在线");
        assertFalse(ShadowDialog.getLatestDialog() instanceof DiagnosisViewDialog);
    }

    /** J42: the screen enters the room, notifies the pharmacist, shows them joining, and its stop button leaves. */
    @Test
    public void j42HoldsAndEndsReview() {
        TRTCPharmacistChatActivity review = callPharmacist();
        // The call creates this consultation row; the test reads its messages, roomId, taskId and
        // state as they change.
        JsonObject room = server.table("consultations").get(0);
        // Entering the room sends one refresh message to the pharmacist, which the server stores
        // on the room.
        waitFor(() -> room.getAsJsonArray("messages").size() == 1);
        // sorted orders the query's parameters, so the comparison holds whatever order the app
        // adds them in.
        assertEquals("text={\"type\":\"__refresh__\"}&toUserId=701", sorted(last("rtc/v1/tencent/sendmsg").query));

        // Takes the private listener that the screen gave the shared TRTCCloud instance, so the
        // test can fire the SDK's callbacks as if the remote side acted.
        TRTCCloudListener trtc = ReflectionHelpers.getField(TRTCCloud.sharedInstance(review), "listener");
        // The user id is the doctorId the call was made to.
        trtc.onRemoteUserEnterRoom("701");
        assertEquals("职业药师已接", ShadowToast.getTextOfLatestToast());
        trtc.onUserVideoAvailable("701", true);
        // The title changes only once the remote video is available, not when the user enters.
        assertEquals("已接通", text(review, R.id.video_chat_title));

        // The stop button asks for confirmation first; tap("确定") answers it.
        click(review, R.id.video_chat_stop_btn);
        tap("确定");
        waitForToast("问诊结束");
        assertTrue(review.isFinishing());
        // Stopping asks the server to end the recording of this room and task, and the room's
        // state becomes 1.
        assertEquals("roomId=" + room.get("roomId").getAsString() + "&taskId=" + room.get("taskId").getAsString(),
                sorted(last("rtc/v1/tencent/trct/record/stop").query));
        assertEquals(1, room.get("state").getAsInt());
    }

    /** Without the camera right no room is entered, and back with 确定 still closes the screen. */
    @Test
    public void leavingWithoutTheRightsCloses() {
        // Built without the intent the list passes and without the camera permission being
        // granted, so no room is entered.
        TRTCPharmacistChatActivity review = Robolectric.buildActivity(TRTCPharmacistChatActivity.class).setup().get();
        // Back asks for confirmation just as the stop button does.
        review.onBackPressed();
        tap("确定");
        assertTrue(review.isFinishing());
    }
}
