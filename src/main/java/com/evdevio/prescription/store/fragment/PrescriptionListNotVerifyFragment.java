/*
 * Shows a paged list of prescriptions, requested with state "4,5" and type 0, and lets the user
 * view a prescription's image. PrescriptionPresenter gets its request parameters from
 * PrescriptionInteractCallBack, which builds them from the current page. The presenter returns
 * rows to that same callback, which fills datas and the adapter. The page counter resets to 0 on
 * resume and on pull-to-refresh, and the scroll listener advances it. Refreshes closer together
 * than BUTTON_INTERVAL are dropped. Tapping a row downloads the image through UpdateUtil, and
 * PrescriptionNotVerifyDownListener decodes it and shows it in PrescriptionViewDialog.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.adapter.PrescriptionListAdapter;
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
 * @ClassName PrescriptionListNotVerifyFragment
 * @Description 未审核处方列表
 */
public class PrescriptionListNotVerifyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnPrescriptionListItemClickListener {

    private PrescriptionListAdapter adapter;

    private SwipeRefreshLayout refresh;
    private RecyclerView recycler;
    private ImageView noDataBg;

    /**
     * Zero-based index sent as the page parameter. It is changed before each request and read when
     * the presenter asks for parameters.
     */
    private int page = 0;

    /**
     * This map is reused: it is cleared and refilled for every request. It is nulled when the view
     * is destroyed and made again with the next view.
     */
    private Map<String, Object> param = new HashMap<>();
    /**
     * Rows shared with the adapter, which is built on this list. A page 0 result replaces its
     * contents and later pages append to it.
     */
    private final List<PrescriptionModel> datas = new ArrayList<>();

    //上次刷新点击时间
    private long lastClickTime;

    private PrescriptionPresenter presenter;

    private UpdateUtil updateUtil;

    private PrescriptionViewDialog prescriptionViewDialog;

    /**
     * Set when a download starts. The download listener dismisses it on response or on failure.
     */
    private DefaultLoadingDialog defaultLoadingDialog = null;

