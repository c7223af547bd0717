/*
 * Shows one list of drug records that match the status passed to the constructor, and supports
 * pull-to-refresh. Each time a view is created and each time the user refreshes, the fragment asks
 * PreFillPresenter for records with that status. The presenter answers through
 * DrugApplyScheduleCallBack, which copies the records into resultList and then either builds the
 * adapter or gives it the new list. The adapter keeps its own copy of the rows. It binds each row
 * to a card with a date, a status label, drug details, an optional note and optional images. The
 * presenter and the adapter outlive the view, so a view that is created again reuses both.
 */
package com.evdevio.prescription.store.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.interact.MyInteract;
import com.evdevio.prescription.store.model.DrugScheduleModel;
import com.evdevio.prescription.store.presenter.PreFillPresenter;
import com.library.base.BaseFragment;
import com.library.utils.ImageLoaderUtil;
import com.library.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName DrugApplyScheduleFragment
 */
public class DrugApplyScheduleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    private DrugApplyScheduleAdapter adapter;

    private PreFillPresenter presenter;

    private List<DrugScheduleModel> resultList = new ArrayList<>();

    /**
     * Passed unchanged to every applyDrugSchedule request this fragment makes.
     */
    private Integer status;

    /**
     * The filter arrives through the constructor, so each instance stays bound to one status for
     * its whole life.
     */
    public DrugApplyScheduleFragment(Integer status) {
        this.status = status;
    }

    @Override
    public View onFragmentCreateView(LayoutInflater inflate, ViewGroup root, Bundle savedInstanceState) {
        View view = inflate.inflate(R.layout.drug_apply_schedule_fragment_layout, root, false);
        swipeRefresh = view.findViewById(R.id.drug_apply_schedule_refresh);
        recyclerView = view.findViewById(R.id.drug_apply_schedule_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A view made again shows the rows already loaded.
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        return view;
    }

    @Override
    public void initListener() {
        swipeRefresh.setOnRefreshListener(this);
    }

    @Override
    public void onFragmentViewCreate(View contentView, Bundle savedInstanceState) {
        // The presenter is created once per fragment and is kept when the view is destroyed and
        // made again. Even so, every new view sends a fresh request.
        if (presenter == null) {
            presenter = new PreFillPresenter(new DrugApplyScheduleCallBack());
        }
        presenter.applyDrugSchedule(status);
    }

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {

    }

    @Override
    public void onFragmentDestroyView() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter only when the fragment itself ends, not when just its view goes
        // away.
        presenter.onDestroy();
    }

    @Override
    public void onNoDoubleClick(View v) {

    }

    @Override
    public void onRefresh() {
        // Sends the same request as view creation. The spinner stops in the callback once results
        // arrive.
        presenter.applyDrugSchedule(status);
    }

    /**
     * Receives presenter results for the fragment. bindContext gives the presenter the fragment's
     * current context.
     */
    private class DrugApplyScheduleCallBack implements MyInteract{

        @Override
        public void onApplyDrugScheduleResult(List<DrugScheduleModel> result) {
            // resultList mirrors the latest result. The adapter holds a separate copy, so changes
            // to resultList reach the rows only through setData.
            resultList.clear();
            resultList.addAll(result);
            if (adapter == null) {
                // The first result builds the adapter from result itself. Because the adapter
                // copies it, resultList and the adapter never share a list object.
                adapter = new DrugApplyScheduleAdapter(result);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setData(resultList);
            }
            // Stops the pull-to-refresh spinner after the rows are updated, both on the first load
            // and on later refreshes.
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public Context bindContext() {
            return getContext();
        }
    }

    /**
     * Keeps its own row list, which the constructor and setData fill by copying.
     */
    private class DrugApplyScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<DrugScheduleModel> result = new ArrayList<>();

        public DrugApplyScheduleAdapter(List<DrugScheduleModel> result) {
            this.result.clear();
            this.result.addAll(result);
        }

        /**
         * Replaces every row with a copy of the given list and redraws all items. The list passed
         * in must be a different object from the adapter's own list, because that list is cleared
         * before the copy.
         */
        public void setData(List<DrugScheduleModel> result) {
            this.result.clear();
            this.result.addAll(result);
            this.notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.drug_apply_schedule_item_layout, parent, false);
            return new DrugApplyScheduleHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder always returns a DrugApplyScheduleHolder.
            DrugApplyScheduleHolder viewHolder = (DrugApplyScheduleHolder) holder;
            DrugScheduleModel drugScheduleModel = result.get(position);
            String applyStatus = null;
            // Status 0, 1 and 2 each apply one color to both the date and the status text and
            // choose the label shown in the status text. For example, status 1 turns both blue.
            switch (drugScheduleModel.getStatus()) {
                case 0:
                    viewHolder.date.setTextColor(ResourceUtil.getColor(mContext, R.color.yellow));
                    viewHolder.status.setTextColor(ResourceUtil.getColor(mContext, R.color.yellow));
                    applyStatus = "待处理";
                    break;
                case 1:
                    viewHolder.date.setTextColor(ResourceUtil.getColor(mContext, R.color.blue));
                    viewHolder.status.setTextColor(ResourceUtil.getColor(mContext, R.color.blue));
                    applyStatus = "已通过";
                    break;
                case 2:
                    viewHolder.date.setTextColor(ResourceUtil.getColor(mContext, R.color.red));
                    viewHolder.status.setTextColor(ResourceUtil.getColor(mContext, R.color.red));
                    applyStatus = "未通过";
                    break;
            }
            // TextUtils.isEmpty treats null and "" alike, so either one hides the note row. Both
            // branches set visibility because holders are reused across rows.
            if (TextUtils.isEmpty(drugScheduleModel.getTips())) {
                viewHolder.noteLayout.setVisibility(View.GONE);
            } else {
                viewHolder.noteLayout.setVisibility(View.VISIBLE);
                viewHolder.note.setText(drugScheduleModel.getTips());
            }
            // The image row depends only on img. If img is empty, img2 is not shown even when it
            // is set. If img is set, img2 is loaded only when it is non-empty, and otherwise
            // cleared of an earlier row's image.
            if (TextUtils.isEmpty(drugScheduleModel.getImg())) {
                viewHolder.imgLayout.setVisibility(View.GONE);
            } else {
                viewHolder.imgLayout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(drugScheduleModel.getImg())) {
                    ImageLoaderUtil.loadImageFormUrl(mContext, drugScheduleModel.getImg(), viewHolder.img);
                }
                if (!TextUtils.isEmpty(drugScheduleModel.getImg2())) {
                    ImageLoaderUtil.loadImageFormUrl(mContext, drugScheduleModel.getImg2(), viewHolder.img2);
                } else {
                    Glide.with(mContext).clear(viewHolder.img2);
                }
            }
            // Every text field is set on each bind, so a recycled holder never keeps another row's
            // values.
            viewHolder.date.setText(drugScheduleModel.getCreateDate());
            viewHolder.status.setText(applyStatus);
            viewHolder.name.setText(drugScheduleModel.getName());
            viewHolder.factory.setText(drugScheduleModel.getFactory());
            viewHolder.spec.setText(drugScheduleModel.getSpec());
            viewHolder.unit.setText(drugScheduleModel.getUnit());
            viewHolder.number.setText(drugScheduleModel.getApprovalNumber());
        }

        @Override
        public int getItemCount() {
            return result.size();
        }

        /**
         * Looks up the card's views once per holder, so binding needs no further lookups.
         */
        private class DrugApplyScheduleHolder extends RecyclerView.ViewHolder {

            TextView date;
            TextView status;
            TextView name;
            TextView spec;
            TextView unit;
            TextView factory;
            TextView number;
            TextView note;
            LinearLayout noteLayout;
            ImageView img;
            ImageView img2;
            LinearLayout imgLayout;

            public DrugApplyScheduleHolder(@NonNull View itemView) {
                super(itemView);
                this.date = itemView.findViewById(R.id.drug_apply_schedule_date);
                this.status = itemView.findViewById(R.id.drug_apply_schedule_status);
                this.name = itemView.findViewById(R.id.drug_apply_schedule_name);
                this.spec = itemView.findViewById(R.id.drug_apply_schedule_spec);
                this.unit = itemView.findViewById(R.id.drug_apply_schedule_unit);
                this.factory = itemView.findViewById(R.id.drug_apply_schedule_factory);
                this.number = itemView.findViewById(R.id.drug_apply_schedule_number);
                this.note = itemView.findViewById(R.id.drug_apply_schedule_note);
                this.noteLayout = itemView.findViewById(R.id.drug_apply_schedule_note_layout);
                this.img = itemView.findViewById(R.id.drug_apply_schedule_img);
                this.img2 = itemView.findViewById(R.id.drug_apply_schedule_img2);
                this.imgLayout = itemView.findViewById(R.id.drug_apply_schedule_img_layout);
            }

        }
    }

}
