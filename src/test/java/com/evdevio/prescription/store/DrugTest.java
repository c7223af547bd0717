/*
 * Covers the drug screen beyond its refusal rules: keyword search and paging, barcode scanning,
 * choosing quantities and returning them, the search history, the notes dialog, the cart and the
 * drug application. Each test opens DrugActivity from a form through DrugSteps, mostly with MAN_ID
 * so that sex and age come from the card. Request counts are taken before an action so that the
 * request it causes can be picked out by index. Results travel between screens with deliver, and
 * the form, the drug screen and the cart all have to agree on the number of kinds and units.
 */
package com.evdevio.prescription.store;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.activity.DrugActivity;
import com.evdevio.prescription.store.activity.DrugApplyActivity;
import com.evdevio.prescription.store.activity.DrugShoppingActivity;
import com.evdevio.prescription.store.activity.PreFillActivity;
import com.evdevio.prescription.store.activity.QRActivity;
import com.evdevio.prescription.store.model.DrugShoppingModel;
import com.evdevio.prescription.store.widget.DescriptionDialog;
import com.google.gson.JsonObject;
import com.library.utils.CacheUtil;
import com.library.utils.JsonUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DrugTest extends DrugSteps {

    /** The count QBadgeView draws on the box. */
    private static int badge(DrugActivity drug) {
        View box = drug.findViewById(R.id.drug_bottom_box);
        // The badge is the box parent's second child, and its count is read from the badgeNumber
        // field by reflection.
        return ReflectionHelpers.getField(((ViewGroup) box.getParent()).getChildAt(1), "badgeNumber");
    }

    /** J25: keyword search, 20 a page, load-more appends the next page; the keyword joins the history. */
    @Test
    public void j25SearchAndLoadMore() {
        DrugActivity drug = drugs(form(), MAN_ID);
        RecyclerView rows = search(drug, "国药准字", 20);
        // The first request after this snapshot is the load-more one, which must carry page=1 and
        // the same keyword.
        int before = server.requests().size();
        scrollToEnd(rows);
        // 22 rows means that the 2 rows of the second page were appended to the first 20.
        shown(drug, before, 22);
        assertTrue(server.requests().get(before).query.matches(".*page=1.*") && server.requests().get(before).query.contains("keywords=国药准字"));
        // Clearing the search box brings back the history list that is tapped next.
        type(drug, R.id.drug_search, "");
        before = server.requests().size();
        row(drug.findViewById(R.id.drug_history_Recycler), 0).findViewById(R.id.drug_history_item_name).performClick();
        shown(drug, before, 20); // a keyword of the history starts again at the first page
        search(drug, "阿莫西林", 2);
        // The keyword was searched twice, once typed and once from the history, but is stored only
        // once, oldest first.
        assertEquals("[\"国药准字\",\"阿莫西林\"]", CacheUtil.getSp(drug, "drugKeywords"));
    }

    /** J26: the scan icon opens QRActivity; its code comes back as result 55 and is searched as a barcode. */
    @Test
    public void j26ScanSearchesTheBarcode() {
        DrugActivity drug = drugs(form(), MAN_ID);
        RecyclerView rows = search(drug, "国药准字", 20);
        int paged = server.requests().size();
        scrollToEnd(rows);
        shown(drug, paged, 22); // a barcode after paging asks for the first page
        click(drug, R.id.drug_scan);
        QRActivity qr = next(drug, QRActivity.class);
        // The code arrives with spaces, and the query at 574 carries it without them.
        qr.onScanQRCodeSuccess(" 6901234567803 ");
        assertEquals(55, shadowOf(qr).getResultCode());
        int before = server.requests().size();
        // Delivering result 55 to the drug screen starts the barcode search, which returns a
        // single row.
        deliver(qr, drug);
        shown(drug, before, 1);
        assertTrue(server.requests().get(before).query.contains("barcode=6901234567803"));
        assertEquals(View.VISIBLE, drugRow(drug, R.id.drug_Recycler, "阿莫西林胶囊").getVisibility());
    }

    /** J17, J27: quantities, the badge and the bottom bar; confirming returns 33 and the form counts the kinds. */
    @Test
    public void j17j27ChooseAndConfirm() {
        PreFillActivity form = form();
        DrugActivity drug = drugs(form, MAN_ID);
        search(drug, "国药准字", 20);
        assertEquals("1", plus(drug, "布洛芬缓释胶囊"));
        assertEquals("2", plus(drug, "布洛芬缓释胶囊"));
        assertEquals("1", plus(drug, "复方甘草片"));
        assertEquals("1", plus(drug, "复方甘草片")); // its cap (maxAmount) is 1
        // 3 units: 2 of 布洛芬缓释胶囊 and 1 of 复方甘草片.
        assertEquals(3, badge(drug));
        assertEquals("已选择2种药品", text(drug, R.id.symptom_bottom_title));
        assertEquals("共3件", text(drug, R.id.symptom_bottom_detail));
        search(drug, "布洛芬", 2); // a new search keeps the chosen counts (ids compared at 905)
        assertEquals("2", amount(drugRow(drug, R.id.drug_Recycler, "布洛芬缓释胶囊")));
        click(drug, R.id.symptom_bottom_select);
        // The result carries 3 units in drugTotal, and the first line is drug 901, the one chosen
        // first.
        assertEquals(33, shadowOf(drug).getResultCode());
        DrugShoppingModel chosen = JsonUtil.string2Obj(shadowOf(drug).getResultIntent().getStringExtra("drugJson"),
                DrugShoppingModel.class);
        assertEquals(3, chosen.getDrugTotal());
        assertEquals(901, chosen.getDrug().getDrugs().get(0).getId());
        deliver(drug, form);
        // The form counts kinds, 2, not units, 3.
        assertEquals("已选择2种药品", text(form, R.id.pre_show_drug));
        assertEquals(View.VISIBLE, form.findViewById(R.id.pre_show_symptom_layout).getVisibility());
    }

    /** J28: the history shows the keywords; a tap searches again, a row's delete and the delete-all remove them. */
    @Test
    public void j28SearchHistory() {
        PreFillActivity form = form();
        DrugActivity drug = drugs(form, MAN_ID);
        search(drug, "维生素", 5);
        search(drug, "阿莫西林", 2);
        click(drug, R.id.drug_head_back);
        // The same form opens a new drug screen, which shows the history stored by the earlier
        // one.
        drug = drugs(form);
        RecyclerView history = drug.findViewById(R.id.drug_history_Recycler);
        assertEquals(View.VISIBLE, drug.findViewById(R.id.drug_history_layout).getVisibility());
        // Row 0 is 维生素, the older keyword, as the query at 619 confirms.
        assertEquals(2, count(history));
        int before = server.requests().size();
        row(history, 0).findViewById(R.id.drug_history_item_name).performClick();
        shown(drug, before, 5);
        assertTrue(server.requests().get(before).query.contains("keywords=维生素"));

        type(drug, R.id.drug_search, "");
        assertEquals(View.VISIBLE, history.getVisibility());
        // Each delete waits for 确定 in its confirm dialog.
        row(history, 1).findViewById(R.id.drug_history_item_del).performClick();
        tap("确定");
        assertEquals(1, count(history));
        click(drug, R.id.drug_history_headview_del);
        tap("确定");
        assertEquals(View.GONE, drug.findViewById(R.id.drug_history_layout).getVisibility());
        View bar = drug.findViewById(R.id.drug_selected_layout); // the bottom bar stays at the bottom
        assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());
        // After delete-all the stored value is an empty string, not an empty array.
        assertEquals("", CacheUtil.getSp(drug, "drugKeywords"));
    }

    /** J29: drug_des opens the notes dialog, which its close button dismisses. */
    @Test
    public void j29Notes() {
        DrugActivity drug = drugs(form(), MAN_ID);
        click(drug, R.id.drug_des);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DescriptionDialog && dialog.isShowing());
        dialog.findViewById(R.id.description_close).performClick();
        assertFalse(dialog.isShowing());
    }

    /** J31: the cart edits quantities and hands them back; 清空 empties the selection. */
    @Test
    public void j31Cart() {
        PreFillActivity form = form();
        DrugActivity drug = drugs(form, MAN_ID);
        search(drug, "国药准字", 20);
        plus(drug, "阿莫西林胶囊");
        plus(drug, "维生素C片");
        plus(drug, "维生素B1片");
        click(drug, R.id.drug_selected_layout);
        DrugShoppingActivity cart = next(drug, DrugShoppingActivity.class);
        // In the cart, + takes 阿莫西林胶囊 to 2 and - takes 维生素C片 to 0, leaving 2 kinds.
        assertEquals("2", tap(cart, R.id.drug_popup_recycler, "阿莫西林胶囊", true));
        assertEquals("0", tap(cart, R.id.drug_popup_recycler, "维生素C片", false));
        assertEquals("已选择2种药品", text(cart, R.id.symptom_bottom_title));
        click(cart, R.id.symptom_bottom_select);
        deliver(cart, drug);
        assertEquals("已选择2种药品", text(drug, R.id.symptom_bottom_title));
        // 3 units: 2 of 阿莫西林胶囊 and 1 of 维生素B1片. The zeroed drug also reads 0 on its row.
        assertEquals(3, badge(drug));
        assertEquals("2", amount(drugRow(drug, R.id.drug_Recycler, "阿莫西林胶囊")));
        assertEquals("0", amount(drugRow(drug, R.id.drug_Recycler, "维生素C片")));

        click(drug, R.id.drug_selected_layout);
        cart = next(drug, DrugShoppingActivity.class);
        click(cart, R.id.drug_popup_clear);
        deliver(cart, drug);
        // 清空 in the cart empties the selection on the drug screen too, and going back leaves the
        // form with no drugs.
        assertEquals("尚未选择药品", text(drug, R.id.symptom_bottom_title));
        assertEquals(0, badge(drug));
        click(drug, R.id.drug_head_back);
        deliver(drug, form);
        assertEquals("请选择药品", text(form, R.id.pre_show_drug));
    }

    /** J30: 申请药品 sends the application with its photo; it is stored as pending (listed by D4, DormantScreensTest). */
    @Test
    public void j30ApplyForADrug() throws Exception {
        DrugActivity drug = drugs(form(), MAN_ID);
        click(drug, R.id.drug_head_addDrug);
        DrugApplyActivity apply = next(drug, DrugApplyActivity.class);
        type(apply, R.id.drug_apply_name, "连花清瘟胶囊");
        type(apply, R.id.drug_apply_factory, "石家庄以岭药业股份有限公司");
        type(apply, R.id.drug_apply_spec, "0.35g*24粒");
        type(apply, R.id.drug_apply_unit, "盒");
        type(apply, R.id.drug_apply_number, "国药准字Z20040063");
        click(apply, R.id.drug_apply_img_layout);
        choose(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // The upload is asynchronous, so the submit waits until imgUrl has been set.
        waitFor(() -> ReflectionHelpers.getField(apply, "imgUrl") != null);
        click(apply, R.id.drug_apply_submit);
        waitFor(apply::isFinishing);
        JsonObject row = server.table("drugApplies").stream().filter(a -> a.get("name").getAsString().equals("连花清瘟胶囊"))
                .findFirst().get();
        // Status 0 is pending, the state the D4 test lists under 待处理.
        assertEquals(0, row.get("status").getAsInt());
        assertTrue(row.get("img").getAsString().startsWith(server.url()));
    }
}
