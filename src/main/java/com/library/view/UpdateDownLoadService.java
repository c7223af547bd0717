/*
 * downLoad opens a progress dialog that can't be cancelled and starts UpdateUtil against
 * BaseConstant.BASE_REQUEST_URL with the model's url. The listener callbacks run on the main
 * thread and either update the dialog or dismiss it. When the whole body has arrived, it is
 * written to update.apk in the cache directory and launched with an install intent; any failure
 * shows a toast instead. onDestroy closes a dialog left open when the host goes away during a
 * download.
 */
package com.library.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.library.base.BaseConstant;
import com.library.model.AppUpdateModel;
import com.library.retrofitProgress.UpdateManagerListener;
import com.library.utils.FileUtil;
import com.library.utils.ToastUtil;
import com.library.utils.UpdateUtil;

import java.io.File;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Downloads the APK that AppUpdateModel names, showing the progress, and hands it to the
 * installer. On API 24+ the file goes out through the FileProvider "<package>.fileprovider".
 */
public class UpdateDownLoadService {
    private final Context context;
    private final AppUpdateModel model;
    /**
     * Created anew by each call to downLoad; both the listener and onDestroy read this field.
     */
    private ProgressDialog progressDialog;

    public UpdateDownLoadService(Context context, AppUpdateModel model) {
        this.context = context;
        this.model = model;
    }

    public void downLoad() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("正在下载新版本");
        progressDialog.setCancelable(false);
        // The bar counts in percent, which matches the computation in onProgress.
        progressDialog.setMax(100);
        progressDialog.show();

        UpdateUtil updateUtil = new UpdateUtil();
        updateUtil.setUpdateManagerListener(new UpdateManagerListener() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progressDialog.dismiss();
                // The name is fixed, so each download overwrites the file from the previous one.
                File file = new File(context.getCacheDir(), "update.apk");
                // install runs only when a body exists and the copy succeeded; Retrofit gives a
                // null body for an error status, so such a response ends in the toast branch.
                if (response.body() != null && FileUtil.writeFile(file, response.body().byteStream(), false)) {
                    install(file);
                } else {
                    ToastUtil.showToastShort(context, "新版本下载失败");
                }
            }

            @Override
            public void onProgress(long bytesRead, long contentLength, boolean done) {
                if (contentLength > 0) {
                    // The multiplication comes before the division and is done in long, to keep
                    // precision: 5242880 of 20971520 bytes gives 5242880*100/20971520 = 25. The
                    // update is skipped when the length is unknown (-1) or zero, which would
                    // divide by zero.
                    progressDialog.setProgress((int) (bytesRead * 100 / contentLength));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                progressDialog.dismiss();
                ToastUtil.showToastShort(context, "新版本下载失败");
            }
        });
        updateUtil.downLoading(BaseConstant.BASE_REQUEST_URL, model.getUrl());
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            // Lets the installer read the content uri carried by this intent.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Required when the context is not an Activity, since starting an activity from any other
        // context needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void onDestroy() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
