/*
 * RecyclerView adapter that shows string items as radio buttons and keeps one selection by
 * remembering the chosen text in an adapter-wide field. A click stores the text, tells the
 * listener, and rebinds every row so only rows whose text matches show as checked.
 */
package com.obnonex.www.obnonex.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.R;

import java.util.List;

public class RadioListAdapter extends RecyclerView.Adapter {

    private List items;
    /**
     * Shared by every holder; matching is by text, so duplicate strings all appear checked
     * together.
     */
    String selectedText;
    private OnItemSelectedListener listener;

    public RadioListAdapter(List items, OnItemSelectedListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String text);
    }

    public class RadioViewHolder extends RecyclerView.ViewHolder {

        public RadioButton radioButton;

        public RadioViewHolder(View v) {
            super(v);
            radioButton = v.findViewById(R.id.radio_button);

            radioButton.setOnClickListener(view -> {
                onItemClicked(view);
            });
        }

        private void onItemClicked(View view) {
            selectedText =  radioButton.getText().toString();

            if(listener != null) {
                // NO_POSITION can come back while the adapter is being updated, so the listener is
                // skipped then.
                int position = getAbsoluteAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemSelected(position, radioButton.getText().toString());
                }
            }

            notifyDataSetChanged();
        }

        void bind(String text) {
            radioButton.setText(text);
            // Holders are recycled, so the check is cleared before it is set again for the
            // selected text.
            radioButton.setChecked(false);

            if(selectedText != null && selectedText.equals(text)) {
                radioButton.setChecked(true);
            }
        }
    }

    public void bindItem(RadioViewHolder holder, int position) {
        // Items must be Strings, since the raw list is cast on every bind.
        holder.bind((String) items.get(position));
    }

    @Override
    public RadioListAdapter.RadioViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_list_item, parent, false);
        return new RadioViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RadioViewHolder) holder, position);
    }
}
