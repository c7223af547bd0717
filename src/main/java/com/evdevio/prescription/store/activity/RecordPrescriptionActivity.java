/*
 * Collects a patient's details, a purchase date, one attached prescription image and a drug list,
 * then sends them as a single record request. Member data comes back from MemberListActivity and
 * drugs from DrugActivity through onActivityResult. The image is picked in the gallery and
 * uploaded through CommonPresenter, and the returned path is kept in annexUrl. submit validates
 * the form and copies the fields into the shared request object, which PreFillPresenter then reads
 * back through PrescriptionRecordCallBack.onPrescriptionRecordParam.
 */
package com.evdevio.prescription.store.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.DrugModel;
import com.evdevio.prescription.store.model.DrugShoppingModel;
import com.evdevio.prescription.store.model.MemberModel;
import com.evdevio.prescription.store.model.PrescriptionRecordDrugModel;
import com.evdevio.prescription.store.model.PrescriptionRecordRequestModel;
import com.evdevio.prescription.store.presenter.CommonPresenter;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.evdevio.prescription.store.widget.GlideEngine;
import com.evdevio.prescription.store.widget.PrescriptionViewDialog;
import com.library.base.BaseActivity;
import com.library.utils.JsonUtil;
import com.library.utils.ResourceUtil;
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
import java.util.List;

public class RecordPrescriptionActivity extends BaseActivity {

    private TextView memberSex, buyDate, drug;
    private EditText memberName, memberAge, memberIdcard, memberAddress, memberTel, hospitalName, doctorName, orderNo;
    private View annex;
    private ImageView annexIcon, annexImage, annexDel;
    private Button submitBtn;

    private CommonPresenter presenter;
    private OptionsPickerView<String> pvSex;
    private TimePickerView pvTime;
    private PrescriptionViewDialog prescriptionViewDialog;
    private PreFillPresenter fillPresenter;

    /**
     * Last drug selection returned by DrugActivity. It is sent back to that screen as JSON on the
     * next visit, and it stays null until the first result arrives.
     */
    private DrugShoppingModel shopping;
    /**
     * Drug list taken from shopping. While it is null, submit leaves request.drugData untouched.
     */
    private List<DrugModel.DrugsBean> drugs;

    /**
     * annexLocalPath is the picked file and is used only for the on-screen preview. annexUrl is
     * the path the upload returned; submit refuses to send while it is empty, and removeAnnex sets
     * it back to null.
     */
    private String annexLocalPath, annexUrl;

    /**
     * One request object is reused for every submit. memberId is written only when a member is
     * picked, so editing the member fields by hand afterwards keeps the earlier id.
     */
    private final PrescriptionRecordRequestModel request = new PrescriptionRecordRequestModel();
    /**
     * The same pattern both renders the picked date and parses it again in submit, so a date set
     * by the picker always passes that parse.
     */
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public int initContentView() {
        return R.layout.record_prescription_layout;
    }

