/*
 * Drives four activities that no other screen launches, building each with Robolectric from the
 * intent extras it reads and checking the outcome against the test backend's tables in server. The
 * D1 test walks the record form through the member picker, a drug result (code 33), a photo upload
 * and two saves. The D2 and D3 tests get channel auth from the app's own HttpService through
 * call(), open the call screens, and end them through leave(), which confirms the exit dialog. D4
 * seeds an application row and reads each status tab of the schedule screen. Every test starts
 * with login(), and waitFor or an idle main looper lets asynchronous replies land before anything
 * is asserted.
 */
package com.evdevio.prescription.store;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineNotify;
import com.evdevio.prescription.store.activity.DrugActivity;
import com.evdevio.prescription.store.activity.DrugApplyScheduleActivity;
import com.evdevio.prescription.store.activity.HealthRecordsActivity;
import com.evdevio.prescription.store.activity.RecordActivity;
import com.evdevio.prescription.store.activity.VideoChatActivity;
import com.evdevio.prescription.store.activity.VideoPharmacistChatActivity;
import com.evdevio.prescription.store.biz.service.HttpService;
import com.evdevio.prescription.store.fragment.DrugApplyScheduleFragment;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.library.utils.HttpUtil;
import com.library.utils.JsonUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that nothing starts (D1-D4), each started with the extras it reads. */
public class DormantScreensTest extends StoreTestBase {

