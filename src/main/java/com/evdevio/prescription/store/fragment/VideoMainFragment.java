/*
 * Shows the consultation page: a two-column grid of doctors, loaded page by page through
 * DoctorPresenter, plus buttons that open the pre-fill form or a web consultation. When the view
 * is made, the presenters are built and the first page is requested, but only if a user is cached.
 * DoctorInteractCallBack supplies the paging map and folds each result into datas and the adapter.
 * Taps on online doctors and on the call button both go through showAsk. The second call button
 * first asks CompanyInfoCallBack whether to offer a choice of consultation type.
 */
package com.evdevio.prescription.store.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.activity.PreFillActivity;
import com.evdevio.prescription.store.activity.WebViewActivity;
import com.evdevio.prescription.store.adapter.DoctorListAdapter;
import com.evdevio.prescription.store.common.Constant;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.linstener.OnDoctorListItemClickListener;
import com.evdevio.prescription.store.model.CompanyModel;
import com.evdevio.prescription.store.model.DoctorModel;
import com.evdevio.prescription.store.model.UserModel;
import com.evdevio.prescription.store.presenter.CommonPresenter;
import com.evdevio.prescription.store.presenter.DoctorPresenter;
import com.evdevio.prescription.store.widget.OnLoadMoreListener;
import com.library.base.BaseConstant;
import com.library.base.BaseFragment;
import com.library.utils.CacheUtil;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问医页面
 */
