/*
 * Binds PharmacistModel entries to rows that show a name, an online or offline icon with its
 * label, and a button. The row's state is picked from the model's online value. When a listener
 * was given, the button passes the model and its position to OnDiagnosisListItemClickListener.
 * setData swaps the whole list and redraws every row.
 */
package com.evdevio.prescription.store.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.linstener.OnDiagnosisListItemClickListener;
import com.evdevio.prescription.store.model.PharmacistModel;

import java.util.List;

public class DiagnosisListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context ctx;
    private List<PharmacistModel> data;
    private final OnDiagnosisListItemClickListener listener;


    public DiagnosisListAdapter(
            Context ctx,
            List<PharmacistModel> data,
            OnDiagnosisListItemClickListener listener) {
        this.ctx = ctx;
        this.data = data;
        this.listener = listener;
    }

    public void setData(List<PharmacistModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.diagnosis_list_item_layout, parent, false);
        return new DiagnosisListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PharmacistModel model = data.get(position);
        DiagnosisListViewHolder vHolder = (DiagnosisListViewHolder)holder;
        vHolder.name.setText(model.name);
        // A null online value is handled like 0: both show the offline icon and text, and any
        // other number shows the online pair.
        if (model.online == null) {
            vHolder.iv.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.icon_offline));
            vHolder.online.setText(ctx.getString(R.string.offline_ph));
        }else if (model.online == 0) {
            vHolder.iv.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.icon_offline));
            vHolder.online.setText(ctx.getString(R.string.offline_ph));
        }else {
            vHolder.iv.setImageDrawable(ContextCompat.getDrawable(ctx,R.drawable.icon_online));
            vHolder.online.setText(ctx.getString(R.string.online_ph));
        }
        // With no listener the button gets no click handler at all, so taps on it do nothing.
        if (listener != null) {
            vHolder.btn.setOnClickListener(v -> {
                // The position is the one captured at bind time; setData triggers a full rebind,
                // so it matches the current list.
                listener.onVideoItemClick(model,position);
            });
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is never bound to a row at another
        // position.
        return position;
    }

    private class DiagnosisListViewHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView iv;
        public TextView online;
        public Button btn;

        public DiagnosisListViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.diagnosis_list_item_name);
            iv = itemView.findViewById(R.id.diagnosis_list_item_online_icon);
            online = itemView.findViewById(R.id.diagnosis_list_item_online);
            btn = itemView.findViewById(R.id.diagnosis_list_item_btn);
        }
    }
}
