/*
 * Covers the 录制处方 tab: the unverified list with its review button, the verified list with each
 * row's result, and the form that records a new prescription. open logs in, switches to bottom tab
 * 3 and keeps the MainActivity in main, which later helpers and checks read, so every test calls
 * it first, directly or through openForm. Screens opened for a result are built from the intent
 * the form started, driven, and then deliver hands their result back to the form; pickDrugs and
 * attachPhoto serve j52 to j54. Submitting checks the name, the sex and the photo in that order
 * before any request is sent.
 */
package com.evdevio.prescription.store;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.activity.DrugActivity;
import com.evdevio.prescription.store.activity.MainActivity;
import com.evdevio.prescription.store.activity.MemberListActivity;
import com.evdevio.prescription.store.activity.RecordPrescriptionActivity;
import com.evdevio.prescription.store.activity.TRTCPharmacistChatActivity;
import com.evdevio.prescription.store.fragment.PrescriptionRecordListNotVerifyFragment;
import com.evdevio.prescription.store.fragment.PrescriptionRecordListVerifyFragment;
import com.evdevio.prescription.store.fragment.PrescriptionRecordMainFragment;
import com.evdevio.prescription.store.widget.DiagnosisViewDialog;
import com.evdevio.prescription.store.widget.PrescriptionViewDialog;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureBaseActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 录制处方 (issue 11): the recorded lists J45-J49, the form J50-J54. */
public class RecordPrescriptionTest extends StoreTestBase {
    /**
     * Set by open; started(main) and fragment(main, ...) read it afterwards.
     */
    private MainActivity main;

    // ---- the lists ----

    @Test
    public void j45NotVerifiedListRefreshesAndLoadsMore() {
        PrescriptionRecordListVerifyFragment list = open(PrescriptionRecordListVerifyFragment.class);
        RecyclerView recycler = recycler(list);
        // 12 unverified recorded rows: 10 on the first page, 2 after one load-more.
        waitFor(() -> count(recycler) == 10);
        scrollToEnd(recycler);
        waitFor(() -> count(recycler) == 12);
        showsOnce(expected("lz", 0), recycler);
        // Page 1 of state 0 and type 1 is asked for exactly once.
        assertEquals(1, count("admin/v1/phone/store/prescriptionList", "page=1", "state=0", "type=1"));
        // Calling onRefresh directly reloads page 0, so the 12 rows drop back to 10.
        list.onRefresh();
        waitFor(() -> count(recycler) == 10);
        assertEquals(View.VISIBLE, row(recycler, 0).findViewById(R.id.prescription_list_item_btn).getVisibility());
    }

    @Test
    public void j48VerifiedListLoadsEveryPageOnceWithItsState() {
        PrescriptionRecordListNotVerifyFragment list = open(PrescriptionRecordListNotVerifyFragment.class);
        RecyclerView recycler = recycler(list);
        waitFor(() -> count(recycler) == 10);
        scrollToEnd(recycler);
        // 24 verified rows come as 10, 20 and 24 after two load-mores.
        waitFor(() -> count(recycler) == 20);
        scrollToEnd(recycler);
        waitFor(() -> count(recycler) == 24);
        showsOnce(expected("lz", 1, 2), recycler);
        for (int i = 0; i < 24; i++) {
            View row = row(recycler, i);
            JsonObject rx = rx(no(row));
            boolean passed = rx.get("state").getAsInt() == 1;
            // The full-width colon tells ：通过 apart from 不通过, which ends in 通过 as well.
            assertTrue(text(row, R.id.prescription_list_item_state).endsWith(passed ? "：通过" : "不通过"));
            assertEquals(View.GONE, row.findViewById(R.id.prescription_list_item_btn).getVisibility());
            if (!passed) {
                assertEquals("原因：" + rx.get("remark").getAsString(), text(row, R.id.prescription_list_item_remark));
            }
        }
    }

