/*
 * Lists health-record people for the user to pick one. It runs in two modes chosen by the boolean
 * "record" intent extra: a patient picker, or an editable proxy-consultant list with add, edit and
 * delete. Search, resume, pull-to-refresh and scrolling to the end all reset or advance the shared
 * page counter and then ask PreFillPresenter to load data. HealthRecordInteract builds the query
 * parameters from that page and keyword, and it receives the results, which it merges into the
 * list shared with the adapter. Picking a row returns the record as JSON with result code 44 and
 * closes the screen.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.linstener.OnListItemClickListener;
import com.evdevio.prescription.store.model.HealthRecordModel;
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

public class HealthRecordsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.head_back)
    private ImageButton backBtn;
    @BindView(R.id.head_title)
    private TextView title;
    @BindView(R.id.head_confirm)
    private TextView headRightBtn;
    @BindView(R.id.health_records_search)
    private AppCompatEditText searchContent;
    @BindView(R.id.health_records_search_btn)
    private ImageButton searchBtn;

    /**
     * Unlike the annotated views, these two are looked up by hand in onCreateView, so they are
     * null until that method runs.
     */
    private ImageView noDataBg;
    private SwipeRefreshLayout refresh;
    @BindView(R.id.health_records_recycler)
    private RecyclerView recyclerView;
    private HealthRecordsRecyclerAdapter adapter;
    /**
     * Holds the record handed to the presenter by getHealthRecordSaveOrUpdateParams; row delete
     * replaces it with the tapped record.
     */
    private HealthRecordModel health = new HealthRecordModel();
    /**
     * The adapter is given this same list, so clearing or appending here changes what the adapter
     * shows.
     */
    private final List<HealthRecordModel> datas = new ArrayList<>();

    /**
     * Zero-based page index sent with each request; the first page is 0 and each load-more adds
     * one.
     */
    private int page = 0;
    /**
     * Time of the last refresh that reached the presenter, used to throttle onRefresh.
     */
    private long lastClickTime;
    /**
     * Null when the search box is empty, so no name filter is sent.
     */
    private String keyword;
    private PreFillPresenter presenter;
    /**
     * True selects patient mode: a different title, no add button, no edit or delete icons, and
     * getRecordMember in place of healthRecordList.
     */
    boolean isRecord = false;

    /**
     * 点击监听实现 2.
     */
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
                String value = s.toString();
                // Only stores the text; a new query runs when the search button is pressed or the
                // list is refreshed.
                keyword = TextUtils.isEmpty(value) ? null : value;
            }
        });
    }

    /**
     * 数据初始化 3.
     */
    @Override
    public void onCreateView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // The default is false, so an intent without the extra opens the editable
            // proxy-consultant list.
            isRecord = intent.getBooleanExtra("record",false);
        }
        if (isRecord){
            title.setText("选择患者");
            headRightBtn.setVisibility(View.GONE);
        }else{
            title.setText("选择代问诊人");
            headRightBtn.setVisibility(View.VISIBLE);
            headRightBtn.setText("添加");
        }

        noDataBg = findViewById(R.id.health_records_refresh_no_data_bg);
        refresh = findViewById(R.id.health_records_refresh);
        refresh.setColorSchemeColors(ContextCompat.getColor(this.mContext, R.color.main));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Scrolling to the end goes to RecyclerViewOnLoading, which loads the next page.
        recyclerView.addOnScrollListener(new RecyclerViewOnLoading());

        // The presenter is built after the views exist, because the interact callbacks touch
        // refresh, noDataBg and recyclerView.
        presenter = new PreFillPresenter(new HealthRecordInteract());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen reloads from page 0, so edits made in
        // HealthRecordsApplyActivity show up after returning.
        page = 0;
        if (isRecord){
            presenter.getRecordMember();
        }else {
            presenter.healthRecordList();
        }

    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {

    }

    /**
     * 布局返回 1.
     */
    @Override
    public int initContentView() {
        return R.layout.health_records_list_layout;
    }

    /**
     * 控件不允许二次点击 重写 4.
     */
    @Override
    public void onNoDoubleClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                this.finish();
                break;
            case R.id.head_confirm:
                startActivity(new Intent(this, HealthRecordsApplyActivity.class));
                break;
            case R.id.health_records_search_btn:
                // A new search starts from page 0 so the result replaces the current rows and is
                // not appended to them.
                page = 0;
                if (isRecord){
                    presenter.getRecordMember();
                }else {
                    presenter.healthRecordList();

                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        long currentTime = System.currentTimeMillis();
        // 两次刷新之间需间隔 BUTTON_INTERVAL，防止重复提交
        if (currentTime - lastClickTime > BaseConstant.BUTTON_INTERVAL) {
            page = 0;
            lastClickTime = currentTime;
            if (isRecord){
                presenter.getRecordMember();
            }else {
                presenter.healthRecordList();

            }
        }
        // Runs even when the throttle skips the fetch, so the spinner never stays on. For example,
        // a second pull within BUTTON_INTERVAL only hides it.
        refresh.setRefreshing(false);
    }

    private class RecyclerViewOnLoading extends OnLoadMoreListener {

        @Override
        protected void onLoading(int countItem, int lastItem) {
            // The page is raised before the request, so getHealthRecordListParams sends the next
            // page.
            page++;
            if (isRecord){
                presenter.getRecordMember();
            }else {
                presenter.healthRecordList();

            }
        }
    }

    /**
     * 绑定 交互事件实现类
     */
    private class HealthRecordInteract implements MyInteract {
        /**
         * 返回上下文对象
         */
        @Override
        public Context bindContext() {
            return mContext;
        }

        @Override
        public Map<String, Object> getHealthRecordListParams() {
            Map<String, Object> params = new HashMap<>();
            // Patient mode sends the filter as a JSON rule group string under "__group"; the other
            // mode sends a plain "name" parameter.
            if (isRecord){
                if (!TextUtils.isEmpty(keyword)) {
                    // 转义关键字，避免破坏 JSON 结构
                    String escaped = keyword.replace("\\", "\\\\").replace("\"", "\\\"");
                    // Backslashes are escaped before quotes. If the order were reversed, the
                    // backslash added for a quote would be doubled again. For example, a"b becomes
                    // a\"b, and a\b becomes a\\b.
                    params.put("__group", "{\"op\":\"and\",\"rules\":[{\"field\":\"name\",\"value\":\"" + escaped + "\",\"op\":\"like\"}]}");
                } else {
                    // With no keyword an empty rule group is still sent, so the request always has
                    // the same shape.
                    params.put("__group", "{\"op\":\"and\",\"rules\":[]}");
                }
                params.put("page", page);
                params.put("size", 20);
            }else {
                params.put("page", page);
                params.put("size", 20);
                if (!TextUtils.isEmpty(keyword)) {
                    params.put("name", keyword);
                }
            }

            return params;
        }

        @Override
        public HealthRecordModel getHealthRecordSaveOrUpdateParams() {
            return health;
        }

        @Override
        public void healthRecordSaveOrUpdateResult() {
            // After a save or delete the list reloads from page 0. This always calls
            // healthRecordList, whichever mode is active.
            page = 0;
            presenter.healthRecordList();
        }

        @Override
        public void healthRecordListResult(List<HealthRecordModel> list) {
            refresh.setRefreshing(false);
            // The empty view shows only when the first page is empty; an empty later page leaves
            // the rows already shown.
            if (page == 0 && list.size() == 0) {
                noDataBg.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noDataBg.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The adapter is created lazily on the first result that is not an empty page 0,
                // and the first batch is loaded straight into datas.
                if (adapter == null) {
                    datas.addAll(list);
                    adapter = new HealthRecordsRecyclerAdapter(mContext, datas, new OnListItemClickListener() {
                        @Override
                        public void onItemClick(Object o) {
                            HealthRecordModel model = (HealthRecordModel) o;
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("memberJson", JsonUtil.object2String(model));
                            intent.putExtras(bundle);
                            // Result code 44 with the record under "memberJson" is what the caller
                            // receives; finish closes the picker right away.
                            setResult(44, intent);
                            finish();
                        }

                        @Override
                        public void onItemDelClick(Object o) {
                            // The record arrives with isDelete already set to 1 by the adapter's
                            // dialog, so the update call acts as the delete.
                            health = (HealthRecordModel) o;
                            presenter.healthRecordUpdate();
                        }
                    }, isRecord);
                    recyclerView.setAdapter(adapter);
                } else {
                    // Page 0 means a fresh load, so old rows are dropped before the new batch is
                    // added.
                    if (page == 0) {
                        datas.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // setData gets the same datas list, so it mainly triggers a redraw after the
                    // append.
                    if (list.size() > 0) {
                        datas.addAll(list);
                        adapter.setData(datas);
                    }
                }
            }
        }
    }

    private static class HealthRecordsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context ctx;
        private final OnListItemClickListener listener;
        /**
         * This is the activity's own datas list, not a copy; the activity keeps it filled.
         */
        private List<HealthRecordModel> datas;
        private final boolean isRecord;

        public HealthRecordsRecyclerAdapter(Context ctx, List<HealthRecordModel> datas, OnListItemClickListener listener, boolean isRecord) {
            this.ctx = ctx;
            this.datas = datas;
            this.listener = listener;
            this.isRecord = isRecord;
        }

        public void setData(List<HealthRecordModel> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Each position gets its own view type, so a row view is only reused for the same
            // position.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(this.ctx).inflate(R.layout.health_records_list_item_layout, parent, false);
            return new HealthRecordsRecyclerHolder(root);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            HealthRecordsRecyclerHolder h = (HealthRecordsRecyclerHolder) holder;
            h.name.setText(datas.get(position).name);
            if (datas.get(position).sex != null) {
                // A sex value of 1 shows 男, and any other non-null value shows 女. A null value
                // shows 未知 without the 性别 prefix.
                h.sex.setText(String.format("性别:%s", datas.get(position).sex == 1 ? "男" : "女"));
            } else {
                h.sex.setText("未知");
            }
            h.birthday.setText(String.format("生日:%s", datas.get(position).birthday));

            // The position is captured when the row is bound, so the click reports the record that
            // was at that index then.
            h.root.setOnClickListener(v -> {
                listener.onItemClick(datas.get(position));
            });

            // The icons are only hidden in patient mode; in the other mode they keep their layout
            // visibility.
            if (isRecord){
                h.edit.setVisibility(View.GONE);
                h.del.setVisibility(View.GONE);
            }

            h.edit.setOnClickListener(v -> {
                // Edit opens the same activity as the header's add button, passing the record as
                // JSON under "healthEdit".
                Intent intent = new Intent(ctx, HealthRecordsApplyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("healthEdit", JsonUtil.object2String(datas.get(position)));
                intent.putExtras(bundle);
                ctx.startActivity(intent);
            });

            h.del.setOnClickListener(v -> {
                new AlertDialog.Builder(this.ctx).setTitle("您确定删除吗?").setNegativeButton("确定", (dialog, which) -> {
                    HealthRecordModel m = datas.get(position);
                    // The flag is set on the shared list item itself before it is passed to
                    // onItemDelClick, which saves it through the presenter.
                    m.isDelete = 1;
                    listener.onItemDelClick(m);
                }).setNeutralButton("取消", null).show();
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count follows whatever the activity has added or
            // cleared.
            return datas.size();
        }

        private static class HealthRecordsRecyclerHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView sex;
            TextView birthday;
            LinearLayout root;
            ImageView edit;
            ImageView del;

            HealthRecordsRecyclerHolder(View itemView) {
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

}
