/*
 * Lists staff records through TphfPresenter and reloads them in onResume, so returning from adding
 * or editing shows fresh data. Tapping an item opens TphfActivity with the record as JSON, which
 * puts it in update mode. The add button opens it with no extras for a new record. To delete, the
 * item's id is stored in the callback and tphfRemove is called; the removal result then reloads
 * the list.
 */
package com.evdevio.prescription.store.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.adapter.TphfListAdapter;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.linstener.OnTphfListItemClickListener;
import com.evdevio.prescription.store.model.TphfModel;
import com.evdevio.prescription.store.presenter.TphfPresenter;
import com.library.base.BaseActivity;
import com.library.ioc.annot.BindView;
import com.library.utils.JsonUtil;
import com.library.utils.ToastUtil;

import java.util.List;

/**
 * 调配/核发人列表
 */
public class TphfListActivity extends BaseActivity {


    private TphfPresenter presenter;

    @BindView(R.id.tphf_list_recycler)
    private RecyclerView recyclerView; //数据列表

    @BindView(R.id.tphf_list_add_btn)
    private Button addBtn;//新增按钮

    private TphfListAdapter adapter;

    @Override
    public int initContentView() {
        return R.layout.tphf_list_layout;
    }

    @Override
    public void onViewSaveInstanceState(Bundle bundle) {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public void onNoDoubleClick(View v) {

    }

    private void init() {

        ((TextView) this.findView(R.id.head_title)).setText("调配/核发");
        findView(R.id.head_back).setOnClickListener(view -> finish());

        // No bundle is passed, so TphfActivity treats this as a new record.
        addBtn.setOnClickListener(v -> toActivity(TphfActivity.class));

        recyclerView.setLayoutManager(new LinearLayoutManager(this.mContext));
        presenter = new TphfPresenter(new TphfListInteractCallBack());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display as well as after returning from another screen, because onResume
        // also follows creation.
        presenter.tphfList();
    }


    private class TphfListInteractCallBack implements MyInteract {

        /**
         * Id of the record being deleted. It is set just before tphfRemove and returned by
         * onTphfRemoveParams.
         */
        private Long id;

        @Override
        public Long onTphfRemoveParams() {
            return id;
        }

        @Override
        public void onTphfListReuslt(List<TphfModel> data) {
            // The adapter is built once with the first list. Later results only replace its data
            // and keep the same item listener.
            if (adapter == null) {
                adapter = new TphfListAdapter(mContext, data, new OnTphfListItemClickListener() {
                    @Override
                    public void onItemClick(TphfModel model) {
                        Bundle bundle = new Bundle();
                        bundle.putString("tphfModelJson", JsonUtil.object2String(model));
                        toActivity(TphfActivity.class, bundle);
                    }

                    @Override
                    public void onItemDelClick(TphfModel model) {
                        TphfListInteractCallBack.this.id = model.id;
                        presenter.tphfRemove();
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(data);
            }
        }

        /**
         * Treated as the end of a removal: the list is fetched again and a deletion message is
         * shown.
         */
        @Override
        public void onTphfResult() {
            presenter.tphfList();
            ToastUtil.showToastShort(this.bindContext(), "已删除!");
        }

        @Override
        public Context bindContext() {
            return mContext;
        }
    }
}