public class VideoMainFragment extends BaseFragment implements OnDoctorListItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recycler;
    private SwipeRefreshLayout refresh;
    /**
     * Zero-based page index sent as "page" in each list request. It is reset to 0 on refresh and
     * raised by one each time the scroll listener asks for more.
     */
    private int page = 0;
    private DoctorPresenter presenter;
    /**
     * Reused request map; getPageInfo clears and refills it on every call.
     */
    private Map<String, Object> pageInfo = new HashMap<>();
    private List<DoctorModel> datas = new ArrayList<>();
    private Button callBtn;
    private View view;
    /**
     * Item taps and pull-to-refresh share this timestamp, so a refresh within BUTTON_INTERVAL of a
     * doctor tap is ignored, and the other way round.
     */
    private long lastClickTime;
    private DoctorListAdapter adapter;
    /**
     * Defaults to true and is replaced by the cached user's callOne value when present. It is
     * passed to the adapter when the adapter is built.
     */
    private boolean showCallOne = true;

    private CommonPresenter commonPresenter;

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
        try {
            // A missing or unparsable cached user leaves showCallOne at true; any exception is
            // only printed.
            UserModel m = JsonUtil.string2Obj(CacheUtil.getSp(getContext(), Constant.KEY_USER), UserModel.class);
            if (m != null && m.getCallOne() != null) {
                showCallOne = m.getCallOne();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.video_main_layout, container, false);
        View back = view.findViewById(R.id.head_back);
        back.setVisibility(View.GONE);
        TextView title = view.findViewById(R.id.head_title);
        callBtn = view.findViewById(R.id.simpleCallBtn);
        recycler = view.findViewById(R.id.doctor_list_recycler);
        refresh = view.findViewById(R.id.doctor_list_refresh);
        Button simpleCallBtn2 = view.findViewById(R.id.simpleCallBtn2);
        title.setText("问诊");
        // With a cached user, company info is fetched first so CompanyInfoCallBack can choose
        // which consultation to open; without one, or without the presenter that only a user
        // cached when the view was made brings, WebViewActivity opens directly.
        simpleCallBtn2.setOnClickListener(v -> {
            UserModel u = JsonUtil.string2Obj(CacheUtil.getSp(mContext, Constant.KEY_USER), UserModel.class);
            if (u != null && commonPresenter != null) {
                //判断是否是中药版
                commonPresenter.getCompanyInfo(u.getCompanyId());
            } else {
                startActivity(new Intent(mContext, WebViewActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Visibility is checked again on every start, so the current value of Constant.IS_SHOW_TW
        // decides whether the button shows whenever the page becomes visible.
        Button simpleCallBtn2 = view.findViewById(R.id.simpleCallBtn2);
        if (!Constant.IS_SHOW_TW) {
            simpleCallBtn2.setVisibility(View.GONE);
        } else {
            simpleCallBtn2.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void initListener() {
        // Clicks on the call button arrive in onNoDoubleClick below.
        callBtn.setOnClickListener(this);
        refresh.setOnRefreshListener(this);
    }

    @Override
    public void onFragmentViewCreate(View view, Bundle savedInstanceState) {
        UserModel u = JsonUtil.string2Obj(CacheUtil.getSp(mContext, Constant.KEY_USER), UserModel.class);
        if (null != u) {
            // Without a cached user none of this setup runs: no refresh colours, no load-more
            // listener, no presenters and no list request.
            refresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.main));
            recycler.addOnScrollListener(new RecyclerViewOnLoading());
            presenter = new DoctorPresenter(new DoctorInteractCallBack());
            commonPresenter = new CommonPresenter(new CompanyInfoCallBack());
            presenter.getDoctorList();
        }
    }


    @Override
    public void onFragmentDestroyView() {

    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // presenters are only created when a user is cached
        if (presenter != null) {
            presenter.onDestroy();
        }
        if (commonPresenter != null) {
            commonPresenter.onDestroy();
        }
        presenter = null;
        commonPresenter = null;
        pageInfo = null;
        datas = null;
        adapter = null;
    }

    @Override
    public void onItemClick(DoctorModel m, int pos) {
        // Only a doctor whose online flag equals 1 opens the form; null or any other value shows
        // the offline toast. Taps closer together than BUTTON_INTERVAL are dropped.
        if (m.getOnline() != null && m.getOnline() == 1) {
            long curTime = System.currentTimeMillis();
            if (curTime - lastClickTime > BaseConstant.BUTTON_INTERVAL) {
                lastClickTime = curTime;
                showAsk(m);
            }
        } else {
            ToastUtil.showToastShort(mContext, getString(R.string.offline));
        }
    }

    @Override
    public void onRefresh() {
        long curTime = System.currentTimeMillis();
        // Without a cached user no presenter was made, and there is no list to reload.
        if (presenter != null && curTime - lastClickTime > BaseConstant.BUTTON_INTERVAL) {
            page = 0;
            lastClickTime = curTime;
            presenter.getDoctorList();
        }
        // The spinner is stopped here whether or not a request was sent; the success callback
        // stops it again.
        refresh.setRefreshing(false);
    }

    @Override
    public void onNoDoubleClick(View view) {
        switch (view.getId()) {
            case R.id.simpleCallBtn:
                // Passing null opens the pre-fill form with an empty bundle, unlike a grid tap,
                // which sends the chosen doctor.
                showAsk(null);
                break;
            default:
                break;
        }
    }

    private void showAsk(DoctorModel m) {
        Intent i = new Intent(mContext, PreFillActivity.class);
        Bundle b = new Bundle();
        if (m != null) {
            // The doctor is sent as a JSON string under "doctor", and the form is started with
            // request code 11.
            b.putString("doctor", JsonUtil.object2String(m));
        }
        i.putExtras(b);
        startActivityForResult(i, 11);
    }

    private class RecyclerViewOnLoading extends OnLoadMoreListener {
        @Override
        protected void onLoading(int countItem, int lastItem) {
            // Example: after two load-more calls page is 2, so the next request carries page 2 and
            // size 10.
            page += 1;
            presenter.getDoctorList();
        }
    }

    private class DoctorInteractCallBack implements MyInteract {

        @Override
        public Map<String, Object> getPageInfo() {
            // Example: with page 3 the map sent holds page=3 and size=10 and no older keys.
            pageInfo.clear();
            pageInfo.put("page", page);
            pageInfo.put("size", 10);
            return pageInfo;
        }

        @Override
        public void onDoctorListDataSuccess(List<DoctorModel> result) {
            Log.i("doctor", "page = " + page);
            // The first successful response builds the adapter over datas and sets a two-column
            // grid; later responses reuse that adapter.
            if (adapter == null) {
                datas.addAll(result);
                adapter = new DoctorListAdapter(mContext, datas, showCallOne, VideoMainFragment.this);
                recycler.setAdapter(adapter);
                recycler.setLayoutManager(new GridLayoutManager(mContext, 2));
            } else {
                if (result != null) {
                    // A page-0 result that arrives after the adapter exists is a refresh, so
                    // earlier rows are cleared before the new ones are appended. An empty later
                    // page leaves the list unchanged.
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
            refresh.setRefreshing(false);
        }

        @Override
        public Context bindContext() {
            return mContext;
        }
    }

    private class CompanyInfoCallBack implements MyInteract {
        @Override
        public void onCompanyResult(CompanyModel m) {
            // Only a company whose traditional value equals 1 gets the choice dialog. The herbal
            // button adds the "zy" extra set to true. The other button opens WebViewActivity
            // without it, as does a null company or any other value.
            if (m != null && m.getTraditional() == 1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle("请选择问诊类型?").setNeutralButton("西药", (dialog, which) -> {
                    Intent i = new Intent(mContext, WebViewActivity.class);
                    startActivity(i);
                }).setNegativeButton("中药", (dialog, which) -> {
                    Intent i = new Intent(mContext, WebViewActivity.class);
                    i.putExtra("zy", true);
                    startActivity(i);
                }).show();
            } else {
                Intent i = new Intent(mContext, WebViewActivity.class);
                startActivity(i);
            }

        }

        @Override
        public Context bindContext() {
            return mContext;
        }
    }
}
