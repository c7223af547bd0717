/*
 * Shows a paged, pull-to-refresh list of prescriptions requested with state "1,6" and type 0, and
 * lets the user open a prescription's image or assign it to a pharmacist. Resuming, pulling to
 * refresh and scrolling to the end each set page and call presenter.prescriptionList. The callback
 * supplies the request map through getPrescriptionListParams and takes the rows in
 * onPrescriptionListSuccess, which fills the datas list behind the adapter. A root-item click
 * downloads the image through updateUtil, and its listener decodes the image and shows it in
 * prescriptionViewDialog. An item click builds a DiagnosisViewDialog, then loads pharmacists and
 * shows the dialog when that list arrives.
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

/**
 * Serves as its own refresh listener and as the item-click listener handed to the adapter, so taps
 * on list rows arrive in onRootItemClick and onItemClick.
 */
public class PrescriptionListVerifyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,OnPrescriptionListItemClickListener {

    /**
     * Zero-based page index sent with each list request: set to 0 on resume and on an accepted
     * refresh, and raised by one on each load-more.
     */
    private int page=0;
    private SwipeRefreshLayout refresh;
    private RecyclerView recycler;
    private Map<String,Object> param=new HashMap<>();
    private ImageView noDataBg;
    private PrescriptionListAdapter adapter;
    /**
     * Time in milliseconds of the last accepted refresh, which onRefresh compares against
     * BaseConstant.BUTTON_INTERVAL.
     */
    private long lastClickTime;
    private PrescriptionPresenter presenter;
    private PrescriptionViewDialog prescriptionViewDialog;
    /**
     * Holds rows across pages, and the adapter is built on this same list, so a page-0 result
     * clears it and later pages append to it.
     */
    private List<PrescriptionModel> datas=new ArrayList<>();
    private DiagnosisViewDialog diagnosis;
    private PharmacistPresenter pharmacistPresenter;
    /**
     * Shown while an image download runs, and dismissed by both download callbacks.
     */
    private DefaultLoadingDialog defaultLoadingDialog=null;
    private UpdateUtil updateUtil;
    @Override
    public void onCreateFragment(Bundle savedInstanceState) {

    }

