/*
 * Shows a list of tag strings as buttons and lets the user select at most one, reporting each
 * change through ContentCallback. Every bound button goes into a shared list. Clicking a button
 * toggles it, and selecting one walks that list to clear the others by comparing the position
 * stored in each tag. Deselecting reports an empty string, so the callback always learns the
 * current choice or "".
 */
package com.evdevio.prescription.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.evdevio.prescription.store.R;

import java.util.ArrayList;
import java.util.List;

public class CommentTagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tagBtnTextSelectedColor = "#FF8833";
    private final String tagBtnTextUnSelectedColor = "#C0C0C0";
    private final Context context;
    private List<String> data;
    private final ContentCallback contentCallback;
    /**
     * Buttons are appended on every bind and never removed; the click handler walks this list to
     * clear the other selections.
     */
    private final List<Button> buttons = new ArrayList<>();
    public CommentTagListAdapter(Context ctx, List<String> data, ContentCallback contentCallback) {
        this.context = ctx;
        this.data = data;
        this.contentCallback = contentCallback;
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.comment_tag_item_layout, parent, false);
        return new CommentTagListItemViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentTagListItemViewHolder itemViewHolder = (CommentTagListItemViewHolder) holder;
        String content = data.get(position);
        itemViewHolder.btn.setText(content);
        // A row bound again, as after setData, starts unselected.
        itemViewHolder.btn.setSelected(false);
        itemViewHolder.btn.setTextColor(Color.parseColor(tagBtnTextUnSelectedColor));
        // The tag holds the row position, so the click loop can tell this button apart from the
        // others even when two tags share the same text.
        itemViewHolder.btn.setTag(position);
        buttons.add(itemViewHolder.btn);

        itemViewHolder.btn.setOnClickListener(v -> {
            Button btn = (Button)v;
            if (btn.isSelected()) {
                btn.setSelected(false);
                btn.setTextColor(Color.parseColor(tagBtnTextUnSelectedColor));
                // Deselecting the only selected tag leaves nothing chosen, and the callback is
                // told so with an empty string.
                contentCallback.selectContent("");
            }else {
                btn.setSelected(true);
                btn.setTextColor(Color.parseColor(tagBtnTextSelectedColor));
                contentCallback.selectContent(btn.getText().toString());
                // only one tag can be selected at a time
                for (Button button: buttons) {
                    // Example: tap position 2, then position 0; the second tap reports button 0's
                    // text and this check clears button 2 while skipping button 0 itself.
                    if ((int)button.getTag() != (int)btn.getTag()) {
                        button.setSelected(false);
                        button.setTextColor(Color.parseColor(tagBtnTextUnSelectedColor));
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type, so a holder made for one
        // position is only bound again at that same position.
        return position;
    }

    private static class CommentTagListItemViewHolder extends RecyclerView.ViewHolder {
        private final Button btn;
        public CommentTagListItemViewHolder(View itemView) {
            super(itemView);
            btn = itemView.findViewById(R.id.evaluate_tag_btn);
        }
    }

    public interface ContentCallback{
        void selectContent(String content);
    }
}
