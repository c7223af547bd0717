/*
 * Robolectric tests of the doctor tab and of the patient pre-fill form; they drive the real
 * activities against the fake backend that DrugSteps provides. They cover paged loading and
 * refresh of doctors, which taps open the form, and how an ID number fills and locks sex, birthday
 * and age. Helpers such as login, form, waitFor, count, row and type come from the base class, and
 * some tests edit server tables before logging in. The last test calls Constant's ID parsers
 * directly.
 */
package com.evdevio.prescription.store;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evdevio.prescription.store.activity.MainActivity;
import com.evdevio.prescription.store.activity.PreFillActivity;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.fragment.VideoMainFragment;
import com.google.gson.JsonParser;
import com.library.utils.CacheUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 问诊 tab: the doctors (J08-J10) and the patient form of PreFillActivity (J15). */
public class ConsultationFormTest extends DrugSteps {
    /**
     * Request path passed to count together with query fragments such as "page=0".
     */
    static final String DOCTORS = "admin/v1/phone/doctor/list";
    /** Whole years from the birthday to today. */
    static int age(String birthday) {
        // Period counts only whole years, so a birthday still ahead in the current year yields one
        // less than the difference of the year numbers; the expected ages therefore track the
        // test's run date.
        return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }

    /** The doctor grid of tab 0, once it shows that many doctors. */
    private static RecyclerView doctors(MainActivity main, int count) {
        RecyclerView grid = main.findViewById(R.id.doctor_list_recycler);
        // Loading is asynchronous, so this blocks until the adapter holds exactly count rows.
        waitFor(() -> count(grid) == count);
        return grid;
    }

    @Test
    public void j08DoctorsPageRefreshAndLoadMore() {
        // Glide outlives a test: a fresh one fetches the avatars again.
        Glide.tearDown();
        MainActivity main = login();
        RecyclerView grid = doctors(main, 10);
        // So far exactly one request for page 0 with a page size of 10.
        assertEquals(1, count(DOCTORS, "page=0", "size=10"));
        View first = row(grid, 0);
        assertEquals("李建国 主任医师", text(first, R.id.doctor_list_item_name));
        assertEquals("呼吸道感染、慢性咳嗽", text(first, R.id.doctor_list_item_desc));
        assertEquals("在线", text(first, R.id.doctor_list_item_online));
        // The avatar is an image the backend replacement serves.
        waitFor(() -> count("files/doctor601.png") > 0);
        assertEquals("离线", text(row(grid, 5), R.id.doctor_list_item_online));

        // Scrolling to the end of a list taller than the screen asks for page 1 and appends its two doctors.
        scrollToEnd(grid);
        // The 10 rows of page 0 plus the two rows of page 1.
        waitFor(() -> count(grid) == 12);
        assertEquals(1, count(DOCTORS, "page=1", "size=10"));

        // Pulling to refresh reloads page 0 in place of the list.
        server.table("doctors").get(0).addProperty("name", "李建新");
        fragment(main, VideoMainFragment.class).onRefresh();
        // Back to 10 rows: the refresh replaces all 12 with page 0 alone.
        waitFor(() -> count(grid) == 10);
        assertEquals(2, count(DOCTORS, "page=0", "size=10"));
        assertEquals("李建新 主任医师", text(row(grid, 0), R.id.doctor_list_item_name));
    }

    @Test
    public void j09OnlineDoctorOpensFormOfflineOneToasts() {
        MainActivity main = login();
        RecyclerView grid = doctors(main, 10);
        // Row 5 is expected to be offline, so its video button only shows a toast and starts no
        // activity.
        row(grid, 5).findViewById(R.id.doctor_list_item_video).performClick();
        assertEquals("离线", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        row(grid, 0).findViewById(R.id.doctor_list_item_video).performClick();
        PreFillActivity form = next(main, PreFillActivity.class);
        String doctor = form.getIntent().getStringExtra("doctor");
        // The chosen doctor reaches the form as a JSON string extra, and its id is parsed and
        // checked.
        assertEquals(601, JsonParser.parseString(doctor).getAsJsonObject().get("id").getAsLong());
    }

    @Test
    public void j09VideoButtonHiddenWithoutCallOne() {
        // With callOne turned off for the logged-in user, the first row's video button must be
        // GONE.
        server.table("users").get(0).addProperty("callOne", false);
        RecyclerView grid = doctors(login(), 10);
        assertEquals(View.GONE, row(grid, 0).findViewById(R.id.doctor_list_item_video).getVisibility());
    }

    @Test
    public void j10QuickConsultationOpensFormWithoutDoctor() {
        PreFillActivity form = form();
        // The quick path passes no doctor extra at all.
        assertFalse(form.getIntent().hasExtra("doctor"));
        assertEquals("预填患者信息", text(form, R.id.head_title));
    }

    @Test
    public void j15IdCardFillsSexBirthdayAgeAndLocksThem() {
        PreFillActivity form = form();
        // Digits 7 to 14 give the birthday 19900515, and the 17th digit, 2, is even, which gives
        // the female value and locks the three fields.
        type(form, R.id.pre_member_idCard, "11010119900515002X");
        assertEquals("女", text(form, R.id.pre_member_sex));
        assertEquals("1990-05-15", text(form, R.id.pre_show_date));
        assertEquals(String.valueOf(age("1990-05-15")), text(form, R.id.pre_member_age));
        assertFalse(form.findViewById(R.id.pre_member_sex_layout).isEnabled());
        assertFalse(form.findViewById(R.id.pre_show_date_layout).isEnabled());
        assertFalse(form.findViewById(R.id.pre_member_age).isEnabled());

        // One digit less unlocks them and clears what the card gave.
        type(form, R.id.pre_member_idCard, "11010119900515002");
        assertTrue(form.findViewById(R.id.pre_member_sex_layout).isEnabled());
        assertEquals("", text(form, R.id.pre_member_age));

        // A month 13 is no ID card: refused, the fields stay open.
        type(form, R.id.pre_member_idCard, "110101199013150021");
        assertEquals("身份证有误", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.pre_show_date_layout).isEnabled());
    }