    @Test
    public void j46j49RowTapShowsTheAttachedPhoto() {
        // One open makes both list fragments of the tab available through main.
        open(PrescriptionRecordListVerifyFragment.class);
        for (Fragment list : new Fragment[]{fragment(main, PrescriptionRecordListVerifyFragment.class),
                fragment(main, PrescriptionRecordListNotVerifyFragment.class)}) {
            RecyclerView recycler = recycler(list);
            waitFor(() -> count(recycler) == 10);
            View row = row(recycler, 3);
            JsonObject rx = rx(no(row));
            // The tap goes to the item layout, not to the review button.
            row.findViewById(R.id.prescription_list_item_layout).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrescriptionViewDialog && ShadowDialog.getLatestDialog().isShowing());
            // The dialog's image is fetched from a file named after the row's id.
            assertTrue(count("files/rx" + rx.get("id") + ".png") > 0);
            // Dismissed, so the next list's wait does not see this dialog still showing.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void j47NotVerifiedRowGoesToAPharmacistsVideoReview() {
        RecyclerView recycler = recycler(open(PrescriptionRecordListVerifyFragment.class));
        waitFor(() -> count(recycler) == 10);
        View row = row(recycler, 1);
        JsonObject rx = rx(no(row));
        row.findViewById(R.id.prescription_list_item_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DiagnosisViewDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView pharmacists = ShadowDialog.getLatestDialog().findViewById(R.id.diagnosis_Recycler);
        View first = row(pharmacists, 0);
        assertEquals("林芳", text(first, R.id.diagnosis_list_item_name));
        first.findViewById(R.id.diagnosis_list_item_btn).performClick();
        // The pharmacist's pick starts the chat screen with the pharmacist's name and the
        // prescription's number.
        Intent chat = started(main);
        assertEquals(TRTCPharmacistChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("林芳", chat.getStringExtra("pharmacistName"));
        assertEquals(rx.get("no").getAsString(), chat.getStringExtra("no"));
        JsonObject call = last(server.table("consultations")).getAsJsonObject("request");
        // Type 1 for a recorded prescription, where the 未审 review in PharmacistReviewTest sends 0.
        assertEquals(1, call.get("type").getAsInt());
        assertEquals(rx.get("id").getAsLong(), call.get("prescriptionId").getAsLong());
    }

    // ---- the form ----

    @Test
    public void j50AddOpensTheRecordForm() {
        RecordPrescriptionActivity form = openForm();
        assertEquals("录制处方", text(form, R.id.head_title));
        assertEquals("选择会员", text(form, R.id.head_confirm));
    }

    @Test
    public void j51PickedMemberFillsThePatient() {
        RecordPrescriptionActivity form = openForm();
        click(form, R.id.head_confirm);
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        // The form asks for a member with request code 400.
        assertEquals(400, asked.requestCode);
        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class, asked.intent).setup().get();
        RecyclerView recycler = members.findViewById(R.id.health_records_recycler);
        // 22 members: 20 on the first page, 2 after one load-more.
        waitFor(() -> count(recycler) == 20);
        assertEquals("性别:男", text(row(recycler, 0), R.id.health_records_list_item_sex));
        assertEquals("性别:女", text(row(recycler, 1), R.id.health_records_list_item_sex));
        scrollToEnd(recycler);
        waitFor(() -> count(recycler) == 22);
        type(members, R.id.health_records_search, "刘");
        click(members, R.id.health_records_search_btn);
        waitFor(() -> count(recycler) == 1);
        // A search starts again at current 0 with the name in model; spaces are removed so the
        // JSON's layout does not matter.
        assertEquals("{\"current\":0,\"size\":20,\"model\":{\"name\":\"刘\"}}", last("store/v1/member/list").body.replace(" ", ""));
        row(recycler, 0).findViewById(R.id.health_records_list_item_root).performClick();
        assertTrue(members.isFinishing());
        deliver(members, form);
        // The six patient fields joined with a bar, in the order patient builds them.
        assertEquals("刘强|男|60|11010119651105003X|建设路3号|13800000004", patient(form));

        // 李娜, with no sex on record, fills the rest and leaves the sex as it was.
        byId("members", 1303).remove("sex");
        // Opens the member list again for a second pick on the same form.
        click(form, R.id.head_confirm);
        asked = shadowOf(form).getNextStartedActivityForResult();
        members = Robolectric.buildActivity(MemberListActivity.class, asked.intent).setup().get();
        RecyclerView again = members.findViewById(R.id.health_records_recycler);
        waitFor(() -> count(again) == 20);
        type(members, R.id.health_records_search, "李娜");
        click(members, R.id.health_records_search_btn);
        waitFor(() -> count(again) == 1);
        row(again, 0).findViewById(R.id.health_records_list_item_root).performClick();
        deliver(members, form);
        // The sex stays 男 from the first pick, and the empty id card leaves an empty field between
        // bars.
        assertEquals("李娜|男|28||人民路66号|13800000003", patient(form));
    }

    private static String patient(RecordPrescriptionActivity form) {
        // An empty field still takes its place, so a blank shows as two bars in a row.
        return String.join("|", text(form, R.id.record_member_name), text(form, R.id.record_member_sex),
                text(form, R.id.record_member_age), text(form, R.id.record_member_idcard),
                text(form, R.id.record_member_address), text(form, R.id.record_member_tel));
    }

    @Test
    public void j52DrugsAreAddedWithoutDispensingRules() {
        RecordPrescriptionActivity form = openForm();
        pickDrugs(form);
        // Two plus taps on the same drug still count as one kind, so two kinds in all.
        assertEquals("已添加2种药品", text(form, R.id.record_drug));
    }

    @Test
    public void j53PhotoIsUploadedPreviewedEnlargedAndRemoved() {
        RecordPrescriptionActivity form = openForm();
        byte[] photo = attachPhoto(form);
        // The photo's exact bytes reached the server's file store.
        assertTrue(server.files().values().stream().anyMatch(b -> Arrays.equals(b, photo)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.record_annex_image).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.record_annex_icon).getVisibility());
        click(form, R.id.record_annex_image);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrescriptionViewDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Removing the photo swaps the preview back for the add icon.
        click(form, R.id.record_annex_del);
        assertEquals(View.GONE, form.findViewById(R.id.record_annex_image).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.record_annex_icon).getVisibility());
        // Name and sex are filled, so only the photo check can refuse the submit.
        type(form, R.id.record_member_name, "张伟");
        click(form, R.id.record_member_sex);
        pick(0);
        click(form, R.id.record_submit);
        assertEquals("请添加处方附件", ShadowToast.getTextOfLatestToast());
    }

    /** J54 and its checks, in order: the name, the sex, the photo. */
    @Test
    public void j54SubmittedRecordAwaitsReview() {
        RecordPrescriptionActivity form = openForm();
        click(form, R.id.record_submit);
        assertEquals("请填写患者姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.record_member_name, "周小宝");
        click(form, R.id.record_submit);
        assertEquals("请选择患者性别", ShadowToast.getTextOfLatestToast());
        click(form, R.id.record_member_sex);
        pick(1);
        click(form, R.id.record_submit);
        assertEquals("请添加处方附件", ShadowToast.getTextOfLatestToast());
        // None of the three refusals sent a request.
        assertTrue(requests("admin/v1/pf/prescription/recording").isEmpty());
        type(form, R.id.record_hospital_name, "市中医院");
        pickDrugs(form);
        attachPhoto(form);
        click(form, R.id.record_submit);
        waitForToast("提交成功");
        assertTrue(form.isFinishing());
        JsonObject rx = last(server.table("prescriptions"));
        // Joined fields: kind lz, state 0, type 1, the typed name, sex 0 from the second choice,
        // and the hospital typed in.
        assertEquals("lz|0|1|周小宝|0|市中医院", String.join("|", rx.get("kind").getAsString(), rx.get("state").getAsString(),
                rx.get("type").getAsString(), rx.get("memberName").getAsString(), rx.get("memberSex").getAsString(),
                rx.get("hospitalName").getAsString()));
        // The image is a link into the server's file store, from the upload.
        assertTrue(rx.get("img").getAsString().startsWith(server.url() + "files/"));
        assertFalse(rx.has("buyTime"));
        assertEquals(2, rx.getAsJsonArray("drugs").size());
        // No RECORD_DATA log line holds the patient's name.
        assertTrue(ShadowLog.getLogsForTag("RECORD_DATA").stream().noneMatch(log -> log.msg.contains("周小宝")));

        PrescriptionRecordListVerifyFragment list = fragment(main, PrescriptionRecordListVerifyFragment.class);
        list.onRefresh();
        RecyclerView recycler = recycler(list);
        // After a refresh the new record is the unverified list's first row.
        waitFor(() -> count(recycler) == 10 && no(row(recycler, 0)).equals(rx.get("no").getAsString()));
    }

    // ---- helpers ----

    /** Logs in, opens the 录制处方 tab and returns its fragment of the given class. */
    private <T extends Fragment> T open(Class<T> cls) {
        main = login();
        // Tab 3 is 录制处方; the fragment is read from main at once.
        tab(main, 3);
        return fragment(main, cls);
    }

    /** J50: the tab header's 添加. */
    private RecordPrescriptionActivity openForm() {
        // Checks the header's button text before tapping it, then takes the form the tap starts.
        View header = open(PrescriptionRecordMainFragment.class).getView();
        assertEquals("添加", text(header, R.id.head_confirm));
        header.findViewById(R.id.head_confirm).performClick();
        return next(main, RecordPrescriptionActivity.class);
    }

    /** J52: 复方甘草片 twice (over its cap of 1, and the patient's age unknown) and 氯雷他定片, a forbidden pair. */
    private void pickDrugs(RecordPrescriptionActivity form) {
        click(form, R.id.record_drug);
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        // The drug screen is asked for with request code 330 and forbiddenIgnore set, which is why
        // the pair is accepted.
        assertEquals(330, asked.requestCode);
        assertTrue(asked.intent.getBooleanExtra("forbiddenIgnore", false));
        DrugActivity drugs = Robolectric.buildActivity(DrugActivity.class, asked.intent).setup().get();
        DrugSteps.search(drugs, "片", 10);
        DrugSteps.plus(drugs, "复方甘草片");
        DrugSteps.plus(drugs, "复方甘草片");
        DrugSteps.plus(drugs, "氯雷他定片");
        // Confirming the selection closes the drug screen; deliver then passes the result to the
        // form.
        click(drugs, R.id.symptom_bottom_select);
        assertTrue(drugs.isFinishing());
        deliver(drugs, form);
    }

    /** J53: PictureSelector opens; once its gallery has loaded it hands back a photo as its 完成 does; it is uploaded. */
    private byte[] attachPhoto(RecordPrescriptionActivity form) {
        click(form, R.id.record_annex_layout);
        Intent album = shadowOf(form).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), album.getComponent().getClassName());
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, album).setup().get();
        // The gallery has loaded (empty here) before a picture is chosen; its loader cancels pending work.
        View empty = selector.findViewById(com.luck.picture.lib.R.id.tv_empty);
        // The selector shows its empty view once the gallery has loaded.
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        byte[] photo = new byte[2048];
        // A fixed seed gives the same 2048 bytes on every run.
        new Random(7).nextBytes(photo);
        // On Android 10 and later the selector lists content URIs of the media store.
        Uri uri = Uri.parse("content://media/external/images/media/77");
        // Reading the content URI returns the photo's bytes.
        shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        LocalMedia media = new LocalMedia();
        media.setPath(uri.toString());
        media.setRealPath(new File(form.getCacheDir(), "77.png").getAbsolutePath());
        media.setMimeType("image/png");
        media.setSize(photo.length);
        // Calls the selector's private handlerResult, the method its 完成 ends in, with the one
        // photo.
        ReflectionHelpers.callInstanceMethod(PictureBaseActivity.class, selector, "handlerResult",
                ReflectionHelpers.ClassParameter.from(List.class, new ArrayList<>(Collections.singletonList(media))));
        // The form uploads the photo and shows this toast once the server has accepted it; the
        // selector has closed by then.
        waitForToast("图片上传成功");
        assertTrue(selector.isFinishing());
        return photo;
    }

    private static RecyclerView recycler(Fragment list) {
        // Both recorded lists use the same recycler id.
        return list.getView().findViewById(R.id.prescription_record_list_recycler);
    }

    private static <T> T last(List<T> list) {
        // The newest element; on an empty list get(-1) throws.
        return list.get(list.size() - 1);
    }
}
