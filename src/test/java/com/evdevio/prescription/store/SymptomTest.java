/*
 * Drives the diagnosis step of the prescription form under Robolectric. symptoms() walks the form
 * through drug search and selection into SymptomActivity and waits for the first drug's tags. Each
 * test then picks diagnosis tags, checks the confirm rules (each chosen drug needs a diagnosis,
 * and at most two may be chosen) and delivers the result back to the form, or from the ICD-10
 * screen to SymptomActivity. The steps and asserts run in order on one screen state, so each
 * depends on the taps before it.
 */
package com.evdevio.prescription.store;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.activity.DrugActivity;
import com.evdevio.prescription.store.activity.PreFillActivity;
import com.evdevio.prescription.store.activity.SymptomActivity;
import com.evdevio.prescription.store.activity.SymptomICDActivity;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class SymptomTest extends DrugSteps {

    /** The form with 阿莫西林胶囊 (trunk 802) and 布洛芬缓释胶囊 (trunk 801) chosen, then pre_show_symptom. */
    private static SymptomActivity symptoms(PreFillActivity form, String idCard) {
        DrugActivity drug = drugs(form, idCard);
        search(drug, "国药准字", 20);
        plus(drug, "阿莫西林胶囊");
        plus(drug, "布洛芬缓释胶囊");
        // The drug screen's select button ends the choice, and deliver() hands its result to the
        // form, which then lets the diagnosis screen open for these two drugs.
        click(drug, R.id.symptom_bottom_select);
        deliver(drug, form);
        click(form, R.id.pre_show_symptom);
        SymptomActivity symptom = next(form, SymptomActivity.class);
        TagFlowLayout first = symptom.findViewById(R.id.symptom_tag_0);
        // Tags arrive asynchronously, so waiting for the first group's children keeps the tests
        // from reading an empty layout.
        waitFor(() -> first.getChildCount() > 0);
        return symptom;
    }

    /** J18, J32: the trunks' diagnoses for a woman; one a drug, checked on confirm; the form shows them as tags. */
    @Test
    public void j18j32OneDiagnosisADrug() {
        PreFillActivity form = form();
        SymptomActivity symptom = symptoms(form, WOMAN_ID);
        // Both trunks' diagnoses come from a single request carrying both ids and sex=0, not from
        // one request per drug.
        assertEquals(1, count("app/disease/list/by/trunk/names", "ids=801,802", "sex=0"));
        TagFlowLayout ibuprofen = symptom.findViewById(R.id.symptom_tag_0);
        TagFlowLayout amoxicillin = symptom.findViewById(R.id.symptom_tag_1);
        TagFlowLayout selected = symptom.findViewById(R.id.symptom_tag_selected);
        // Row 0 is 布洛芬 (trunk 801), although it was added second.
        assertEquals("布洛芬缓释胶囊", text(symptom, R.id.symptom_name_0));
        assertEquals(3, ibuprofen.getChildCount()); // 痛经 is shown to women
        ibuprofen.getChildAt(0).performClick();
        ibuprofen.getChildAt(1).performClick();
        // Two diagnoses of the same drug leave 阿莫西林 without one, so confirm is refused with a
        // toast and the screen stays open.
        click(symptom, R.id.symptom_confirm_btn);
        assertEquals("您选择的病症与药品不符", ShadowToast.getTextOfLatestToast());
        assertFalse(symptom.isFinishing());
        amoxicillin.getChildAt(0).performClick();
        // A third pick is refused, so the limit of two counts over all drugs, not per drug.
        assertEquals("病症最多选择2个", ShadowToast.getTextOfLatestToast());
        selected.getChildAt(1).performClick(); // takes 头痛 back
        // With a slot free again, the 阿莫西林 diagnosis fits, and each drug now has one.
        amoxicillin.getChildAt(0).performClick();
        click(symptom, R.id.symptom_confirm_btn);
        // 22 is the result code the form takes from this screen.
        assertEquals(22, shadowOf(symptom).getResultCode());
        deliver(symptom, form);
        TagFlowLayout tags = form.findViewById(R.id.pre_disease_tag);
        // Only the two kept diagnoses reach the form, and 发热 comes first.
        assertEquals(2, tags.getChildCount());
        assertEquals("发热", text(tags.getChildAt(0), R.id.disease_tag_name));
    }

    /** J33: 其他 opens the ICD-10 list: search by name, refresh, load-more; a tap returns the name as a diagnosis. */
    @Test
    public void j33IcdSearch() {
        SymptomActivity symptom = symptoms(form(), MAN_ID);
        assertEquals(2, ((TagFlowLayout) symptom.findViewById(R.id.symptom_tag_0)).getChildCount()); // no 痛经 for men
        click(symptom, R.id.symptom_head_other);
        SymptomICDActivity icd = next(symptom, SymptomICDActivity.class);
        RecyclerView list = icd.findViewById(R.id.icd_recycler);
        // The unfiltered first page holds 20 rows.
        waitFor(() -> count(list) == 20);
        type(icd, R.id.icd_search, "炎");
        click(icd, R.id.icd_search_btn);
        // The search replaces the list with its 9 matches.
        waitFor(() -> count(list) == 9);
        type(icd, R.id.icd_search, "");
        // Clearing the field and refreshing brings back the unfiltered first page.
        icd.onRefresh();
        waitFor(() -> count(list) == 20);
        scrollToEnd(list);
        // Load-more appends the next page: 20 + 8 = 28 rows.
        waitFor(() -> count(list) == 28);
        type(icd, R.id.icd_search, "炎"); // a search after load-more starts again at page 0
        click(icd, R.id.icd_search_btn);
        waitFor(() -> count(list) == 9);
        // Tapping a row's name returns it with result code 111.
        row(list, 0).findViewById(R.id.icd_item_name).performClick();
        assertEquals(111, shadowOf(icd).getResultCode());
        deliver(icd, symptom);
        TagFlowLayout selected = symptom.findViewById(R.id.symptom_tag_selected);
        // The ICD name arrives as the first selected diagnosis.
        assertEquals("胃肠炎", text(selected.getChildAt(0), R.id.disease_tag_select_name));
        // Taken back, the ICD diagnosis no longer lets a selection that misses a drug pass.
        selected.getChildAt(0).performClick();
        ((TagFlowLayout) symptom.findViewById(R.id.symptom_tag_0)).getChildAt(0).performClick();
        // Now only a 布洛芬 diagnosis is selected and 阿莫西林 has none, so confirm is refused.
        click(symptom, R.id.symptom_confirm_btn);
        assertEquals("您选择的病症与药品不符", ShadowToast.getTextOfLatestToast());
        // Delivering the ICD result again re-adds that diagnosis, and with it confirm passes
        // although 阿莫西林 still has no diagnosis of its own.
        deliver(icd, symptom);
        click(symptom, R.id.symptom_confirm_btn);
        assertEquals(22, shadowOf(symptom).getResultCode());
    }
}
