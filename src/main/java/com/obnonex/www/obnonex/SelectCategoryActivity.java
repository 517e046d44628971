/*
 * Shows a list of categories from the local database and returns the one the user taps to the
 * calling activity. onCreate sets up the adapter and starts FetchChannelCategoryList for this
 * activity. It then observes a database query whose argument is a single bit chosen by the
 * caller's "category_flag_bit" extra, and each emission replaces the adapter's list. Tapping a row
 * puts the category id and name in the result intent with RESULT_OK and closes the screen; back
 * and the home button close it without setting a result here.
 */
package com.obnonex.www.obnonex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;
import com.obnonex.www.obnonex.channel.FetchChannelCategoryList;
import app.data.Badge;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SelectCategoryActivity extends BaseActivity {
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_category);
        EmptyRecyclerView categoryList =
                (EmptyRecyclerView) findViewById(R.id.category_list);
        CategoryAdapter adapter = new CategoryAdapter();
        categoryList.setAdapter(adapter);
        FetchChannelCategoryList.execute(this);
        // The query argument is 1 shifted left by the extra: bit 3 gives 8, and a missing extra
        // defaults to 0 and gives 1. Java masks an int shift to its low five bits, so 33 also
        // gives 2.
        LiveData<List<Badge>> categories = ObnonexDatabase.
                getInstance(this).
                getAiCharacterDao().
                observeByCharacterId(
                1 << getIntent().getIntExtra(
                        "category_flag_bit", 0));
        // Observing with this activity as owner ties updates to its lifecycle, so setCategories
        // runs only while the screen is active and no longer after it is destroyed.
        categories.observe(
                this,
                adapter::setCategories);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {
        /**
         * Starts empty so getItemCount returns 0 until the first database emission arrives.
         */
        private List<Badge> categories = new ArrayList<>();

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView imageView;
            TextView nameView;
            TextView descriptionView;

            CategoryViewHolder(View view) {
                super(view);
                itemView = view;
                nameView = (TextView) view.findViewById(R.id.category_name);
                imageView = (ImageView) view.findViewById(R.id.category_image);
                descriptionView = (TextView) view.findViewById(R.id.category_description);
            }

            /**
             * Category data arrives as Badge (the category table). subtitle holds the image URL, title the name and color
             * the description; height is returned as the category id.
             */
            void bind(Badge category) {
                com.bumptech.glide.Glide.with(SelectCategoryActivity.this).
                    load(category.getSubtitle()).
                    into(imageView);
                nameView.setText(category.getTitle());
                descriptionView.setText(category.getColor());
                // The listener is reset on every bind because a recycled holder shows a different
                // category each time, and the lambda must capture the current one.
                itemView.setOnClickListener(view -> onCategoryClicked(category, view));
            }

            private void onCategoryClicked(Badge category, View view) {
                Intent data = new Intent();
                data.putExtra("category_id", category.getHeight());
                data.putExtra("category_name", category.getTitle());
                // setResult comes before finish so the id and name reach the caller.
                setResult(RESULT_OK, data);
                finish();
            }
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.category_list_item,
                    parent,
                    false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder viewHolder, int i) {
            bindCategory(viewHolder, i);
        }

        public void bindCategory(CategoryViewHolder holder, int i) {
            holder.bind(categories.get(i));
        }

        public void setCategories(List<Badge> categories) {
            // The list reference is replaced, not copied, and notifyDataSetChanged redraws every
            // row since no diff is computed.
            this.categories = categories;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }
    }
}
