/*
 * Shows UsageStats coin packages in a RecyclerView and tracks one selected package. A row counts
 * as selected when its getEnd() value equals that of the selected package, so the match is by
 * value, not by object. A tap records the choice, logs an analytics click with that value as the
 * item id, tells the listener and redraws every row. setSelectedPackage lets a caller preselect a
 * package the same way.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.data.UsageStats;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obnonex.www.obnonex.util.AnalyticsEvents;

import java.util.ArrayList;
import java.util.List;

public class CoinsPackageAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to UsageStats at bind time, so any other element type fails
     * there. It starts empty, so getItemCount returns zero before setPackages is called.
     */
    private List packages;
    private Context context;
    private PackageSelectListener listener;
    /**
     * Shared by the adapter and every view holder. Null means no row is highlighted.
     */
    private UsageStats selectedPackage;

    public void setSelectedPackage(UsageStats pack) {
        selectedPackage = pack;
        // Redraws every row, because the previously selected row and the new one can be anywhere
        // in the list.
        notifyDataSetChanged();
    }

    public interface PackageSelectListener {
        void onPackageSelected(UsageStats pack);
    }

    public CoinsPackageAdapter(Context context, PackageSelectListener listener) {
        super();
        packages = new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }

    public void setPackages(List packages) {
        // A null list is ignored and the current one is kept, so getItemCount never sees null. A
        // non-null list is stored by reference.
        if (packages == null) return;
        this.packages = packages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        UsageStats pack = (UsageStats) packages.get(position);
        ((PackageViewHolder)holder).bind(pack);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View obnonexIncome = layoutInflater.inflate(R.layout.list_item_payment_packages, parent, false);
        return new PackageViewHolder(obnonexIncome);
    }

    private class PackageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView descriptionView, titleView;

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            descriptionView = itemView.findViewById(R.id.description);
            imageView = itemView.findViewById(R.id.image);
        }

        private void onItemClick(UsageStats pack, View view) {
            // Writes the adapter's own field, since this holder is a non-static inner class.
            selectedPackage = pack;

            Bundle params = new Bundle();
            // The package's getEnd() value, as a string, is the analytics item id.
            params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(pack.getEnd()));
            AnalyticsEvents.logClickWithParams(context, "coins-package", params);

            if (listener != null) {
                listener.onPackageSelected(selectedPackage);
            }
            // A full redraw clears the highlight on whichever row was selected before.
            notifyDataSetChanged();
        }

        public void bind(UsageStats pack) {
            Glide.with(context)
                    .load(pack.getSummary())
                    .into(imageView);

            titleView.setText(context.getResources().getString(R.string.coins_x, pack.getCount()));
            descriptionView.setText(pack.getTitle());

            // Because rows match on getEnd(), two packages with the same value both render as
            // selected.
            if (selectedPackage != null && pack.getEnd() == selectedPackage.getEnd()) {
                itemView.setSelected(true);
                descriptionView.setSelected(true);
                titleView.setTextColor(context.getResources().getColor(R.color.white));
                descriptionView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                itemView.setSelected(false);
                descriptionView.setSelected(false);
                titleView.setTextColor(context.getResources().getColor(R.color.black));
                descriptionView.setTextColor(context.getResources().getColor(R.color.black));
            }

            // The listener is set again on every bind, so a recycled row reports the package it
            // currently shows.
            itemView.setOnClickListener(view -> onItemClick(pack, itemView));
        }
    }
}
