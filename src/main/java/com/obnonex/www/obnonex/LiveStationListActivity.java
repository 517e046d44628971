package com.obnonex.www.obnonex;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import analytics.Analytics;

import base.BaseActivity;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.ColorUtils;
import com.obnonex.www.obnonex.util.DeepLinkRouter;
import com.obnonex.www.obnonex.util.ItemDiffCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.commentmodel.Station;

import app.station.StationWrapper;

import z4.c0_2;

/**
 * Lists the live stations of one category from the local database. It binds to MediaPlayerService
 * so that the row that is playing or loading can show the shared player.
 */
public class LiveStationListActivity extends BaseActivity {
    public static String CATEGORY_KEY = "category";
    public static String CATEGORY_NAME_KEY = "category_name";
    private ServiceConnection serviceConnection;
    private ef.a_2 serviceCallback;
    private c0_2 player;

    private static String BUTTON_KEY = "play_button";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_station_list);

        RecyclerView recyclerView = findViewById(R.id.live_station_category_list);

        StationAdapter adapter = new StationAdapter();
        recyclerView.setAdapter(adapter);

        // A missing extra falls back to category id 0.
        int categoryId = getIntent().getIntExtra(CATEGORY_KEY, 0);
        String categoryName = getIntent().getStringExtra(CATEGORY_NAME_KEY);

        // Set category name in the activity toolbar
        androidx.appcompat.app.a_2 actionBar = V();
        if (actionBar != null) {
            actionBar.x(categoryName);
        }

        LiveData<List<StationWrapper>> stationCategories = ObnonexDatabase.getInstance(getApplicationContext())
                .liveStationDao().getStationsByCategory(categoryId);

        // Every emission from the DAO replaces the adapter's list. Observing with the activity as
        // owner stops updates once it is destroyed.
        stationCategories.observe(this, adapter::submitList);

        serviceCallback = new ef.a_2() {
            @Override
            public void b() {

            }

            @Override
            public void c(Throwable e) {

            }

            @Override
            public void e(Object o) {
                setPlayer((c0_2) o);
            }

            // Keeps the player delivered through the service callback, then calls refresh() with
            // the index of the row last bound as playing or loading. Until this runs, player is
            // null and every row shows its play button.
            public void setPlayer(c0_2 player) {
                LiveStationListActivity.this.player = player;
                adapter.refresh();
            }
        };

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                MediaPlayerService.PlayerBinder playerBinder = ((MediaPlayerService.PlayerBinder) iBinder);
                // The callback is registered only once the service is connected, so the player
                // reaches the rows after onCreate has returned.
                playerBinder.getPlayerHolder().o(ke.a_2.a())
                        .a(serviceCallback);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };

        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(new Intent(this, MediaPlayerService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroy() {
        // The callback's g() runs before unbinding, and both run before super.onDestroy().
        serviceCallback.g();
        unbindService(serviceConnection);
        super.onDestroy();
    }

    class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {
        private List<StationWrapper> items = new ArrayList<>();
        /**
         * Only bind() sets this, and only for a row in state 1 or 2 while player is non-null.
         * Until then it stays 0.
         */
        private int selectedIndex;

        private StationWrapper getItem(int index) {
            return items.get(index);
        }

        public void refresh() {
            k(selectedIndex);
        }

        @Override
        public void onBindViewHolder(@NonNull StationViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        public void submitList(List<StationWrapper> newItems) {
            // The diff must compare against the old list before items is swapped. Dispatch comes
            // last so that item counts and binds during the update read the new list.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(this.items, newItems));

            items = newItems;
            result.dispatchUpdatesTo(this);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @NonNull
        @Override
        public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.live_station_vertical_list_item, parent, false);
            return new StationViewHolder(view);
        }

        /**
         * The view type is the layout id itself. onCreateViewHolder ignores it and always inflates
         * this one layout.
         */
        @Override
        public int getItemViewType(int position) {
            // can return a different layout based on item type
            return R.layout.live_station_vertical_list_item;
        }

        class StationViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, gradientView, playButton;
            TextView nameView, categoryView;
            View itemView;
            PlayerControlView playerView;
            View playPauseControls;
            View loaderView;

            public StationViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                imageView = itemView.findViewById(R.id.live_station_image);
                nameView = itemView.findViewById(R.id.live_station_name);
                categoryView = itemView.findViewById(R.id.live_station_category);
                gradientView = itemView.findViewById(R.id.background_gradient);
                playButton = itemView.findViewById(R.id.play_button);
                playerView = itemView.findViewById(R.id.track_exo_player_view);
                playPauseControls = itemView.findViewById(R.id.play_pause_controls);
                loaderView = itemView.findViewById(R.id.loader);
            }

            void bind(StationWrapper stationWrapper) {
                Station station = stationWrapper.getStation();

                c2.g_2.u(getApplicationContext()).v(station.getImageUrl())
                        .P()
                        .s(new c3.b_2(imageView) {
                            @Override
                            protected void p(Object o) {
                                q((Bitmap) o);
                            }

                            @Override
                            protected void q(Bitmap resource) {
                                // Update imageView
                                imageView.setImageDrawable(AppUtils.bitmapToDrawable(LiveStationListActivity.this, resource));
                                k0.b_2.b(resource).a(new k0.b_2.d_2() {
                                    @Override
                                    public void a(k0.b_2 palette) {
                                        // Swatch h() is preferred over g(). If both are null, the
                                        // gradient and the name colour keep whatever was set
                                        // before.
                                        k0.b_2.e_2 swatch = null;

                                        if (palette.h() != null) {
                                            swatch = palette.h();
                                        } else if (palette.g() != null) {
                                            swatch = palette.g();
                                        }

                                        if (swatch != null) {
                                            gradientView.setBackgroundColor(
                                                    ColorUtils.adjustAlpha(
                                                            swatch.e(), 0.32f));
                                            nameView.setTextColor(swatch.e());
                                        }
                                    }
                                });
                            }
                        });

                // State 2 shows the player with its controls, and state 1 shows the player with
                // the loader. Any other state, or a null player, shows the play button and
                // detaches the player from the view.
                if (stationWrapper.getPlaybackState() == 2 && player != null) {
                    selectedIndex = p();
                    // Show player
                    playButton.setVisibility(View.GONE);
                    playerView.setPlayer(player);
                    playerView.P();

                    loaderView.setVisibility(View.GONE);
                    playPauseControls.setVisibility(View.VISIBLE);
                } else if (stationWrapper.getPlaybackState() == 1 && player != null) {
                    selectedIndex = p();
                    // Show loader
                    playButton.setVisibility(View.GONE);
                    playerView.setPlayer(player);
                    playerView.P();

                    loaderView.setVisibility(View.VISIBLE);
                    playPauseControls.setVisibility(View.GONE);
                } else {
                    // Show play button
                    playButton.setVisibility(View.VISIBLE);
                    playerView.F();
                    playerView.setPlayer(null);
                }

                nameView.setText(station.getName());
                categoryView.setText(String.valueOf(station.getCategory()));

                // The listener is replaced on every bind, so a click always acts on the station
                // currently bound to this holder.
                playButton.setOnClickListener(view -> onPlayClick(station, stationWrapper, view));
            }

            /**
             * Logs the tap with the activity, button and station id as tags, then leaves playback
             * of the station to DeepLinkRouter.
             */
            private void onPlayClick(Station station, StationWrapper selectedStationWrapper, View view) {
                Map tags = new HashMap<>();
                tags.put("activity", LiveStationListActivity.class.getSimpleName());
                tags.put("button", BUTTON_KEY);
                tags.put("station_id", station.getStationId());
                Analytics.logEvent(getApplicationContext(), 2, 2, tags);

                DeepLinkRouter.playStation(getApplicationContext(), selectedStationWrapper.getStation());
            }
        }
    }
}
