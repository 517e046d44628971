/*
 * Lists the languages in Languages.nativeNames, each shown by its native name, and returns the
 * tapped language's integer key to the caller. onCreate copies the map's keys into a list in the
 * map's iteration order and hands that list to the adapter. Each row's holder binds one key, looks
 * up its name and sets the click handler. A tap puts the key under "language" with RESULT_OK and
 * finishes; back and home close the screen without setting a result here.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import app.channels.Languages;

import com.obnonex.www.obnonex.util.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectLanguageActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        // Copying the key set gives the adapter index-based access; the list is fixed from here
        // on, so keys added to the map later do not appear.
        List<Integer> languages =
                new ArrayList<>(Languages.nativeNames.keySet());
        EmptyRecyclerView languageList =
                (EmptyRecyclerView) findViewById(R.id.language_list);
        LanguageAdapter adapter = new LanguageAdapter(languages);
        languageList.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {
        private List<Integer> languages;

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView nameView;

            LanguageViewHolder(View view) {
                super(view);
                itemView = view;
                nameView = (TextView) view.findViewById(R.id.language_name);
            }

            void bind(Integer language) {
                // The name is looked up from the map at bind time and cast to CharSequence for
                // setText.
                nameView.setText((CharSequence) Languages.nativeNames.get(language));
                // Only the name view takes clicks, not the whole row, so taps outside the text
                // select nothing.
                nameView.setOnClickListener(
                        view -> onLanguageClicked(language, view));
            }

            /**
             * setResult comes before finish so the chosen key is delivered to the caller.
             */
            private void onLanguageClicked(Integer language, View view) {
                Intent data = new Intent();
                data.putExtra("language", language);
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @Override
        public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.language_list_item,
                    parent,
                    false);
            return new LanguageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LanguageViewHolder viewHolder, int i) {
            bindLanguage(viewHolder, i);
        }

        public void bindLanguage(LanguageViewHolder holder, int i) {
            holder.bind(languages.get(i));
        }

        /**
         * The adapter keeps the list it is given and never changes it, so getItemCount stays at
         * the number of keys copied in onCreate.
         */
        LanguageAdapter(List<Integer> languages) {
            this.languages = languages;
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }
}
