/*
 * Shows a fixed list of three option values in a RecyclerView and saves the one the user taps as
 * the profile language. Each row shows the English name from Languages.englishNames and is marked
 * selected when it equals the language saved in shared preferences. A tap hides the list behind a
 * progress bar and calls ProfileUpdater.updateLanguage. On error the list is shown again; on
 * success the rows are rebound and the fragment dismissed. The progress bar and list fields are
 * shared with the inner row holder, so onCreateView must run before any row is bound or tapped.
 */
package com.obnonex.www.obnonex;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import app.profile.ProfileUpdater;
import app.profile.UserProfile;
import app.profile.UserProfileApi;
import com.obnonex.www.obnonex.util.BaseItemViewHolder;
import app.channels.Languages;

import java.util.Arrays;
import java.util.List;

public class OptionPickerFragment extends BaseFragment {
    ProgressBar progressBar;
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_option_pickeer, container, false);

        progressBar = root.findViewById(R.id.progressBar);
        recyclerView = root.findViewById(R.id.option_list);

        OptionAdapter adapter = new OptionAdapter();
        recyclerView.setAdapter(adapter);

        return root;
    }

    public class OptionAdapter extends RecyclerView.Adapter {

        private List options;

        public OptionAdapter() {
            // Fixed values, so getItemCount is always three and row order follows this list.
            options = Arrays.asList(1, 14, 10);
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever returns an OptionViewHolder.
            OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
            optionViewHolder.bind((Integer) options.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectable_item, parent, false);
            return new OptionViewHolder(itemView);
        }

        public class OptionViewHolder extends BaseItemViewHolder {

            public OptionViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Setting the list INVISIBLE keeps its layout space and stops further taps while the
             * update request runs.
             */
            private void onOptionSelected(Integer lang, View v) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);

                ProfileUpdater.updateLanguage(OptionPickerFragment.this.getContext(), lang, new UserProfileApi.UserProfileCallback() {
                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Rebinding every row re-reads the saved language from preferences before
                        // the fragment closes.
                        OptionAdapter.this.notifyDataSetChanged();
                        OptionPickerFragment.this.dismiss();
                    }
                });
            }

            public void bind(final Integer option) {
                // Mode 0 is Context.MODE_PRIVATE.
                SharedPreferences userPrefs = OptionPickerFragment.this.getContext().getSharedPreferences(
                        "com.obnonex.www.obnonex.user.prefs", 0);
                titleView.setText((CharSequence) Languages.englishNames.get(option));
                // The Integer is unboxed for the comparison; with nothing saved the default 1
                // selects the first row, and a saved 14 selects the second.
                container.setSelected(userPrefs.getInt(UserProfile.languageKey, 1) == option);
                divider.setVisibility(container.isSelected() ? View.VISIBLE : View.GONE);
                // The listener is set again on every bind because holders are recycled for other
                // positions.
                container.setOnClickListener(v -> this.onOptionSelected(option, v));

            }


        }
    }
}