    /**
     * Every view here uses the activity as its listener, and onNoDoubleClick switches on these
     * same ids. init must already have assigned these fields, or each call throws.
     */
    @Override
    public void initListener() {
        memberSex.setOnClickListener(this);
        buyDate.setOnClickListener(this);
        annex.setOnClickListener(this);
        annexImage.setOnClickListener(this);
        annexDel.setOnClickListener(this);
        drug.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onViewSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onNoDoubleClick(View v) {
        // Any open keyboard is dismissed first, so it is not left over a picker, the gallery or
        // the next screen.
        SoftKeyboardUtil.hideSystemSoftKeyboard(this);

        switch (v.getId()) {
            case R.id.record_member_sex:
                pvSex.show();
                break;
            case R.id.record_buy_date:
                pvTime.show();
                break;
            case R.id.record_annex_layout:
                showAlbum();
                break;
            case R.id.record_annex_image:
                showBigImage();
                break;
            case R.id.record_annex_del:
                removeAnnex();
                break;
            case R.id.record_drug:
                gotoAddDrug();
                break;
            case R.id.record_submit:
                submit();
                break;
        }
    }

    /**
     * resultCode is not checked: any returned intent is applied. The request codes match those
     * used in init (400, member list) and in gotoAddDrug (330, drugs).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            switch (requestCode) {
                case 400:
                    if (bundle != null) {
                        String memberJson = bundle.getString("memberJson");
                        if (!StringUtil.isEmpty(memberJson)) {
                            // The member JSON is parsed into the form. A sex value of 1 maps to
                            // the first picker label and any other non-null value maps to the
                            // second. A null sex leaves the field as it was.
                            MemberModel memberModel = JsonUtil.string2Obj(memberJson, MemberModel.class);
                            if (memberModel != null) {
                                memberName.setText(memberModel.name);
                                if (memberModel.sex != null) {
                                    memberSex.setText(memberModel.sex == 1 ? "男" : "女");
                                }
                                memberAge.setText(memberModel.age);
                                memberIdcard.setText(memberModel.idCard);
                                memberAddress.setText(memberModel.address);
                                memberTel.setText(memberModel.tel);

                                request.memberId = memberModel.id;
                            }
                        }
                    }
                    break;
                case 330:
                    if (bundle != null) {
                        String json = bundle.getString("drugJson");
                        if (!StringUtil.isEmpty(json)) {
                            // The whole selection is replaced, not merged. The label reports the
                            // count: for example, 3 drugs shows the added text with 3, and an
                            // empty list shows the prompt to add drugs.
                            shopping = JsonUtil.string2Obj(json, DrugShoppingModel.class);
                            if (shopping != null) {
                                DrugModel drugModel = shopping.getDrug();
                                drugs = drugModel.getDrugs();
                                drug.setText(drugs.size() == 0 ? "请添加药品" : "已添加" + drugs.size() + "种药品");
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both presenters are created in init, so they exist whenever the activity is destroyed
        // after creation.
        presenter.onDestroy();
        fillPresenter.onDestroy();
    }

    /**
     * The previous selection travels under selectedDrug, and forbiddenIgnore is always true. The
     * result returns with request code 330.
     */
    private void gotoAddDrug() {
        Intent intent = new Intent(mContext, DrugActivity.class);
        intent.putExtra("forbiddenIgnore", true);
        if (null != shopping) {
            intent.putExtra("selectedDrug", JsonUtil.object2String(shopping));
        }
        startActivityForResult(intent, 330);
    }

    /**
     * The enlarged view loads the uploaded path annexUrl, not the local file.
     */
    private void showBigImage() {
        prescriptionViewDialog.createUrlAndSet(annexUrl);
        prescriptionViewDialog.show();
    }

    /**
     * Restores the empty attachment slot and re-attaches the slot's click, which the upload
     * callback had removed. Clearing annexUrl makes submit reject the form until a new upload
     * succeeds. annexLocalPath is left unchanged.
     */
    private void removeAnnex() {
        annexIcon.setVisibility(View.VISIBLE);
        annexImage.setVisibility(View.GONE);
        annexDel.setVisibility(View.GONE);
        annex.setOnClickListener(this);

        annexUrl = null;
    }

    private void init() {
        View back = findViewById(R.id.head_back);
        back.setOnClickListener(v -> finish());

        // The header's confirm button is reused as a member-picker button. Its result comes back
        // to onActivityResult with code 400.
        TextView selectMember = findViewById(R.id.head_confirm);
        selectMember.setVisibility(View.VISIBLE);
        selectMember.setText("选择会员");
        Drawable drawable = ResourceUtil.getDrawable(this, R.drawable.icon_add_write);
        selectMember.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        selectMember.setCompoundDrawablePadding(-70);
        selectMember.setOnClickListener(v -> toActivityForResult(MemberListActivity.class, null, 400));

        TextView title = findViewById(R.id.head_title);
        title.setText("录制处方");

        memberName = findViewById(R.id.record_member_name);
        memberSex = findViewById(R.id.record_member_sex);
        memberAge = findViewById(R.id.record_member_age);
        memberIdcard = findViewById(R.id.record_member_idcard);
        memberAddress = findViewById(R.id.record_member_address);
        memberTel = findViewById(R.id.record_member_tel);

        hospitalName = findViewById(R.id.record_hospital_name);
        doctorName = findViewById(R.id.record_doctor_name);
        buyDate = findViewById(R.id.record_buy_date);
        orderNo = findViewById(R.id.record_order_no);
        annex = findViewById(R.id.record_annex_layout);
        annexIcon = findViewById(R.id.record_annex_icon);
        annexImage = findViewById(R.id.record_annex_image);
        annexDel = findViewById(R.id.record_annex_del);
        submitBtn = findViewById(R.id.record_submit);
        drug = findViewById(R.id.record_drug);

        // Each presenter gets its own MyInteract callback: CommonPresenter handles the image
        // upload and PreFillPresenter handles the record submission.
        prescriptionViewDialog = new PrescriptionViewDialog(this);
        presenter = new CommonPresenter(new AnnexUploadCallBack());
        fillPresenter = new PreFillPresenter(new PrescriptionRecordCallBack());

        // The pickers are built here, so they exist before any click can call show on them.
        initSexPicker();
        initTimePicker();
    }

    /**
     * Checks run in order (name, sex, then attachment), and only the first failure is shown. The
     * sex check accepts only the two exact picker labels, so the text written by the picker's
     * cancel listener fails it.
     */
    private void submit() {
        String member_name = memberName.getText().toString();
        String member_sex = memberSex.getText().toString();
        String member_age = memberAge.getText().toString();
        String member_idcard = memberIdcard.getText().toString();
        String member_address = memberAddress.getText().toString();
        String member_tel = memberTel.getText().toString();
        String hosp_name = hospitalName.getText().toString();
        String doc_name = doctorName.getText().toString();
        String buy_date = buyDate.getText().toString();
        String order_no = orderNo.getText().toString();
        if (TextUtils.isEmpty(member_name)) {
            ToastUtil.showToastShort(this, "请填写患者姓名");
        } else if (!"男".equals(member_sex) && !"女".equals(member_sex)) {
            ToastUtil.showToastShort(this, "请选择患者性别");
        } else if (TextUtils.isEmpty(annexUrl)) {
            ToastUtil.showToastShort(this, "请添加处方附件");
        } else {
            // The label is turned into a code: the first label becomes "1" and the second becomes
            // "0".
            member_sex = "男".equals(member_sex) ? "1" : "0";
            request.memberName = member_name;
            request.memberSex = member_sex;
            request.memberAge = member_age;
            request.memberCard = member_idcard;
            request.memberAddress = member_address;
            request.memberTel = member_tel;
            request.hospitalName = hosp_name;
            request.doctorName = doc_name;
            request.saleNo = order_no;
            request.img = annexUrl;
            // An empty field, or the cancel text written by the time picker, fails to parse, so
            // buyTime becomes null. Parsing reads a date from the start of the text and does not
            // require the whole string to match.
            try {
                // only keep the buy date when it is a valid date
                format.parse(buy_date);
                request.buyTime = buy_date;
            } catch (Exception e) {
                request.buyTime = null;
            }

            // Each selected drug is copied field by field into the request's drug model; for
            // example, the factory value goes into manufacturer.
            if (null != drugs) {
                List<PrescriptionRecordDrugModel> customDrugs = new ArrayList<>();
                for (DrugModel.DrugsBean drug : drugs) {
                    PrescriptionRecordDrugModel d = new PrescriptionRecordDrugModel();
                    d.id = drug.getId();
                    d.drugName = drug.getName();
                    d.spec = drug.getSpec();
                    d.unit = drug.getUnit();
                    d.manufacturer = drug.getFactory();
                    d.species = drug.getSpecies();
                    d.type = drug.getType();
                    d.number = drug.getNum();
                    customDrugs.add(d);
                }
                request.drugData = customDrugs;
            }
            // Only the drug lines are logged, not the patient.
            Log.v("RECORD_DATA", JsonUtil.object2String(request.drugData));
            // The presenter reads the filled request through onPrescriptionRecordParam rather than
            // taking it as an argument.
            fillPresenter.applyRecordPrescription();
        }
    }

    /**
     * Confirming writes the chosen label, and cancelling writes prompt text that submit's sex
     * check rejects. The back key cannot cancel the picker, and the first label starts selected.
     */
    private void initSexPicker() {
        String[] arr = {"男", "女"};
        pvSex = new OptionsPickerBuilder(this, (options1, options2, options3, v) -> memberSex.setText(arr[options1]))
                .addOnCancelClickListener(v -> memberSex.setText("请选择患者性别"))
                .setItemVisibleCount(2)
                .build();
        pvSex.setTitleText("选择性别");
        pvSex.setPicker(Arrays.asList(arr));
        pvSex.setSelectOptions(0);
        pvSex.setKeyBackCancelable(false);
    }

    @SuppressWarnings("ConstantConditions")
    private void initTimePicker() {

        // Only the year, month and day wheels are shown. Confirming formats the date with the
        // shared pattern, and cancelling writes prompt text that later fails to parse.
        pvTime = new TimePickerBuilder(this, (date, v) -> buyDate.setText(format.format(date)))
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(v -> buyDate.setText("请选择购买日期"))
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2f)
                .isAlphaGradient(true)
                .setTitleText(getString(R.string.hint_birthday))
                .build();
        // The dialog is null unless dialog mode took effect. Only when it exists is it made
        // non-cancelable, full width and anchored to the bottom with a light dim.
        Dialog mDialog = pvTime.getDialog();

        if (mDialog != null) {
            mDialog.setCancelable(false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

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
     * Opens the gallery for exactly one item (minimum and maximum both 1), with the camera allowed
     * and compression on. Returning with an empty list runs the result loop zero times, so nothing
     * is uploaded.
     */
    private void showAlbum() {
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
                .synOrAsy(true)//子线程调用
                .minimumCompressSize(100)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override public void onCancel() { }
                    @Override public void onResult(List<LocalMedia> result) {
                    for (LocalMedia media : result) {
                        //noinspection deprecation
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            annexLocalPath = media.getAndroidQToPath();
                        } else {
                            annexLocalPath = media.getCompressPath();
                        }
                        // The field is overwritten before each upload. The upload callback reads
                        // it later, so the preview shows whichever path was stored last.
                        presenter.uploadLocalImage(annexLocalPath, true);
                    }
                }});
    }

