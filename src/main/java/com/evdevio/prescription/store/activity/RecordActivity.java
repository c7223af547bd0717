/*
 * Form screen that records one prescription: patient details, hospital and doctor, purchase date,
 * sale number, one uploaded image and a drug list. One result launcher serves two child screens,
 * and the returned result code decides how the data is read: 44 fills the patient fields from
 * member JSON and 33 sets the drug cart. Picking a photo uploads it through CommonPresenter, whose
 * callback stores the returned URL. Complete validates the form and calls
 * PreFillPresenter.recordSave, with SaveRecordCallBack building the request map from the current
 * fields and clearing the form on success.
 */
package com.evdevio.prescription.store.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.DrugModel;
import com.evdevio.prescription.store.model.DrugShoppingModel;
import com.evdevio.prescription.store.model.HealthRecordModel;
import com.evdevio.prescription.store.presenter.CommonPresenter;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.evdevio.prescription.store.widget.AnimEditView;
import com.evdevio.prescription.store.widget.GlideEngine;
import com.library.base.BaseActivity;
import com.library.ioc.annot.BindView;
import com.library.utils.JsonUtil;
import com.library.utils.SoftKeyboardUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordActivity extends BaseActivity {

    @BindView(R.id.head_back)
    private ImageButton back;
    @BindView(R.id.head_title)
    private TextView title;
    @BindView(R.id.head_confirm)
    private TextView headBtn;
    @BindView(R.id.record_add_member_name)
    private AnimEditView memberName;
    @BindView(R.id.record_add_member_sex)
    private TextView memberSex;
    @BindView(R.id.record_add_member_age)
    private AnimEditView memberAge;
    @BindView(R.id.record_add_member_idcard)
    private AnimEditView memberIdCard;
    @BindView(R.id.record_add_member_tel)
    private AnimEditView memberTel;
    @BindView(R.id.record_add_member_address)
    private AnimEditView memberAddress;
    @BindView(R.id.record_add_hospital_name)
    private AnimEditView hospitalName;
    @BindView(R.id.record_add_doctor_name)
    private AnimEditView doctorName;
    @BindView(R.id.record_add_datetime)
    private TextView datetimeText;
    @BindView(R.id.record_add_order_no)
    private AnimEditView orderNo;
    @BindView(R.id.record_add_open_popup)
    private LinearLayout albumPopup;
    @BindView(R.id.record_add_preview_layout)
    private FrameLayout previewLayout;
    @BindView(R.id.record_add_preview_del)
    private ImageView previewDel;
    @BindView(R.id.record_add_preview)
    private ImageView preview;
    @BindView(R.id.record_add_drug)
    private TextView addDrugText;
    @BindView(R.id.record_add_complete)
    private Button completeBtn;

    /**
     * Saves the record; SaveRecordCallBack is its callback for both the request parameters and the
     * result.
     */
    private PreFillPresenter presenter;
    /**
     * Uploads the picked image; ImageUpdateCallBack receives the returned URL.
     */
    private CommonPresenter commonPresenter;
    /**
     * Shared by the patient list and the drug screen; the result code, not the button that was
     * pressed, decides which branch of the callback in init runs.
     */
    private ActivityResultLauncher launcher;
    private TimePickerView pvTime;
    private OptionsPickerView<String> pvSex;
    /**
     * Null means no drugs chosen yet and blocks saving; a returned list with zero entries is
     * non-null and passes the check.
     */
    private List<DrugModel.DrugsBean> drugs;
    /**
     * Whole cart from the drug screen, sent back as "selectedDrug" so that screen reopens with the
     * current picks.
     */
    private DrugShoppingModel shopping;
    /**
     * Patient picked from the list. Its fields are copied into the inputs once and may be edited
     * afterwards; only its id is read again when saving.
     */
    private HealthRecordModel health;
    /**
     * Server URL of the uploaded image, sent as "img"; empty or null blocks saving.
     */
    private String imageUrl;
    /**
     * Local file of the last picked image, kept so the upload callback can load the preview from
     * disk.
     */
    private String localPath;

    @Override
    public int initContentView() {
        return R.layout.record_layout;
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        title.setText("录制处方");
        headBtn.setVisibility(View.VISIBLE);
        headBtn.setText("选择患者");
        // init registers the result launcher, which the activity result API only accepts before
        // the activity is started, so this call must not move to a later callback.
        init();
    }

    @Override
    public void onViewSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void initListener() {
        // All eight views share this activity as their click listener, and onNoDoubleClick
        // switches on the view id.
        back.setOnClickListener(this);
        headBtn.setOnClickListener(this);
        memberSex.setOnClickListener(this);
        datetimeText.setOnClickListener(this);
        albumPopup.setOnClickListener(this);
        previewDel.setOnClickListener(this);
        addDrugText.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
    }

    @Override
    public void onNoDoubleClick(View view) {
        // Hiding the keyboard before every action keeps it from staying open over the pickers,
        // dialogs and child screens.
        SoftKeyboardUtil.hideSystemSoftKeyboard(this);
        switch (view.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.head_confirm:
                Intent intent = new Intent(mContext, HealthRecordsActivity.class);
                intent.putExtra("record", true);
                // The patient list answers through launcher with result code 44.
                launcher.launch(intent);
                break;
            case R.id.record_add_drug: // 添加药品
                intent = new Intent(mContext, DrugActivity.class);
                // The current cart is sent only when one exists; the drug screen answers with
                // result code 33.
                intent.putExtra("forbiddenIgnore", true);
                if (shopping != null) {
                    intent.putExtra("selectedDrug", JsonUtil.object2String(shopping));
                }
                launcher.launch(intent);
                break;
            case R.id.record_add_member_sex: // 性别选择
                pvSex.show();
                break;
            case R.id.record_add_datetime: // 日期选择
                pvTime.show();
                break;
            case R.id.record_add_open_popup:
                showAlbum(true);
                break;
            case R.id.record_add_preview_del: // 删除图片
                new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定删除吗?").setNeutralButton("确定", (dialog, which) -> {
                    // Clearing the URL is what makes Complete ask for an attachment again;
                    // localPath is simply overwritten by the next pick.
                    imageUrl = "";
                    // 删除图片
                    albumPopup.setVisibility(View.VISIBLE);
                    previewLayout.setVisibility(View.GONE);
                    dialog.dismiss();
                }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();
                break;
            case R.id.record_add_complete:
                // Checks run in order and stop at the first failure with its own toast. Only name,
                // sex, age, drugs and image are required; ID card, phone, address, hospital,
                // doctor, date and sale number may stay empty.
                if (StringUtil.isEmpty(memberName.getText().toString())) {
                    ToastUtil.showToastShort(mContext, "请填写患者姓名");
                    break;
                }
                // The label still showing the placeholder means no sex was chosen; the picker's
                // cancel button writes the placeholder back.
                if ("性别".contentEquals(memberSex.getText().toString())) {
                    ToastUtil.showToastShort(mContext, "请选择性别");
                    break;
                }
                if (StringUtil.isEmpty(memberAge.getText().toString())) {
                    ToastUtil.showToastShort(mContext, "请填写年龄");
                    break;
                }
                if (drugs == null) {
                    ToastUtil.showToastShort(mContext, "请选择药品");
                    break;
                }
                if (StringUtil.isEmpty(imageUrl)) {
                    ToastUtil.showToastShort(mContext, "请上传附件");
                    break;
                }
                // Runs only after every required check has passed.
                presenter.recordSave();
                break;
        }
    }

    private void init() {
        commonPresenter = new CommonPresenter(new ImageUpdateCallBack());
        presenter = new PreFillPresenter(new SaveRecordCallBack());
        initSexPicker();
        initTimePicker();
        // The callback stays registered for the activity's whole life and handles every result
        // either child screen returns.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            Intent data = result.getData();
            // Code 33 carries the drug cart. Any code other than 33 or 44, such as a plain back
            // press, changes nothing.
            if (result.getResultCode() == 33) {
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        String drugJson = extras.getString("drugJson");
                        // A missing or empty drugJson keeps the previous selection, while an
                        // intent with no extras at all clears it below.
                        if (!StringUtil.isEmpty(drugJson)) {
                            shopping = JsonUtil.string2Obj(drugJson, DrugShoppingModel.class);
                            if (shopping != null) {
                                DrugModel drug = shopping.getDrug();
                                drugs = drug.getDrugs();
                                // A cart of three drugs shows "已选择3种药品"; an empty list shows the
                                // prompt but leaves drugs non-null.
                                addDrugText.setText((drugs.size() == 0) ? "请选择药品" : "已选择" + drugs.size() + "种药品");
                            }
                        }
                    } else {
                        shopping = null;
                        drugs = null;
                        addDrugText.setText("请添加药品");
                    }
                }
            } else if (result.getResultCode() == 44) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // Code 44 carries the picked patient as JSON under "memberJson"; if it
                        // does not parse, health becomes null and the fields keep their text.
                        health = JsonUtil.string2Obj(bundle.getString("memberJson"), HealthRecordModel.class);
                        if (health != null) {
                            memberName.setText(health.name);
                            if (health.sex != null) {
                                // A sex of 1 shows male and any other number shows female, which
                                // matches the "1"/"0" mapping in onSaveRecordParams. A null sex
                                // keeps the current label.
                                memberSex.setText(health.sex == 1 ? "男" : "女");
                            }
                            memberIdCard.setText(health.idCard);
                            memberTel.setText(health.tel);
                            memberAddress.setText(health.address);
                            // A null age leaves the field empty, which Complete then rejects.
                            memberAge.setText(health.age == null ? "" : String.valueOf(health.age));
                        }
                    }
                }
            }
        });
}

    /**
     * 上传图片回调
     */
    private class ImageUpdateCallBack implements MyInteract {

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public void onUploadResult(String imageUrl, boolean showReload) {
            // Stores the URL that is later sent as "img", swaps the pick area for the preview, and
            // loads the preview from the local file rather than from the URL.
            RecordActivity.this.imageUrl = imageUrl;
            albumPopup.setVisibility(View.GONE);
            previewLayout.setVisibility(View.VISIBLE);
            GlideEngine.createGlideEngine().loadFolderImage(mContext, localPath, preview);
            ToastUtil.showToastShort(mContext, "图片上传成功");
        }
    }

    /**
     * 录制处方回调
     */
    public class SaveRecordCallBack implements MyInteract {

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public Map<String, Object> onSaveRecordParams() {
            List<Map<String, Object>> drugList = new ArrayList<>();
            Map<String, Object> params = new HashMap<>();
            // 未选择患者时手动填写的信息没有 memberId
            params.put("memberId", health != null ? health.id : null);
            params.put("memberName", memberName.getText().toString());
            String gender = memberSex.getText().toString();
            // Placeholder labels become empty strings. Otherwise "男" maps to "1" and any other
            // chosen label to "0"; "女", for example, gives "0".
            if ("性别".contentEquals(gender)) {
                params.put("memberSex", "");
            } else {
                params.put("memberSex", "男".contentEquals(gender) ? "1" : "0");
            }
            params.put("memberAge", memberAge.getText().toString());
            params.put("memberCard", memberIdCard.getText().toString());
            params.put("memberTel", memberTel.getText().toString());
            params.put("memberAddress", memberAddress.getText().toString());
            params.put("hospitalName", hospitalName.getText().toString());
            params.put("doctorName", doctorName.getText().toString());
            // The date text goes out unchanged in the picker's yyyy-MM-dd form, or as "" while the
            // placeholder is showing.
            params.put("buyTime", "购买日期".contentEquals(datetimeText.getText().toString()) ? "" : datetimeText.getText().toString());
            params.put("saleNo", orderNo.getText().toString());
            params.put("img", imageUrl);
            // Always an empty list here.
            params.put("delDrug", Collections.emptyList());
            // Null drugs gives an empty drugData list. Each bean becomes one map, with
            // manufacturer taken from getFactory and number from getNum.
            if (drugs != null) {
                for (DrugModel.DrugsBean bean : drugs) {
                    Map<String, Object> drugParams = new HashMap<>();
                    drugParams.put("drugId", bean.getId());
                    drugParams.put("drugName", bean.getName());
                    drugParams.put("approvalNumber", bean.getApprovalNumber());
                    drugParams.put("manufacturer", bean.getFactory());
                    drugParams.put("number", bean.getNum());
                    drugParams.put("spec", bean.getSpec());
                    drugParams.put("species", bean.getSpecies());
                    drugParams.put("type", bean.getType());
                    drugParams.put("unit", bean.getUnit());
                    drugList.add(drugParams);
                }
            }
            params.put("drugData", drugList);
            return params;
        }

        @Override
        public void onSaveRecordResult(Object data) {
            ToastUtil.showToastShort(bindContext(), "保存成功");
            clearAll();
        }
    }

    /**
     * Puts the placeholder texts back exactly as the validation and parameter code expect them,
     * and drops the image, the drug selection and the picked patient.
     */
    private void clearAll() {
        memberName.setText("");
        memberSex.setText("性别");
        memberAge.setText("");
        memberIdCard.setText("");
        memberTel.setText("");
        memberAddress.setText("");
        hospitalName.setText("");
        doctorName.setText("");
        datetimeText.setText("购买日期");
        orderNo.setText("");
        imageUrl = "";
        // The drug label is left blank here, not set to a prompt text.
        addDrugText.setText("");
        drugs = null;
        shopping = null;
        // Without a picked patient the next save sends a null memberId.
        health = null;
        albumPopup.setVisibility(View.VISIBLE);
        previewLayout.setVisibility(View.GONE);
    }

    private void initSexPicker() {
        // The picker's first index maps straight into this array, so option 0 is male and option 1
        // is female.
        final String[] sex = {"男", "女"};
        pvSex = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                memberSex.setText(sex[options1]);
            }
        }).addOnCancelClickListener(v -> memberSex.setText("性别")).setItemVisibleCount(5).build();
        // Cancelling writes the placeholder back, so it undoes an earlier choice rather than
        // keeping it.
        pvSex.setTitleText("选择性别");
        pvSex.setPicker(Arrays.asList(sex));
        // Index 1 is preselected when the picker opens.
        pvSex.setSelectOptions(1);
    }

    private void initTimePicker() {
        //时间选择器
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Only the year, month and day columns are enabled, so the formatted text carries no time
        // part.
        pvTime = new TimePickerBuilder(this, (date, v) -> {
            datetimeText.setText(format.format(date));
        }).setType(new boolean[]{true, true, true, false, false, false}).isDialog(true).setItemVisibleCount(5).setLineSpacingMultiplier(2.0f).isAlphaGradient(true).setTitleText("购买日期").build();
        // The dialog is checked for null before its container is stretched to full width and the
        // window is anchored at the bottom with a dimmed backdrop.
        Dialog dialog = pvTime.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            dialog.setCancelable(true);
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                //修改动画样式
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
                //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    private void showAlbum(boolean showCamera) {
        // Allows a single image, taken from the gallery or the camera, compressed and saved as
        // PNG, using the white style from initAlbumWhiteStyle.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_white_style)
                .isWeChatStyle(false)
                .isUseCustomCamera(false)
                .setPictureStyle(initAlbumWhiteStyle())
                .setPictureWindowAnimationStyle(new PictureWindowAnimationStyle())
                .isWithVideoImage(false)
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .isReturnEmpty(true)
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .isCamera(true)
                .isZoomAnim(true)
                .imageFormat(PictureMimeType.PNG)
                .compress(true)
                .synOrAsy(true)
                .minimumCompressSize(100)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override public void onCancel() { }
                    @Override public void onResult(List<LocalMedia> result) {
                    // 图片选择结果回调
                    for (LocalMedia media : result) {
                        // On API level 29 exactly, the library's copied path is used; every other
                        // level uses the compressed file. Each path is saved in localPath before
                        // upload so the preview can be loaded from it.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            localPath = media.getAndroidQToPath();
                            commonPresenter.uploadLocalImage(localPath, true);
                        } else {
                            localPath = media.getCompressPath();
                            commonPresenter.uploadLocalImage(localPath, true);
                        }
                    }
                }});
    }

    /**
     * 白色样式
     */
    private PictureParameterStyle initAlbumWhiteStyle() {
        // White album theme with black text, orange arrows and orange-red accents for the complete
        // and preview buttons.
        PictureParameterStyle albumWhiteStyle = new PictureParameterStyle();
        // 是否改变状态栏字体颜色(黑白切换)
        albumWhiteStyle.isChangeStatusBarFontColor = true;
        // 是否开启右下角已完成(0/9)风格
        albumWhiteStyle.isOpenCompletedNumStyle = false;
        // 是否开启类似QQ相册带数字选择风格
        albumWhiteStyle.isOpenCheckNumStyle = false;
        // 状态栏背景色
        albumWhiteStyle.pictureStatusBarColor = Color.parseColor("#FFFFFF");
        // 相册父文件夹标题栏背景色
        albumWhiteStyle.pictureTitleBarBackgroundColor = Color.parseColor("#FFFFFF");
        // 标题栏箭头
        albumWhiteStyle.pictureTitleUpResId = R.drawable.ic_orange_arrow_up;
        albumWhiteStyle.pictureTitleDownResId = R.drawable.ic_orange_arrow_down;
        // 相册父文件夹勾选箭头(布局中的ImageView的src也需要改变)
        albumWhiteStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
        // 相册返回箭头
        albumWhiteStyle.pictureLeftBackIcon = R.drawable.ic_back_arrow;
        // 标题颜色
        albumWhiteStyle.pictureTitleTextColor = ContextCompat.getColor(this, R.color.black);
        // 相册右侧按钮字体颜色
        albumWhiteStyle.pictureRightDefaultTextColor = ContextCompat.getColor(this, R.color.black);
        // 相册列表勾选图片样式
        albumWhiteStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector;
        // 相册列表底部背景色
        albumWhiteStyle.pictureBottomBgColor = ContextCompat.getColor(this, R.color.picture_color_fa);
        // 已选数量圆点背景样式
        albumWhiteStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval;
        // 相册列表底下预览文字色值(预览按钮可点击时的色值)
        albumWhiteStyle.picturePreviewTextColor = ContextCompat.getColor(this, R.color.picture_color_fa632d);
        // 相册列表底下不可预览文字色值(预览按钮不可点击时的色值)
        albumWhiteStyle.pictureUnPreviewTextColor = ContextCompat.getColor(this, R.color.picture_color_9b);
        // 相册列表已完成色值(已完成 可点击色值)
        albumWhiteStyle.pictureCompleteTextColor = ContextCompat.getColor(this, R.color.picture_color_fa632d);
        // 相册列表未完成色值(请选择 不可点击色值)
        albumWhiteStyle.pictureUnCompleteTextColor = ContextCompat.getColor(this, R.color.picture_color_9b);
        // 预览界面底部背景色
        albumWhiteStyle.picturePreviewBottomBgColor = ContextCompat.getColor(this, R.color.picture_color_white);
        // 原图按钮样式
        albumWhiteStyle.pictureOriginalControlStyle = R.drawable.picture_original_checkbox;
        // 原图文字颜色
        albumWhiteStyle.pictureOriginalFontColor = ContextCompat.getColor(this, R.color.Grey_800);
        // 外部预览界面删除按钮样式
        albumWhiteStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_black_delete;
        // 外部预览界面是否显示删除按钮
        albumWhiteStyle.pictureExternalPreviewGonePreviewDelete = true;
        // 标题右方按钮文字
        albumWhiteStyle.pictureCompleteText = "完成";

        return albumWhiteStyle;
    }

}
