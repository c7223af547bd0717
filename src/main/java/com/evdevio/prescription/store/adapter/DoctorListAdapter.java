/*
 * Binds DoctorModel entries to rows that show name and title, online state, a description, a
 * portrait and a video button. The online value picks the icon, the label, the label color and the
 * button background. The showCallOne flag, fixed at construction, decides whether the button is
 * hidden. Portraits load through Glide, with a bundled doctor image as fallback. A tap on the
 * button passes the model and position to the listener if one was given.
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

import com.bumptech.glide.Glide;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.linstener.OnDoctorListItemClickListener;
import com.evdevio.prescription.store.model.DoctorModel;
import com.evdevio.prescription.store.widget.CycleView;
import com.library.utils.StringUtil;

import java.util.List;

public class DoctorListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private List<DoctorModel> data;
    private final boolean showCallOne;
    private final OnDoctorListItemClickListener itemClickListener;

    public DoctorListAdapter(Context ctx,
                             List<DoctorModel> data,
                             boolean showCallOne,
                             OnDoctorListItemClickListener itemClickListener
    ) {
        this.context = ctx;
        this.data = data;
        this.showCallOne = showCallOne;
        this.itemClickListener = itemClickListener;
    }

    public void setData(List<DoctorModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.doctor_list_item_layout, parent, false);
        return new DoctorListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DoctorListItemViewHolder doctorListItemViewHolder = (DoctorListItemViewHolder)holder;
        // Marking the holder non-recyclable keeps RecyclerView from returning it to the shared
        // pool, so a bound row's views are not handed to another position.
        doctorListItemViewHolder.setIsRecyclable(false);
        final DoctorModel model = data.get(position);
        // Name and title are joined with one space, for example "Li Chief"; String.format writes a
        // null part as the text "null".
        String name = String.format("%s %s", model.getName(), model.getTitleName());
        doctorListItemViewHolder.name.setText(name);

        Integer onLine = model.getOnline();
        // Only hiding happens here, and it matches the flag for the adapter's whole life, since
        // showCallOne cannot change after construction.
        if (!showCallOne) {
            doctorListItemViewHolder.videoBtn.setVisibility(View.GONE);
        }
        // Null and 0 both count as offline. The background is still set on a hidden button, so the
        // state stays consistent if visibility changes elsewhere.
        if (onLine == null || onLine == 0) {
            doctorListItemViewHolder.onlineIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_offline));
            doctorListItemViewHolder.online.setText(context.getString(R.string.offline));
            doctorListItemViewHolder.online.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
            doctorListItemViewHolder.videoBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.simple_video_item_btn_gray_shape));
        } else {
            doctorListItemViewHolder.onlineIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_online));
            doctorListItemViewHolder.online.setText(context.getString(R.string.online));
            doctorListItemViewHolder.online.setTextColor(ContextCompat.getColor(context, R.color.main));
            doctorListItemViewHolder.videoBtn.setBackground(ContextCompat.getDrawable(context, R.drawable.simple_video_item_btn_shape));
        }
        String desc = model.getGoodAt();
        doctorListItemViewHolder.desc.setText(desc);
        // A non-empty image URL goes to Glide, which shows the doctor drawable if loading fails.
        // An empty value sets that drawable directly, so the head view never keeps an earlier
        // image.
        if (!StringUtil.isEmpty(model.getImg())) {
            Glide.with(context).load(model.getImg()).error(R.drawable.doctor).centerInside().into(doctorListItemViewHolder.head);
        }else {
            doctorListItemViewHolder.head.setImageResource(R.drawable.doctor);
        }
        doctorListItemViewHolder.videoBtn.setOnClickListener(v -> {
            // The listener is checked on each tap rather than at bind time, so a null listener
            // makes the button do nothing instead of failing.
            if (itemClickListener != null) itemClickListener.onItemClick(model, position);
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position means a holder is only reused for the same index.
        return position;
    }

    private static class DoctorListItemViewHolder extends RecyclerView.ViewHolder{
        public TextView name;
        public TextView online;
        public TextView desc;
        public CycleView head;
        public ImageView onlineIcon;
        public Button videoBtn;
        public DoctorListItemViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.doctor_list_item_name);
            online = itemView.findViewById(R.id.doctor_list_item_online);
            desc = itemView.findViewById(R.id.doctor_list_item_desc);
            head = itemView.findViewById(R.id.doctor_list_item_head);
            onlineIcon = itemView.findViewById(R.id.doctor_list_item_online_icon);
            videoBtn = itemView.findViewById(R.id.doctor_list_item_video);
        }
    }
}