    /**
     * Builds the gallery's white theme: white status and title bars, black title text and orange
     * highlight drawables.
     */
    private PictureParameterStyle initAlbumWhiteStyle() {
        PictureParameterStyle mAlbumStyle = new PictureParameterStyle();
        // 是否改变状态栏字体颜色(黑白字体)
        mAlbumStyle.isChangeStatusBarFontColor = true;
        // 是否开启右下角已完成(0/9)风格
        mAlbumStyle.isOpenCompletedNumStyle = false;
        // 是否开启类似QQ相册带数字选择风格
        mAlbumStyle.isOpenCheckNumStyle = false;
        // 相册状态栏背景色
        mAlbumStyle.pictureStatusBarColor = Color.parseColor("#FFFFFF");
        // 相册列表标题栏背景色
        mAlbumStyle.pictureTitleBarBackgroundColor = Color.parseColor("#FFFFFF");
        // 相册列表标题栏右侧上拉箭头
        mAlbumStyle.pictureTitleUpResId = R.drawable.ic_orange_arrow_up;
        // 相册列表标题栏右侧下拉箭头
        mAlbumStyle.pictureTitleDownResId = R.drawable.ic_orange_arrow_down;
        // 相册文件夹列表选中图标
        mAlbumStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval;
        // 相册返回箭头
        mAlbumStyle.pictureLeftBackIcon = R.drawable.ic_back_arrow;
        // 标题栏字体颜色
        mAlbumStyle.pictureTitleTextColor = ContextCompat.getColor(this, R.color.black);
        // 相册右侧按钮字体默认颜色
        mAlbumStyle.pictureRightDefaultTextColor = ContextCompat.getColor(this, R.color.black);
        // 相册选择框勾选样式
        mAlbumStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector;
        // 相册底部背景色
        mAlbumStyle.pictureBottomBgColor = ContextCompat.getColor(this, R.color.picture_color_fa);
        // 已选数量圆点背景样式
        mAlbumStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval;
        // 相册列表底部预览字体色
        mAlbumStyle.picturePreviewTextColor = ContextCompat.getColor(this, R.color.picture_color_fa632d);
        // 相册列表底下不可预览文字色
        mAlbumStyle.pictureUnPreviewTextColor = ContextCompat.getColor(this, R.color.picture_color_9b);
        // 相册列表底下完成色
        mAlbumStyle.pictureCompleteTextColor = ContextCompat.getColor(this, R.color.picture_color_fa632d);
        // 相册列表底下不可完成文字色
        mAlbumStyle.pictureUnCompleteTextColor = ContextCompat.getColor(this, R.color.picture_color_9b);
        // 预览界面底部背景色
        mAlbumStyle.picturePreviewBottomBgColor = ContextCompat.getColor(this, R.color.picture_color_white);
        // 原图按钮勾选样式 需设置.isOriginalImageControl(true); 才有效
        mAlbumStyle.pictureOriginalControlStyle = R.drawable.picture_original_checkbox;
        // 原图文字颜色 需设置.isOriginalImageControl(true); 才有效
        mAlbumStyle.pictureOriginalFontColor = ContextCompat.getColor(this, R.color.Grey_800);
        // 外部预览界面删除按钮样式
        mAlbumStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_black_delete;
        // 外部预览界面是否可以删除图片
        mAlbumStyle.pictureExternalPreviewGonePreviewDelete = true;
        mAlbumStyle.pictureCompleteText = "完成";
        return mAlbumStyle;
    }

    /**
     * Supplies PreFillPresenter with the context and the shared request. On a successful result it
     * shows a toast and closes the screen.
     */
    private class PrescriptionRecordCallBack implements MyInteract {

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public PrescriptionRecordRequestModel onPrescriptionRecordParam() {
            return request;
        }

        @Override
        public void onPrescriptionRecordResult() {
            ToastUtil.showToastShort(mContext, "提交成功");
            finish();
        }
    }

    private class AnnexUploadCallBack implements MyInteract {

        @Override
        public Context bindContext() {
            return mContext;
        }

        /**
         * The preview loads the local file while annexUrl takes the returned path. Detaching the
         * slot's click blocks a second pick until removeAnnex re-attaches it.
         */
        @Override
        public void onUploadResult(String path, boolean isImage) {
            GlideEngine.createGlideEngine().loadFolderOriginalImage(mContext, annexLocalPath, annexImage);

            annexIcon.setVisibility(View.GONE);
            annexDel.setVisibility(View.VISIBLE);
            annexImage.setVisibility(View.VISIBLE);
            annex.setOnClickListener(null);

            annexUrl = path;

            ToastUtil.showToastShort(mContext, "图片上传成功");
        }
    }

}
