/*
 * Checks the refusals DrugActivity gives when + is tapped: the ID card for special drugs, the sex
 * and age limits, shared trunk names, injections, forbidden pairs and the five-kind cap. Each test
 * reaches the drug screen through DrugSteps with a patient typed by hand, searches the backend's
 * drugs, and asserts with refused() that the count stays at 0 and the expected toast appears. The
 * ID-card tests depend on company setting 1012, which form() reads before returning.
 */
package com.evdevio.prescription.store;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.activity.DrugActivity;
import com.evdevio.prescription.store.activity.PreFillActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The dispensing rules of DrugActivity.forbidden and the five-kind cap (J27), through the drug screen; a
 * consultee's missing ID card is asked for in HealthRecordsTest (J24).
 */
public class DrugRulesTest extends DrugSteps {

    /** + on the drug is refused with the toast and the row stays at 0. */
    private static void refused(DrugActivity drug, String name, String toast) {
        // plus returns the count the row shows after the tap, so "0" means the tap added nothing.
        assertEquals("0", plus(drug, name));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void idCardSpecialDrugWithoutRecordClosesTheScreen() {
        // Only sex and age are typed, so the patient has no ID card.
        DrugActivity drug = drugs(form(), "男", 40);
        search(drug, "复方甘草", 1);
        refused(drug, "复方甘草片", "根据《处方管理办法》规定，特殊药品须填写患者身份证信息");
        // This refusal also finishes the drug screen, unlike the others.
        assertTrue(drug.isFinishing());
    }

    /** Company setting 1012 = "0" waives the ID card. */
    @Test
    public void idCardWaivedByTheCompanySetting() {
        // The setting is changed before form(), because form() waits until ignoreIdCard matches
        // this table.
        server.table("settings").stream().filter(s -> "1012".equals(s.get("no").getAsString()))
                .forEach(s -> s.addProperty("val", "0"));
        DrugActivity drug = drugs(form(), "男", 40);
        search(drug, "布洛芬缓释", 1);
        assertEquals("1", plus(drug, "布洛芬缓释胶囊"));
    }

    /** sexLimit "0" bars men and "1" women; the age range bars each side. */
    @Test
    public void sexAndAgeLimits() {
        PreFillActivity form = form();
        // A 15-year-old man is barred once by sex and once by the lower age bound of 18.
        DrugActivity drug = drugs(form, "男", 15);
        search(drug, "国药准字", 20);
        refused(drug, "黄体酮胶囊", "该药品禁止男性使用");
        refused(drug, "非那雄胺片", "该药品禁止18以下使用");
        // Going back and reopening with new values reuses the same form, now for a 60-year-old
        // woman, who reaches the upper bound of 55.
        click(drug, R.id.drug_head_back);
        drug = drugs(form, "女", 60);
        search(drug, "国药准字", 20);
        refused(drug, "非那雄胺片", "该药品禁止女性使用");
        refused(drug, "黄体酮胶囊", "该药品禁止55以上使用");
    }

    /** One drug a trunk name (the chosen one may still grow), no injections, no forbidden trunk pair. */
    @Test
    public void trunkNamesInjectionsAndForbiddenPairs() {
        DrugActivity drug = drugs(form(), "男", 40);
        search(drug, "国药准字", 20);
        assertEquals("1", plus(drug, "阿莫西林胶囊"));
        refused(drug, "阿莫西林克拉维酸钾片", "该药品与已选【阿莫西林胶囊】药品同类");
        // The drug already chosen can still grow to 2; only a second drug with the same trunk name
        // is refused.
        assertEquals("2", plus(drug, "阿莫西林胶囊"));
        refused(drug, "注射用头孢曲松钠", "含注射液药品不参与视频开方");
        assertEquals("1", plus(drug, "藿香正气水"));
        // The forbidden-pair toast names both the tapped drug and the one already chosen.
        refused(drug, "头孢克肟分散片", "头孢克肟分散片和藿香正气水输入配伍禁忌药物,请重新选择");
    }

    /** A sixth kind is refused; more of a chosen kind is not. */
    @Test
    public void atMostFiveKinds() {
        DrugActivity drug = drugs(form(), "男", 40);
        RecyclerView rows = search(drug, "国药准字", 20);
        for (String name : new String[]{"阿莫西林胶囊", "头孢克肟分散片", "非那雄胺片", "氯雷他定片", "维生素C片"}) {
            // Five different kinds, one each, fill the cap.
            assertEquals("1", plus(drug, name));
        }
        refused(drug, "维生素B1片", "最多选择5种药品");
        // Another unit of a chosen kind passes the cap: 5 kinds and 6 units, as the bar shows.
        assertEquals("2", plus(drug, "维生素C片"));
        assertEquals("已选择5种药品", text(drug, R.id.symptom_bottom_title));
        assertEquals("共6件", text(drug, R.id.symptom_bottom_detail));
        scrollToEnd(rows); // the next page binds the rows again
        // 22 rows are the 20 of the first page plus 2 more. The refused drug still shows 0 after
        // its row is bound again, so the refusal left nothing stored.
        waitFor(() -> count(rows) == 22);
        assertEquals("0", amount(drugRow(drug, R.id.drug_Recycler, "维生素B1片")));
    }
}
