/*
 * Drives the consultee screens against the in-process test server and checks both what the screens
 * show and the rows of the server's "healthRecords" table. records() opens the list from the
 * prefill form's header button, and rows() waits for the list to reach an expected size. Each test
 * then clicks through list rows, the add and edit form or the supply form. deliver() hands a
 * finishing screen's result to the screen that started it, so data picked or supplied flows back
 * to the form or drug screen. The list shows records newest first, so row 0, 1, 2 are ids 1403,
 * 1402, 1401.
 */
package com.evdevio.prescription.store;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.activity.DrugActivity;
import com.evdevio.prescription.store.activity.HealthRecordsActivity;
import com.evdevio.prescription.store.activity.HealthRecordsApplyActivity;
import com.evdevio.prescription.store.activity.HealthRecordsSupplyActivity;
import com.evdevio.prescription.store.activity.PreFillActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consultees of the store: picked into the form (J16, J20), deleted (J21), added (J22), edited (J23), supplied (J24). */
public class HealthRecordsTest extends DrugSteps {
    /**
     * count(LIST, ...) tallies requests to this path whose query holds every given parameter, so
     * tests can tell which pages were fetched and how often.
     */
    static final String LIST = "app/member/health/page";

    /** The form's "选择患者": the list of consultees, kept with its controller to pause and resume it. */
    private static ActivityController<HealthRecordsActivity> records(PreFillActivity form, int rows) {
        // The form's header confirm is expected to start the list, and started() returns that
        // intent; building the list from it keeps whatever extras the form put in.
        click(form, R.id.head_confirm);
        Intent intent = started(form);
        assertEquals(HealthRecordsActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the first page request goes out here; the
        // controller is returned so a test can later pause and resume this same instance to make
        // it reload.
        ActivityController<HealthRecordsActivity> list = Robolectric.buildActivity(HealthRecordsActivity.class, intent).setup();
        rows(list.get(), rows);
        return list;
    }

    /** The list, once it shows that many rows. */
    private static RecyclerView rows(HealthRecordsActivity list, int rows) {
        RecyclerView rv = list.findViewById(R.id.health_records_recycler);
        // Rows arrive asynchronously from the server, so the count is polled rather than asserted
        // once; a wrong expected size makes the wait fail instead of passing early.
        waitFor(() -> count(rv) == rows);
        return rv;
    }

    private static View row(HealthRecordsActivity list, int position) {
        return row((RecyclerView) list.findViewById(R.id.health_records_recycler), position);
    }

    /**
     * Reads the live server row, so changes the app makes through requests show up here, and a
     * test may also change the row before a screen opens.
     */
    private static JsonObject record(long id) {
        return byId("healthRecords", id);
    }

    @Test
    public void j16j20PickedConsulteeFillsTheForm() {
        PreFillActivity form = form();
        HealthRecordsActivity list = records(form, 3).get();
        assertEquals("选择代问诊人", text(list, R.id.head_title));
        // One request for page 0 with size 20 shows that opening the list fetches the first page
        // exactly once.
        assertEquals(1, count(LIST, "page=0", "size=20"));
        // Newest first: 周小宝 1403, 孙丽 1402, 赵磊 1401.
        assertEquals("孙丽", text(row(list, 1), R.id.health_records_list_item_name));
        assertEquals("性别:女", text(row(list, 1), R.id.health_records_list_item_sex));
        // Clicking the row root picks that consultee: the list finishes with a result, and
        // deliver() passes it to the form, which fills every member field from the picked record.
        row(list, 1).findViewById(R.id.health_records_list_item_root).performClick();
        assertTrue(list.isFinishing());
        deliver(list, form);
        assertEquals("孙丽", text(form, R.id.pre_member_name));
        assertEquals("女", text(form, R.id.pre_member_sex));
        assertEquals("1994-03-09", text(form, R.id.pre_show_date));
        assertEquals("31", text(form, R.id.pre_member_age));
        assertEquals("13900000002", text(form, R.id.pre_member_phone));
        assertEquals("中山路35号", text(form, R.id.pre_member_address));
    }

    @Test
    public void j20SearchRefreshAndLoadMore() {
        // 22 copies of record 1401 with new ids and names bring the table to 25 rows, which is one
        // full page of 20 plus a second page of 5.
        for (int i = 0; i < 22; i++) {
            JsonObject r = record(1401).deepCopy();
            r.addProperty("id", 1501 + i);
            r.addProperty("name", "患者" + i);
            server.table("healthRecords").add(r);
        }
        HealthRecordsActivity list = records(form(), 20).get();
        // Scrolling to the end triggers load-more; 20 + 5 = 25 rows and a single page=1 request
        // show the second page was fetched once.
        scrollToEnd(rows(list, 20));
        rows(list, 25);
        assertEquals(1, count(LIST, "page=1", "size=20"));
        // J21 with page 1 loaded: the reload after a delete starts at page 0.
        row(list, 0).findViewById(R.id.health_records_list_item_del).performClick();
        tap("确定");
        rows(list, 20);

        // onRefresh() is the pull-to-refresh callback, called directly; the third page=0 request
        // counts the first load, the reload after the delete, and this refresh.
        list.onRefresh();
        waitFor(() -> count(LIST, "page=0", "size=20") == 3);
        rows(list, 20);

        // The search sends the typed text as the name parameter with page 0, and the one matching
        // record leaves a single row.
        type(list, R.id.health_records_search, "孙");
        click(list, R.id.health_records_search_btn);
        rows(list, 1);
        assertEquals(1, count(LIST, "page=0", "name=孙"));
        assertEquals("孙丽", text(row(list, 0), R.id.health_records_list_item_name));
    }

    @Test
    public void j21DeletedConsulteeLeavesTheList() {
        HealthRecordsActivity list = records(form(), 3).get();
        // Row 1 is record 1402, and the delete only happens once "确定" is tapped in the confirm
        // dialog.
        row(list, 1).findViewById(R.id.health_records_list_item_del).performClick();
        tap("确定");
        rows(list, 2);
        // The server keeps the row and sets isDelete to 1, and the name check shows the rest of
        // the record is untouched; the list drops it, so row 1 now shows record 1401.
        assertEquals(1, record(1402).get("isDelete").getAsInt());
        assertEquals("孙丽", record(1402).get("name").getAsString());
        assertEquals("赵磊", text(row(list, 1), R.id.health_records_list_item_name));
    }

    @Test
    public void j22AddedConsulteeShowsInList() {
        ActivityController<HealthRecordsActivity> list = records(form(), 3);
        // The header confirm on the list screen opens the add form empty.
        click(list.get(), R.id.head_confirm);
        HealthRecordsApplyActivity apply = next(list.get(), HealthRecordsApplyActivity.class);
        type(apply, R.id.health_records_apply_name, "钱红");
        click(apply, R.id.health_records_apply_sex);
        // pick(1) chooses the picker's second option, which the saved sex of 0 shows is the value
        // the form stores for it.
        pick(1);
        click(apply, R.id.health_records_apply_birthday);
        // The month passed to pick is 1-based, as the saved birthday 1985-03-01 shows.
        pick(1985, 3, 1);
        type(apply, R.id.health_records_apply_phone, "13900000009");
        click(apply, R.id.health_records_apply_complete);
        waitFor(apply::isFinishing);
        // The new record is the last row of the table.
        JsonObject saved = server.table("healthRecords").get(server.table("healthRecords").size() - 1);
        assertEquals("钱红", saved.get("name").getAsString());
        assertEquals(0, saved.get("sex").getAsInt());
        assertEquals("1985-03-01", saved.get("birthday").getAsString());
        // The form fills the age from the picked birthday, so it is compared with what the form
        // shows rather than a fixed number that would change with today's date.
        assertEquals(text(apply, R.id.health_records_apply_age), saved.get("age").getAsString());
        assertEquals("13900000009", saved.get("tel").getAsString());
        assertEquals(301, saved.get("storeId").getAsInt());

        // Pausing and resuming this same list makes it reload; the new record shows first, giving
        // 4 rows.
        list.pause().resume();
        rows(list.get(), 4);
        assertEquals("钱红", text(row(list.get(), 0), R.id.health_records_list_item_name));
    }

    /** The checks of the add form, in order: name, sex, age over 6, the ID card's length and form, the phone's digits. */
    @Test
    public void applyChecksRefuseBadConsultees() {
        // Built without an intent, the form opens in add mode with every field empty.
        HealthRecordsApplyActivity apply = Robolectric.buildActivity(HealthRecordsApplyActivity.class).setup().get();
        // Each case fills all five fields so no value carries over from the case before, and the
        // cases follow the form's check order, each passing the checks before it. Age "6" is
        // refused because the age must be above 6. The 14-character card fails the length check,
        // and the 18-character card passes length but fails the form check.
        String[][] steps = {
                // name, sex, ID card, age, phone: toast
                {"", "", "", "", "", "请输入名称"},
                {"钱红", "", "", "", "", "请选择性别"},
                {"钱红", "女", "", "", "", "年龄不能空"},
                {"钱红", "女", "", "6", "", "根据《互联网医院管理办法》规定，远程问诊患者年龄必须大于6岁"},
                {"钱红", "女", "11010119850301", "30", "", "身份证位数有误"},
                {"钱红", "女", "110101198513010021", "30", "", "身份证有误"},
                {"钱红", "女", "", "30", "139-0000", "手机号码有误"},
        };
        for (String[] s : steps) {
            type(apply, R.id.health_records_apply_name, s[0]);
            ((TextView) apply.findViewById(R.id.health_records_apply_sex)).setText(s[1]);
            type(apply, R.id.health_records_apply_idcard, s[2]);
            type(apply, R.id.health_records_apply_age, s[3]);
            type(apply, R.id.health_records_apply_phone, s[4]);
            // Clearing toasts first ties the asserted toast to this click alone.
            ShadowToast.reset();
            click(apply, R.id.health_records_apply_complete);
            assertEquals(s[5], ShadowToast.getTextOfLatestToast());
        }
        // No request reached the server, so every case stopped in the form's own checks.
        assertEquals(0, server.requests().size());

        // The birthday picker refuses six full years and leaves the birthday empty.
        Calendar six = Calendar.getInstance();
        // A date exactly six years before today is refused, so the picker needs strictly more than
        // six full years.
        six.add(Calendar.YEAR, -6);
        click(apply, R.id.health_records_apply_birthday);
        pick(six.get(Calendar.YEAR), six.get(Calendar.MONTH) + 1, six.get(Calendar.DAY_OF_MONTH));
        assertEquals("年龄必须大于6岁,请重新选择出生日期", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(apply, R.id.health_records_apply_birthday));
    }

    @Test
    public void j23EditedConsulteeIsUpdated() {
        record(1401).remove("age"); // a record without an age opens too
        ActivityController<HealthRecordsActivity> list = records(form(), 3);
        // Row 2 is record 1401, the oldest, which now has no age.
        row(list.get(), 2).findViewById(R.id.health_records_list_item_edit).performClick();
        HealthRecordsApplyActivity edit = next(list.get(), HealthRecordsApplyActivity.class);
        assertEquals("修改问诊人", text(edit, R.id.head_title));
        assertEquals("赵磊", text(edit, R.id.health_records_apply_name));
        assertEquals("男", text(edit, R.id.health_records_apply_sex));
        type(edit, R.id.health_records_apply_name, "赵磊磊");
        type(edit, R.id.health_records_apply_address, "中山路21号");
        // Only the name and address change; the idCard check shows the edit sends back the fields
        // it did not touch, so the server keeps them.
        click(edit, R.id.health_records_apply_complete);
        waitFor(edit::isFinishing);
        assertEquals("赵磊磊", record(1401).get("name").getAsString());
        assertEquals("中山路21号", record(1401).get("address").getAsString());
        assertEquals("11010119870618001X", record(1401).get("idCard").getAsString());

        list.pause().resume();
        RecyclerView rv = list.get().findViewById(R.id.health_records_recycler);
        // The list already has 3 rows before the reload lands, so the wait also requires the
        // edited name at row 2.
        waitFor(() -> count(rv) == 3 && "赵磊磊".equals(text(row(rv, 2), R.id.health_records_list_item_name)));
    }

    /** J24, and the rule it rests on: a cold and fever drug for a consultee without an ID card asks for the card. */
    @Test
    public void j24SuppliedIdCardReachesRecordFormAndDrugScreen() {
        PreFillActivity form = form();
        HealthRecordsActivity list = records(form, 3).get();
        // Row 1 is record 1402, which has no ID card.
        row(list, 1).findViewById(R.id.health_records_list_item_root).performClick();
        deliver(list, form);
        DrugActivity drug = drugs(form);
        // The search is expected to show 2 drugs.
        search(drug, "布洛芬", 2);
        // 孙丽 has no ID card and company setting 1012 is "1": "完善信息".
        assertEquals("0", plus(drug, "布洛芬缓释胶囊"));
        assertEquals("疫情期间，感冒发烧类药品必须填写患者身份证信息(通过企业设置)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tap("完善信息");
        // "完善信息" opens the supply form for the picked consultee, already filled with the record's
        // name and phone.
        HealthRecordsSupplyActivity supply = next(drug, HealthRecordsSupplyActivity.class);
        assertEquals("孙丽", text(supply, R.id.health_records_supply_name));
        assertEquals("13900000002", text(supply, R.id.health_records_supply_phone));
        type(supply, R.id.health_records_supply_idcard, "110101199403090023");
        click(supply, R.id.health_records_supply_complete);
        waitFor(supply::isFinishing);
        // The supply screen finishes with result code 76, and that result is handed to the drug
        // screen further down.
        assertEquals(76, shadowOf(supply).getResultCode());
        assertEquals("110101199403090023", record(1402).get("idCard").getAsString());
        assertEquals("孙丽", record(1402).get("name").getAsString());
        // The form hears it through the supply broadcast.
        assertEquals("110101199403090023", text(form, R.id.pre_member_idCard));
        // The drug screen now has the card: the drug is added.
        deliver(supply, drug);
        // Once the drug screen has the result, the same add is accepted and the quantity becomes
        // "1".
        assertEquals("1", plus(drug, "布洛芬缓释胶囊"));
    }
}
