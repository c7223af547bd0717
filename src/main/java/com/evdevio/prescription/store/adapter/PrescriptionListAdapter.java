/*
 * Binds PrescriptionModel entries to rows of labelled text fields, in one of two modes chosen by
 * the verify flag. In verify mode the row's button passes clicks to onItemClick. Otherwise the
 * button is hidden and a review status line is shown instead, with a reason line for rejected
 * entries. The button and the whole row share one click timestamp, so a quick second tap anywhere
 * in the list is ignored.
 */
package com.evdevio.prescription.store.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.linstener.OnPrescriptionListItemClickListener;
import com.evdevio.prescription.store.model.PrescriptionModel;
import com.library.base.BaseConstant;
import com.library.utils.StringUtil;

import java.util.List;

public class PrescriptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<PrescriptionModel> data;
    private final OnPrescriptionListItemClickListener itemClickListener;
    /**
     * Read only in onBindViewHolder, so a change takes effect only on rows bound afterwards, for
     * example after setData.
     */
    private boolean verify = false;
    /**
     * Shared by every row and by both click handlers. A tap is accepted only when more than
     * BaseConstant.BUTTON_INTERVAL milliseconds have passed since the last accepted tap, and
     * acceptance moves this to the current time.
     */
    private long lastClickTime;

    public PrescriptionListAdapter(Context context, List<PrescriptionModel> data, OnPrescriptionListItemClickListener itemClickListener) {
        this.context = context;
        this.data = data;
        this.itemClickListener = itemClickListener;
    }

    public void setData(List<PrescriptionModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.prescription_list_item_layout, parent, false);
        return new PrescriptionListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PrescriptionModel model = data.get(position);
        PrescriptionListItemViewHolder vHolder = (PrescriptionListItemViewHolder) holder;
        // Each field is a fixed label followed by the model value, or the label alone when the
        // value is empty or missing.
        String no = "处方编号：".concat(StringUtil.isEmpty(model.getNo()) ? "" : model.getNo());
        vHolder.no.setText(no);
        String patient = "问诊人：".concat(StringUtil.isEmpty(model.getMemberName()) ? "" : model.getMemberName());
        vHolder.patient.setText(patient);
        String doctor = "医生：".concat(StringUtil.isEmpty(model.getDoctorName()) ? "" : model.getDoctorName());
        vHolder.doctor.setText(doctor);
        String company = "来源：".concat(StringUtil.isEmpty(model.getStoreName())? "" : model.getStoreName());
        vHolder.company.setText(company);
        String date = "处方时间：".concat(StringUtil.isEmpty(model.getPrescriptionTime()) ? "" : model.getPrescriptionTime());
        vHolder.date.setText(date);
        // The button handler is attached only in verify mode and only when a listener exists;
        // otherwise the button keeps no new handler from this bind.
        if (verify) {
            if (itemClickListener != null) {
                vHolder.videoBtn.setOnClickListener(v -> {
                    long time = System.currentTimeMillis();
                    if (time - lastClickTime > BaseConstant.BUTTON_INTERVAL) {
                        lastClickTime = time;
                        itemClickListener.onItemClick(model, position);
                    }
                });
            }
        }else {
            vHolder.videoBtn.setVisibility(View.GONE);
            vHolder.state.setVisibility(View.VISIBLE);
            // States 1 and 4 show the green status and hide the reason line. States 2 and 5 show
            // the red status. Any other state leaves the status text as the layout or an earlier
            // bind left it.
            if (model.getState() == 1 || model.getState() == 4) {
                vHolder.remark.setVisibility(View.GONE);
                vHolder.state.setText(Html.fromHtml("<font>审核状态：</font><font color='#299100'>通过</font>"));
            }else if (model.getState() == 2 || model.getState() == 5){
                vHolder.state.setText(Html.fromHtml("<font>审核状态：</font><font color='#b50000'>不通过</font>"));
                String remark = model.getRemark();
                // The reason line is made visible only when a remark exists; with no remark its
                // visibility is not touched here.
                if (!TextUtils.isEmpty(remark)) {
                    vHolder.remark.setVisibility(View.VISIBLE);
                    // htmlEncode escapes the remark, so characters such as < or & display as text
                    // instead of being parsed as markup by Html.fromHtml.
                    vHolder.remark.setText(Html.fromHtml("<font>原因：</font><font color='#b50000'>" + TextUtils.htmlEncode(remark) + "</font>"));
                }
            }
        }
        // Row taps go to onRootItemClick in both modes and pass through the same time gate as the
        // button, so a row tap just after a button tap is dropped.
        vHolder.layout.setOnClickListener(view -> {
            long time = System.currentTimeMillis();
            if (time - lastClickTime > BaseConstant.BUTTON_INTERVAL) {
                lastClickTime = time;
                itemClickListener.onRootItemClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so a holder is bound again only at its own index.
        return position;
    }

    private class PrescriptionListItemViewHolder extends RecyclerView.ViewHolder{
        TextView no;
        TextView patient;
        TextView doctor;
        TextView company;
        TextView date;
        TextView state;
        TextView remark;
        Button videoBtn;

        LinearLayout layout;
        public PrescriptionListItemViewHolder(View itemView) {
            super(itemView);
            no = itemView.findViewById(R.id.prescription_list_item_no);
            patient = itemView.findViewById(R.id.prescription_list_item_patient);
            doctor = itemView.findViewById(R.id.prescription_list_item_doctor);
            company = itemView.findViewById(R.id.prescription_list_item_company);
            date = itemView.findViewById(R.id.prescription_list_item_date);
            state = itemView.findViewById(R.id.prescription_list_item_state);
            remark = itemView.findViewById(R.id.prescription_list_item_remark);
            videoBtn = itemView.findViewById(R.id.prescription_list_item_btn);
            layout = itemView.findViewById(R.id.prescription_list_item_layout);
        }
    }
}
