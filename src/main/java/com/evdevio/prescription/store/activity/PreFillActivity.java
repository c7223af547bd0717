/*
 * Collects a patient's details, allergy answer, chosen drugs and symptoms before a video
 * consultation, checks them, stores them as JSON under the "preFill" preference key and then asks
 * for call authorization. init() restores the last cached form, builds the birthday, sex and
 * allergy pickers, and asks a presenter for a company setting that decides whether cold-and-fever
 * drugs need an ID number. The drug, symptom and patient-record screens are started for a result
 * with request codes 33, 22 and 44. onActivityResult folds their JSON back into the shared fields
 * drugs, shopping, selectedDisease and health. On completion getSelectData fills info and sets
 * infoJson, which the auth callback reads to build the call parameters before it opens the call
 * screen.
 */
package com.evdevio.prescription.store.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.reflect.TypeToken;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.CallModel;
import com.evdevio.prescription.store.model.DiagnosisBean;
import com.evdevio.prescription.store.model.DoctorModel;
import com.evdevio.prescription.store.model.DrugModel;
import com.evdevio.prescription.store.model.DrugShoppingModel;
import com.evdevio.prescription.store.model.HealthRecordModel;
import com.evdevio.prescription.store.model.PreFillInfoModel;
import com.evdevio.prescription.store.model.UserModel;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.evdevio.prescription.store.presenter.VideoChatPresenter;
import com.evdevio.prescription.store.utils.CommonUtil;
import com.library.base.BaseActivity;
import com.library.ioc.annot.BindView;
import com.library.utils.CacheUtil;
import com.library.utils.JsonUtil;
import com.library.utils.SoftKeyboardUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PreFillActivity extends BaseActivity {
    @BindView(R.id.head_back)
    private ImageButton back;
    @BindView(R.id.head_title)
    private TextView title;
    @BindView(R.id.head_confirm)
    private TextView headRightBtn;
    @BindView(R.id.pre_member_name)
    private EditText memberNameEditText;
    @BindView(R.id.pre_show_date_layout)
    private LinearLayout dateLayout;
    @BindView(R.id.pre_show_date)
    private TextView memberBirthday;
    @BindView(R.id.pre_member_age_layout)
    private LinearLayout ageLayout;
    @BindView(R.id.pre_member_age)
    private EditText memberAge;
    @BindView(R.id.pre_member_sex_layout)
    private LinearLayout sexLayout;
    @BindView(R.id.pre_member_sex)
    private TextView memberSex;
    @BindView(R.id.pre_member_phone)
    private EditText memberPhone;
    @BindView(R.id.pre_member_idCard)
    private EditText memberIdCard;
    @BindView(R.id.pre_member_address)
    private EditText addressView;

    @BindView(R.id.pre_show_allergy_layout)
    private LinearLayout allergyLayout;
    @BindView(R.id.pre_show_allergy)
    private TextView allergy;

    @BindView(R.id.pre_show_drug)
    private TextView showDrugBtn;

    @BindView(R.id.pre_show_symptom_layout)
    private LinearLayout symptomLayout;
    @BindView(R.id.pre_show_symptom)
    private TextView symptomBtn;
    @BindView(R.id.pre_disease_tag)
    private TagFlowLayout tagFlowLayout;

    @BindView(R.id.pre_show_complete)
    private Button completeBtn;

    /**
     * Patient record picked through request 44; null until one is chosen, in which case the drug
     * screen gets null phone, name and id.
     */
    private HealthRecordModel health;
    /**
     * Last drug selection parsed from the drug screen; it is sent back as "selectedDrug" so that
     * screen can show the earlier choice, and it is reset to null when a result carries no usable
     * JSON.
     */
    private DrugShoppingModel shopping;
    /**
     * Symptoms returned by request 22; set to null whenever drugs are picked again, because the
     * symptom screen is built from the drug list.
     */
    private List<DiagnosisBean> selectedDisease;
    /**
     * Drug list taken from shopping; picking a sex or parsing an ID empties it in place, so drugs
     * chosen for the old sex or age must be picked again.
     */
    private List<DrugModel.DrugsBean> drugs;
    /**
     * Starts empty and is replaced by the cached model in setPreFillData; the pickers write sex,
     * age, birthday and allergy into it as the user chooses, and getSelectData fills in the rest.
     */
    private PreFillInfoModel info = new PreFillInfoModel();
    private OptionsPickerView<String> pvSex;
    private TimePickerView pvTime;
    private OptionsPickerView<String> pvAllergy;
    private VideoChatPresenter authPresenter;//视频通话鉴权类
    private DoctorModel doctor;
    /**
     * Set only at the end of getSelectData and read by getAuthParams, so it stays null until the
     * form has passed every check.
     */
    private String infoJson;
    /**
     * Loaded from the preference cache in onCreateView; when it is missing, getAuthParams returns
     * null.
     */
    private UserModel user;

    /**
     * Stays true unless the company setting result says otherwise.
     */
    private boolean ignoreIdCard = true;//为true时感冒发烧类药品可不填身份证号

    @Override
    public int initContentView() {
        return R.layout.pre_fill_layout;
    }

    @Override
    public void onViewSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        headRightBtn.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
        symptomBtn.setOnClickListener(this);
        showDrugBtn.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
        allergyLayout.setOnClickListener(this);
        // The ID field drives the derived fields: at exactly 18 characters the number is parsed,
        // and at any other length sex, birthday and age are unlocked and birthday and age are
        // cleared. For example, deleting one character from an 18-character ID leaves 17, which
        // unlocks and empties those fields. A 15-character ID is never parsed here.
        memberIdCard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String idCardString = s.toString();
                if (idCardString.length() == 18) {
                    // Locks the fields only when verifyIdCard accepts the number, since it has
                    // just written sex, birthday and age from it.
                    if (verifyIdCard(idCardString)) {
                        sexLayout.setEnabled(false);
                        dateLayout.setEnabled(false);
                        memberAge.setEnabled(false);
                    }
                } else {
                    sexLayout.setEnabled(true);
                    dateLayout.setEnabled(true);
                    memberAge.setEnabled(true);
                    memberBirthday.setText("");
                    memberAge.setText("");
                }

            }
        });
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // init() builds the pickers, restores the cached form and creates authPresenter, which
        // onDestroy releases later.
        init();
        Bundle bundle = getIntent().getExtras();
        // The doctor extra is optional; without it the auth params carry a null doctorId and no
        // doctor fields are added to the call parameters.
        String doctorJson = bundle.getString("doctor");
        if (!TextUtils.isEmpty(doctorJson)) {
            doctor = JsonUtil.string2Obj(doctorJson, DoctorModel.class);
        }
        user = JsonUtil.string2Obj(CacheUtil.getSp(mContext, Constant.KEY_USER), UserModel.class);
        IntentFilter supplyFilter = new IntentFilter(Constant.HEALTH_SUPPLY_ACTION);
        // From Android 13 a runtime receiver can declare whether it is exported;
        // RECEIVER_NOT_EXPORTED stops other apps from delivering this action.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The field is assigned inline so onDestroy can unregister the same instance.
            registerReceiver(supplyReceiver = new SupplyReceiver(), supplyFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(supplyReceiver = new SupplyReceiver(), supplyFilter);
        }
    }

    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                PreFillActivity.this.finish();
                break;
            case R.id.head_confirm:
                Intent intent = new Intent(PreFillActivity.this, HealthRecordsActivity.class);
                // Request 44 lets the user pick a stored patient record, which onActivityResult
                // copies into the form.
                startActivityForResult(intent, 44);
                break;
            case R.id.pre_show_symptom:
                String sex = memberSex.getText().toString();
                // The symptom screen receives the sex, so only a concrete male or female value is
                // passed on; empty text blocks it.
                if ("男".equals(sex) || "女".equals(sex)) {
                    String drugJson = JsonUtil.object2String(drugs);
                    Intent symptomIntent = new Intent(PreFillActivity.this, SymptomActivity.class);
                    symptomIntent.putExtra("drugs", drugJson);
                    symptomIntent.putExtra("sex", sex);
                    startActivityForResult(symptomIntent, 22);
                } else {
                    ToastUtil.showToastShort(PreFillActivity.this, "请选择性别");
                }
                break;
            case R.id.pre_show_date_layout:
                SoftKeyboardUtil.hideSystemSoftKeyboard(this);
                pvTime.show();
                break;
            case R.id.pre_show_allergy_layout:
                SoftKeyboardUtil.hideSystemSoftKeyboard(this);
                pvAllergy.show();
                break;
            case R.id.pre_show_complete:
                getSelectData();
                break;
            case R.id.pre_show_drug:
                //重新选择药品，重置已选择症状
                selectedDisease = null;
                tagFlowLayout.removeAllViews();
                Intent drugIntent = new Intent(PreFillActivity.this, DrugActivity.class);
                // Passes the company switch on so the drug screen follows the same ID rule as
                // getSelectData.
                drugIntent.putExtra("ignoreIdCard", ignoreIdCard);
                if (shopping != null)
                    drugIntent.putExtra("selectedDrug", JsonUtil.object2String(shopping));
                // These checks run after the symptom reset above, so a failed check still leaves
                // the symptoms cleared.
                if (StringUtil.isEmpty(memberSex.getText().toString())) {
                    ToastUtil.showToastShort(mContext, "请选择性别");
                    return;
                }
                if (StringUtil.isEmpty(memberAge.getText().toString())) {
                    ToastUtil.showToastShort(mContext, "请输入年龄");
                    return;
                }
                // The drug screen receives the age as text, so it must parse as an int first; for
                // example "12a" stops here.
                try {
                    Integer.parseInt(memberAge.getText().toString());
                } catch (NumberFormatException e) {
                    ToastUtil.showToastShort(mContext, "年龄有误");
                    return;
                }
                drugIntent.putExtra("memberPhone", health != null ? health.tel : null);
                drugIntent.putExtra("memberName", health != null ? health.name : null);
                drugIntent.putExtra("healthId", health != null ? health.id : null);
                drugIntent.putExtra("sex", memberSex.getText().toString());
                drugIntent.putExtra("age", memberAge.getText().toString());
                drugIntent.putExtra("idCard", memberIdCard.getText().toString());
                startActivityForResult(drugIntent, 33);
                break;
            case R.id.pre_member_sex_layout:
                SoftKeyboardUtil.hideSystemSoftKeyboard(this);
                pvSex.show();
                break;
            case R.id.pre_member_age_layout:
                // Only shows a prompt; the age comes from the birthday picker, the ID number or a
                // patient record.
                if (info.getMember().getAge() == 0) {
                    ToastUtil.showToastShort(mContext, "请先选择出生日期");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 33://药品
                String drugJson;
                // Each assignment inside the condition must succeed in turn. No data, an empty
                // "drugJson" or unparsable JSON falls to the else branch, which drops the
                // selection and hides the symptom section.
                if (data != null && data.getExtras() != null &&
                        !StringUtil.isEmpty(drugJson = data.getExtras().getString("drugJson")) &&
                        (shopping = JsonUtil.string2Obj(drugJson, DrugShoppingModel.class)) != null) {
                    // The button shows a count, for example three drugs give a label with the
                    // number 3 in it, and an empty list shows the pick prompt again.
                    drugs = shopping.getDrug().getDrugs();
                    showDrugBtn.setText(drugs.size() == 0 ? "请选择药品" : "已选择" + drugs.size() + "种药品");
                    // The symptom section is shown only while a drug result exists, because
                    // symptoms are chosen from the drugs.
                    symptomLayout.setVisibility(View.VISIBLE);
                } else {
                    drugs = null;
                    shopping = null;
                    showDrugBtn.setText("请选择药品");
                    symptomLayout.setVisibility(View.GONE);
                }
                break;
            case 22://症状
                if (data != null) {
                    String symptomResult = data.getStringExtra("symptomResult");
                    // Replaces the whole symptom list with the returned one and rebuilds the tag
                    // view from it.
                    selectedDisease = JsonUtil.formJson(symptomResult, new TypeToken<List<DiagnosisBean>>() {
                    });
                    tagFlowLayout.setAdapter(new TagFlowLayoutAdapter(selectedDisease));

                }
                break;
            case 44://健康档案
                Bundle bundle;
                // Copies the record into the form. A sex of 1 shows male, any other number shows
                // female, and null leaves the current sex as it is.
                if (data != null && (bundle = data.getExtras()) != null) {
                    String memberJson = bundle.getString("memberJson");
                    health = JsonUtil.string2Obj(memberJson, HealthRecordModel.class);
                    if (health != null) {
                        memberNameEditText.setText(health.name);
                        if (health.sex != null)
                            memberSex.setText(health.sex == 1 ? "男" : "女");
                        // The ID is set before birthday and age because the watcher clears those
                        // two for any ID that is not 18 characters long, or rewrites them from a
                        // valid 18-character one. Setting them afterwards keeps the record's own
                        // values.
                        memberIdCard.setText(health.idCard);
                        memberBirthday.setText(health.birthday);
                        memberPhone.setText(health.tel);
                        addressView.setText(health.address);
                        memberAge.setText(health.age == null ? "" : String.valueOf(health.age));
                    }
                }
                break;
        }
    }

    //获取鉴权接口，结果返回后再调音视频通话界面
    private void getAuth2() {
        // The result arrives in AuthInteractCallBack.onAuth2Result, which opens the call screen.
        authPresenter.showLoading();
        authPresenter.auth2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; authPresenter is released and nulled here.
        unregisterReceiver(supplyReceiver);
        authPresenter.onDestroy();
        authPresenter = null;
    }

    private void init() {
        title.setText("预填患者信息");
        headRightBtn.setVisibility(View.VISIBLE);
        headRightBtn.setText("选择患者");
        initTimePicker();
        initSexPicker();
        initAllergyPicker();
        // Runs after the pickers are built, and replaces info with the cached model when one
        // exists.
        setPreFillData();
        // The age row starts disabled; age is filled by the birthday picker, an ID number or a
        // record.
        ageLayout.setEnabled(false);
        UserModel user = JsonUtil.string2Obj(CacheUtil.getSp(mContext, Constant.KEY_USER), UserModel.class);
        // The setting query sends the key "1012" with the user's company id. A "val" equal to "0"
        // sets ignoreIdCard true, and any other value, including a missing one, sets it false. A
        // non-String val throws a cast exception that is caught, which keeps the previous value.
        PreFillPresenter presenter = new PreFillPresenter(new MyInteract() {
            @Override
            public Context bindContext() {
                return mContext;
            }

            @Override
            public Map<String, Object> getCompanySettingParam() {
                Map<String, Object> value = new HashMap<>();
                value.put("no", "1012");
                value.put("companyId", user.getCompanyId());
                return value;
            }

            @Override
            public void onCompanySettingResult(Map<String, Object> params) {
                try {
                    String val = (String) params.get("val");
                    ignoreIdCard = "0".equals(val);
                } catch (Exception e) {

                }
            }
        });
        // The setting is requested only when a cached user exists, so user in the map above is not
        // null; otherwise ignoreIdCard keeps its default true.
        if (user != null) {
            presenter.getCompanySetting();
        }
        authPresenter = new VideoChatPresenter(new AuthInteractCallBack());
    }

    /**
     * Removes every symptom whose id matches the one at the given position, so duplicates of it go
     * too, then rebuilds the tag view.
     */
    private void remove(int position) {
        DiagnosisBean item = selectedDisease.get(position);
        Iterator<DiagnosisBean> iterator = selectedDisease.iterator();
        while (iterator.hasNext()) {
            DiagnosisBean next = iterator.next();
            if (item.getId() == next.getId()) {
                iterator.remove();
            }
        }
        tagFlowLayout.setAdapter(new TagFlowLayoutAdapter(selectedDisease));
    }

    /**
     * Restores the last submitted form from the cache. A cached sex of 0 shows female and any
     * other value shows male. Setting the ID text also runs the watcher, which re-derives sex,
     * birthday and age from a valid 18-character ID.
     */
    private void setPreFillData() {
        String prefill = CacheUtil.getSp(mContext, "preFill");
        if (!TextUtils.isEmpty(prefill)) {
            PreFillInfoModel preFill = JsonUtil.string2Obj(prefill, PreFillInfoModel.class);
            if (preFill != null) {
                memberNameEditText.setText(preFill.getMember().getName());
                memberSex.setText(preFill.getMember().getSex() == 0 ? "女" : "男");
                memberAge.setText(String.valueOf(preFill.getMember().getAge()));
                memberPhone.setText(preFill.getMember().getTel());
                memberBirthday.setText(preFill.getMember().getBirthday());
                addressView.setText(preFill.getMember().getAddress());
                if (!TextUtils.isEmpty(preFill.getMember().getIdCard())) {
                    memberIdCard.setText(preFill.getMember().getIdCard());
                    sexLayout.setEnabled(false);
                    ageLayout.setEnabled(false);
                    dateLayout.setEnabled(false);
                }
                allergy.setText(preFill.getAllergy());
                // The cached drugs and diagnoses are emptied so each visit chooses them again,
                // while the patient details carry over.
                if (preFill.getDrugs() != null) preFill.getDrugs().clear();
                if (preFill.getDiagnosis() != null) {
                    preFill.getDiagnosis().clear();
                }
                // The restored model becomes info, so later picker choices update it instead of a
                // fresh object.
                this.info = preFill;
            }
        }
    }

    /**
     * Checks the form in order, and the first failure shows a toast and returns without caching or
     * starting auth. The phone must be digits only, of any length, so "138-0000" is rejected while
     * an empty phone passes.
     */
    private void getSelectData() {
        String regex = "^[0-9]*$";
        Pattern pattern = Pattern.compile(regex);
        String memberName = memberNameEditText.getText().toString().trim();
        String sex = memberSex.getText().toString().trim();
        String age = memberAge.getText().toString().trim();
        String phone = memberPhone.getText().toString().trim();
        // Lowercased only for the ID check; the stored ID below is the field's raw text.
        String idCard = memberIdCard.getText().toString().trim().toLowerCase();
        String allergyAnswer = allergy.getText().toString().trim();
        if (TextUtils.isEmpty(memberName)) {
            ToastUtil.showToastShort(this, "请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(sex)) {
            ToastUtil.showToastShort(this, "请选择性别");
            return;
        }
        if (TextUtils.isEmpty(age)) {
            ToastUtil.showToastShort(this, "请填写年龄");
            return;
        }
        try {
            Integer.valueOf(age);
        } catch (NumberFormatException e) {
            ToastUtil.showToastShort(this, "填写年龄有误");
            return;
        }

        if (!TextUtils.isEmpty(phone) && !pattern.matcher(phone).matches()) {
            ToastUtil.showToastShort(this, "手机号码有误");
            return;
        }
        if (!TextUtils.isEmpty(idCard) && !CommonUtil.matchesIdCard(idCard)) {
            ToastUtil.showToastShort(this, "身份证号码有误");
            return;
        }
        // An allergy answer of "yes" ends here, because prescriptions are only issued to patients
        // without a drug allergy history.
        if ("有".equals(allergyAnswer)) {
            ToastUtil.showToastShort(this, "互联网医院仅限给予复诊且无药物过敏史患者开具处方");
            return;
        }
        if (drugs == null || drugs.size() == 0) {
            ToastUtil.showToastShort(this, "请选择药品");
            return;
        }
        if (selectedDisease == null || selectedDisease.size() == 0) {
            ToastUtil.showToastShort(this, "请选择病症");
            return;
        }
        PreFillInfoModel.MemberBean member = info.getMember();
        member.setName(memberNameEditText.getText().toString());
        member.setSex("男".equals(sex) ? 1 : 0);
        member.setTel(memberPhone.getText().toString());
        member.setIdCard(memberIdCard.getText().toString());
        member.setAddress(addressView.getText().toString());
        // The literal is the birthday placeholder text; it is stored as an empty birthday, never
        // as the placeholder itself.
        member.setBirthday("请选择出生日期".equals(memberBirthday.getText().toString()) ? "" : memberBirthday.getText().toString());
        member.setAge(Integer.valueOf(age));
        if (drugs != null) {
            List<PreFillInfoModel.DrugsBean> list = new ArrayList<>();
            for (DrugModel.DrugsBean d : drugs) {
                PreFillInfoModel.DrugsBean drugsBean = new PreFillInfoModel.DrugsBean();

                //特殊药品必须填写身份证号
                if (d.getSpecies() == 1 && StringUtil.isEmpty(idCard)) {
                    ToastUtil.showToastShort(mContext, "根据国家最新药品管理规定,特殊药品必须填写患者身份证信息");
                    return;
                }
                //感冒发烧类药品需要身份证号（受开关控制）
                if ("2".equals(d.getType()) && StringUtil.isEmpty(idCard) && !ignoreIdCard) {
                    ToastUtil.showToastShort(mContext, "根据国家最新药品管理规定,感冒发烧类药品必须填写患者身份证信息");
                    return;
                }
                drugsBean.setDrugId(d.getId());
                drugsBean.setDrugName(d.getName());
                drugsBean.setNumber(d.getNum());
                drugsBean.setSpec(d.getSpec());
                drugsBean.setUnit(d.getUnit());
                drugsBean.setSpecies(d.getSpecies());
                drugsBean.setAgeLimitStart(d.getAgeLimitStart());
                drugsBean.setAgeLimitEnd(d.getAgeLimitEnd());
                drugsBean.setApprovalNumber(d.getApprovalNumber());
                drugsBean.setDosage(d.getDosage());
                drugsBean.setDosageName(d.getDosageName());
                drugsBean.setManufacturer(d.getFactory());
                drugsBean.setFrequencyName(d.getFrequencyName());
                drugsBean.setMaxAmount(d.getMaxAmount());
                drugsBean.setMedicationRouteName(d.getMedicationRouteName());
                drugsBean.setTrunkName(d.getTrunkName());
                drugsBean.setTrunkNameId(d.getTrunkNameId());
                drugsBean.setType(d.getType());
                drugsBean.setMedicationDays(d.getMedicationDays());
                list.add(drugsBean);
            }
            info.setDrugs(list);
        }
        if (selectedDisease != null) {
            List<PreFillInfoModel.DiagnosisBean> list = new ArrayList<>();
            for (DiagnosisBean d : selectedDisease) {
                PreFillInfoModel.DiagnosisBean diagnosisBean = new PreFillInfoModel.DiagnosisBean();
                diagnosisBean.setDiagnosisId(d.getId());
                diagnosisBean.setDiagnosisName(d.getName());
                list.add(diagnosisBean);
            }
            info.setDiagnosis(list);
        }
        // Caching the JSON lets the next visit restore the form through setPreFillData, and
        // infoJson must be set before getAuth2 because getAuthParams reads it.
        infoJson = JsonUtil.object2String(info);
        CacheUtil.putSp(mContext, "preFill", infoJson);
        getAuth2();
    }

    /**
     * Inflates one tag view per diagnosis and shows its name.
     */
    private class TagFlowLayoutAdapter extends TagAdapter<DiagnosisBean> {

        private final List<DiagnosisBean> datas;


        private TagFlowLayoutAdapter(List<DiagnosisBean> datas) {
            super(datas);
            this.datas = datas;
        }

        public List<DiagnosisBean> getDatas() {
            return datas;
        }

        @Override
        public View getView(FlowLayout parent, int position, DiagnosisBean diagnosis) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.disease_tag_item_layout, parent, false);
            TextView diseaseName = view.findViewById(R.id.disease_tag_name);
            diseaseName.setText(diagnosis.getName());
            return view;
        }
    }

    /**
     * Takes the difference of calendar years, then subtracts one when this year's birthday is
     * still ahead. For example, someone born ten calendar years ago in a month after the current
     * one gives 10 - 1 = 9. A birth year equal to or later than the current one gives 0, which the
     * pickers treat as an invalid date.
     */
    public int getCurrentAge(Date date) {

        // 获取当前系统时间
        Calendar calendar = Calendar.getInstance();

        Calendar birth = Calendar.getInstance();
        // 设置生日
        birth.setTime(date);

        int yearNow = calendar.get(Calendar.YEAR);
        int yearBirth = birth.get(Calendar.YEAR);
        // 计算整岁数
        int age = yearNow - yearBirth;
        if (age <= 0) { // 出生年份不早于今年，年龄计为0岁
            return 0;
        } else {
            int monthNow = calendar.get(Calendar.MONTH);
            int monthBirth = birth.get(Calendar.MONTH);
            int dayOfMonthNow = calendar.get(Calendar.DAY_OF_MONTH);
            int dayOfMonthBirth = birth.get(Calendar.DAY_OF_MONTH);
            if (monthNow < monthBirth) {
                age--;
            } else if (monthNow == monthBirth) {// 月份相等时比较日，当前日不大于生日日则减一岁
                if (dayOfMonthNow <= dayOfMonthBirth) {
                    age--;
                }
            }
        }
        return Math.max(age, 0);
    }

    /**
     * Checks the length and then the 15- or 18-character pattern. The matching Constant helper
     * returns sex, age and birthday in a map, and these are written to the views and to info's
     * member. Chosen drugs are cleared because the drug screen was given the old sex and age.
     */
    private boolean verifyIdCard(String idCard) {
        idCard = idCard.toLowerCase();
        int gender = 0;
        int age = 0;//年龄
        String birthday = null;//生日
        boolean valid = true;
        //通过身份证号获取性别和年龄
        if (StringUtil.isEmpty(idCard)) {
            ToastUtil.showToastShort(mContext, "请输入身份证号码");
            return false;
        } else {
            if (idCard.length() != 15 && idCard.length() != 18) {
                ToastUtil.showToastShort(mContext, "身份证位数有误");
                return false;
            }
            // 15位或18位身份证
            Pattern ID15 = Pattern.compile("^[1-9]\\d{5}\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{2}[0-9Xx]$");
            Pattern ID18 = Pattern.compile("^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$");
            if (idCard.length() == 15 && ID15.matcher(idCard).matches()) {
                Map<String, Object> card15 = Constant.identityCard15(idCard);
                gender = (Integer) card15.get("sex");
                age = (Integer) card15.get("age");
                birthday = (String) card15.get("birthday");
            } else if (idCard.length() == 18 && ID18.matcher(idCard).matches()) {
                Map<String, Object> card18 = Constant.identityCard18(idCard);
                gender = (Integer) card18.get("sex");
                age = (Integer) card18.get("age");
                birthday = (String) card18.get("birthday");
            } else {
                ToastUtil.showToastShort(mContext, "身份证有误");
                valid = false;
            }
        }
        memberBirthday.setText(birthday);
        memberSex.setText(gender == 0 ? "女" : "男");
        memberAge.setText(String.valueOf(age));
        info.getMember().setBirthday(birthday);
        info.getMember().setSex(gender);
        info.getMember().setAge(age);
        if (drugs != null) {
            drugs.clear();
            showDrugBtn.setText("请选择药品");
        }
        return valid;
    }

    /**
     * Confirming a birthday with an age above 6 stores it and locks the age field. An age from 1
     * to 6 is refused with a toast, and an age of 0 means the date is not in the past.
     */
    private void initTimePicker() {
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            pvTime.setTitleText(getString(R.string.hint_birthday));
            int currentAge = getCurrentAge(date);
            if (currentAge > 0) {
                if (currentAge <= 6) {
                    ToastUtil.showToastShort(mContext, "年龄必须大于6岁,请重新选择出生日期");
                } else {
                    memberBirthday.setText(dateFormat.format(date));
                    memberAge.setText(String.valueOf(currentAge));
                    memberAge.setEnabled(false);
                }
            } else {
                ToastUtil.showToastShort(mContext, "请选择正确出生日期");
            }
        }).setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(v -> {
                    pvTime.setTitleText(getString(R.string.hint_birthday));
                    memberBirthday.setText(getString(R.string.hint_birthday));
                    memberAge.setText("");
                    memberAge.setEnabled(true);
                })
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setTitleText(getString(R.string.hint_birthday))
                .setTimeSelectChangeListener(date -> {
                    int currentAge = getCurrentAge(date);
                    if (currentAge > 0) {
                        String ageText = String.format("%s岁", currentAge);
                        pvTime.setTitleText(ageText);
                        memberBirthday.setText(dateFormat.format(date));
                        memberAge.setText(String.valueOf(currentAge));
                        info.getMember().setAge(currentAge);
                    } else {
                        pvTime.setTitleText(getString(R.string.hint_birthday));
                    }
                })
                .build();
        // The dialog cannot be dismissed by back or an outside tap, so only the picker's buttons
        // close it. Its container spans the full width at the bottom with a slide animation and a
        // light 0.3 dim.
        Dialog dialog = pvTime.getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Index 0 is male, stored as 1, and index 1 is female, stored as 0. A confirmed choice clears
     * the chosen drugs because the drug screen received the earlier sex.
     */
    private void initSexPicker() {
        final String[] sex = {"男", "女"};
        pvSex = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            memberSex.setText(sex[options1]);
            info.getMember().setSex(sex[options1].equals("男") ? 1 : 0);
            if (drugs != null) {
                drugs.clear();
                showDrugBtn.setText("请选择药品");
            }
        }).addOnCancelClickListener(v -> {
            // Empty shows the hint, so the sex checks ask for one.
            memberSex.setText("");
            info.getMember().setSex(1);
        })
                .setItemVisibleCount(5)
                .build();
        pvSex.setTitleText("选择性别");
        pvSex.setPicker(Arrays.asList(sex));
        // Preselects the second entry, female, when the wheel first opens.
        pvSex.setSelectOptions(1);
    }

    /**
     * Only the view text counts in getSelectData, so cancelling restores the hint and leaves
     * info's earlier allergy answer in place. The wheel preselects "no".
     */
    private void initAllergyPicker() {
        final String[] answers = {"有", "无"};
        pvAllergy = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> {
            allergy.setText(answers[options1]);
            info.setAllergy(answers[options1]);
        }).addOnCancelClickListener(v -> allergy.setText(getString(R.string.hint_allergy)))
                .setItemVisibleCount(5)
                .build();
        pvAllergy.setTitleText("有无过敏史");
        pvAllergy.setPicker(Arrays.asList(answers));
        pvAllergy.setSelectOptions(1);
    }

    /**
     * 接收广播传过来的身份证号和手机号
     */
    private SupplyReceiver supplyReceiver;

    /**
     * Fills the ID and phone from a broadcast; setting the ID also runs the watcher. Missing
     * extras raise an exception that is caught and logged.
     */
    private class SupplyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                try {
                    String memberIdCard = intent.getExtras().getString("memberIdCard");
                    String memberPhone = intent.getExtras().getString("memberPhone");
                    PreFillActivity.this.memberIdCard.setText(memberIdCard);
                    PreFillActivity.this.memberPhone.setText(memberPhone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * getAuthParams builds the call request from the cached user, the optional doctor and
     * infoJson, with use fixed at 0. Without a user it shows a toast and returns null.
     */
    private class AuthInteractCallBack implements MyInteract {

        @Override
        public CallModel getAuthParams() {
            CallModel paramModel = null;
            if (user != null) {
                paramModel = new CallModel();
                paramModel.doctorId = doctor != null ? doctor.getId() : null;
                paramModel.accountId = user.getId();
                paramModel.companyId = user.getCompanyId();
                paramModel.storeId = user.getStoreId();
                paramModel.record = user.isRecord();
                paramModel.info = infoJson;
                paramModel.use = 0;
            } else {
                ToastUtil.showToastShort(mContext, "鉴权参数获取失败");
            }
            return paramModel;
        }

        @Override
        public void onAuth2Result(Map<String, Object> params) {
            // Adds the doctor's id, name and image to the returned map, passes it to the call
            // screen as one JSON string under "RtcParam", and closes this form.
            Bundle bundle = new Bundle();
            if (doctor != null) {
                params.put("doctorUserId", doctor.getId());
                params.put("doctorName", doctor.getName());
                params.put("doctorUrl", doctor.getImg());
            }
            //映射为字符串
            bundle.putString("RtcParam", JsonUtil.object2String(params));
            Intent intent = new Intent(mContext, TRTCActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }

        @Override
        public Context bindContext() {
            return mContext;
        }
    }
}
