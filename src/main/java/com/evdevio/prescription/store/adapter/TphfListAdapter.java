/*
 * Shows 调配/核发 staff rows from a list of TphfModel in a RecyclerView, each with a name, a working
 * time and a tag styled by the model's type. The adapter is itself the click listener on every
 * inflated row: onBindViewHolder stores the row's model as the view tag, and onClick reads it back
 * to call onItemClick. A separate delete area in each row opens a confirmation dialog whose 确定
 * button calls onItemDelClick with that row's model. Tag backgrounds and colors are loaded once in
 * the constructor and shared by every row.
 */
package com.evdevio.prescription.store.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.linstener.OnTphfListItemClickListener;
import com.evdevio.prescription.store.model.TphfModel;

import java.util.List;

//调配/核发列表适配器
public class TphfListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Type code that selects 调配 styling; any other type value, HF included, falls to the 核发 branch
     * in onBindViewHolder. A null type throws there, because equals is called on it.
     */
    private static final String TP = "1";
    private static final String HF = "2";
    private final Context context;
    private List<TphfModel> data;
    private final OnTphfListItemClickListener itemClickListener;
    /**
     * Loaded once here and reused for every bound row rather than looked up on each bind.
     */
    private final Drawable itemTpTextDrawable;
    private final Drawable itemHfTextDrawable;
    private final ColorStateList tpTagColor;
    private final ColorStateList hfTagColor;

    public TphfListAdapter(Context context, List<TphfModel> data, OnTphfListItemClickListener itemClickListener) {
        this.context = context;
        this.data = data;
        this.itemClickListener = itemClickListener;
        itemTpTextDrawable = context.getResources().getDrawable(R.drawable.tphf_list_item_tp_text_rounded_rectangle_shape);
        itemHfTextDrawable = context.getResources().getDrawable(R.drawable.tphf_list_item_hf_text_rounded_rectangle_shape);
        Resources resources = context.getResources();
        tpTagColor = resources.getColorStateList(R.color.tp_tag);
        hfTagColor = resources.getColorStateList(R.color.hf_tag);
    }

    /**
     * Swaps the list reference without copying it and redraws every row; the list must not be
     * null, because getItemCount calls size on it.
     */
    public void setData(List<TphfModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tphf_list_item_layout, parent, false);
        // One listener serves all rows: onClick finds the row's model through the view tag set
        // during binding, not through the adapter position.
        view.setOnClickListener(this);
        return new TphfListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TphfModel tphfModel = data.get(position);
        // The cast holds because onCreateViewHolder only ever builds TphfListItemViewHolder.
        TphfListItemViewHolder tphfListItemHolder = (TphfListItemViewHolder) holder;
        // Rebinding replaces the tag, so onClick always reports the model bound last to this view.
        tphfListItemHolder.itemView.setTag(tphfModel);
        //姓名
        tphfListItemHolder.getNameTextview().setText(tphfModel.name);
        //工作日
        tphfListItemHolder.getWorkDayTextView().setText("工作时间: " + tphfModel.workDayDesc);
        //标签
        if (tphfModel.type.equals(TP)) {
            // setBackground exists from API 16 (JELLY_BEAN); older devices take the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tphfListItemHolder.getTphfTagTextView().setBackground(itemTpTextDrawable);
            } else {
                tphfListItemHolder.getTphfTagTextView().setBackgroundDrawable(itemTpTextDrawable);
            }
            tphfListItemHolder.getTphfTagTextView().setText("调配");
            tphfListItemHolder.getTphfTagTextView().setTextColor(tpTagColor);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                tphfListItemHolder.getTphfTagTextView().setBackground(itemHfTextDrawable);
            } else {
                tphfListItemHolder.getTphfTagTextView().setBackgroundDrawable(itemHfTextDrawable);
            }
            tphfListItemHolder.getTphfTagTextView().setText("核发");
            tphfListItemHolder.getTphfTagTextView().setTextColor(hfTagColor);
        }
        //删除人员
        tphfListItemHolder.layout.setOnClickListener(view -> {
            //对话框确认删除
            new AlertDialog.Builder(context).setTitle("您确定删除吗?")
                    .setNegativeButton("确定", (dialog, which) -> {
                        // The row bound here, whatever list data holds when 确定 is pressed.
                        itemClickListener.onItemDelClick(tphfModel);
                    })
                    .setNeutralButton("取消", null)
                    .show();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onClick(View view) {
        // Row taps are ignored when no listener was given.
        if (itemClickListener != null) {
            itemClickListener.onItemClick((TphfModel) view.getTag());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is its own view type, so a recycled holder is only reused at the position
        // it was created for, and onCreateViewHolder ignores viewType.
        return position;
    }

    private static class TphfListItemViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameTextview;
        TextView tphfTagTextView;
        TextView workDayTextView;
        /**
         * Delete area of the row; its click listener, set in onBindViewHolder, opens the
         * confirmation dialog.
         */
        RelativeLayout layout;

        public TextView getNameTextview() {
            return nameTextview;
        }

        public TextView getTphfTagTextView() {
            return tphfTagTextView;
        }

        public TextView getWorkDayTextView() {
            return workDayTextView;
        }

        public TphfListItemViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.nameTextview = rootView.findViewById(R.id.tphf_list_item_name_text);
            this.tphfTagTextView = rootView.findViewById(R.id.tphf_list_item_tphf_tag_text);
            this.workDayTextView = rootView.findViewById(R.id.tphf_list_item_workday_text);
            this.layout = rootView.findViewById(R.id.tphf_list_item_del_layout);
        }
    }
}