    @Override
    public View onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prescription_list_layout,container,false);
        noDataBg=view.findViewById(R.id.prescription_list_no_data_bg);
        refresh=view.findViewById(R.id.prescription_list_refresh);
        refresh.setColorSchemeColors(ContextCompat.getColor(mContext,R.color.main));
        recycler=view.findViewById(R.id.prescription_list_recycler);
        // A view made again shows the rows already loaded.
        recycler.setAdapter(adapter);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.addItemDecoration(new SpacesItemDecoration(10));
        recycler.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    @Override
    public void initListener() {
        refresh.setOnRefreshListener(this);
        // Each time this listener's onLoading fires, the next page is requested.
        recycler.addOnScrollListener(new RecyclerViewOnLoading());
    }

    @Override
    public void onFragmentViewCreate(View view, Bundle savedInstanceState) {
        // The map is made again with each view, since destroying the view drops it.
        param = new HashMap<>();
        // One UpdateUtil serves every image download, and its listener is set here before any row
        // click can start one.
        updateUtil=new UpdateUtil();
        updateUtil.setUpdateManagerListener(new PrescriptionVerifyDownListener());
        prescriptionViewDialog=new PrescriptionViewDialog(mContext);
        // One callback object serves both presenters, so both request builders write into the same
        // param map.
        PrescriptionInteractCallBack callBack=new PrescriptionInteractCallBack();
        presenter=new PrescriptionPresenter(callBack);
        pharmacistPresenter=new PharmacistPresenter(callBack);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the first page.
        page = 0;
        // Every resume sends a new request, and with page at 0 a non-empty result replaces the
        // rows in datas instead of adding to them.
        presenter.prescriptionList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onFragmentDestroyView() {
        param=null;
    }

    @Override
    public void onNoDoubleClick(View view) {

    }

    /**
     * 列表刷新
     */
    @Override
    public void onRefresh() {
        long currentTime=System.currentTimeMillis();
        // A pull that comes within BUTTON_INTERVAL ms of the last accepted one sends no request
        // and leaves lastClickTime unchanged.
        if((currentTime-lastClickTime) > BaseConstant.BUTTON_INTERVAL){
            page=0;
            this.lastClickTime=currentTime;
            presenter.prescriptionList();
            // Also posts a RefreshCountEvent through EventUtil for any subscriber.
            EventUtil.post(new RefreshCountEvent());
        }else {
            // The spinner has to be stopped here, because no request was sent and so no result
            // will stop it.
            refresh.setRefreshing(false);
        }
    }

    /**
     * 处方单下载并查看处方单
     */
    @Override
    public void onRootItemClick(PrescriptionModel model) {
        // Skips the download when the host activity is gone or finishing, because the loading
        // dialog is shown on that activity.
        if(getActivity()!=null && !getActivity().isFinishing()) {
            defaultLoadingDialog=LoadingDialogHelper.showDef(getActivity());
            // The prescription id and the auth token go in the query string, and the path is
            // relative to Constant.BASE_RUL.
            String url = "admin/v1/pf/prescription/downImage?id=" + String.valueOf(model.getId()) + "&Authorization=" + BaseConstant.AUTH_TOKEN_VALUE;
            updateUtil.downLoading(Constant.BASE_RUL, url);
        }
    }

    /**
     * 加载执业药师列表，用于分配该处方单
     */
    @Override
    public void onItemClick(PrescriptionModel model, int position) {
        // A new dialog is made for each click and kept in diagnosis, where onPharmacistListSuccess
        // finds it later. A second click before the list arrives replaces it.
        diagnosis=new DiagnosisViewDialog(mContext);
        diagnosis.setPrescription(model);
        diagnosis.setType(0);
        pharmacistPresenter.pharmacistList();
    }

    /**
     * Each trigger requests the next page, and onPrescriptionListSuccess appends it because page
     * is then above 0.
     */
    private class RecyclerViewOnLoading extends OnLoadMoreListener{

        @Override
        protected void onLoading(int countItem, int lastItem) {
            page++;
            presenter.prescriptionList();
            EventUtil.post(new RefreshCountEvent());
        }
    }

    /**
     * Handles the image download result, and shows no progress beyond the loading dialog.
     */
    private class PrescriptionVerifyDownListener implements UpdateManagerListener{

        @Override
        public void onProgress(long progress, long total, boolean done) {

        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            try {
                // The dialog is dismissed first, so it closes whatever the body holds.
                if(defaultLoadingDialog!=null){
                    defaultLoadingDialog.dismiss();
                }
                if(response!=null && response.body()!=null){
                    byte[] bytes=response.body().bytes();
                    if(bytes!=null){
                        // decodeByteArray returns null when the bytes are not a decodable image,
                        // and that case leads to the error toast.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if(bitmap!=null){
                            prescriptionViewDialog.createBitmapAndSet(bitmap);
                            // mContext is cast to Activity, so it has to be the host activity, and
                            // the dialog is shown only while that activity is not finishing.
                            if(mContext!=null && !((Activity)mContext).isFinishing()) {
                                prescriptionViewDialog.show();
                            }
                        }else {
                            ToastUtil.showToastShort(mContext,getString(R.string.prescription_download_error));
                        }
                    }else {
                        ToastUtil.showToastShort(mContext,getString(R.string.prescription_download_error));
                    }
                }
            } catch (Exception e) {
                // Reading the body can throw an IOException, and any exception here ends in the
                // same error toast.
                ToastUtil.showToastShort(mContext,getString(R.string.prescription_download_error));
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            if(defaultLoadingDialog!=null){
                defaultLoadingDialog.dismiss();
            }
            ToastUtil.showToastShort(mContext,getString(R.string.prescription_download_error));
        }
    }

    private class PrescriptionInteractCallBack implements MyInteract{

        @Override
        public Map<String, Object> getPrescriptionListParams() {
            // param is shared by both request builders. Clearing it first makes each request carry
            // only its own keys. It is nulled in onFragmentDestroyView and made again with the
            // next view.
            param.clear();
            param.put("page",page);
            // Example: on the second load-more the map holds page 2, size 10, state "1,6" and type
            // 0.
            param.put("size",10);
            param.put("state","1,6");
            param.put("type",0);
            return param;
        }

        @Override
        public void onPrescriptionListSuccess(List<PrescriptionModel> data) {
            refresh.setRefreshing(false);
            // An empty first page switches to the no-data image. An empty later page takes the
            // else branch but adds nothing, so the rows already shown stay.
            if(page==0 && data.size()==0){
                noDataBg.setVisibility(View.VISIBLE);
                recycler.setVisibility(View.GONE);
            }else {
                noDataBg.setVisibility(View.GONE);
                recycler.setVisibility(View.VISIBLE);
                // The first non-empty result goes into datas and creates the adapter on it. Later
                // results go through datas too.
                if(adapter==null){
                    datas.addAll(data);
                    adapter=new PrescriptionListAdapter(mContext,datas,PrescriptionListVerifyFragment.this);
                    adapter.setVerify(true);
                    recycler.setAdapter(adapter);
                }else {
                    if(data!=null){
                        // A page-0 result replaces rather than appends. For example, after pages 0
                        // and 1 gave 20 rows, a refresh that returns 10 rows leaves datas with
                        // just those 10.
                        if(page==0){
                            datas.clear();
                            adapter.notifyDataSetChanged();
                        }
                        if(data.size()>0) {
                            datas.addAll(data);
                            adapter.setData(datas);
                        }
                    }
                }
            }

        }

        @Override
        public Map<String, Object> getPharmacistListParam() {
            param.clear();
            // Reads the cached user JSON. When none is stored, the map goes out empty, with no
            // companyId or storeId.
            String userString=CacheUtil.getSp(mContext,Constant.KEY_USER);
            if(!StringUtil.isEmpty(userString)){
               UserModel user= JsonUtil.string2Obj(userString,UserModel.class);
               param.put("companyId",user.getCompanyId());
               param.put("storeId",user.getStoreId());
            }
            return param;
        }

        @Override
        public void onPharmacistListSuccess(List<PharmacistModel> data) {
            // A null or empty list shows a toast saying no pharmacist is online, and the dialog is
            // not shown.
            if(data!=null && data.size()!=0){
                diagnosis.setData(data);
                if(mContext!=null && !((Activity)mContext).isFinishing()) {
                    diagnosis.show();
                }
            }else {
                ToastUtil.showToastShort(mContext,"无执业药师在线");
            }
        }

        @Override
        public Context bindContext() {
            return mContext;
        }

    }
}