    @Test
    public void j15PickersSetFieldsAndBirthdayOfSixOrLessIsRefused() {
        PreFillActivity form = form();
        // pick(0) chooses the first option of the open picker: the male value for sex and the
        // "yes" value for allergy.
        click(form, R.id.pre_member_sex_layout);
        pick(0);
        assertEquals("男", text(form, R.id.pre_member_sex));
        click(form, R.id.pre_show_allergy_layout);
        pick(0);
        assertEquals("有", text(form, R.id.pre_show_allergy));

        // Six full years: refused, the age stays open to change.
        Calendar six = Calendar.getInstance();
        // Today minus seven years plus one day: the seventh birthday is tomorrow, so the person is
        // still six.
        six.add(Calendar.YEAR, -7);
        six.add(Calendar.DAY_OF_MONTH, 1);
        click(form, R.id.pre_show_date_layout);
        // Calendar months count from 0, hence the +1 for the picker.
        pick(six.get(Calendar.YEAR), six.get(Calendar.MONTH) + 1, six.get(Calendar.DAY_OF_MONTH));
        assertEquals("年龄必须大于6岁,请重新选择出生日期", ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.pre_member_age).isEnabled());

        // Seven full years: the birthday and age are set and the age locked.
        Calendar seven = Calendar.getInstance();
        // Seven years and one day back: the seventh birthday was yesterday, which gives age 7.
        seven.add(Calendar.YEAR, -7);
        seven.add(Calendar.DAY_OF_MONTH, -1);
        click(form, R.id.pre_show_date_layout);
        pick(seven.get(Calendar.YEAR), seven.get(Calendar.MONTH) + 1, seven.get(Calendar.DAY_OF_MONTH));
        // The form shows the birthday in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(seven.getTime()), text(form, R.id.pre_show_date));
        assertEquals("7", text(form, R.id.pre_member_age));
        assertFalse(form.findViewById(R.id.pre_member_age).isEnabled());
    }

    @Test
    public void j15LastFormIsRestoredFromPreFill() {
        // A saved pre-fill JSON in shared preferences under the key preFill stands for the last
        // submission, and the form is expected to read it when it opens.
        CacheUtil.putSp(RuntimeEnvironment.getApplication(), "preFill", "{\"member\":{\"name\":\"赵磊\",\"sex\":1,\"age\":38,\"tel\":\"13900000001\","
                + "\"idCard\":\"11010119870618001X\",\"address\":\"中山路20号\",\"birthday\":\"1987-06-18\"},"
                + "\"allergy\":\"无\",\"drugs\":[{\"drugId\":901}],\"diagnosis\":[{\"diagnosisId\":1101}]}");
        PreFillActivity form = form();
        assertEquals("赵磊", text(form, R.id.pre_member_name));
        // sex 1 in the JSON shows as the male value.
        assertEquals("男", text(form, R.id.pre_member_sex));
        assertEquals("38", text(form, R.id.pre_member_age));
        assertEquals("13900000001", text(form, R.id.pre_member_phone));
        assertEquals("1987-06-18", text(form, R.id.pre_show_date));
        assertEquals("无", text(form, R.id.pre_show_allergy));
        // A restored sex is locked, just as when it comes from an ID card.
        assertFalse(form.findViewById(R.id.pre_member_sex_layout).isEnabled());
        // The drugs and diagnoses of last time are not carried over.
        assertEquals("请选择药品", text(form, R.id.pre_show_drug));
    }

    /** The ID-card rules: 18 digits (sex from the 17th), 15 digits (19yy, sex from the last). */
    @Test
    public void idCardParsing() {
        // For 18 digits, digits 7 to 14 give the birthday and the 17th digit's parity gives sex,
        // odd for 1 and even for 0; here that digit is 1, which is odd.
        Map<String, Object> man18 = Constant.identityCard18("110101198304120014");
        assertEquals("1983-04-12", man18.get("birthday"));
        assertEquals(1, man18.get("sex"));
        assertEquals(age("1983-04-12"), man18.get("age"));
        // A lower-case x check digit is accepted.
        Map<String, Object> woman18 = Constant.identityCard18("11010119900803002x");
        assertEquals("1990-08-03", woman18.get("birthday"));
        assertEquals(0, woman18.get("sex"));

        // For 15 digits, the yymmdd date gets "19" in front, and the last digit's parity gives
        // sex, so a final 1 gives 1 and a final 2 gives 0.
        Map<String, Object> man15 = Constant.identityCard15("110101850301011");
        assertEquals("1985-03-01", man15.get("birthday"));
        assertEquals(1, man15.get("sex"));
        assertEquals(age("1985-03-01"), man15.get("age"));
        assertEquals(0, Constant.identityCard15("110101850301012").get("sex"));
        // A birthday still to come this year counts one year less.
        assertEquals(age("1990-12-31"), Constant.identityCard18("110101199012310014").get("age"));
        assertEquals(age("1985-12-31"), Constant.identityCard15("110101851231011").get("age"));
    }
}
