/*
 * Shared steps for the consultation tests, used as static helpers by subclasses of StoreTestBase.
 * form() logs in, opens the pre-fill form and waits until its ignoreIdCard flag matches company
 * setting 1012. The drugs() overloads fill the patient and open DrugActivity. search() and shown()
 * wait for a drug page request and a row count. drugRow(), tap() and amount() read a row's
 * AmountView. chosen() builds the result intent DrugActivity returns, so other screens can be
 * given a selection without going through it.
 */
package com.evdevio.prescription.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.activity.DrugActivity;
import com.evdevio.prescription.store.activity.MainActivity;
import com.evdevio.prescription.store.activity.PreFillActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the consultation tests: the way from login to the form and the drug screen, and its rows. */
public abstract class DrugSteps extends StoreTestBase {
    /** A man born 1983 and a woman born 1990 (valid check digits). */
    static final String MAN_ID = "110101198304120014", WOMAN_ID = "110101199008030027";

    /** Log in, 问诊, the quick-consultation button (J10): the form, settings loaded. */
    static PreFillActivity form() {
        // A negative index selects the quick-consultation button rather than a listed doctor.
        return form(-1);
    }

    /** Log in, 问诊, the listed doctor's video button (the quick button when doctor < 0): the form, settings loaded. */
    static PreFillActivity form(int doctor) {
        MainActivity main = login();
        if (doctor < 0) {
            click(main, R.id.simpleCallBtn);
        } else {
            RecyclerView doctors = main.findViewById(R.id.doctor_list_recycler);
            // The wait needs more rows than the index, so that the row at position doctor exists.
            waitFor(() -> count(doctors) > doctor);
            row(doctors, doctor).findViewById(R.id.doctor_list_item_video).performClick();
        }
        PreFillActivity form = next(main, PreFillActivity.class);
        // Waiting for the setting request and then for ignoreIdCard keeps the next steps from
        // racing the asynchronous load.
        waitFor(() -> count("admin/v1/company/setting/one") > 0);
        // Company 201's setting 1012 ("0" waives the ID card for cold and fever drugs) decides ignoreIdCard.
        boolean waived = server.table("settings").stream().anyMatch(s -> "1012".equals(s.get("no").getAsString())
                && "0".equals(s.get("val").getAsString()));
        // The expected flag is worked out from the table at call time, so a test that changes
        // setting 1012 first gets its own value.
        waitFor(() -> (boolean) ReflectionHelpers.getField(form, "ignoreIdCard") == waived);
        return form;
    }

    /** The patient entered by hand (sex and age, no ID card), then pre_show_drug. */
    static DrugActivity drugs(PreFillActivity form, String sex, int age) {
        ((TextView) form.findViewById(R.id.pre_member_sex)).setText(sex);
        type(form, R.id.pre_member_age, String.valueOf(age));
        return drugs(form);
    }

    /** The patient given by an ID card, which fills sex and age, then pre_show_drug. */
    static DrugActivity drugs(PreFillActivity form, String idCard) {
        // No sex or age is typed; the form takes both from the card.
        type(form, R.id.pre_member_idCard, idCard);
        return drugs(form);
    }

    static DrugActivity drugs(PreFillActivity form) {
        click(form, R.id.pre_show_drug);
        return next(form, DrugActivity.class);
    }

    /** Types the keyword, taps search and waits for that many rows. */
    static RecyclerView search(DrugActivity drug, String keyword, int count) {
        // The request count taken before typing lets shown() ignore earlier page requests, which
        // would otherwise satisfy the wait at once.
        int before = server.requests().size();
        type(drug, R.id.drug_search, keyword);
        click(drug, R.id.drug_search_btn);
        return shown(drug, before, count);
    }

    /** Waits for a drug request after the first {@code before} ones and for that many rows shown. */
    static RecyclerView shown(DrugActivity drug, int before, int count) {
        waitFor(() -> server.requests().stream().skip(before).anyMatch(r -> r.path.endsWith("app/drug/page")));
        RecyclerView rows = drug.findViewById(R.id.drug_Recycler);
        // The list must be visible as well as hold exactly count rows; with count 20 this means
        // one full page.
        waitFor(() -> rows.getVisibility() == View.VISIBLE && count(rows) == count);
        return rows;
    }

    /** The row of the drug with that name. */
    static View drugRow(Activity screen, int recycler, String name) {
        RecyclerView rv = screen.findViewById(recycler);
        // The loop goes up to the adapter's item count. When no row text matches, fail throws, so
        // the return null after it is never reached.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View item = row(rv, i);
            if (name.equals(text(item, R.id.drug_item_tv))) {
                return item;
            }
        }
        fail("no row " + name);
        return null;
    }

    /** Taps + (or -) on the drug's AmountView and returns the count it shows. */
    static String tap(Activity screen, int recycler, String name, boolean plus) {
        ViewGroup amount = drugRow(screen, recycler, name).findViewById(R.id.drug_item_num);
        // The AmountView's child 0 is minus, child 1 the count and child 2 plus.
        amount.getChildAt(plus ? 2 : 0).performClick();
        // Idling runs any work the click posts before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) amount.getChildAt(1)).getText().toString();
    }

    /** The count a row's AmountView shows. */
    static String amount(View row) {
        return ((TextView) ((ViewGroup) row.findViewById(R.id.drug_item_num)).getChildAt(1)).getText().toString();
    }

    static String plus(DrugActivity drug, String name) {
        return tap(drug, R.id.drug_Recycler, name, true);
    }

    /** The selection DrugActivity hands back (result 33): that many of the backend's drug. */
    static Intent chosen(long drugId, int num) {
        // A deep copy keeps the added num field out of the backend's own drug row.
        JsonObject drug = byId("drugs", drugId).deepCopy();
        drug.addProperty("num", num);
        JsonObject shopping = new JsonObject();
        // The shape is drug.drugs plus drugTotal, which DrugTest parses as DrugShoppingModel. With
        // one line, drugTotal equals num.
        shopping.add("drug", new JsonObject());
        shopping.getAsJsonObject("drug").add("drugs", new JsonArray());
        shopping.getAsJsonObject("drug").getAsJsonArray("drugs").add(drug);
        shopping.addProperty("drugTotal", num);
        return new Intent().putExtra("drugJson", shopping.toString());
    }
}
