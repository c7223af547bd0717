package com.evdevio.prescription.store;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.activity.DrugActivity;
import com.evdevio.prescription.store.activity.MainActivity;
import com.evdevio.prescription.store.activity.PreFillActivity;

import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the drug and symptom tests: the way from login to the drug screen, and its rows. */
public abstract class DrugSteps extends StoreTestBase {
    /** A man born 1983 and a woman born 1990 (valid check digits). */
    static final String MAN_ID = "110101198304120014", WOMAN_ID = "110101199008030027";

    /** Log in, 问诊, the first online doctor's video button: the consultation form, settings loaded. */
    static PreFillActivity form() {
        MainActivity main = login();
        RecyclerView doctors = main.findViewById(R.id.doctor_list_recycler);
        waitFor(() -> doctors.getAdapter() != null && doctors.getAdapter().getItemCount() > 0);
        row(doctors, 0).itemView.findViewById(R.id.doctor_list_item_video).performClick();
        PreFillActivity form = next(main, PreFillActivity.class);
        waitFor(() -> server.requests().stream().anyMatch(r -> r.path.endsWith("company/setting/one")));
        // Company 201's setting 1012 ("0" waives the ID card for cold and fever drugs) decides ignoreIdCard.
        boolean waived = server.table("settings").stream().anyMatch(s -> "1012".equals(s.get("no").getAsString())
                && "0".equals(s.get("val").getAsString()));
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
        type(form, R.id.pre_member_idCard, idCard);
        return drugs(form);
    }

    static DrugActivity drugs(PreFillActivity form) {
        click(form, R.id.pre_show_drug);
        return next(form, DrugActivity.class);
    }

    /** Types the keyword, taps search and waits for that many rows. */
    static RecyclerView search(DrugActivity drug, String keyword, int count) {
        int before = server.requests().size();
        type(drug, R.id.drug_search, keyword);
        click(drug, R.id.drug_search_btn);
        return shown(drug, before, count);
    }

    /** Waits for a drug request after the first {@code before} ones and for that many rows shown. */
    static RecyclerView shown(DrugActivity drug, int before, int count) {
        waitFor(() -> server.requests().stream().skip(before).anyMatch(r -> r.path.endsWith("app/drug/page")));
        RecyclerView rows = drug.findViewById(R.id.drug_Recycler);
        waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getAdapter() != null
                && rows.getAdapter().getItemCount() == count);
        return rows;
    }

    /** Lays the list out in a short window (so it can scroll) and returns the row at the position. */
    static RecyclerView.ViewHolder row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position);
    }

    static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 200);
    }

    /** The row of the drug with that name. */
    static View drugRow(Activity screen, int recycler, String name) {
        RecyclerView rv = screen.findViewById(recycler);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View item = row(rv, i).itemView;
            if (name.equals(((TextView) item.findViewById(R.id.drug_item_tv)).getText().toString())) {
                return item;
            }
        }
        fail("no row " + name);
        return null;
    }

    /** Taps + (or -) on the drug's AmountView and returns the count it shows. */
    static String tap(Activity screen, int recycler, String name, boolean plus) {
        ViewGroup amount = drugRow(screen, recycler, name).findViewById(R.id.drug_item_num);
        amount.getChildAt(plus ? 2 : 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) amount.getChildAt(1)).getText().toString();
    }

    static String plus(DrugActivity drug, String name) {
        return tap(drug, R.id.drug_Recycler, name, true);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void deliver(Activity finished, Activity caller) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
