/*
 * Edits one staff record for 调配 or 核发: the name, the type radio (tag "1" or "2"), the checked
 * workdays, a start and end time of day, and an electronic signature image. A JSON record passed
 * as "tphfModelJson" puts the screen in update mode and prefills the views. With no extras it
 * creates a new record. The signature URL comes back from SignActivity through onActivityResult,
 * and both time fields share one picker whose target is chosen by workTimeSelect. On save, submit
 * copies the views into body, checks the time order and completeness, then calls tphfSave or
 * tphfUpdate; the callback given to the presenter returns body as the parameters and closes the
 * screen on success.
 */
package com.evdevio.prescription.store.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.TphfModel;
import com.evdevio.prescription.store.presenter.TphfPresenter;
import com.evdevio.prescription.store.utils.DateUtil;
import com.evdevio.prescription.store.widget.AnimEditView;
import com.evdevio.prescription.store.widget.GlideEngine;
import com.library.base.BaseActivity;
import com.library.utils.JsonUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;
import com.library.view.WarpLinearLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TphfActivity extends BaseActivity {
    /**
     * Matched in onActivityResult; only results for this request code are read for a signature
     * URL.
     */
    public static final int REQUEST_CODE = 567;//跳转电子签名页传值

    private TphfPresenter presenter;

    /**
     * The record being edited or built. It stays null in new mode until submit creates it, and
     * TphfSaveOrUpdateCallBack returns it to the presenter.
     */
    private TphfModel body;

    private AnimEditView tphfName;//调配核发人姓名

    private LinearLayout tphfLayout;//电子签名布局

    private WarpLinearLayout workLayout;//工作日布局

    /**
     * Set to true when the shared picker is opened from the start field and false from the end
     * field; the picker callback reads it to decide which Date and TextView to update.
     */
    private boolean workTimeSelect;//工作日时间选择

    private TimePickerView pvTime; //时间选择器

    private RadioGroup workTypeGroup;

    private TextView workTimeStart, workTimeStop;

    private ImageView tphfImage;

    /**
     * Times of day used only for the order check in submit. For a new record they default to
     * 00:00:00 and 23:59:59, so picking only a start such as 09:00:00 still passes against the
     * default end.
     */
    private Date startDate, endDate;

    private Button saveBtn;

    private String signUrl;//电子签名

    /**
     * Set to "1" in init, then follows the checked radio button's tag.
     */
    private String type;//人员类型 1-调配 2-核发

    /**
     * Decided once in init, from whether the intent carried any extras.
     */
    private boolean isSave = true;//true-保存 false-更新


    @Override
    public int initContentView() {
        return R.layout.tphf_layout;
    }

    @Override
    public void onViewSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void initListener() {

        workTimeStart.setOnClickListener(this);
        workTimeStop.setOnClickListener(this);
        tphfLayout.setOnClickListener(this);
        saveBtn.setOnClickListener(this);

        // The checked button's tag, not its text, becomes type. initEditModel compares the stored
        // type with "1" and "2", so the tags must use those values.
        workTypeGroup.setOnCheckedChangeListener((group, checkedId) -> type = group.findViewById(checkedId).getTag().toString());

    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.tphf_word_time_start:
                workTimeSelect = true;
                pvTime.setTitleText("请选择开始时间");
                pvTime.show();
                break;
            case R.id.tphf_word_time_stop:
                workTimeSelect = false;
                pvTime.setTitleText("请选择结束时间");
                pvTime.show();
                break;
            // The signature page receives the typed name under "name", so an empty name is
            // rejected before that page opens.
            case R.id.tphf_sign_layout:

                if (StringUtil.isEmpty(tphfName.getText().toString())) {
                    ToastUtil.showToastShort(this, "姓名必须填写!");
                    return;
                }

                Intent intent = new Intent(mContext, SignActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", tphfName.getText().toString());
                intent.putExtras(bundle);

                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.tphf_save_btn:
                submit();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked: any returned intent with a non-null "url" replaces signUrl
        // and reloads the image through loadImageSkipCache.
        if (requestCode == REQUEST_CODE && data != null) {
            try {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    if (bundle.getString("url") != null) {
                        signUrl = bundle.getString("url");
                        GlideEngine.createGlideEngine().loadImageSkipCache(mContext, signUrl, tphfImage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // super still runs for every request code, after the signature handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void init() {

        // Extras alone choose the mode: any bundle, whatever it holds, makes isSave false.
        Bundle bundle = getIntent().getExtras();

        isSave = true;
        if (bundle != null) {
            body = JsonUtil.string2Obj(bundle.getString("tphfModelJson"), TphfModel.class);
            isSave = false;
        }

        ((TextView) this.findView(R.id.head_title)).setText("调配/核发人信息");
        findView(R.id.head_back).setOnClickListener(v -> finish());

        tphfName = findView(R.id.tphf_name);
        tphfLayout = findView(R.id.tphf_sign_layout);
        workLayout = findView(R.id.tphf_work_layout);
        workTypeGroup = findView(R.id.tphf_type_group);
        tphfImage = findView(R.id.tphf_sign_image);
        workTimeStart = findView(R.id.tphf_word_time_start);
        workTimeStop = findView(R.id.tphf_word_time_stop);
        saveBtn = findView(R.id.tphf_save_btn);

        // Set before initEditModel, so a new record starts as type "1" while an edited one takes
        // its stored type.
        type = "1";
        if (!isSave) {
            initEditModel();
        }

        try {
            // An edited record starts from its stored times, so a new start is checked against them.
            startDate = DateUtil.parseDate(new SimpleDateFormat("HH:mm:ss"), body == null ? "00:00:00" : body.startTime);
            endDate = DateUtil.parseDate(new SimpleDateFormat("HH:mm:ss"), body == null ? "23:59:59" : body.endTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // pvTime must exist before a time field is clicked, because onNoDoubleClick uses it
        // without a null check.
        initTimePicker();

        // The callback is the presenter's only link to the record: it returns body as the save or
        // update parameters.
        presenter = new TphfPresenter(new TphfSaveOrUpdateCallBack());
    }

    private void initEditModel() {
        if (body != null) {
            tphfName.setText(body.name);

            // Clearing first means a stored type other than "1" or "2" leaves neither button
            // checked.
            this.workTypeGroup.clearCheck();
            RadioButton rbTphf = findViewById(R.id.tphf_type_group_tp);
            RadioButton rbHf = findViewById(R.id.tphf_type_group_hf);
            rbTphf.setChecked(body.type.equals("1"));
            rbHf.setChecked(body.type.equals("2"));

            this.type = body.type;

            // workDay is a comma list of codes such as "1,3,5". Each checkbox is checked exactly
            // when its tag is in that list, e.g. the boxes tagged "1", "3" and "5".
            List<String> listTag = Arrays.asList(body.workDay.split(","));
            CheckBox checkBox;
            String str;
            for (int i = 0; i < workLayout.getChildCount(); i++) {
                checkBox = (CheckBox) workLayout.getChildAt(i);
                str = (String) checkBox.getTag();
                if (listTag.contains(str)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
            }

            workTimeStart.setText(body.startTime);
            workTimeStop.setText(body.endTime);

            // The stored signature URL is kept, so an update without re-signing still sends it.
            this.signUrl = body.sign;
            this.tphfImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            GlideEngine.createGlideEngine().loadImageSkipCache(mContext, signUrl, tphfImage);
        }
    }

    /**
     * 时间选择器
     */
    private void initTimePicker() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            // The picker's date carries today; only its time of day is kept, as for the stored times.
            try {
                // Example: a pick at 14:30:00 today becomes 14:30:00 on 1 January 1970, so after()
                // in submit compares times of day only.
                date = format.parse(format.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (workTimeSelect) {
                startDate = date;
                workTimeStart.setText(format.format(date));
            } else {
                endDate = date;
                workTimeStop.setText(format.format(date));
            }

        }).setType(new boolean[]{false, false, false, true, true, true})
                .isDialog(true)
                .addOnCancelClickListener(v -> {

                })
                .setItemVisibleCount(3)
                .setLineSpacingMultiplier(2)
                .isAlphaGradient(true).setTitleText("请选择时间").setTimeSelectChangeListener(date -> {

                }).build();

        Dialog mDialog = pvTime.getDialog();
        // isDialog(true) makes the picker use a dialog. Its container is then laid out full width
        // at the bottom with zero side margins.
        if (mDialog != null) {

            // The back key no longer dismisses the picker dialog.
            mDialog.setCancelable(false);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);

            }
        }
    }

    /**
     * 返回工作日字符串返回:"1,2,3&&周一,周二,周三"
     */
    private String getWorkDayDesc() {
        // Walks the checked boxes in layout order and maps each label, 周一 to 周日, to a code from 1
        // to 7. For example, checking 周一 and 周三 gives "1,3&&周一,周三". An unknown label gives an
        // empty code, leaving ",," in the code list.
        CheckBox checkBox;
        StringBuilder sbCode = new StringBuilder();
        StringBuilder sbDesc = new StringBuilder();
        String desc;
        String code = "";

        for (int i = 0; i < workLayout.getChildCount(); i++) {
            checkBox = (CheckBox) workLayout.getChildAt(i);
            if (checkBox.isChecked()) {
                desc = checkBox.getText().toString();
                switch (desc) {
                    case "周一":
                        code = "1";
                        break;
                    case "周二":
                        code = "2";
                        break;
                    case "周三":
                        code = "3";
                        break;
                    case "周四":
                        code = "4";
                        break;
                    case "周五":
                        code = "5";
                        break;
                    case "周六":
                        code = "6";
                        break;
                    case "周日":
                        code = "7";
                        break;
                    default:
                        code = "";
                        break;
                }

                sbDesc.append(desc).append(",");
                sbCode.append(code).append(",");

            }
        }

        // With nothing checked, deleteCharAt(-1) throws. The exception is logged, both parts stay
        // empty, and the result is "&&".
        String codes = "";
        String descs = "";
        try {
            codes = sbCode.deleteCharAt(sbCode.length() - 1).toString();
            descs = sbDesc.deleteCharAt(sbDesc.length() - 1).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return codes + "&&" + descs;
    }

    private void submit() {

        String name = tphfName.getText().toString();
        String startTime = workTimeStart.getText().toString();
        String endTime = workTimeStop.getText().toString();

        // The -1 limit keeps empty pieces, so "&&" splits into two empty strings. The default
        // split would return an empty array, and reading day[1] would then throw.
        String[] day = getWorkDayDesc().split("&&", -1);


        // In update mode body is the record from the intent, so any field not assigned here keeps
        // its stored value.
        if (isSave) {
            body = new TphfModel();
        }
        body.name = name;

        try {
            // after() is strict, so an equal start and end pass the check.
            if (startDate.after(endDate)) {
                ToastUtil.showToastShort(this, "时间段不正确");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        body.startTime = startTime;
        body.endTime = endTime;
        body.sign = signUrl;
        body.type = type;
        body.workDay = day[0];
        body.workDayDesc = day[1];

        // The order check runs first, so a reversed window is reported even when other fields are
        // empty.
        if (!body.isValidDataForSave()) {
            ToastUtil.showToastShort(this, "数据不完整,所有数据必填!");
            return;
        }

        // The same body instance goes to either call; the mode was fixed in init.
        if (isSave) {
            presenter.tphfSave();
        } else {
            presenter.tphfUpdate();
        }

    }

    /**
     * Gives the presenter the activity context and the record. On success it shows a toast and
     * finishes, returning to the previous screen.
     */
    private class TphfSaveOrUpdateCallBack implements MyInteract {

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public TphfModel onTphfSaveOrUpdateParams() {
            return body;
        }

        @Override
        public void onTphfResult() {
            ToastUtil.showToastShort(this.bindContext(), "操作成功!");
            finish();
        }
    }

}
