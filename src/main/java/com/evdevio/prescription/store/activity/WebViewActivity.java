/*
 * Hosts the store web app in an AgentWeb view for the logged-in user, read from the cached JSON
 * under Constant.KEY_USER. The start URL depends on the environment and the "zy" extra; it either
 * gets the company and store ids filled in or gets a timestamp added. Pages reach native code
 * through two JavaScript objects: "prescription" starts a QR scan or picks an image, and "zy"
 * returns the bearer token only to pages on the starting origin. Scan and upload results go back
 * into the page through its onQRScanResult and onAlbumResult functions, each with a quoted string.
 * Lifecycle events are forwarded to the web view.
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.just.agentweb.AgentWeb;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.UserModel;
import com.evdevio.prescription.store.presenter.CommonPresenter;
import com.evdevio.prescription.store.widget.GlideEngine;
import com.library.base.BaseActivity;
import com.library.base.BaseConstant;
import com.library.utils.CacheUtil;
import com.library.utils.JsonUtil;
import com.library.utils.StringUtil;
import com.library.utils.ToastUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureParameterStyle;
import com.luck.picture.lib.style.PictureWindowAnimationStyle;

import org.json.JSONObject;
import java.util.List;

public class WebViewActivity extends BaseActivity {

    /**
     * Stays null when no cached user is found, which is why the lifecycle methods check it.
     */
    private AgentWeb mAgentWeb;

    /** The page the web view shows now; set on the UI thread, read by the JavaScript bridge. */
    private volatile String pageUrl;

    /**
     * Used only for album uploads; its callback pushes each upload result into the page.
     */
    private CommonPresenter presenter;

    @Override
    public int initContentView() {
        return R.layout.web_layout;
    }

    @Override
    public void onViewSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        // A missing "zy" extra reads as false, which selects the store page rather than the zy
        // page.
        init(getIntent().getBooleanExtra("zy", false));
    }

    @Override
    public void onNoDoubleClick(View v) {
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
    }


    private void init(boolean zy) {

        presenter = new CommonPresenter(new ImageUploadCallBack());

        String jsonStr = CacheUtil.getSp(mContext, Constant.KEY_USER);
        UserModel userModel = JsonUtil.string2Obj(jsonStr, UserModel.class);
        // Without a user, the method stops before creating the web view or the JS objects, leaving
        // an empty screen.
        if (userModel == null) {
            ToastUtil.showToastShort(mContext, "获取登录信息失败，请重新登录");
            return;
        }

        String url;
        // Test URLs are used when the base request URL is the test one; otherwise the fixed
        // production URLs are used.
        if (Constant.TEST_URL.equals(BaseConstant.BASE_REQUEST_URL)) {
            // The current time in milliseconds is added as rnd to the zy URLs, so each opening
            // requests a distinct URL.
            long rnd = System.currentTimeMillis();
            if (zy) {
                url = Constant.ZY_WEB_TEST_URL + "?rnd=" + rnd;
            } else {
                url = Constant.WEB_TEST_URL;
                // The placeholders are replaced with the user's ids. For example, companyId 12 and
                // storeId 34 give "companyId=12&storeId=34" in the query.
                url = url.replace("${companyId}", userModel.getCompanyId().toString());
                url = url.replace("${storeId}", userModel.getStoreId().toString());
            }
        } else {
            if (zy) {
                long rnd = System.currentTimeMillis();
                url = "https://review.store-app.example?rnd=" + rnd;
            } else {
                url = "https://store-app.example?from=lhzsAndroid&companyId=${companyId}&storeId=${storeId}";
                url = url.replace("${companyId}", userModel.getCompanyId().toString());
                url = url.replace("${storeId}", userModel.getStoreId().toString());
            }
        }

        // Set before loading, so getToken has a value even before the first onPageStarted.
        pageUrl = url;
        // home keeps the starting origin for getToken's comparison; later navigation does not
        // change it.
        Uri home = Uri.parse(url);
        mAgentWeb = AgentWeb.with(this).setAgentWebParent(findView(R.id.web_view_parent_layout), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)).useDefaultIndicator()
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Runs for each main-frame page load, redirects included, so pageUrl
                        // follows the page currently shown.
                        pageUrl = url;
                    }
                })
                .createAgentWeb().ready().go(url);
        mAgentWeb.getJsInterfaceHolder().addJavaObject("prescription", new Object() {
            @JavascriptInterface
            public void startQRScan() {
                // 66 is the request code that onActivityResult reads a "barcode" extra for.
                startActivityForResult(new Intent(mContext, QRActivity.class), 66);
            }

            @JavascriptInterface
            public void startAlbum() {
                showAlbum();
            }
        });
        mAgentWeb.getJsInterfaceHolder().addJavaObject("zy", new Object() {
            @JavascriptInterface
            public String getToken() {
                // Only a page of the origin opened here gets the token, not one a link or
                // redirect led to.
                Uri page = Uri.parse(pageUrl);
                // getPort is -1 when a URL gives no port, so the same host with no port and with
                // an explicit 443 counts as a different origin. Any mismatch in scheme, host or
                // port returns null.
                if (!TextUtils.equals(page.getScheme(), home.getScheme()) || !TextUtils.equals(page.getHost(), home.getHost())
                        || page.getPort() != home.getPort()) {
                    return null;
                }
                // Returns "Bearer " plus the token of the user loaded in init, e.g. token abc
                // gives "Bearer abc". The cache is not read again.
                return "Bearer ".concat(userModel.getToken());
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first. The result code is not checked, only the request code and whether data
        // exists.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 66 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String code = bundle.getString("barcode");
                // For example, JSONObject.quote turns ab"c into "ab\"c", so the page receives
                // onQRScanResult("ab\"c").
                if (!StringUtil.isEmpty(code)) {
                    // 扫码内容作为 JS 字符串字面量传入，需转义
                    mAgentWeb.getJsAccessEntrace().quickCallJs("onQRScanResult(" + JSONObject.quote(code) + ")");
                } else {
                    // An empty or missing barcode is reported with a toast, and the page is not
                    // called.
                    ToastUtil.showToastShort(mContext, "未识别出条码");
                }
            }
        }

    }

    private void showAlbum() {

        PictureSelector.create(this).openGallery(PictureMimeType.ofAll())
                .loadImageEngine(GlideEngine.createGlideEngine()).theme(R.style.picture_white_style)//设置主题样式
                .isWeChatStyle(false)//是否开启微信相册风格
                .isUseCustomCamera(false)//是否开启自定义相机
                .setPictureStyle(initAlbumWhiteStyle())//设置自定义相册风格
                .setPictureWindowAnimationStyle(new PictureWindowAnimationStyle())//自定义相册启动退出动画
                .isWithVideoImage(false)//图片和视频是否可以同选,只针对chooseMode为 PictureMimeType.ofAll() 有效
                .maxSelectNum(1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .isReturnEmpty(true)//当未选择图片时点击按钮是否可以返回
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)//屏幕方向
                .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀
                .compress(true)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩
                .minimumCompressSize(100)// 小于100kb的图片不压缩
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override public void onCancel() { }
                    @Override public void onResult(List<LocalMedia> result) {
                    for (LocalMedia media : result) {
                        String path;
                        // Exactly on Android 10 (API 29) the getAndroidQToPath value is uploaded;
                        // every other version uses the compressed path.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            path = media.getAndroidQToPath();
                        } else {
                            path = media.getCompressPath();
                        }
                        // Each selected item is uploaded separately. With maxSelectNum 1 that is
                        // at most one upload per pick, and each completion calls back into the
                        // page.
                        presenter.uploadLocalImage(path, true);
                    }
                }});

    }


    /**
     * Builds the white album theme that showAlbum applies: white status and title bars, orange
     * arrows and black title text. Only appearance is set here.
     */
    private PictureParameterStyle initAlbumWhiteStyle() {
        PictureParameterStyle pictureParameterStyle = new PictureParameterStyle();
        pictureParameterStyle.isChangeStatusBarFontColor = true;//是否改变状态栏字体颜色(黑白切换)
        pictureParameterStyle.isOpenCompletedNumStyle = false;//右下角完成按钮样式
        pictureParameterStyle.isOpenCheckNumStyle = false; // 是否显示QQ 勾选样式,默认数字序号
        pictureParameterStyle.pictureStatusBarColor = Color.parseColor("#FFFFFF");//相册状态栏背景色
        pictureParameterStyle.pictureTitleBarBackgroundColor = Color.parseColor("#FFFFFF");//相册标题背景色
        pictureParameterStyle.pictureTitleUpResId = R.drawable.ic_orange_arrow_up;//相册父标题 / 预览标题 箭头 样式
        pictureParameterStyle.pictureTitleDownResId = R.drawable.ic_orange_arrow_down;
        pictureParameterStyle.pictureFolderCheckedDotStyle = R.drawable.picture_orange_oval; //相册文件夹列表选中圆点样式
        pictureParameterStyle.pictureLeftBackIcon = R.drawable.ic_back_arrow;//相册返回箭头样式
        pictureParameterStyle.pictureTitleTextColor = ContextCompat.getColor(this, R.color.black);//父标题 / 预览标题文字颜色
        pictureParameterStyle.pictureRightDefaultTextColor = ContextCompat.getColor(this, R.color.black);//相册右侧按钮(编辑 / 原图 /取消)默认文字颜色
        pictureParameterStyle.pictureCheckedStyle = R.drawable.picture_checkbox_selector;//相册已选样式，选择数字样式
        pictureParameterStyle.pictureBottomBgColor = ContextCompat.getColor(this, R.color.picture_color_fa);//相册列表底部背景色
        pictureParameterStyle.pictureCheckNumBgStyle = R.drawable.picture_num_oval;//相册列表勾选图片样式
        pictureParameterStyle.picturePreviewTextColor = ContextCompat.getColor(this, R.color.picture_color_fa632d);//相册预览(按钮)默认文字色值
        pictureParameterStyle.pictureUnPreviewTextColor = ContextCompat.getColor(this, R.color.picture_color_9b);//相册预览不可点击时(按钮)默认文字色值
        pictureParameterStyle.pictureCompleteTextColor = ContextCompat.getColor(this, R.color.picture_color_fa632d);//相册列表右下角确定按钮文字色值
        pictureParameterStyle.pictureUnCompleteTextColor = ContextCompat.getColor(this, R.color.picture_color_9b);//相册列表未完成按钮字体色值
        pictureParameterStyle.picturePreviewBottomBgColor = ContextCompat.getColor(this, R.color.picture_color_white);//图片预览底部背景色
        pictureParameterStyle.pictureOriginalControlStyle = R.drawable.picture_original_checkbox;//原图按钮勾选样式
        pictureParameterStyle.pictureOriginalFontColor = ContextCompat.getColor(this, R.color.Grey_800);//原图文字颜色
        pictureParameterStyle.pictureExternalPreviewDeleteStyle = R.drawable.picture_icon_black_delete;//外部预览删除按钮样式
        pictureParameterStyle.pictureExternalPreviewGonePreviewDelete = true;//外部预览照片删除按钮是否显示
        pictureParameterStyle.pictureCompleteText = "完成";
        return pictureParameterStyle;
    }

    public class ImageUploadCallBack implements MyInteract {

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public void onUploadResult(String data, boolean flag) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // WebView must be called on the main thread, so the JS call is posted there
                    // whatever thread delivers the upload result. data is quoted like the barcode,
                    // and flag is not used.
                    mAgentWeb.getJsAccessEntrace().quickCallJs("onAlbumResult(" + JSONObject.quote(data) + ")");
                }
            });
        }
    }

}
