/*
 * Shows a paged, pull-to-refresh list of prescription records queried with state 0 and type 1,
 * with the adapter in verify mode. A row's image can be opened in a dialog, or a pharmacist list
 * can be fetched for a row. Resume, pull-to-refresh and the load-more scroll listener set page and
 * call PrescriptionPresenter. That presenter reads its query from an inner callback and sends each
 * result back to it, which fills the shared datas list behind the adapter. A row's item click
 * builds a DiagnosisViewDialog and asks PharmacistPresenter for the list. That list reaches the
 * callback, which fills and shows the dialog. A root tap downloads the row's image through
 * UpdateUtil and shows it in PrescriptionViewDialog. onFragmentViewCreate builds the presenters,
 * dialog and downloader that resume and the taps use.
 */
package com.evdevio.prescription.store.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.adapter.PrescriptionRecordListAdapter;
import com.evdevio.prescription.store.event.RefreshCountEvent;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.linstener.OnPrescriptionListItemClickListener;
import com.evdevio.prescription.store.model.PharmacistModel;
import com.evdevio.prescription.store.model.PrescriptionModel;
import com.evdevio.prescription.store.model.UserModel;
import com.evdevio.prescription.store.presenter.PharmacistPresenter;
import com.evdevio.prescription.store.presenter.PrescriptionPresenter;
import com.evdevio.prescription.store.widget.DiagnosisViewDialog;
import com.evdevio.prescription.store.widget.OnLoadMoreListener;
import com.evdevio.prescription.store.widget.PrescriptionViewDialog;
import com.evdevio.prescription.store.widget.SpacesItemDecoration;
import com.library.base.BaseConstant;
import com.library.base.BaseFragment;
import com.library.retrofitProgress.UpdateManagerListener;
import com.library.utils.CacheUtil;
import com.library.utils.EventUtil;
import com.library.utils.JsonUtil;
import com.library.utils.LoadingDialogHelper;
import com.library.utils.StringUtil;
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

public class PrescriptionRecordListVerifyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnPrescriptionListItemClickListener {
    private SwipeRefreshLayout refresh;
    private RecyclerView recycler;
    private PrescriptionRecordListAdapter adapter;
    private PrescriptionPresenter presenter;
    /**
     * Zero-based page index: resume and refresh reset it to 0 and each load-more adds 1. The
     * callback uses it in the request and to choose between replacing and appending.
     */
    private int page = 0;
    /**
     * Time in milliseconds of the last accepted pull-to-refresh, used to drop pulls that come too
     * soon after it.
     */
    private long lastClickTime;
    private PrescriptionViewDialog prescriptionViewDialog;
    private UpdateUtil updateUtil;

    private ImageView noDataBg;
    /**
     * Fetches the pharmacist list for the dialog that an item click opens.
     */
    private PharmacistPresenter pharmacistPresenter;
    /**
     * Holds the dialog of the most recently clicked row until the pharmacist list arrives.
     */
    private DiagnosisViewDialog diagnosis;
    /**
     * The same list object is handed to the adapter and only cleared or appended in place.
     */
    private final List<PrescriptionModel> datas = new ArrayList<>();