    @Override
    public View onFragmentCreateView(LayoutInflater inflate, ViewGroup root, Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.prescription_list_layout, root, false);
        noDataBg = view.findViewById(R.id.prescription_list_no_data_bg);
        refresh = view.findViewById(R.id.prescription_list_refresh);
        refresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.main));
        recycler = view.findViewById(R.id.prescription_list_recycler);
        // A view made again shows the rows already loaded.
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        //添加分割线
        recycler.addItemDecoration(new SpacesItemDecoration(10));
        //添加动画效果
        recycler.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    @Override
    public void initListener() {
        refresh.setOnRefreshListener(this);
        recycler.addOnScrollListener(new RecyclerViewOnLoading());
    }

    @Override
    public void onFragmentViewCreate(View contentView, Bundle savedInstanceState) {
        // The map is made again with each view, since destroying the view drops it.
        param = new HashMap<>();
        updateUtil = new UpdateUtil();
        updateUtil.setUpdateManagerListener(new PrescriptionNotVerifyDownListener());
        prescriptionViewDialog = new PrescriptionViewDialog(mContext);
        // The presenter, updater and dialog are created again with each view and bound to new
        // callback objects.
        presenter = new PrescriptionPresenter(new PrescriptionInteractCallBack());
    }

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is reloaded from its first page on every resume.
        page = 0;
        presenter.prescriptionList();
    }

    @Override
    public void onFragmentDestroyView() {
        param = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onRefresh() {
        long currentTime = System.currentTimeMillis();
        // Throttle example: with lastClickTime 9000 and BUTTON_INTERVAL 2000, a refresh at 10000
        // gives a gap of 1000, which is not above 2000, so only the spinner stops. A refresh at
        // 11500 passes and resets the page. lastClickTime starts at 0, so the first refresh always
        // passes.
        if (currentTime - lastClickTime > BaseConstant.BUTTON_INTERVAL) {
            page = 0; //刷新，重置页数
            lastClickTime = currentTime;
            presenter.prescriptionList();
            // A count refresh event is posted for each accepted refresh and for each load of a
            // further page.
            EventUtil.post(new RefreshCountEvent());
        } else {
            refresh.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(PrescriptionModel data, int position) {

    }

    @Override
    public void onRootItemClick(PrescriptionModel data) {
        // Skips the download when the fragment has no host activity or the activity is closing, so
        // no dialog is opened on a window that is going away.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        defaultLoadingDialog = LoadingDialogHelper.showDef(getActivity());
        String id = String.valueOf(data.getId());
        String token = BaseConstant.AUTH_TOKEN_VALUE;
        // The request path carries the prescription id and the current auth token as query
        // parameters. The response arrives in PrescriptionNotVerifyDownListener.
        updateUtil.downLoading(Constant.BASE_RUL, "admin/v1/pf/prescription/downImage?id=" + id + "&Authorization=" + token);
    }

    @Override
    public void onNoDoubleClick(View v) {

    }

    private class RecyclerViewOnLoading extends OnLoadMoreListener {

        @Override
        protected void onLoading(int countItem, int lastItem) {
            // Moves to the next page before asking. Because page is then not 0, the callback
            // appends the new rows.
            page++;
            presenter.prescriptionList();
            EventUtil.post(new RefreshCountEvent());
        }
    }

    private class PrescriptionInteractCallBack implements MyInteract {

        @Override
        public Map<String, Object> getPrescriptionListParams() {
            // The shared map is cleared first so that no key from an earlier request carries over.
            // For example, on the third load it holds page 2, size 10, state "4,5" and type 0.
            param.clear();
            param.put("page", page);
            param.put("size", 10);
            param.put("state", "4,5");
            param.put("type", 0);
            return param;
        }

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public void onPrescriptionListSuccess(List<PrescriptionModel> result) {
            // The spinner stops before any branch runs, so it also ends when the first page comes
            // back empty.
            refresh.setRefreshing(false);
            //如果是第一页的时候没有数据，显示无数据样式
            if (page == 0 && result.size() == 0) {
                noDataBg.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
                return;
            }
            noDataBg.setVisibility(View.GONE);
            recycler.setVisibility(View.VISIBLE);
            // The first non-empty result goes into datas, builds the adapter on datas and returns.
            if (adapter == null) {
                datas.addAll(result);
                adapter = new PrescriptionListAdapter(mContext, datas, PrescriptionListNotVerifyFragment.this);
                recycler.setAdapter(adapter);
                return;
            }
            if (result != null) {
                // A page 0 answer that arrives after the adapter exists replaces the rows: datas
                // is cleared and then refilled from result.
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

    private class PrescriptionNotVerifyDownListener implements UpdateManagerListener {


        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // The loading dialog is dismissed first, so it closes on every outcome, including a
            // null response or body.
            try {
                if (defaultLoadingDialog != null) {
                    defaultLoadingDialog.dismiss();
                }
                if (response == null) {
                    return;
                }
                if (response.body() == null) {
                    return;
                }
                // Reads the whole body into memory. An exception here is caught below and shown as
                // the download error toast.
                byte[] bytes = response.body().bytes();
                if (bytes != null) {
                    // decodeByteArray returns null for bytes it cannot decode as an image, which
                    // leads to the error toast.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        prescriptionViewDialog.createBitmapAndSet(bitmap);
                        // The dialog is shown only while mContext is an activity that is not
                        // finishing. The bitmap is set on the dialog even when it is not shown.
                        if (mContext != null && !((Activity) mContext).isFinishing()) {
                            prescriptionViewDialog.show();
                        }
                    } else {
                        ToastUtil.showToastShort(mContext, getString(R.string.prescription_download_error));
                    }
                } else {
                    ToastUtil.showToastShort(mContext, getString(R.string.prescription_download_error));
                }

            } catch (Exception e) {
                ToastUtil.showToastShort(mContext, getString(R.string.prescription_download_error));
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            // On a network failure, the dialog is dismissed and the same error toast appears as
            // for an undecodable image.
            if (defaultLoadingDialog != null) {
                defaultLoadingDialog.dismiss();
            }
            ToastUtil.showToastShort(mContext, getString(R.string.prescription_download_error));
        }

        @Override
        public void onProgress(long progress, long total, boolean done) {

        }
    }

}
