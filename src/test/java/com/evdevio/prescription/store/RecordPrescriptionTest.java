package com.evdevio.prescription.store;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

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
import com.flyco.tablayout.CommonTabLayout;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureBaseActivity;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 录制处方 (issue 11): the recorded lists J45-J49, the form J50-J54. */
public class RecordPrescriptionTest extends StoreTestBase {
    private MainActivity main;

    // ---- the lists ----

    @Test
    public void j45NotVerifiedListRefreshesAndLoadsMore() {
        PrescriptionRecordListVerifyFragment list = tab(PrescriptionRecordListVerifyFragment.class);
        RecyclerView recycler = recycler(list);
        waitFor(() -> count(recycler) == 10);
        scrollToEnd(recycler);
        waitFor(() -> count(recycler) == 12);
        assertEquals(expectedNos("0"), shownNos(recycler));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("admin/v1/phone/store/prescriptionList")
                && r.query.contains("page=1") && r.query.contains("state=0") && r.query.contains("type=1")));
        list.onRefresh();
        waitFor(() -> count(recycler) == 10);
        assertEquals(View.VISIBLE, row(recycler, 0).findViewById(R.id.prescription_list_item_btn).getVisibility());
    }

    @Test
    public void j48VerifiedListLoadsEveryPageOnceWithItsState() {
        PrescriptionRecordListNotVerifyFragment list = tab(PrescriptionRecordListNotVerifyFragment.class);
        RecyclerView recycler = recycler(list);
        waitFor(() -> count(recycler) == 10);
        scrollToEnd(recycler);
        waitFor(() -> count(recycler) == 20);
        scrollToEnd(recycler);
        waitFor(() -> count(recycler) == 24);
        assertEquals(expectedNos("1,2"), shownNos(recycler));
        for (int i = 0; i < 24; i++) {
            View row = row(recycler, i);
            JsonObject rx = byNo(text(row, R.id.prescription_list_item_no));
            boolean passed = rx.get("state").getAsInt() == 1;
            assertTrue(text(row, R.id.prescription_list_item_state).endsWith(passed ? "：通过" : "不通过"));
            assertEquals(View.GONE, row.findViewById(R.id.prescription_list_item_btn).getVisibility());
            if (!passed) {
                assertEquals("原因：" + rx.get("remark").getAsString(), text(row, R.id.prescription_list_item_remark));
            }
        }
    }

    @Test
    public void j46j49RowTapShowsTheAttachedPhoto() {
        tab(PrescriptionRecordListVerifyFragment.class);
        for (Fragment list : new Fragment[]{fragment(PrescriptionRecordListVerifyFragment.class),
                fragment(PrescriptionRecordListNotVerifyFragment.class)}) {
            RecyclerView recycler = recycler(list);
            waitFor(() -> count(recycler) == 10);
            View row = row(recycler, 3);
            JsonObject rx = byNo(text(row, R.id.prescription_list_item_no));
            row.findViewById(R.id.prescription_list_item_layout).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrescriptionViewDialog && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("files/rx" + rx.get("id") + ".png")));
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void j47NotVerifiedRowGoesToAPharmacistsVideoReview() {
        RecyclerView recycler = recycler(tab(PrescriptionRecordListVerifyFragment.class));
        waitFor(() -> count(recycler) == 10);
        View row = row(recycler, 1);
        JsonObject rx = byNo(text(row, R.id.prescription_list_item_no));
        row.findViewById(R.id.prescription_list_item_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DiagnosisViewDialog && ShadowDialog.getLatestDialog().isShowing());
        RecyclerView pharmacists = ShadowDialog.getLatestDialog().findViewById(R.id.diagnosis_Recycler);
        View first = row(pharmacists, 0);
        assertEquals("林芳", text(first, R.id.diagnosis_list_item_name));
        first.findViewById(R.id.diagnosis_list_item_btn).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(TRTCPharmacistChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("林芳", chat.getStringExtra("pharmacistName"));
        assertEquals(rx.get("no").getAsString(), chat.getStringExtra("no"));
        JsonObject call = last(server.table("consultations")).getAsJsonObject("request");
        assertEquals(1, call.get("type").getAsInt());
        assertEquals(rx.get("id").getAsLong(), call.get("prescriptionId").getAsLong());
    }

    // ---- the form ----

    @Test
    public void j50AddOpensTheRecordForm() {
        RecordPrescriptionActivity form = openForm();
        assertEquals("录制处方", ((TextView) form.findViewById(R.id.head_title)).getText().toString());
        assertEquals("选择会员", ((TextView) form.findViewById(R.id.head_confirm)).getText().toString());
    }

    @Test
    public void j51PickedMemberFillsThePatient() {
        RecordPrescriptionActivity form = openForm();
        click(form, R.id.head_confirm);
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(400, asked.requestCode);
        MemberListActivity members = Robolectric.buildActivity(MemberListActivity.class, asked.intent).setup().get();
        RecyclerView recycler = members.findViewById(R.id.health_records_recycler);
        waitFor(() -> count(recycler) == 20);
        assertEquals("性别:男", text(row(recycler, 0), R.id.health_records_list_item_sex));
        assertEquals("性别:女", text(row(recycler, 1), R.id.health_records_list_item_sex));
        scrollToEnd(recycler);
        waitFor(() -> count(recycler) == 22);
        type(members, R.id.health_records_search, "刘");
        click(members, R.id.health_records_search_btn);
        waitFor(() -> count(recycler) == 1);
        assertEquals("{\"current\":0,\"size\":20,\"model\":{\"name\":\"刘\"}}",
                last(server.requests().stream().filter(r -> r.path.equals("store/v1/member/list"))
                        .collect(Collectors.toList())).body.replace(" ", ""));
        row(recycler, 0).findViewById(R.id.health_records_list_item_root).performClick();
        assertTrue(members.isFinishing());
        shadowOf(form).receiveResult(asked.intent, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());
        assertEquals("刘强|男|60|11010119651105003X|建设路3号|13800000004", String.join("|", text(form, R.id.record_member_name),
                text(form, R.id.record_member_sex), text(form, R.id.record_member_age), text(form, R.id.record_member_idcard),
                text(form, R.id.record_member_address), text(form, R.id.record_member_tel)));
    }

    @Test
    public void j52DrugsAreAddedWithoutDispensingRules() {
        RecordPrescriptionActivity form = openForm();
        pickDrugs(form);
        assertEquals("已添加2种药品", text(form, R.id.record_drug));
    }

    @Test
    public void j53PhotoIsUploadedPreviewedEnlargedAndRemoved() throws Exception {
        RecordPrescriptionActivity form = openForm();
        byte[] photo = attachPhoto(form);
        assertTrue(server.files().values().stream().anyMatch(b -> Arrays.equals(b, photo)));
        assertEquals(View.VISIBLE, form.findViewById(R.id.record_annex_image).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.record_annex_icon).getVisibility());
        click(form, R.id.record_annex_image);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrescriptionViewDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        click(form, R.id.record_annex_del);
        assertEquals(View.GONE, form.findViewById(R.id.record_annex_image).getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.record_annex_icon).getVisibility());
        type(form, R.id.record_member_name, "张伟");
        chooseSex(form, 0);
        click(form, R.id.record_submit);
        assertEquals("请添加处方附件", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j54SubmittedRecordAwaitsReview() throws Exception {
        RecordPrescriptionActivity form = openForm();
        type(form, R.id.record_member_name, "周小宝");
        chooseSex(form, 1);
        type(form, R.id.record_hospital_name, "市中医院");
        pickDrugs(form);
        attachPhoto(form);
        click(form, R.id.record_submit);
        waitForToast("提交成功");
        assertTrue(form.isFinishing());
        JsonObject rx = last(server.table("prescriptions"));
        assertEquals("lz|0|1|周小宝|0|市中医院", String.join("|", rx.get("kind").getAsString(), rx.get("state").getAsString(),
                rx.get("type").getAsString(), rx.get("memberName").getAsString(), rx.get("memberSex").getAsString(),
                rx.get("hospitalName").getAsString()));
        assertTrue(rx.get("img").getAsString().startsWith(server.url() + "files/"));
        assertFalse(rx.has("buyTime"));
        assertEquals(2, rx.getAsJsonArray("drugs").size());

        PrescriptionRecordListVerifyFragment list = fragment(PrescriptionRecordListVerifyFragment.class);
        list.onRefresh();
        RecyclerView recycler = recycler(list);
        waitFor(() -> count(recycler) == 10 && text(row(recycler, 0), R.id.prescription_list_item_no).endsWith(rx.get("no").getAsString()));
    }

    @Test
    public void submitNeedsNameSexAndPhoto() throws Exception {
        RecordPrescriptionActivity form = openForm();
        click(form, R.id.record_submit);
        assertEquals("请填写患者姓名", ShadowToast.getTextOfLatestToast());
        type(form, R.id.record_member_name, "王芳");
        click(form, R.id.record_submit);
        assertEquals("请选择患者性别", ShadowToast.getTextOfLatestToast());
        chooseSex(form, 0);
        click(form, R.id.record_submit);
        assertEquals("请添加处方附件", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests().stream().noneMatch(r -> r.path.equals("admin/v1/pf/prescription/recording")));
        attachPhoto(form);
        click(form, R.id.record_submit);
        waitForToast("提交成功");
        assertEquals("1", last(server.table("prescriptions")).get("memberSex").getAsString());
    }

    // ---- helpers ----

    /** Logs in, opens the 录制处方 tab and returns its fragment of the given class. */
    private <T extends Fragment> T tab(Class<T> cls) {
        main = login();
        ((CommonTabLayout) main.findViewById(R.id.bottom_tab)).setCurrentTab(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return fragment(cls);
    }

    private <T extends Fragment> T fragment(Class<T> cls) {
        return main.getSupportFragmentManager().getFragments().stream().filter(cls::isInstance).map(cls::cast)
                .findFirst().orElseThrow(AssertionError::new);
    }

    /** J50: the tab header's 添加. */
    private RecordPrescriptionActivity openForm() {
        View header = tab(PrescriptionRecordMainFragment.class).getView();
        assertEquals("添加", ((TextView) header.findViewById(R.id.head_confirm)).getText().toString());
        header.findViewById(R.id.head_confirm).performClick();
        return next(main, RecordPrescriptionActivity.class);
    }

    /** J52: 复方甘草片 twice (over its cap of 1, and the patient's age unknown) and 氯雷他定片, a forbidden pair. */
    private void pickDrugs(RecordPrescriptionActivity form) {
        click(form, R.id.record_drug);
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(330, asked.requestCode);
        assertTrue(asked.intent.getBooleanExtra("forbiddenIgnore", false));
        DrugActivity drugs = Robolectric.buildActivity(DrugActivity.class, asked.intent).setup().get();
        type(drugs, R.id.drug_search, "片");
        click(drugs, R.id.drug_search_btn);
        RecyclerView recycler = drugs.findViewById(R.id.drug_Recycler);
        waitFor(() -> count(recycler) > 0);
        for (String name : new String[]{"复方甘草片", "复方甘草片", "氯雷他定片"}) {
            for (int i = 0; i < count(recycler); i++) {
                View row = row(recycler, i);
                if (text(row, R.id.drug_item_tv).equals(name)) {
                    ((ViewGroup) row.findViewById(R.id.drug_item_num)).getChildAt(2).performClick();
                }
            }
        }
        click(drugs, R.id.symptom_bottom_select);
        assertTrue(drugs.isFinishing());
        shadowOf(form).receiveResult(asked.intent, shadowOf(drugs).getResultCode(), shadowOf(drugs).getResultIntent());
    }

    /** J53: PictureSelector opens; once its gallery has loaded it hands back a photo as its 完成 does; it is uploaded. */
    private byte[] attachPhoto(RecordPrescriptionActivity form) throws Exception {
        click(form, R.id.record_annex_layout);
        Intent album = shadowOf(form).getNextStartedActivity();
        assertEquals(PictureSelectorActivity.class.getName(), album.getComponent().getClassName());
        PictureSelectorActivity selector = Robolectric.buildActivity(PictureSelectorActivity.class, album).setup().get();
        // The gallery has loaded (empty here) before a picture is chosen; its loader cancels pending work.
        View empty = selector.findViewById(com.luck.picture.lib.R.id.tv_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        byte[] photo = new byte[2048];
        new Random(7).nextBytes(photo);
        // On Android 10 and later the selector lists content URIs of the media store.
        Uri uri = Uri.parse("content://media/external/images/media/77");
        shadowOf(form.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo));
        LocalMedia media = new LocalMedia();
        media.setPath(uri.toString());
        media.setRealPath(new File(form.getCacheDir(), "77.png").getAbsolutePath());
        media.setMimeType("image/png");
        media.setSize(photo.length);
        Method handlerResult = PictureBaseActivity.class.getDeclaredMethod("handlerResult", List.class);
        handlerResult.setAccessible(true);
        handlerResult.invoke(selector, new ArrayList<>(Collections.singletonList(media)));
        waitForToast("图片上传成功");
        assertTrue(selector.isFinishing());
        return photo;
    }

    /** Opens the sex picker and confirms the option at the given position (0 男, 1 女). */
    private static void chooseSex(Activity form, int option) {
        click(form, R.id.record_member_sex);
        Dialog picker = ShadowDialog.getLatestDialog();
        View root = picker.getWindow().getDecorView();
        ((NumberPicker) find(root, NumberPicker.class, null)).setValue(option);
        find(root, Button.class, "确定").performClick();
    }

    private static View find(View view, Class<?> cls, String text) {
        if (cls.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), cls, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView recycler(Fragment list) {
        return list.getView().findViewById(R.id.prescription_record_list_recycler);
    }

    private static int count(RecyclerView recycler) {
        return recycler.getAdapter() == null ? 0 : recycler.getAdapter().getItemCount();
    }

    private static void layout(RecyclerView recycler) {
        recycler.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(400, EXACTLY));
        recycler.layout(0, 0, 480, 400);
    }

    /** The row at the position, scrolled into view. */
    private static View row(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        layout(recycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the top and then to the end, as a finger does, so the load-more listener fires. */
    private static void scrollToEnd(RecyclerView recycler) {
        layout(recycler);
        recycler.scrollBy(0, -1_000_000);
        recycler.scrollBy(0, 1_000_000);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Set<String> shownNos(RecyclerView recycler) {
        List<String> nos = new ArrayList<>();
        for (int i = 0; i < count(recycler); i++) {
            nos.add(text(row(recycler, i), R.id.prescription_list_item_no).replace("处方编号：", ""));
        }
        assertEquals("each row once", nos.size(), new TreeSet<>(nos).size());
        return new TreeSet<>(nos);
    }

    /** The numbers of the store's recorded prescriptions in the states. */
    private static Set<String> expectedNos(String states) {
        List<String> wanted = Arrays.asList(states.split(","));
        return server.table("prescriptions").stream().filter(p -> p.get("storeId").getAsLong() == 301
                && p.get("kind").getAsString().equals("lz") && wanted.contains(p.get("state").getAsString()))
                .map(p -> p.get("no").getAsString()).collect(Collectors.toCollection(TreeSet::new));
    }

    private static JsonObject byNo(String shown) {
        String no = shown.replace("处方编号：", "");
        return server.table("prescriptions").stream().filter(p -> p.get("no").getAsString().equals(no)).findFirst().get();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