    @Override
    public View onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.prescription_record_list_layout, container, false);
        noDataBg = rootView.findViewById(R.id.prescription_record_list_no_data_bg);
        refresh = rootView.findViewById(R.id.prescription_record_list_refresh);
        refresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.main));

        recycler = rootView.findViewById(R.id.prescription_record_list_recycler);
        // A view made again shows the rows already loaded.
        recycler.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        // Spacing of 10 between rows.
        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(decoration);
        recycler.setItemAnimator(new DefaultItemAnimator());
        return rootView;
    }

    @Override
    public void initListener() {
        refresh.setOnRefreshListener(this);
        // Calls onLoading when the list is scrolled far enough to ask for the next page.
        recycler.addOnScrollListener(new RecyclerViewOnLoading());
    }

    @Override
    public void onFragmentViewCreate(View containerView, Bundle savedInstanceState) {
        prescriptionViewDialog = new PrescriptionViewDialog(mContext);
        // Each presenter gets its own callback instance; both read the fragment's fields, so they
        // see the same page, context and dialog.
        presenter = new PrescriptionPresenter(new PrescriptionRecordNotVerifyInteractCallBack());
        pharmacistPresenter = new PharmacistPresenter(new PrescriptionRecordNotVerifyInteractCallBack());
        updateUtil = new UpdateUtil();
        // Download results come back to PrescriptionDownListener, which closes the loading dialog
        // and shows the image.
        updateUtil.setUpdateManagerListener(new PrescriptionDownListener());
    }

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page on every resume.
        page = 0;
        presenter.prescriptionRecordList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the list presenter when the fragment is destroyed.
        presenter.onDestroy();
    }

    @Override
    public void onNoDoubleClick(View v) {

    }

    @Override
    public void onFragmentDestroyView() {

    }

    @Override
    public void onRefresh() {
        long currentTime =System.currentTimeMillis();
        // Debounce: with an interval of 1000 ms and a last accepted pull at 5000, a pull at 5600
        // gives 600, which is not over 1000, so it only stops the spinner. A pull at 6200 reloads
        // page 0.
        if (currentTime - lastClickTime > BaseConstant.BUTTON_INTERVAL) {
            page = 0;
            lastClickTime = currentTime;
            presenter.prescriptionRecordList();
            // Subscribers of RefreshCountEvent learn that the list was reloaded.
            EventUtil.post(new RefreshCountEvent());
        } else {
            // No request is sent, so nothing else would stop the spinner.
            refresh.setRefreshing(false);
        }
    }

    @Override
    public void onItemClick(PrescriptionModel prescription, int position) {
        // A new dialog is made per click and kept in the field so onPharmacistListSuccess can fill
        // and show it. The position argument is not used, and setType always gets 1.
        diagnosis = new DiagnosisViewDialog(mContext);
        diagnosis.setPrescription(prescription);
        diagnosis.setType(1);
        // The reply arrives in onPharmacistListSuccess, which uses the dialog just stored.
        pharmacistPresenter.pharmacistList();
    }

    @Override
    public void onRootItemClick(PrescriptionModel prescription) {
        String prescriptionUrl = prescription.getImg();
        // Nothing happens when the record has no image or the activity is gone or finishing.
        if (!TextUtils.isEmpty(prescriptionUrl) && getActivity()!=null ){
            if (!getActivity().isFinishing()){
                // The dialog is kept in the field so the download listener can dismiss it on
                // success or failure.
                defaultLoadingDialog = LoadingDialogHelper.showDef(getActivity());
                // The URL is split into a base and a path for the downloader. For the storage
                // prefix followed by "a/b.png", the path becomes "a/b.png". A URL with another
                // host keeps its full text as the path.
                prescriptionUrl = prescriptionUrl.replace("http://cf.storage.rxstore.example/", "");
                updateUtil.downLoading("http://cf.storage.rxstore.example/", prescriptionUrl);
            }
        }
    }
    private DefaultLoadingDialog defaultLoadingDialog = null;
    private class RecyclerViewOnLoading extends OnLoadMoreListener {
        @Override
        protected void onLoading(int countItem, int lastItem) {
            // The page is raised before the request, so the callback sees a non-zero page and
            // appends.
            page ++;
            presenter.prescriptionRecordList();
            EventUtil.post(new RefreshCountEvent());
        }

    }

    private class PrescriptionDownListener implements UpdateManagerListener {


        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                // Dismissed first, so every outcome below, including an exception, closes it.
                if (defaultLoadingDialog != null) defaultLoadingDialog.dismiss();
                // A null response or body only dismisses the loading dialog and shows no toast.
                if (response != null && response.body() != null) {
                    byte[] bytes = response.body().bytes();
                    if (bytes != null) {
                        // decodeByteArray returns null for bytes that are not a decodable image,
                        // which leads to the error toast.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null) {
                            prescriptionViewDialog.createBitmapAndSet(bitmap);
                            // The dialog is shown only while the context is an activity that is
                            // not finishing.
                            if (mContext != null && !((Activity) mContext).isFinishing()){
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
                // Any exception while reading the body or decoding it ends in the same error
                // toast.
                ToastUtil.showToastShort(mContext, getString(R.string.prescription_download_error));
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if (defaultLoadingDialog != null) defaultLoadingDialog.dismiss();
            // A network failure gets the same toast as a bad image.
            ToastUtil.showToastShort(mContext, getString(R.string.prescription_download_error));
        }

        @Override
        public void onProgress(long currentBytes, long contentBytes, boolean done) {

        }
    }

    private class PrescriptionRecordNotVerifyInteractCallBack implements MyInteract {

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public Map<String, Object> getPrescriptionListParams() {
            // A fresh map per request: the current page, 10 rows, state 0 as an integer, and type
            // 1.
            Map<String, Object> params = new HashMap<>();
            params.put("page", page);
            params.put("size", 10);
            params.put("state", 0);
            params.put("type", 1);
            return params;
        }

        @Override
        public void onPrescriptionRecordListSuccess(List<PrescriptionModel> list) {
            refresh.setRefreshing(false);
            // An empty first page shows the no-data image. An empty later page keeps the list
            // visible and adds nothing.
            if (page == 0 && list.size() == 0) {
                noDataBg.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
            } else {
                noDataBg.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
                if (adapter == null) {
                    // The first non-empty result goes into datas, which builds the adapter, and
                    // switches it to verify mode.
                    datas.addAll(list);
                    adapter = new PrescriptionRecordListAdapter(mContext, datas, PrescriptionRecordListVerifyFragment.this);
                    adapter.setVerify(true);
                    recycler.setAdapter(adapter);
                } else {
                    if (list == null) return;
                    // A page-0 result with an adapter already built replaces the rows: clear,
                    // notify, then append.
                    if (page == 0) {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (list.size() > 0) {
                        datas.addAll(list);
                        // setData gets the same datas object it already holds, after the new rows
                        // are appended.
                        adapter.setData(datas);
                    }
                }
            }
        }

        @Override
        public void onPharmacistListSuccess(List<PharmacistModel> list) {
            // A null or empty list shows a fixed message that no pharmacist is online, and the
            // dialog stays hidden.
            if (list == null || list.size() == 0) {
                ToastUtil.showToastShort(mContext, "无执业药师在线");
            } else {
                // The list fills the dialog from the latest item click. It is shown only while the
                // context is an activity that is not finishing.
                diagnosis.setData(list);
                if (mContext  != null && !((Activity)mContext).isFinishing()){
                    diagnosis.show();
                }
            }
        }

        @Override
        public Map<String, Object> getPharmacistListParam() {
            Map<String, Object> params = new HashMap<>();
            // The user saved under Constant.KEY_USER supplies the company and store ids. With no
            // cached user, an empty map is returned.
            String userJson = CacheUtil.getSp(mContext, Constant.KEY_USER);
            if (!StringUtil.isEmpty(userJson)) {
                // The cached JSON text is parsed into a UserModel before its ids are read.
                UserModel user = JsonUtil.string2Obj(userJson, UserModel.class);
                params.put("companyId", user.getCompanyId());
                params.put("storeId", user.getStoreId());
            }
            return params;
        }
    }
}
