/*
 * Shows a paged list of prescriptions from PrescriptionPresenter.zyPrescriptionList, with
 * pull-to-refresh, load-more and an empty-state image. Tapping a row downloads the prescription
 * image and shows it in a dialog. The presenter, downloader and dialog are made in
 * onFragmentViewCreate, and the first page is requested on every resume. Each request reads page
 * through getPrescriptionListParams, and the results flow into datas and the adapter. The download
 * runs through UpdateUtil, and PrescriptionNotVerifyDownListener closes the loading dialog and
 * shows the decoded bitmap or an error toast.
 */
package com.evdevio.prescription.store.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.adapter.ZyPrescriptionListAdapter;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.event.RefreshCountEvent;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.linstener.OnPrescriptionListItemClickListener;
import com.evdevio.prescription.store.model.PrescriptionModel;
import com.evdevio.prescription.store.presenter.PrescriptionPresenter;
import com.evdevio.prescription.store.widget.OnLoadMoreListener;
import com.evdevio.prescription.store.widget.PrescriptionViewDialog;
import com.evdevio.prescription.store.widget.SpacesItemDecoration;
import com.library.base.BaseConstant;
import com.library.base.BaseFragment;
import com.library.retrofitProgress.UpdateManagerListener;
import com.library.utils.EventUtil;
import com.library.utils.LoadingDialogHelper;
import com.library.utils.ToastUtil;
import com.library.utils.UpdateUtil;
import com.library.view.DefaultLoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 处方列表
 */
public class ZyPrescriptionListNotVerifyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnPrescriptionListItemClickListener {

