/*
 * Drives the video consultation from the filled prescription form to the call screen and the
 * doctor rating, under Robolectric, and reads the test server's tables back. fill() sets the
 * patient and injects the drug and diagnosis results straight into the form with the codes 33 and
 * 22. submit() and startCall() build on fill(), and doctorSide() reaches the listener the app
 * registered on the TRTCCloud singleton, so a test can act as the doctor. Tests compare what was
 * sent, what the server stored and the cached preFill form, which stays until the doctor's video
 * appears.
 */
package com.evdevio.prescription.store;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.activity.PreFillActivity;
import com.evdevio.prescription.store.activity.TRTCActivity;
import com.evdevio.prescription.store.widget.EvaluateDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.library.utils.CacheUtil;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.stream.StreamSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video consultation with a doctor (J19, J34, J35) and rating the doctor (J36). */
public class VideoConsultationTest extends DrugSteps {
    /**
     * Used both to fill the form and to compare with the idCard the server stored.
     */
    private static final String ID_CARD = "11010119870618001X";

    /**
     * Fills the patient when an ID card is given (it gives sex, birthday and age), then hands back
     * the drug and the diagnosis as DrugActivity and SymptomActivity do (0: none).
     */
    private static void fill(PreFillActivity form, String idCard, long drugId, long diagnosisId) {
        // null leaves the patient fields as they are, so the refusal test can keep the values it
        // typed.
        if (idCard != null) {
            type(form, R.id.pre_member_name, "赵磊");
            type(form, R.id.pre_member_phone, "13900000001");
            type(form, R.id.pre_member_idCard, idCard);
        }
        if (drugId > 0) {
            click(form, R.id.pre_show_drug);
            // The drug screen never runs: the result it would give (code 33, chosen(drugId, 1)) is
            // delivered for the intent the click started, so the form handles it as a real return.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 33, chosen(drugId, 1));
        }
        if (diagnosisId > 0) {
            // Looks the diagnosis up by id across the diagnosis arrays of every disease row; get()
            // fails the test when no row has that id.
            JsonObject diagnosis = server.table("diseases").stream()
                    .flatMap(d -> StreamSupport.stream(d.getAsJsonArray("diagnosis").spliterator(), false))
                    .map(e -> e.getAsJsonObject())
                    .filter(d -> d.get("id").getAsLong() == diagnosisId).findFirst().get();
            JsonArray diagnoses = new JsonArray();
            diagnoses.add(diagnosis);
            click(form, R.id.pre_show_symptom);
            // Code 22 with a JSON array under symptomResult stands for a confirm on
            // SymptomActivity.
            shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 22,
                    new Intent().putExtra("symptomResult", diagnoses.toString()));
        }
    }

    /** From the list (row) or the quick button (-1), a filled form submitted. */
    private static PreFillActivity submit(int row) {
        PreFillActivity form = form(row);
        // Drug 901 with diagnosis 1101 and an ID card passes every form check that
        // j19_formChecksRefuseBeforeAnyRequest walks through.
        fill(form, ID_CARD, 901, 1101);
        click(form, R.id.pre_show_complete);
        // A refused submit leaves the form open, so the form finishing marks an accepted call, and
        // later reads of the consultations table follow it.
        waitFor(form::isFinishing);
        return form;
    }

    /** From the list (row) or the quick button (-1) to the call screen that entered the room. */
    private static TRTCActivity startCall(int row) {
        TRTCActivity call = next(submit(row), TRTCActivity.class);
        // The call screen's message to the doctor is awaited, so later doctor events reach a
        // screen that has already entered the room.
        waitFor(() -> !requests("rtc/v1/tencent/sendmsg").isEmpty());
        return call;
    }

    private static TRTCCloudListener doctorSide() {
        // Reads the private field listener of the shared TRTCCloud, which the call screen set;
        // calling it imitates events from the remote doctor.
        return ReflectionHelpers.getField(TRTCCloud.sharedInstance(RuntimeEnvironment.getApplication()), "listener");
    }

    /** The stop button, or back, and 确定. */
    private static void stop(TRTCActivity call, boolean back) {
        // Back and the stop button both end in the same confirm dialog, answered with 确定.
        if (back) {
            call.onBackPressed();
        } else {
            click(call, R.id.video_chat_stop_btn);
        }
        tap("确定");
    }

    private static void refused(PreFillActivity form, String toast) {
        click(form, R.id.pre_show_complete);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A refusal shows its toast and keeps the form open.
        assertFalse(form.isFinishing());
    }

    @Test
    public void j19_formWithChosenDoctorOpensTheCall() {
        PreFillActivity form = submit(0);

        // The first call request carries the chosen doctor, the account and the store.
        JsonObject sent = JsonParser.parseString(requests("rtc/v1/tencent/call").get(0).body).getAsJsonObject();
        assertEquals(601, sent.get("doctorId").getAsLong());
        assertEquals(401, sent.get("accountId").getAsLong());
        assertEquals(301, sent.get("storeId").getAsLong());
        JsonObject room = server.table("consultations").get(0);
        assertEquals(601, room.get("calleeId").getAsLong());
        // The server keeps the form as a JSON string under request.info, with the callee set to
        // the chosen doctor.
        JsonObject info = JsonParser.parseString(room.getAsJsonObject("request").get("info").getAsString()).getAsJsonObject();
        assertEquals("赵磊", info.getAsJsonObject("member").get("name").getAsString());
        assertEquals(1, info.getAsJsonObject("member").get("sex").getAsInt());
        assertEquals(ID_CARD, info.getAsJsonObject("member").get("idCard").getAsString());
        assertEquals(901, info.getAsJsonArray("drugs").get(0).getAsJsonObject().get("drugId").getAsLong());
        assertEquals(1101, info.getAsJsonArray("diagnosis").get(0).getAsJsonObject().get("diagnosisId").getAsLong());
        // The same info is cached under preFill until the doctor's video appears (see j34).
        assertEquals(info.toString(), JsonParser.parseString(CacheUtil.getSp(form, "preFill")).toString());

        TRTCActivity call = next(form, TRTCActivity.class);
        // The room and task ids reach the call screen inside the RtcParam JSON extra.
        JsonObject rtc = JsonParser.parseString(call.getIntent().getStringExtra("RtcParam")).getAsJsonObject();
        assertEquals(room.get("roomId").getAsString(), rtc.get("roomId").getAsString());
        assertEquals(room.get("taskId").getAsString(), rtc.get("taskId").getAsString());
        assertEquals("李建国", text(call, R.id.video_chat_doctor));
        assertEquals(byId("doctors", 601).get("img").getAsString(), rtc.get("doctorUrl").getAsString());
        ImageView head = call.findViewById(R.id.video_chat_head);
        // The doctor's picture loads asynchronously.
        waitFor(() -> head.getDrawable() != null);
        assertEquals("等待医生问诊中", text(call, R.id.video_chat_title));
    }

    @Test
    public void j34_quickCallNotifiesTheDoctorAndConnects() {
        TRTCActivity call = startCall(-1);
        // No doctor chosen: the backend picked an online doctor of the company.
        JsonElement chosen = JsonParser.parseString(requests("rtc/v1/tencent/call").get(0).body).getAsJsonObject().get("doctorId");
        // With the quick button the request has no doctorId, or a JSON null one.
        assertTrue(chosen == null || chosen.isJsonNull());
        JsonObject room = server.table("consultations").get(0);
        JsonObject doctorRow = byId("doctors", room.get("calleeId").getAsLong());
        assertEquals(1, doctorRow.get("online").getAsInt());
        assertEquals(doctorRow.get("name").getAsString(), text(call, R.id.video_chat_doctor));
        // Exactly one message was sent, addressed to the doctor's user id; it is the request
        // startCall waited for.
        assertEquals(1, room.getAsJsonArray("messages").size());
        String doctor = room.get("doctorUserId").getAsString();
        assertEquals(doctor, room.getAsJsonArray("messages").get(0).getAsJsonObject().get("toUserId").getAsString());
        assertTrue(CacheUtil.getSp(call, "preFill").length() > 0);

        // Video from that user id switches the title to connected and clears preFill; losing the
        // video shows disconnected.
        doctorSide().onUserVideoAvailable(doctor, true);
        assertEquals("已接通", text(call, R.id.video_chat_title));
        assertEquals("", CacheUtil.getSp(call, "preFill"));
        doctorSide().onUserVideoAvailable(doctor, false);
        assertEquals("已断开", text(call, R.id.video_chat_title));
    }

    @Test
    public void j35_j36_endAfterTheDoctorJoinedThenRate() {
        TRTCActivity call = startCall(0);
        JsonObject room = server.table("consultations").get(0);
        // The doctor joining first is what brings up the rating dialog at the end; compare
        // j35_leaveBeforeAnyDoctorJoined, where none appears.
        doctorSide().onUserVideoAvailable("601", true);
        stop(call, false);
        waitForToast("问诊结束");
        // Ending the call sets state 1 on the stored consultation.
        assertEquals(1, room.get("state").getAsInt());

        Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest instanceof EvaluateDialog);
        RecyclerView tags = latest.findViewById(R.id.recycleview);
        waitFor(() -> count(tags) == 4);
        for (int i = 0; i < 4; i++) { // each tag, as the dialog lays it out, is wide enough for its name
            Button tag = (Button) tags.getChildAt(i);
            assertTrue(tag.getWidth() >= tag.getPaint().measureText(tag.getText().toString()));
        }
        // Tapping the second tag puts its text into the comment field.
        row(tags, 1).findViewById(R.id.evaluate_tag_btn).performClick();
        assertEquals("态度很好", text(latest.getWindow().getDecorView(), R.id.evaluate_text));
        // The star views carry string tags; tag 2 is saved as level 3 below, so the level is the
        // tag plus one.
        latest.getWindow().getDecorView().findViewWithTag("2").performClick();
        latest.findViewById(R.id.submit_txt_btn).performClick();
        // Submitting finishes the call screen at once, and the evaluation is stored later, hence
        // the wait that follows.
        assertTrue(call.isFinishing());
        waitFor(() -> !server.table("evaluations").isEmpty());
        JsonObject evaluation = server.table("evaluations").get(0);
        assertEquals(601, evaluation.get("doctorId").getAsLong());
        assertEquals(301, evaluation.get("storeId").getAsLong());
        assertEquals(3, evaluation.get("level").getAsInt());
        assertEquals("态度很好", evaluation.get("content").getAsString());
    }

    @Test
    public void j35_leaveBeforeAnyDoctorJoined() {
        TRTCActivity call = startCall(0);
        // Back is pressed before any doctor video arrived.
        stop(call, true);
        waitFor(call::isFinishing);
        assertEquals("问诊结束", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof EvaluateDialog);
        JsonObject room = server.table("consultations").get(0);
        assertEquals(1, room.get("state").getAsInt());
        // Recording stops with the room and task ids as its query, compared after the parameters
        // are sorted.
        assertEquals("roomId=" + room.get("roomId").getAsString() + "&taskId=" + room.get("taskId").getAsString(),
                sorted(last("rtc/v1/tencent/trct/record/stop").query));
    }

    @Test
    public void j19_formChecksRefuseBeforeAnyRequest() {
        PreFillActivity form = form();
        // The checks run in a fixed order, one toast per submit: name, sex, age, phone, ID card,
        // allergy, drug and diagnosis, then the ID card rules by drug kind.
        refused(form, "请输入姓名");
        type(form, R.id.pre_member_name, "赵磊");
        refused(form, "请选择性别");
        click(form, R.id.pre_member_sex_layout);
        pick(0);
        refused(form, "请填写年龄");
        // A non-numeric age passes the empty check but fails the number check.
        type(form, R.id.pre_member_age, "三十");
        refused(form, "填写年龄有误");
        type(form, R.id.pre_member_age, "38");
        type(form, R.id.pre_member_phone, "139-0000");
        refused(form, "手机号码有误");
        type(form, R.id.pre_member_phone, "13900000001");
        type(form, R.id.pre_member_idCard, "01010119870618001X");
        refused(form, "身份证号码有误");
        type(form, R.id.pre_member_idCard, "");
        type(form, R.id.pre_member_age, "38");
        click(form, R.id.pre_show_allergy_layout);
        pick(0);
        // Allergy option 0 refuses the prescription; option 1 lets the checks go on.
        refused(form, "互联网医院仅限给予复诊且无药物过敏史患者开具处方");
        click(form, R.id.pre_show_allergy_layout);
        pick(1);
        refused(form, "请选择药品");
        // Drug 905 alone fails on the diagnosis; with diagnosis 1108 it needs an ID card as a
        // special drug.
        fill(form, null, 905, 0);
        refused(form, "请选择病症");
        fill(form, null, 905, 1108);
        refused(form, "根据国家最新药品管理规定,特殊药品必须填写患者身份证信息");
        // Drug 901 with diagnosis 1101 also needs an ID card, with the wording for cold and fever
        // drugs.
        fill(form, null, 901, 1101);
        refused(form, "根据国家最新药品管理规定,感冒发烧类药品必须填写患者身份证信息");
        // None of these refusals sent a call request.
        assertTrue(requests("rtc/v1/tencent/call").isEmpty());

        // With every check passed, the backend still refuses when no doctor of the company is online.
        server.table("doctors").forEach(d -> d.addProperty("online", 0));
        fill(form, ID_CARD, 901, 1101);
        // All checks pass now, so a request goes out; the server refuses because no doctor is
        // online, and no consultation is stored.
        click(form, R.id.pre_show_complete);
        waitForToast("暂无医生在线");
        assertFalse(form.isFinishing());
        assertTrue(server.table("consultations").isEmpty());
    }

    @Test
    public void j34_doctorNotReachedLeavesTheCall() {
        PreFillActivity form = submit(0);
        // The doctor closed the consultation before the store entered the room.
        JsonObject room = server.table("consultations").get(0);
        // State 2 is set on the stored room before the call screen starts.
        room.addProperty("state", 2);
        TRTCActivity call = next(form, TRTCActivity.class);
        waitForToast("问诊结束");
        assertTrue(ShadowToast.showedToast("未接通医生，请重新问诊"));
        assertTrue(call.isFinishing());
        // Recording is stopped exactly once.
        assertEquals(1, requests("rtc/v1/tencent/trct/record/stop").size());
    }
}
