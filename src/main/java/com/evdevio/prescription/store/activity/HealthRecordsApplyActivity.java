/*
 * Collects one consulting person's details in a form and submits them, either as a new record or
 * as an edit of a record passed in as JSON under the "healthEdit" extra. Entering a well-formed ID
 * number fills sex, birthday and age from it and locks those fields. A birthday picker derives the
 * age, and a sex picker sets the sex text. The complete button runs check(), which validates the
 * fields, copies them into healthParam and calls the presenter's save or update. The inner
 * MyInteract implementation hands healthParam to the presenter and finishes the activity when the
 * result callback fires.
 */
package com.evdevio.prescription.store.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.HealthRecordModel;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.evdevio.prescription.store.utils.DateUtil;
import com.library.base.BaseActivity;
import com.library.ioc.annot.BindView;
import com.library.utils.JsonUtil;
import com.library.utils.SoftKeyboardUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HealthRecordsApplyActivity extends BaseActivity {

    private PreFillPresenter presenter;
    /**
     * True means check() calls healthRecordSave; init() sets it to false when an edit record
     * arrives, which switches the submit to healthRecordUpdate.
     */
    private boolean isSave = true;

    @BindView(R.id.head_back)
    private ImageButton back;
    @BindView(R.id.head_title)
    private TextView title;
    @BindView(R.id.health_records_apply_name)
    private EditText nameView;
    @BindView(R.id.health_records_apply_sex)
    private TextView sexView;
    @BindView(R.id.health_records_apply_birthday)
    private TextView birthdayView;
    @BindView(R.id.health_records_apply_age)
    private EditText memberAge;
    @BindView(R.id.health_records_apply_idcard)
    private EditText idCardView;
    @BindView(R.id.health_records_apply_address)
    private EditText addressView;
    @BindView(R.id.health_records_apply_phone)
    private EditText phoneView;
    @BindView(R.id.health_records_apply_complete)
    private Button complete;

    /**
     * Both pickers are built in init(), which onCreateView runs, and onNoDoubleClick shows them,
     * so they must exist before any click on the sex or birthday views.
     */
    private OptionsPickerView<String> pvSex;
    private TimePickerView pvTime;

    @Override
    public int initContentView() {
        return R.layout.health_records_apply_layout;
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        sexView.setOnClickListener(this);
        complete.setOnClickListener(this);
        birthdayView.setOnClickListener(this);

        // Watches the ID field so that derived fields follow the number as it is typed.
        idCardView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String idCard = s.toString();
                // Only a full 18-character entry is parsed; verifyIdCard then writes birthday, age
                // and sex, and the fields are locked. Any other length unlocks them and clears
                // birthday and age, so deleting one character from a complete number wipes the
                // derived values while the sex text stays.
                if (idCard.length() == 18) {
                    // An invalid 18-character number only shows verifyIdCard's toast, and the
                    // fields stay enabled.
                    if (verifyIdCard(idCard)) {
                        sexView.setEnabled(false);
                        birthdayView.setEnabled(false);
                        memberAge.setEnabled(false);
                    }
                } else {
                    sexView.setEnabled(true);
                    birthdayView.setEnabled(true);
                    memberAge.setEnabled(true);
                    birthdayView.setText("");
                    memberAge.setText("");
                }
            }
        });
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        init();
        presenter = new PreFillPresenter(new MyHealthRecordsApplyInteract());
    }

    @Override
    public void onViewSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onNoDoubleClick(View v) {
        // The keyboard is hidden first so the pickers are not covered by it.
        SoftKeyboardUtil.hideSystemSoftKeyboard(this);
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.health_records_apply_sex:
                pvSex.show();
                break;
            case R.id.health_records_apply_birthday:
                pvTime.show();
                break;
            case R.id.health_records_apply_complete:
                check();
                break;
        }
    }

    /**
     * Stays null for a new record until check() creates it. In edit mode init() creates it
     * carrying only the id, and check() fills the remaining fields onto that same object so the
     * update keeps the id.
     */
    private HealthRecordModel healthParam;

    private void init() {
        initSexPicker();
        initTimePicker();
        title.setText("添加问诊人");

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String healthEdit = bundle.getString("healthEdit");
                if (!TextUtils.isEmpty(healthEdit)) {
                    isSave = false;
                    title.setText("修改问诊人");
                    // If parsing yields null, the form stays empty, but edit mode and the edit
                    // title are already set.
                    HealthRecordModel model = JsonUtil.string2Obj(healthEdit, HealthRecordModel.class);
                    if (model != null) {
                        healthParam = new HealthRecordModel();
                        healthParam.id = model.id;
                        nameView.setText(model.name);
                        if (model.sex != null) {
                            // A sex of 1 shows the first label; any other non-null value shows the
                            // second.
                            sexView.setText(model.sex == 1 ? "男" : "女");
                        } else {
                            sexView.setText("");
                        }
                        birthdayView.setText(model.birthday);
                        memberAge.setText(model.age == null ? "" : model.age.toString());
                        phoneView.setText(model.tel);
                        addressView.setText(model.address);
                        if (!TextUtils.isEmpty(model.idCard)) {
                            // A valid stored ID locks sex and birthday, and verifyIdCard also
                            // overwrites the birthday, age and sex just filled from the model with
                            // values derived from the number.
                            if (verifyIdCard(model.idCard)) {
                                sexView.setEnabled(false);
                                birthdayView.setEnabled(false);
                            }
                            idCardView.setText(model.idCard);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the checks in order, and the first failure stops with a toast. Name, sex and age are
     * required, while ID and phone are checked only when non-empty.
     */
    private void check() {
        String name = nameView.getText().toString();
        String sex = sexView.getText().toString();
        String birthday = birthdayView.getText().toString();
        String idCard = idCardView.getText().toString();
        String phone = phoneView.getText().toString();
        String address = addressView.getText().toString();
        String age = memberAge.getText().toString();

        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastShort(mContext, "请输入名称");
            return;
        }

        if (TextUtils.isEmpty(sex)) {
            ToastUtil.showToastShort(mContext, "请选择性别");
            return;
        }

        if (TextUtils.isEmpty(age)) {
            ToastUtil.showToastShort(mContext, "年龄不能空");
            return;
        }

        // The age must parse and be above 6: "7" passes, "6" is rejected, and "abc" lands in the
        // NumberFormatException branch.
        try {
            int parsedAge = Integer.parseInt(age);
            if (parsedAge <= 6) {
                ToastUtil.showToastShort(mContext, "根据《互联网医院管理办法》规定，远程问诊患者年龄必须大于6岁");
                return;
            }
        } catch (NumberFormatException e) {
            ToastUtil.showToastShort(mContext, "输入年龄有误");
            return;
        }

        if (!TextUtils.isEmpty(idCard)) {
            if (!verifyIdCard(idCard)) {
                return;
            }
        }

        // Only a digits-only form is required, with no length check.
        if (!TextUtils.isEmpty(phone)) {
            verifyPhone(phone);
            if (!verifyPhone(phone)) {
                return;
            }
        }


        if (healthParam == null) {
            healthParam = new HealthRecordModel();
        }
        healthParam.name = name;
        // Any sex text other than the first label is stored as 0.
        healthParam.sex = "男".equals(sex) ? 1 : 0;
        healthParam.address = address;
        healthParam.tel = phone;
        // If the birthday view shows the placeholder text, an empty birthday is stored.
        healthParam.birthday = "请输入出生日".equals(birthday) ? "" : birthday;
        healthParam.idCard = idCard;
        healthParam.createDate = DateUtil.curDate(DateUtil.dateFormat_YMDHMS);
        // This cannot throw, since the same string already parsed in the age check.
        healthParam.age = Integer.valueOf(age);

        if (isSave) {
            presenter.healthRecordSave();
        } else {
            presenter.healthRecordUpdate();
        }
    }

    /**
     * Connects the presenter to this screen: it supplies the context, returns the shared
     * healthParam filled by check(), and closes the screen on a result.
     */
    private class MyHealthRecordsApplyInteract implements MyInteract {
        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public HealthRecordModel getHealthRecordSaveOrUpdateParams() {
            return healthParam;
        }

        @Override
        public void healthRecordSaveOrUpdateResult() {
            finish();
        }
    }

    /**
     * Builds a year-month-day picker shown as a bottom dialog. Confirming commits a birthday and
     * its age, cancelling clears both, and scrolling previews the age in the title.
     */
    private void initTimePicker() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

        // An age of 0 means the birth year is not before the current year and is rejected. Ages 1
        // to 6 are also rejected and the views are left unchanged. Otherwise the date is written
        // as yyyy-MM-dd, the age is filled, and the age field is locked.
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            pvTime.setTitleText(getString(R.string.hint_birthday));
            int currentAge = getCurrentAge(date);
            if (currentAge > 0) {
                if (currentAge <= 6) {
                    ToastUtil.showToastShort(mContext, "年龄必须大于6岁,请重新选择出生日期");
                    return;
                }
                birthdayView.setText(sdf.format(date));
                memberAge.setText(currentAge + "");
                memberAge.setEnabled(false);
            } else {
                ToastUtil.showToastShort(mContext, "请选择正确出生日期");
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(view -> {
                    // Cancelling clears the birthday and age and unlocks age entry.
                    pvTime.setTitleText(getString(R.string.hint_birthday));
                    birthdayView.setText("");
                    memberAge.setText("");
                    memberAge.setEnabled(true);
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setTitleText(getString(R.string.hint_birthday))
                .setTimeSelectChangeListener(date -> {
                    // While the wheels move, the age field is updated live, even before the user
                    // confirms.
                    int currentAge = getCurrentAge(date);
                    if (currentAge > 0) {
                        pvTime.setTitleText(currentAge + "岁");
                        memberAge.setText(currentAge + "");
                    } else {
                        pvTime.setTitleText(getString(R.string.hint_birthday));
                        memberAge.setText("");
                    }
                }).build();

        // Pins the picker to the bottom at full width. setCancelable(false) stops the back key
        // from dismissing it, so the user must confirm or cancel.
        Dialog dialog = pvTime.getDialog();

        if (dialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            dialog.setCancelable(false);
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.picker_view_slide_anim);
                window.setGravity(Gravity.BOTTOM);
                window.setDimAmount(0.3f);
            }
        }
    }

    private void initSexPicker() {
        String[] sex = {"男", "女"};
        // The confirm callback picks the label by the first wheel's index into the same array the
        // picker shows, so the order of the array decides the labels.
        pvSex = new OptionsPickerBuilder(this, (options1, option2, options3, v)
                -> sexView.setText(sex[options1]))
                .addOnCancelClickListener(view -> {
                    // Cancelling clears the sex, which makes check() require a new choice.
                    sexView.setText("");
                })
                .setItemVisibleCount(5)
                .build();
        pvSex.setTitleText("选择性别");
        pvSex.setPicker(Arrays.asList(sex));
    }

    /**
     * Returns the number of whole years since the given date, or 0 for a birth year that is not
     * before the current year. Example: born in March fourteen calendar years ago and asked in
     * May, it returns 14; born in August, it returns 13.
     */
    public int getCurrentAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(birthDay);

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DATE);

        int yearBirth = calendar.get(Calendar.YEAR);
        int monthBirth = calendar.get(Calendar.MONTH);
        int dayOfMonthBirth = calendar.get(Calendar.DATE);

        int age = yearNow - yearBirth;

        // Callers treat 0 as an invalid birthday.
        if (age <= 0) {
            return 0;
        }

        if (monthNow > monthBirth) {
            return Math.max(age, 0);
        } else if (monthNow == monthBirth && dayOfMonthNow > dayOfMonthBirth) {
            return Math.max(age, 0);
        } else {
            return Math.max(age - 1, 0);
        }
    }

    /**
     * Accepts any digits-only string and shows a toast when the check fails. Callers skip the call
     * for empty input.
     */
    private boolean verifyPhone(String phone) {
        Pattern pattern = Pattern.compile("^[0-9]*$");
        Matcher matcher = pattern.matcher(phone);
        if (!matcher.matches()) {
            ToastUtil.showToastShort(mContext, "手机号码有误");
            return false;
        }
        return true;
    }

    /**
     * Checks an ID number's length and format, then, as side effects, writes the birthday, age and
     * sex derived from it into their views. It lowercases the input first, so a trailing x or X
     * passes the same way.
     */
    private boolean verifyIdCard(String text) {
        String idcard = text.toLowerCase();

        if (StringUtil.isEmpty(idcard)) {
            ToastUtil.showToastShort(mContext, "请输入身份证号码");
            return true;
        }

        if (idcard.length() != 15 && idcard.length() != 18) {
            ToastUtil.showToastShort(mContext, "身份证位数有误");
            return false;
        }

        int sex;
        String birthDay;

        // A 15-character number needs a non-zero first digit, six region digits, a two-digit year,
        // a month from 01 to 12 and a day pattern. The 18-character form below also requires a
        // century prefix of 18, 19, 2x or 3x and three sequence digits before the check character.
        if (idcard.length() == 15 &&
                Pattern.matches("^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$", idcard)) {
            // The Constant helpers return a map whose "sex" entry is an Integer and whose
            // "birthday" entry is a String.
            Map<String, Object> map = Constant.identityCard15(idcard);
            sex = (Integer) map.get("sex");
            birthDay = (String) map.get("birthday");
        } else if (idcard.length() == 18 &&
                Pattern.matches("^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$", idcard)) {
            Map<String, Object> map = Constant.identityCard18(idcard);
            sex = (Integer) map.get("sex");
            birthDay = (String) map.get("birthday");
        } else {
            ToastUtil.showToastShort(mContext, "身份证有误");
            return false;
        }

        birthdayView.setText(birthDay);

        // The birthday is parsed with DateUtil's year-month-day format. If parsing fails, the
        // stack trace is printed, the age view keeps its old value, and the method still returns
        // true.
        try {
            Date date = DateUtil.parseDate(DateUtil.dateFormat_YMD, birthDay);
            int age = getCurrentAge(date);
            memberAge.setText("" + age);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A sex of 0 gives the second label; any other value gives the first.
        sexView.setText(sex == 0 ? "女" : "男");
        return true;
    }
}