    private RecyclerView recycler;
    private SwipeRefreshLayout refresh;
    private ImageView noDataBg;
    /**
     * Zero-based page index read by getPrescriptionListParams. It is set to 0 on resume and on
     * refresh and raised by one per load-more.
     */
    private int page = 0;
    private UpdateUtil updateUtil;
    private PrescriptionViewDialog prescriptionViewDialog;
    private ZyPrescriptionListAdapter adapter;
    private Map<String, Object> param = new HashMap<>();
    /**
     * This final list holds every result page the adapter shows, and is cleared on refresh.
     */
    private final List<PrescriptionModel> datas = new ArrayList<>();
    private long lastClickTime;
    /**
     * Loading dialog from the latest row tap; both download callbacks dismiss it.
     */
    private DefaultLoadingDialog defaultLoadingDialog = null;
    private PrescriptionPresenter presenter;


    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
    }

    @Override
    public View onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.zy_prescription_list_layout, container, false);
        noDataBg = v.findViewById(R.id.zy_prescription_list_no_data_bg);
        refresh = v.findViewById(R.id.zy_prescription_list_refresh);
        refresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.main));
        recycler = v.findViewById(R.id.zy_prescription_list_recycler);
        // A view made again shows the rows already loaded.
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.addItemDecoration(new SpacesItemDecoration(10));
        recycler.setItemAnimator(new DefaultItemAnimator());
        View back = v.findViewById(R.id.head_back);
        back.setVisibility(View.GONE);
        TextView title = v.findViewById(R.id.head_title);
        title.setText("中药处方");
        return v;
    }

    @Override
    public void initListener() {
        refresh.setOnRefreshListener(this);
        recycler.addOnScrollListener(new RecyclerViewOnLoading());
    }

    @Override
    public void onFragmentViewCreate(View view, Bundle savedInstanceState) {
        // The map is made again with each view, since destroying the view drops it.
        param = new HashMap<>();
        updateUtil = new UpdateUtil();
        updateUtil.setUpdateManagerListener(new PrescriptionNotVerifyDownListener());
        prescriptionViewDialog = new PrescriptionViewDialog(mContext);
        presenter = new PrescriptionPresenter(new PrescriptionInteractCallBack());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is requested from its first page on every resume, so it is reloaded each time
        // the page is shown again.
        page = 0;
        presenter.zyPrescriptionList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onFragmentDestroyView() {
        param = null;
    }

    @Override
    public void onNoDoubleClick(View view) {

    }

    @Override
    public void onRefresh() {
        long currentTime = System.currentTimeMillis();
        // A pull within BUTTON_INTERVAL of the previous accepted one stops the spinner without a
        // request. An accepted pull leaves the spinner running until onPrescriptionListSuccess
        // stops it.
        if (currentTime - lastClickTime > BaseConstant.BUTTON_INTERVAL) {
            page = 0;
            lastClickTime = currentTime;
            presenter.zyPrescriptionList();
        } else {
            refresh.setRefreshing(false);
        }
    }


    @Override
    public void onItemClick(PrescriptionModel m, int pos) {
    }


    @Override
    public void onRootItemClick(PrescriptionModel m) {
        //弹出Dialog
        if (getActivity() != null && !getActivity().isFinishing()) {
            defaultLoadingDialog = LoadingDialogHelper.showDef(getActivity());
            String id = String.valueOf(m.getId());
            String token = BaseConstant.AUTH_TOKEN_VALUE;
            //get获取图片
            updateUtil.downLoading(Constant.BASE_RUL, "admin/v1/zy/prescription/downImage?id=" + id + "&Authorization=" + token);
        }
    }


    private class PrescriptionNotVerifyDownListener implements UpdateManagerListener {

        @Override
        public void onProgress(long bytesRead, long contentLength, boolean done) {

        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                // The loading dialog is dismissed first so it closes on every outcome, including a
                // failed decode.
                if (defaultLoadingDialog != null) {
                    defaultLoadingDialog.dismiss();
                }
                // A null response or body only closes the loading dialog, with no toast.
                if (response != null && response.body() != null) {
                    byte[] bytes = response.body().bytes();
                    if (bytes != null) {
                        // Bytes that do not decode as an image give a null bitmap and the
                        // download-error toast.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null) {
                            prescriptionViewDialog.createBitmapAndSet(bitmap);
                            // The bitmap is set either way, but the dialog is shown only while the
                            // host activity is not finishing.
                            if (mContext != null && !((Activity) mContext).isFinishing()) {
                                prescriptionViewDialog.show();
                            }
                        } else {
                            ToastUtil.showToastShort(mContext, getString(R.string.prescription_download_error));
                        }
                    } else {
                        ToastUtil.showToastShort(mContext, getString(R.string.prescription_download_error));
                    }
                }
            } catch (Exception e) {
                // Reading the body or showing the dialog can throw; any exception ends in the same
                // download-error toast.
                ToastUtil.showToastShort(mContext, getString(R.string.prescription_download_error));
            }

        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (defaultLoadingDialog != null) {
                defaultLoadingDialog.dismiss();
            }
            ToastUtil.showToastShort(mContext, getString(R.string.prescription_download_error));
        }
    }

    private class RecyclerViewOnLoading extends OnLoadMoreListener {
        @Override
        protected void onLoading(int countItem, int lastItem) {
            page += 1;
            presenter.zyPrescriptionList();
            //刷新处方数量
            EventUtil.post(new RefreshCountEvent());
        }
    }


    private class PrescriptionInteractCallBack implements MyInteract {

        @Override
        public Map<String, Object> getPrescriptionListParams() {
            // Example: after one load-more the map sent holds page=1 and size=10. It is cleared
            // first so no old keys remain.
            param.clear();
            param.put("page", page);
            param.put("size", 10);
            return param;
        }

        @Override
        public void onPrescriptionListSuccess(List<PrescriptionModel> result) {
            refresh.setRefreshing(false);
            // An empty first page shows the no-data image instead of the list and returns, leaving
            // datas and the adapter as they were. An empty later page leaves the list as it is.
            if (page == 0 && result.size() == 0) {
                noDataBg.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
                return;
            } else {
                noDataBg.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
            }
            // The first non-empty result builds the adapter over datas; later results reuse it.
            if (adapter == null) {
                datas.addAll(result);
                adapter = new ZyPrescriptionListAdapter(mContext, datas, ZyPrescriptionListNotVerifyFragment.this);
                recycler.setAdapter(adapter);
            } else {
                if (result != null) {
                    // A page-0 result with an existing adapter is a reload from resume or refresh,
                    // so the old rows are cleared before the new page is appended.
                    if (page == 0) {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (result.size() > 0) {
                        datas.addAll(result);
                        adapter.setData(datas);
                    }
                }
            }
        }

        @Override
        public Context bindContext() {
            return mContext;
        }

    }
}
