/*
 * Lets the user search and pick a member from a paged list, and returns the choice as JSON to the
 * calling activity. PreFillPresenter.memberList gets its query from
 * MemberInteract.onMemberListParams, which reads the shared page counter and the search box, and
 * it delivers results to onMemberListResult. Search and pull-to-refresh reset page to 0, while
 * scrolling to the bottom increments it, so page must be set before each memberList call. Page 0
 * results replace the list, and later pages append to the same datas list that the adapter
 * displays.
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.evdevio.prescription.store.model.MemberModel;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.evdevio.prescription.store.widget.OnLoadMoreListener;
import com.library.base.BaseActivity;
import com.library.base.BaseConstant;
import com.library.ioc.annot.BindView;
import com.library.utils.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择会员
 */

public class MemberListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    @BindView(R.id.head_back) private ImageButton backBtn;
    @BindView(R.id.head_title) private TextView title;
    @BindView(R.id.health_records_search) private AppCompatEditText searchContent;
    @BindView(R.id.health_records_search_btn) private ImageButton searchBtn;
    /**
     * These two views are looked up with findViewById in init instead of being bound by
     * annotation.
     */
    private SwipeRefreshLayout refresh;
    private ImageView noDataBg;
    @BindView(R.id.health_records_recycler) private RecyclerView recyclerView;
    private MemberRecyclerAdapter adapter;
    private PreFillPresenter presenter;
    /**
     * This one list instance is shared with the adapter, so clearing or adding here changes what
     * it shows.
     */
    private final List<MemberModel> datas = new ArrayList<>();
    /**
     * Sent as current. 0 is the first request and also the value that makes onMemberListResult
     * replace the list instead of appending.
     */
    private int page = 0;
    /**
     * Last accepted pull-to-refresh time, used to drop refreshes that come within
     * BaseConstant.BUTTON_INTERVAL of each other.
     */
    private long lastClickTime;

    @Override
    public int initContentView() {
        return R.layout.health_records_list_layout;
    }

    @Override
    public void initListener() {
        searchBtn.setOnClickListener(this);
        refresh.setOnRefreshListener(this);
        backBtn.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onNoDoubleClick(View v) {
        if (v.getId() == R.id.health_records_search_btn){
            // Resetting page first makes a new search start from the first page and replace the
            // current list.
            page = 0;
            presenter.memberList();
        }
    }

    @Override
    public void onRefresh() {
        long nowTime = System.currentTimeMillis();
        // A throttled refresh is dropped, but the spinner is stopped either way so it never stays
        // stuck.
        if (nowTime - lastClickTime > BaseConstant.BUTTON_INTERVAL){
            page = 0;
            lastClickTime = nowTime;
            presenter.memberList();
        }
        refresh.setRefreshing(false);
    }

    private void init(){
        title.setText("选择会员");
        noDataBg = findViewById(R.id.health_records_refresh_no_data_bg);
        refresh = findViewById(R.id.health_records_refresh);
        refresh.setColorSchemeColors(ContextCompat.getColor(mContext, R.color.main));
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerViewOnLoading());
        presenter = new PreFillPresenter(new MemberInteract());
        // The initial load runs with page 0 and the search text as it stands at creation.
        presenter.memberList();
    }

    /**
     * recyclerView 到底加载更多监听器
     */
    private class RecyclerViewOnLoading extends OnLoadMoreListener {

        @Override
        protected void onLoading(int countItem, int lastItem) {
            // The page advances before the request, so the parameters ask for the next page.
            page++;
            presenter.memberList();
        }
    }

    private class MemberInteract implements MyInteract{

        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public Map<String, Object> onMemberListParams() {
            String searchText = searchContent.getText().toString();

            Map<String,Object> params = new HashMap<>();
            Map<String,Object> model = new HashMap<>();
            // Example: page 2 with search text "abc" sends {current: 2, size: 20, model: {name:
            // "abc"}}. Empty text sends an empty model map.
            params.put("current", page);
            params.put("size", 20);
            if (!TextUtils.isEmpty(searchText)) {
                model.put("name", searchText);
            }
            params.put("model", model);
            return params;
        }

        @Override
        public void onMemberListResult(List<MemberModel> data) {
            refresh.setRefreshing(false);
            // The empty-state view appears only for an empty first page. An empty later page keeps
            // the existing list visible.
            if (page == 0 && data.size() == 0){
                noDataBg.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                return;
            }else{
                noDataBg.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            // The first result builds the adapter around datas. Later results reuse it.
            if (adapter == null){
                datas.addAll(data);
                adapter = new MemberRecyclerAdapter(mContext, datas, new OnListItemClickListener() {
                    @Override
                    public void onItemClick(Object object) {
                        MemberModel model = (MemberModel) object;
                        selectMemberFinish(model);
                    }
                });
                recyclerView.setAdapter(adapter);
            }else{
                if (page == 0){
                    // A page 0 result after a search or refresh clears the shared list before the
                    // new rows are added.
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }
                // An empty later page adds nothing and skips the adapter update.
                if (data.size()>0){
                    datas.addAll(data);
                    adapter.setData(datas);
                }
            }
            refresh.setRefreshing(false);
        }
    }

    private static class MemberRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context ctx;
        private List<MemberModel> datas;
        private final OnListItemClickListener listener;

        public MemberRecyclerAdapter(Context ctx,List<MemberModel> datas, OnListItemClickListener listener){
            this.ctx = ctx;
            this.datas = datas;
            this.listener = listener;
        }

        public void setData(List<MemberModel> datas){
            // Callers pass the same datas list, so this mainly triggers the full redraw.
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ctx).inflate(R.layout.health_records_list_item_layout, parent, false);
            return new MemberRecyclerHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MemberRecyclerHolder vh = (MemberRecyclerHolder) holder;
            MemberModel model = datas.get(position);
            vh.name.setText(model.name);
            // A sex of 1 shows 男 and any other non-null value shows 女. A null value shows 未知
            // without the prefix.
            if (model.sex != null) {
                vh.sex.setText(String.format("性别:%s", datas.get(position).sex == 1 ? "男" : "女"));
            }else{
                vh.sex.setText("未知");
            }
            vh.birthday.setText(String.format("生日:%s", model.birthday));


            // The click returns the model bound at this position to the activity through the
            // listener.
            vh.root.setOnClickListener(v -> {
                listener.onItemClick(model);
            });

            //选择会员界面不能编辑
            vh.edit.setVisibility(View.GONE);
            vh.del.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        private static class MemberRecyclerHolder extends RecyclerView.ViewHolder {
            public TextView name, sex, birthday;
            public LinearLayout root;
            public ImageView edit, del;

            public MemberRecyclerHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.health_records_list_item_name);
                sex = itemView.findViewById(R.id.health_records_list_item_sex);
                birthday = itemView.findViewById(R.id.health_records_list_item_birthday);
                root = itemView.findViewById(R.id.health_records_list_item_root);
                edit = itemView.findViewById(R.id.health_records_list_item_edit);
                del = itemView.findViewById(R.id.health_records_list_item_del);
            }
        }
    }

    /**
     * The chosen member is serialised with JsonUtil under the key memberJson, and the result code
     * is 400. The caller must read both to receive it.
     */
    private void selectMemberFinish(MemberModel model){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("memberJson",JsonUtil.object2String(model));
        intent.putExtras(bundle);
        setResult(400, intent);
        finish();
    }
}
