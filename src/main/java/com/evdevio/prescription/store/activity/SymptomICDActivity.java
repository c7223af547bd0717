/*
 * Lets the user search a paged ICD diagnosis list and pick one entry, whose name goes back to the
 * caller under result code 111. The page and keyword fields are shared state. The search button,
 * pull-to-refresh and onResume reset page to 0, and reaching the list end increments it.
 * getDiseaseICDParams reads both fields when the presenter builds a request. onDiseaseICDResult
 * merges each response into datas, the same list the adapter displays. Page 0 replaces the list
 * and later pages append to it.
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.linstener.OnListItemClickListener;
import com.evdevio.prescription.store.model.IcdModel;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.evdevio.prescription.store.widget.OnLoadMoreListener;
import com.library.base.BaseActivity;
import com.library.base.BaseConstant;
import com.library.ioc.annot.BindView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SymptomICDActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private PreFillPresenter presenter;

    @BindView(R.id.head_back)
    private ImageButton backBtn;
    @BindView(R.id.head_title)
    private TextView title;
    @BindView(R.id.head_confirm)
    private TextView headRightBtn;
    @BindView(R.id.icd_search)
    private AppCompatEditText searchContent;
    @BindView(R.id.icd_search_btn)
    private ImageButton searchBtn;
    @BindView(R.id.icd_recycler)
    private RecyclerView recyclerView;
    @BindView(R.id.icd_refresh)
    private SwipeRefreshLayout refresh;

    private String keyword;
    private int page;
    /**
     * The adapter holds this same list instance, so clearing or adding here changes what it shows
     * once it is notified.
     */
    private final List<IcdModel> datas = new ArrayList<>();
    private RecyclerAdapter adapter;

    @Override
    public int initContentView() {
        return R.layout.disease_icd_layout;
    }

    @Override
    public void initListener() {
        backBtn.setOnClickListener(this);
        headRightBtn.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        refresh.setOnRefreshListener(this);
        searchContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // Empty text becomes null so no name filter is sent. Typing alone starts no
                // request; the new keyword is used by the next search, refresh, resume or page
                // load.
                keyword = TextUtils.isEmpty(content) ? null : content;
            }
        });
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        title.setText("选择诊断");
        refresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.main));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerViewOnLoading());

        presenter = new PreFillPresenter(new IcdInteract());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not just the first. It fetches the first page of whatever
        // keyword is current at that moment.
        page = 0;
        presenter.getICD();
    }

    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.icd_search_btn:
                // Resetting to page 0 makes the response replace the current list instead of
                // appending to it.
                page = 0;
                presenter.getICD();
                break;
        }
    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {

    }

    /**
     * Time of the last refresh that actually reloaded, used to ignore pulls that come too close
     * together.
     */
    private long lastClickTime;

    @Override
    public void onRefresh() {
        long currentTimeMillis = System.currentTimeMillis();
        // For example, a second pull made sooner than BUTTON_INTERVAL after an accepted one sends
        // no request and only stops the spinner.
        if (currentTimeMillis - lastClickTime > BaseConstant.BUTTON_INTERVAL) {
            page = 0;
            lastClickTime = currentTimeMillis;
            presenter.getICD();
        }
        // The spinner is cleared at once whether or not a request was sent. onDiseaseICDResult
        // also clears it when data arrives.
        refresh.setRefreshing(false);
    }

    private class IcdInteract implements MyInteract {
        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public Map<String, Object> getDiseaseICDParams() {
            Map<String, Object> params = new HashMap<>();
            // page is zero-based and each request asks for 20 items.
            params.put("page", page);
            params.put("size", 20);
            if (!TextUtils.isEmpty(keyword)) {
                params.put("name", keyword);
            }
            return params;
        }

        @Override
        public void onDiseaseICDResult(List<IcdModel> list) {
            refresh.setRefreshing(false);
            // An empty first page hides the list entirely. An empty later page falls through and
            // keeps the items already shown.
            if (page == 0 && list.size() == 0) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                // The first non-empty response creates the adapter around datas. Later responses
                // only change datas and notify.
                if (adapter == null) {
                    datas.addAll(list);
                    adapter = new RecyclerAdapter(mContext, datas, new OnListItemClickListener() {
                        @Override
                        public void onItemClick(Object obj) {
                            IcdModel model = (IcdModel) obj;
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // Only the entry's name is returned, under the key "icdName".
                            bundle.putString("icdName", model.name);
                            intent.putExtras(bundle);
                            setResult(111, intent);
                            finish();
                        }
                    });
                    recyclerView.setAdapter(adapter);
                } else {
                    if (page == 0) {
                        datas.clear();
                        datas.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else if (list.size() > 0) {
                        datas.addAll(list);
                        // datas is the list the adapter already holds, so this call just forces a
                        // full rebind with the appended items.
                        adapter.setData(datas);
                    }
                }
            }
        }
    }

    /**
     * Binds each IcdModel name to a row and forwards clicks on that name to the listener supplied
     * by the activity.
     */
    private static class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context ctx;
        private List<IcdModel> datas;
        private final OnListItemClickListener listener;

        public RecyclerAdapter(Context ctx, List<IcdModel> datas, OnListItemClickListener listener) {
            this.ctx = ctx;
            this.datas = datas;
            this.listener = listener;
        }

        public void setData(List<IcdModel> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.icd_item_layout, parent, false);
            return new IcdHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IcdHolder icdHolder = (IcdHolder) holder;
            IcdModel item = datas.get(position);
            icdHolder.name.setText(item.name);
            // The click target is the name text, and the lambda captures the item bound to this
            // position.
            icdHolder.name.setOnClickListener(view -> listener.onItemClick(item));
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position makes every row its own view type, so a holder is reused only
            // for the same position.
            return position;
        }

        private static class IcdHolder extends RecyclerView.ViewHolder {
            TextView name;

            IcdHolder(View view) {
                super(view);
                name = view.findViewById(R.id.icd_item_name);
            }
        }

    }

    /**
     * Scroll listener that loads the next page when OnLoadMoreListener calls onLoading.
     */
    private class RecyclerViewOnLoading extends OnLoadMoreListener {
        @Override
        protected void onLoading(int countItem, int lastItem) {
            // Moves to the next page before requesting it, so getDiseaseICDParams sends the new
            // page number and the response is appended.
            page++;
            presenter.getICD();
        }
    }

}
