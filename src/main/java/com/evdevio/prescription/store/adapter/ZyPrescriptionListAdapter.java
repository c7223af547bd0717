/*
 * Binds PrescriptionModel entries to rows that show number, patient, doctor, source and time, each
 * after a fixed label. The verify flag picks the row mode at bind time. When it is set, a button
 * calls onItemClick with the model and position. When it is clear, the button is hidden and the
 * review state and reason are shown. Tapping the row calls onRootItemClick, and the button and row
 * taps of all rows share one lastClickTime debounce.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.linstener.OnPrescriptionListItemClickListener;
import com.evdevio.prescription.store.model.PrescriptionModel;
import com.library.base.BaseConstant;
import com.library.utils.StringUtil;

import java.util.List;

//开方记录
public class ZyPrescriptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<PrescriptionModel> data;
    /**
     * Time of the last accepted tap in milliseconds, shared by every row's button and row
     * listener. A tap is accepted only if more than BaseConstant.BUTTON_INTERVAL ms have passed
     * since then, so a button tap followed quickly by a row tap on any row drops the second tap.
     */
    private long lastClickTime;
    private boolean verify = false;
    private final OnPrescriptionListItemClickListener itemClickListener;

    public ZyPrescriptionListAdapter(Context context, List<PrescriptionModel> data, OnPrescriptionListItemClickListener itemClickListener) {
        this.context = context;
        this.data = data;
        this.itemClickListener = itemClickListener;
    }

    public void setData(List<PrescriptionModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; rows already bound keep the mode they were bound with until they are
     * bound again.
     */
    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.prescription_list_item_layout, parent, false);
        return new PrescriptionListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PrescriptionModel prescription = data.get(position);
        // The cast holds because onCreateViewHolder only creates PrescriptionListItemViewHolder.
        PrescriptionListItemViewHolder itemHolder = (PrescriptionListItemViewHolder) holder;
        // A field that StringUtil.isEmpty flags is shown as nothing after its label. The variable
        // value is reused for each field.
        String value = StringUtil.isEmpty(prescription.getNo()) ? "" : prescription.getNo();
        itemHolder.no.setText("处方编号：".concat(value));
        value = StringUtil.isEmpty(prescription.getMemberName()) ? "" : prescription.getMemberName();
        itemHolder.patient.setText("问诊人：".concat(value));
        value = StringUtil.isEmpty(prescription.getDoctorName()) ? "" : prescription.getDoctorName();
        itemHolder.doctor.setText("医生：".concat(value));
        value = StringUtil.isEmpty(prescription.getStoreName()) ? "" : prescription.getStoreName();
        itemHolder.company.setText("来源：".concat(value));
        value = StringUtil.isEmpty(prescription.getPrescriptionTime()) ? "" : prescription.getPrescriptionTime();
        itemHolder.date.setText("处方时间：".concat(value));

        // Verify mode changes no visibility, so the button, state and remark keep their inflated
        // visibility.
        if (verify) {
            if (itemClickListener != null) {
                // Without a listener the button gets no click handler at all. The position passed
                // on is the one captured when this row was bound.
                itemHolder.videoBtn.setOnClickListener(v -> {
                    // 处理快速点击
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime > BaseConstant.BUTTON_INTERVAL) {
                        lastClickTime = currentTime;
                        itemClickListener.onItemClick(prescription, position);
                    }
                });
            }
        } else {
            itemHolder.videoBtn.setVisibility(View.GONE);
            itemHolder.state.setVisibility(View.VISIBLE);
            // States 1 and 4 show 通过 and hide the reason, and 2 and 5 show 不通过. Any other state
            // leaves the state and remark views untouched.
            if (prescription.getState() == 1 || prescription.getState() == 4) {
                itemHolder.remark.setVisibility(View.GONE);
                itemHolder.state.setText(Html.fromHtml("<font>审核状态：</font><font color='#299100'>通过</font>"));
            } else if (prescription.getState() == 2 || prescription.getState() == 5) {
                itemHolder.state.setText(Html.fromHtml("<font>审核状态：</font><font color='#b50000'>不通过</font>"));
                String remark = prescription.getRemark();
                // An empty reason leaves the remark view's visibility as it was.
                if (!TextUtils.isEmpty(remark)) {
                    itemHolder.remark.setVisibility(View.VISIBLE);
                    // The reason is HTML-escaped before it is embedded, so a reason such as a<b
                    // shows literally as a<b instead of being read as markup.
                    itemHolder.remark.setText(Html.fromHtml("<font>原因：</font><font color='#b50000'>" + TextUtils.htmlEncode(remark) + "</font>"));
                }
            }
        }
        itemHolder.layout.setOnClickListener(v -> {
            // 处理快速点击
            long currentTime = System.currentTimeMillis();
            // Same debounce as the button: if the last accepted tap was at time t, this tap runs
            // only if now - t > BUTTON_INTERVAL, and it then becomes the new t.
            if (currentTime - lastClickTime > BaseConstant.BUTTON_INTERVAL) {
                lastClickTime = currentTime;
                itemClickListener.onRootItemClick(prescription);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are never reused across positions and viewType is
        // ignored when creating them.
        return position;
    }

    private static class PrescriptionListItemViewHolder extends RecyclerView.ViewHolder {
        TextView no, patient, doctor, company, date, state, remark;
        Button videoBtn;
        LinearLayout layout;

        public PrescriptionListItemViewHolder(View view) {
            super(view);
            no = view.findViewById(R.id.prescription_list_item_no);
            patient = view.findViewById(R.id.prescription_list_item_patient);
            doctor = view.findViewById(R.id.prescription_list_item_doctor);
            company = view.findViewById(R.id.prescription_list_item_company);
            date = view.findViewById(R.id.prescription_list_item_date);
            state = view.findViewById(R.id.prescription_list_item_state);
            remark = view.findViewById(R.id.prescription_list_item_remark);
            videoBtn = view.findViewById(R.id.prescription_list_item_btn);
            layout = view.findViewById(R.id.prescription_list_item_layout);
        }
    }
}
