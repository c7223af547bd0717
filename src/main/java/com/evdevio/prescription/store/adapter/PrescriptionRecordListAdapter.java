/*
 * Lists PrescriptionModel records as rows of labelled fields, switching between an action mode and
 * a status mode through the verify flag. When verify is set, the row button sends the model and
 * position to onItemClick. When it is not, the button is hidden and the review status is shown,
 * along with a reason line for rejected records. A single timestamp gates the button and the row
 * tap together, which debounces clicks across the whole list.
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

public class PrescriptionRecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<PrescriptionModel> data;
    private final OnPrescriptionListItemClickListener itemClickListener;
    /**
     * Consulted only while binding, so calling setVerify affects rows bound afterwards, such as
     * those redrawn by setData.
     */
    private boolean verify = false;
    /**
     * One value for the whole adapter: any accepted tap on any row, button or row body alike,
     * starts a new BaseConstant.BUTTON_INTERVAL millisecond window in which further taps are
     * ignored.
     */
    private long lastClickTime;

    public PrescriptionRecordListAdapter(Context context, List<PrescriptionModel> data, OnPrescriptionListItemClickListener itemClickListener) {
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
        // Each label is concatenated with the model value, or with nothing when that value is
        // empty, so the label always appears.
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
        // In this mode the status and reason lines are left as the layout sets them; only the
        // button gets a handler, and only when a listener exists.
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
            // States 1 and 4 show a green status and hide the reason line. States 2 and 5 show a
            // red status. Other values change neither line here.
            if (model.getState() == 1 || model.getState() == 4) {
                vHolder.remark.setVisibility(View.GONE);
                vHolder.state.setText(Html.fromHtml("<font>审核状态：</font><font color='#299100'>通过</font>"));
            }else if (model.getState() == 2 || model.getState() == 5){
                vHolder.state.setText(Html.fromHtml("<font>审核状态：</font><font color='#910000'>不通过</font>"));
                String remark = model.getRemark();
                // With an empty remark the reason line keeps whatever visibility it already had.
                if (!TextUtils.isEmpty(remark)) {
                    vHolder.remark.setVisibility(View.VISIBLE);
                    // The remark is HTML-escaped before it is wrapped in markup, so its own
                    // characters cannot change the formatting that Html.fromHtml applies.
                    vHolder.remark.setText(Html.fromHtml("<font>原因：</font><font color='#910000'>" + TextUtils.htmlEncode(remark) + "</font>"));
                }
            }
        }
        // Row taps reach onRootItemClick whatever the mode, and share the button's time gate, so a
        // row tap right after an accepted button tap is ignored.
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
        // Returning the position gives each row a unique view type, so holders are reused only at
        // the same index.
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
