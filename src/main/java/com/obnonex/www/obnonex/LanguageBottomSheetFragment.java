/*
 * Bottom sheet that lets the user pick a profile language from a fixed list. Each row shows a
 * display name and a tick on the language currently stored in the user preferences. Tapping a row
 * hides the list behind a progress bar and sends the choice through ProfileUpdater. The list
 * returns on either outcome, and on success every row is rebound. The tick moves only if the
 * stored preference holds the new id by then.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.channels.Languages;
import app.profile.ProfileUpdater;
import app.profile.UserProfileApi;
import app.profile.UserProfile;

import java.util.Arrays;
import java.util.List;

public class LanguageBottomSheetFragment extends ExpandedBottomSheet {
    /**
     * Shared with the inner view holders, which swap the visibility of this field and loader while
     * an update is running.
     */
    RecyclerView languageList;
    ProgressBar loader;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container , Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.language_bottom_sheet, container, false);
        loader = (ProgressBar) view.findViewById(R.id.loader);
        languageList = (RecyclerView) view.findViewById(R.id.language_recycler_view);
        // The adapter needs no input, because it holds its own list of language ids.
        final LanguageAdapter adapter = new LanguageAdapter();
        languageList.setAdapter(adapter);

        return view;
    }

    /**
     * Non-static, so its holders can reach the fragment's loader, list and context.
     */
    public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        /**
         * The language ids are fixed and shown in this order. Display names come from
         * Languages.englishNames.
         */
        private List languageIds = Arrays.asList(1, 14, 10);

        @Override
        public int getItemCount() {
            return languageIds.size();
        }

        @Override
        public void onBindViewHolder(LanguageAdapter.LanguageViewHolder holder, int position) {
            // The cast is needed because languageIds is a raw List.
            holder.bind((Integer) languageIds.get(position));
        }

        @Override
        public LanguageAdapter.LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.language_bottom_sheet_item, parent, false);
            return new LanguageViewHolder(view);
        }

        public class LanguageViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout itemLayout;
            private TextView nameView;
            private View tickView;

            /**
             * INVISIBLE rather than GONE keeps the list's space in the sheet while the progress
             * bar shows.
             */
            private void onLanguageClicked(Integer languageId, View view) {
                loader.setVisibility(View.VISIBLE);
                languageList.setVisibility(View.INVISIBLE);
                ProfileUpdater.updateLanguage(LanguageBottomSheetFragment.this.requireContext(), languageId, new UserProfileApi.UserProfileCallback() {
                    @Override
                    public void onError() {
                        // On error the rows are not rebound, so the tick stays where it was.
                        loader.setVisibility(View.GONE);
                        languageList.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess() {
                        loader.setVisibility(View.GONE);
                        languageList.setVisibility(View.VISIBLE);
                        // Rebinds every row so each one rereads the stored language id and updates
                        // its tick.
                        notifyDataSetChanged();
                    }
                });
            }

            public void bind(Integer languageId) {
                // The preference is read again on every bind rather than cached, so each rebind
                // reflects the latest stored value.
                SharedPreferences sharedPref = LanguageBottomSheetFragment.this.requireContext()
                        .getSharedPreferences("com.obnonex.www.obnonex.user.prefs", Context.MODE_PRIVATE);
                nameView.setText((CharSequence) Languages.englishNames.get(languageId));
                // Compares by value because the int from getInt unboxes languageId. With no stored
                // value the default is 1, so the row for id 1 is selected.
                itemLayout.setSelected(sharedPref.getInt(UserProfile.languageKey, 1) == languageId);
                tickView.setVisibility(itemLayout.isSelected() ? View.VISIBLE : View.GONE);
                // Holders are recycled across positions, so the click listener is replaced on each
                // bind to capture the id of the row now shown.
                itemLayout.setOnClickListener(view -> LanguageViewHolder.this.onLanguageClicked(languageId, view));
            }

            public LanguageViewHolder(View itemView) {
                super(itemView);
                // The child views are looked up once per holder and reused on every bind.
                itemLayout = (RelativeLayout) itemView.findViewById(R.id.language_item_layout);
                nameView = (TextView) itemView.findViewById(R.id.language_name);
                tickView = itemView.findViewById(R.id.tick);
            }
        }
    }
}
