package com.obnonex.www.obnonex.util;

import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSmoothScroller;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.List;

import app.channels.BannerAdapter;
import app.data.Schedule;

// Binds a layout with three auto-scrolling RecyclerView rows.
public class ShelfLayoutController {
    // Rows of Banners
    RecyclerView leftRecycler;
    RecyclerView centerRecycler;
    RecyclerView rightRecycler;

    AppCompatActivity activity;

    private List items; // Banner data

    public ShelfLayoutController(AppCompatActivity appCompatActivity) {
        leftRecycler = appCompatActivity.findViewById(R.id.shelf_row_1);
        centerRecycler = appCompatActivity.findViewById(R.id.shelf_row_2);
        rightRecycler = appCompatActivity.findViewById(R.id.shelf_row_3);

        this.activity = appCompatActivity;

        // Rows shifted by varying amounts on auto scroll
        leftRecycler.setLayoutManager(createLayoutManager(14000.0f));
        centerRecycler.setLayoutManager(createLayoutManager(12500.0f));
        rightRecycler.setLayoutManager(createLayoutManager(14000.0f));

        // Subscribe to banner items
        ObnonexDatabase database = ObnonexDatabase.getInstance(appCompatActivity);
        database.getTrackDao2().getLiveByValue(50).observe(appCompatActivity, value -> bindItems((List) value));
    }

    // Split items into three rows: of every ten items the first three go to
    // row 1, the next four to row 2 and the last three to row 3
    private List splitIntoColumns() {
        // Always returns three lists, even when items is null or empty.
        List<List<Schedule>> columns = new ArrayList<>();
        for (int i=0;i<3;i++) {
            columns.add(new ArrayList<Schedule>());
        }
        if (items == null) {
            return columns;
        }
        for (int i=0;i<items.size();i++) {
            // Example with 25 items: row 1 gets indexes 0-2, 10-12 and 20-22; row 2 gets 3-6,
            // 13-16 and 23-24; row 3 gets 7-9 and 17-19.
            int n = (i%10);
            if (n <3) {
                columns.get(0).add((Schedule) items.get(i));
            }
            else if (n <7) {
                columns.get(1).add((Schedule) items.get(i));
            }
            else {
                columns.get(2).add((Schedule) items.get(i));
            }
        }
        return columns;
    }

    // ParallaxLayoutManager for slow scroll
    private LinearLayoutManager createLayoutManager(float width) {
        return new LinearLayoutManager(activity) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView,
                    RecyclerView.State state, final int position) {

                // Smooth scroller whose speed per pixel scales with the given factor
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        return width / displayMetrics.densityDpi;
                    }
                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
    }

    // Binds items for channel lineup
    private void bindItems(List banners) {
        if (banners == null) {
            return;
        }
        // Only the first non-empty list is bound, so later emissions are ignored; an empty first
        // list can still be replaced.
        if (items != null) {
            if (items.size() >0) {
                return;
            }
        }
        // Split banners into rows
        items = banners;
        List<List<Schedule>> rows = splitIntoColumns();

        // The three factors sum to 1 (4/11 + 3/11 + 4/11).
        leftRecycler.setAdapter(new BannerAdapter(activity, rows.get(0), 0.36363637f));
        centerRecycler.setAdapter(new BannerAdapter(activity, rows.get(1), 0.27272728f));
        rightRecycler.setAdapter(new BannerAdapter(activity, rows.get(2), 0.36363637f));

        // Begin auto scroll
        leftRecycler.smoothScrollToPosition(1000000000);
        centerRecycler.smoothScrollToPosition(1000000000);
        rightRecycler.smoothScrollToPosition(1000000000);
    }
}