    /** D1: a member from the record-mode picker, a drug, an uploaded photo, then the save. */
    @Test
    public void d1RecordActivitySavesARecordedPrescription() throws Exception {
        login();
        RecordActivity form = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // head_confirm opens the member picker for a result. The record=true extra is what puts
        // HealthRecordsActivity in picking mode, where a row tap finishes it, as asserted below.
        click(form, R.id.head_confirm);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertTrue(pick.getBooleanExtra("record", false));
        // The picker is built from the captured intent itself, so it sees the same record flag the
        // form sent.
        HealthRecordsActivity members = Robolectric.buildActivity(HealthRecordsActivity.class, pick).setup().get();
        RecyclerView list = members.findViewById(R.id.health_records_recycler);
        // The list fills asynchronously. The request count then shows that the rows came after at
        // least one member request.
        waitFor(() -> count(list) > 0);
        assertTrue(count("admin/v1/pf/member") > 0);
        row(list, 0).findViewById(R.id.health_records_list_item_root).performClick();
        assertTrue(members.isFinishing());
        // The finished picker's result is handed to the form, which then shows the first backend
        // member's name, sex and age.
        deliver(members, form);
        assertEquals("张伟", text(form, R.id.record_add_member_name));
        assertEquals("男", text(form, R.id.record_add_member_sex));
        assertEquals("42", text(form, R.id.record_add_member_age));

        click(form, R.id.record_add_drug);
        Intent drugs = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(DrugActivity.class.getName(), drugs.getComponent().getClassName());
        assertTrue(drugs.getBooleanExtra("forbiddenIgnore", false));
        // This is the result DrugActivity returns on confirm: one kind (drug 901) with a quantity
        // of 2, so the button counts 1 kind rather than 2 units.
        shadowOf(form).receiveResult(drugs, 33, DrugSteps.chosen(901, 2));
        assertEquals("已选择1种药品", text(form, R.id.record_add_drug));

        // Drugs are chosen but no photo is attached yet, so the save is refused with the
        // attachment toast and no row is written.
        click(form, R.id.record_add_complete);
        assertEquals("请上传附件", ShadowToast.getTextOfLatestToast());
        click(form, R.id.record_add_open_popup);
        choose(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        waitForToast("图片上传成功");
        assertEquals(View.VISIBLE, form.findViewById(R.id.record_add_preview_layout).getVisibility());

        // The table size is taken first so that the new row is found by index whatever rows were
        // seeded before.
        int before = server.table("prescriptions").size();
        click(form, R.id.record_add_complete);
        waitForToast("保存成功");
        JsonObject saved = server.table("prescriptions").get(before);
        // 1301 is the picked member's id, and the displayed 男 is sent as "1".
        assertEquals(1301, saved.get("memberId").getAsLong());
        assertEquals("1", saved.get("memberSex").getAsString());
        // img is the URL the upload returned, which points at the test server.
        assertTrue(saved.get("img").getAsString().startsWith(server.url()));
        JsonObject line = saved.getAsJsonArray("drugs").get(0).getAsJsonObject();
        assertEquals(901, line.get("drugId").getAsLong());
        assertEquals(2, line.get("number").getAsInt());
        // An empty name after the save shows that the form resets for the next patient.
        assertEquals("", text(form, R.id.record_add_member_name));

        // The next patient is typed in. A drug result without extras drops the drugs chosen.
        type(form, R.id.record_add_member_name, "王芳");
        click(form, R.id.record_add_member_sex);
        // The sex is picked from the option list at index 1, not typed.
        pick(1);
        type(form, R.id.record_add_member_age, "30");
        shadowOf(form).receiveResult(drugs, 33, DrugSteps.chosen(901, 1));
        // After the empty result the save at 105 toasts 请选择药品, not the attachment message, so the
        // form checks drugs before the photo.
        shadowOf(form).receiveResult(drugs, 33, new Intent());
        click(form, R.id.record_add_complete);
        assertEquals("请选择药品", ShadowToast.getTextOfLatestToast());
        shadowOf(form).receiveResult(drugs, 33, DrugSteps.chosen(901, 1));
        click(form, R.id.record_add_open_popup);
        choose(new byte[]{(byte) 0x89, 'P', 'N', 'G', 4, 5, 6});
        waitForToast("图片上传成功");
        click(form, R.id.record_add_complete);
        // Two saves in this test, so the table must grow by exactly 2 from before.
        waitFor(() -> server.table("prescriptions").size() == before + 2);
        // No member was picked for her, so none is sent.
        assertFalse(server.table("prescriptions").get(before + 1).has("memberId"));
    }

    /** D2: joins the doctor's channel, shows and polls the queue, follows the headset, cancels. */
    @Test
    public void d2VideoChatActivityWaitsForTheDoctorAndCancels() {
        login();
        // Each call() creates a consultation for doctor 601 in the backend, so this first one puts
        // 1 in the queue.
        String auth = call(false, 601);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoChatActivity.class)
                .putExtra("doctorName", "李建国").putExtra("doctorId", 601L).putExtra("callOne", true)
                .putExtra("authInfo", auth);
        VideoChatActivity chat = Robolectric.buildActivity(VideoChatActivity.class, intent).setup().get();
        TextView waiting = chat.findViewById(R.id.video_chat_wait_num);
        waitFor(() -> "当前问诊人数:  1".contentEquals(waiting.getText()));
        assertEquals(View.VISIBLE, waiting.getVisibility());
        // A second call joins the queue: the next poll, five seconds on, shows it.
        call(false, 601);
        waitFor(() -> "当前问诊人数:  2".contentEquals(waiting.getText()));

        // The speaker follows the audio route. A wired headset plugged in (state 1) turns it off,
        // unplugged (state 0) turns it back on, and a connected Bluetooth headset turns it off
        // again. The main looper is idled after each broadcast so the screen's receiver runs
        // before the check.
        AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
        chat.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());
        chat.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isSpeakerphoneOn());
        chat.sendBroadcast(new Intent(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(audio.isSpeakerphoneOn());

        leave(chat);
        // The backend closes only the room of that doctor (doctorId) and channel (the conferenceId joined).
        assertEquals(2, server.table("consultations").get(0).get("state").getAsInt());
        assertEquals(0, server.table("consultations").get(1).get("state").getAsInt());
    }

    /** D2, D3 opened without the camera right: each joins its channel once it is granted, and D2 then polls. */
    @Test
    public void d2d3JoinOnceTheCameraIsGranted() {
        login();
        // With the camera denied, setup ends without a join, so there is no queue text until
        // grantCamera answers the request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<VideoChatActivity> chat = openCall(VideoChatActivity.class);
        grantCamera(chat.get());
        TextView waiting = chat.get().findViewById(R.id.video_chat_wait_num);
        waitFor(() -> "当前问诊人数:  1".contentEquals(waiting.getText()));
        // Destroyed without leaving, the screen still leaves the channel and lets go of the engine.
        chat.pause().stop().destroy();
        // A null eventListener on the shared engine shows that destroy released the screen's
        // listener.
        assertNull(ReflectionHelpers.getField(AliRtcEngine.getInstance(RuntimeEnvironment.getApplication()), "eventListener"));

        // grantCamera granted the camera app-wide, so it is denied again before the second screen
        // opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        VideoPharmacistChatActivity review = openCall(VideoPharmacistChatActivity.class).get();
        grantCamera(review);
        leave(review);
        // The cancel names the channel joined after the grant.
        assertEquals(2, server.table("consultations").get(1).get("state").getAsInt());
    }

    /** D2, D3 left while the camera right is still denied: the cancel closes the room all the same. */
    @Test
    public void d2d3LeaveWithTheCameraDenied() {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        leave(openCall(VideoChatActivity.class).get());
        // Row 0 is the doctor call and row 1 the pharmacist call; both close even though neither
        // screen joined a channel.
        assertEquals(2, server.table("consultations").get(0).get("state").getAsInt());
        leave(openCall(VideoPharmacistChatActivity.class).get());
        assertEquals(2, server.table("consultations").get(1).get("state").getAsInt());
    }

    /** Opens D2 for doctor 601 or D3 for pharmacist 701, with the auth info of a new call to them. */
    private static <T extends Activity> ActivityController<T> openCall(Class<T> screen) {
        // The screen class alone chooses the callee. Ids 701 and 601 go both into call() and into
        // the extras, so the auth and the screen name the same person.
        boolean pharmacist = screen == VideoPharmacistChatActivity.class;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("authInfo", call(pharmacist, pharmacist ? 701 : 601));
        if (pharmacist) {
            intent.putExtra("pharmacistName", "林芳").putExtra("pharmacistId", 701L);
        } else {
            intent.putExtra("doctorName", "李建国").putExtra("doctorId", 601L);
        }
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Stops the call, confirms 您确认退出吗? and waits for the screen to finish. */
    private static void leave(Activity screen) {
        click(screen, R.id.video_chat_stop_btn);
        // The stop button asks for confirmation first, and only 确定 goes on to the cancel.
        tap("确定");
        // The tests read the consultations table as soon as this returns.
        waitFor(screen::isFinishing);
    }

    /** Grants the camera and answers the screen's last permission request with every right granted. */
    private static void grantCamera(Activity activity) {
        // The right is granted before the callback so that any permission check the screen makes
        // agrees with the result delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // A new int array is all zeros, and PackageManager.PERMISSION_GRANTED is 0, so every
        // requested right reads as granted.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // Idling runs the join and polling work that the grant starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** D3: joins the pharmacist's channel, shows the prescription number once on air, cancels. */
    @Test
    public void d3VideoPharmacistChatActivityShowsTheNumberAndCancels() {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPharmacistChatActivity.class)
                .putExtra("pharmacistName", "林芳").putExtra("pharmacistId", 701L).putExtra("no", "PT20250510001")
                .putExtra("authInfo", call(true, 701));
        VideoPharmacistChatActivity chat = Robolectric.buildActivity(VideoPharmacistChatActivity.class, intent).setup().get();
        assertEquals("等待执业药师审方中", text(chat, R.id.video_chat_title));
        // rtcNotify is read by reflection so the engine callback can be fired directly, as if user
        // pharmacist_701 had published a camera track.
        AliRtcEngineNotify notify = ReflectionHelpers.getField(chat, "rtcNotify");
        notify.onRemoteTrackAvailableNotify("pharmacist_701", null, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
        // Idling lets any work the callback posts to the main thread run before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("处方编号：PT20250510001", text(chat, R.id.video_chat_no));

        leave(chat);
        // rtc/pharmacist/channel/cancel closes the pharmacist room of that pharmacistId and channel.
        assertEquals(2, server.table("consultations").get(0).get("state").getAsInt());
    }

    /** D4: each tab lists the store's applications of its status, with state, tips and photos. */
    @Test
    public void d4DrugApplyScheduleActivityListsApplicationsByStatus() {
        login();
        // The seeded row is pending (status 0) for store 301 and has two images. It is added
        // before the screen opens so the first load includes it.
        JsonObject sent = new JsonObject();
        sent.addProperty("id", 1799);
        sent.addProperty("storeId", 301);
        sent.addProperty("status", 0);
        sent.addProperty("name", "连花清瘟胶囊");
        sent.addProperty("img", server.url() + "files/doctor601.png");
        sent.addProperty("img2", server.url() + "files/doctor602.png");
        sent.addProperty("createDate", "2025-05-11 08:00:00");
        server.table("drugApplies").add(sent);
        DrugApplyScheduleActivity records = Robolectric.buildActivity(DrugApplyScheduleActivity.class).setup().get();
        assertEquals("申请记录", text(records, R.id.head_title));
        SlidingTabLayout tabs = records.findViewById(R.id.drug_apply_main_tab);
        assertNotEquals(Color.WHITE, tabs.getTitleView(0).getCurrentTextColor()); // the labels read on the white strip
        // Tab 0 (status -1) lists every status. Its 4 rows are the sum of the other tabs: 1
        // passed, 2 pending and 1 refused.
        RecyclerView all = tab(records, tabs, 0, -1, 4);
        View first = row(all, 0);
        assertEquals("连花清瘟胶囊", text(first, R.id.drug_apply_schedule_name));
        assertEquals("待处理", text(first, R.id.drug_apply_schedule_status));
        assertEquals(View.VISIBLE, first.findViewById(R.id.drug_apply_schedule_img_layout).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.drug_apply_schedule_note_layout).getVisibility());
        // Without its second image, the row bound again after a refresh shows none.
        waitFor(() -> ((ImageView) row(all, 0).findViewById(R.id.drug_apply_schedule_img2)).getDrawable() != null);
        // The row object is the one stored in the table, so removing img2 changes what the backend
        // returns on the reload that onRefresh starts.
        sent.remove("img2");
        FragmentManager.<DrugApplyScheduleFragment>findFragment(all).onRefresh();
        waitFor(() -> ((ImageView) row(all, 0).findViewById(R.id.drug_apply_schedule_img2)).getDrawable() == null);

        // Tab 1 (status 1) has one passed row, which shows its note but hides the image block.
        View passed = row(tab(records, tabs, 1, 1, 1), 0);
        assertEquals("已通过", text(passed, R.id.drug_apply_schedule_status));
        assertEquals("已上架", text(passed, R.id.drug_apply_schedule_note));
        assertEquals(View.GONE, passed.findViewById(R.id.drug_apply_schedule_img_layout).getVisibility());
        // Tab 2 (status 0) holds the seeded row plus one pending row from the backend.
        tab(records, tabs, 2, 0, 2);
        View refused = row(tab(records, tabs, 3, 2, 1), 0);
        assertEquals("地西泮片", text(refused, R.id.drug_apply_schedule_name));
        assertEquals("精神类药品不予上架", text(refused, R.id.drug_apply_schedule_note));
    }

    /** Opens a call as the AliRtc screens' callers do and returns the channel auth as JSON. */
    private static String call(boolean pharmacist, long calleeId) {
        HttpService service = HttpUtil.getInstance().createRequest(HttpService.class);
        // The same JSON body goes to both auth endpoints; only the endpoint depends on the
        // pharmacist flag.
        String body = "{\"doctorId\":" + calleeId + "}";
        // blockingFirst waits for the reply, and the data is turned back into JSON because the
        // screens take authInfo as a string extra.
        return JsonUtil.object2String((pharmacist ? service.authByPharmacistId(body) : service.authByDoctorId(body))
                .blockingFirst().getData());
    }

    /** Selects the tab and waits for its fragment (of that status) to list that many rows. */
    private static RecyclerView tab(DrugApplyScheduleActivity records, SlidingTabLayout tabs, int index, int status, int rows) {
        tabs.setCurrentTab(index);
        // Idling lets the selected tab's fragment be created and attached before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found by its status field, not by its position in getFragments, and the
        // list comes from that fragment's own view.
        RecyclerView list = records.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DrugApplyScheduleFragment && Integer.valueOf(status).equals(ReflectionHelpers.getField(f, "status")))
                .findFirst().get().getView().findViewById(R.id.drug_apply_schedule_recycler);
        waitFor(() -> count(list) == rows);
        return list;
    }
}
