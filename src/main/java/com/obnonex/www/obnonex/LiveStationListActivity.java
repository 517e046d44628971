/*
 * Shows the live stations of one category in a list and lets the user start one of them. onCreate
 * reads the category id and name from the launching Intent, titles the action bar, and feeds each
 * database emission for that category into StationAdapter, which diffs it against the current
 * rows. In parallel it binds to MediaPlayerService and subscribes to the binder's player stream on
 * the main thread. When a player arrives it is stored in the player field and the remembered row
 * is rebound, so that row can show the player controls or a loader. onDestroy disposes the
 * subscription before unbinding.
 */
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

import app.analytics.AppEventLogger;

import base.BaseActivity;

import androidx.media3.ui.LegacyPlayerControlView;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.player.MediaPlayerService;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.ColorUtils;
import com.obnonex.www.obnonex.util.DeepLink;
import com.obnonex.www.obnonex.util.LiveStationDiffCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.commentmodel.Station;

import app.station.StationWrapper;

import androidx.media3.common.Player;

public class LiveStationListActivity extends BaseActivity {
    /**
     * Extra keys the launcher must use: an int category id under CATEGORY_KEY, which defaults to 0
     * when absent, and a display name under CATEGORY_NAME_KEY, which may be null and then leaves
     * the title null.
     */
    public static String CATEGORY_KEY = "category";
    public static String CATEGORY_NAME_KEY = "category_name";
    /**
     * The connection and the callback are both created in onCreate and released in onDestroy;
     * player is written only from the callback's onNext on the main thread and read by every
     * bind().
     */
    private ServiceConnection serviceConnection;
    private io.reactivex.observers.DisposableObserver serviceCallback;
    private Player player;

    /**
     * Value sent as the "button" tag in the play-click analytics event.
     */
    private static String BUTTON_KEY = "play_button";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_station_list);

        RecyclerView recyclerView = findViewById(R.id.live_station_category_list);

        StationAdapter adapter = new StationAdapter();
        recyclerView.setAdapter(adapter);

        int categoryId = getIntent().getIntExtra(CATEGORY_KEY, 0);
        String categoryName = getIntent().getStringExtra(CATEGORY_NAME_KEY);

        // Set category name in the activity toolbar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(categoryName);
        }

        // Observing with the activity as lifecycle owner delivers each new station list to
        // submitList only while the activity is active, and the observer is removed once it is
        // destroyed.
        LiveData<List<StationWrapper>> stationCategories = ObnonexDatabase.getInstance(getApplicationContext())
                .getLiveStationDao().getStationsByCategory(categoryId);

        stationCategories.observe(this, adapter::submitList);

        // Receives players from the service's player holder. onNext casts each item to Player;
        // errors and completion are ignored, so the player last received stays in use.
        serviceCallback = new io.reactivex.observers.DisposableObserver() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                setPlayer((Player) o);
            }

            // Storing the player before refresh() matters: the rebound row reads the field, so the
            // order makes the remembered row pick up the new player.
            public void setPlayer(Player player) {
                LiveStationListActivity.this.player = player;
                adapter.refresh();
            }
        };

        // Runs asynchronously after bindService, so rows bound before it fires see a null player
        // and show the play button until refresh() rebinds them.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                MediaPlayerService.PlayerBinder playerBinder = ((MediaPlayerService.PlayerBinder) iBinder);
                playerBinder.getPlayerHolder().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(serviceCallback);
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };

        // BIND_AUTO_CREATE starts the service if needed; the binding lives until onDestroy.
        bindService(new Intent(this, MediaPlayerService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);

    }

    @Override
    public void onDestroy() {
        // Disposing first stops further emissions from reaching the adapter and views of an
        // activity that is going away.
        serviceCallback.dispose();
        unbindService(serviceConnection);
        super.onDestroy();
    }

    /**
     * Holds its own list and applies DiffUtil results to it; selectedIndex links it to the service
     * callback through refresh().
     */
    class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {
        /**
         * Starts empty, so the first submitList diffs against nothing and dispatches every row as
         * an insert.
         */
        private List<StationWrapper> items = new ArrayList<>();
        /**
         * Only bind() sets this, to the row last bound in state 1 or 2, with or without the player.
         * Until then it stays 0.
         */
        private int selectedIndex;

        private StationWrapper getItem(int index) {
            return items.get(index);
        }

        /**
         * Rebinds only one row, the one bind() last recorded as loading or playing, or row 0 if
         * none has been recorded yet.
         */
        public void refresh() {
            notifyItemChanged(selectedIndex);
        }

        @Override
        public void onBindViewHolder(@NonNull StationViewHolder holder, int position) {
            holder.bind(getItem(position));
        }

        public void submitList(List<StationWrapper> newItems) {
            // The diff must compare the old list with the new one before the swap; items is
            // replaced before dispatching, so the insert, remove and change callbacks see counts
            // and rows from the new list.
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new LiveStationDiffCallback((List) this.items, (List) newItems));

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
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only so the layout params resolve.
            View view = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.live_station_vertical_list_item, parent, false);
            return new StationViewHolder(view);
        }

        /**
         * The layout id serves as the view type, and onCreateViewHolder ignores viewType, so every
         * row uses the same layout.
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
            LegacyPlayerControlView playerView;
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

            /**
             * Starts the image load, then sets the player, loader and button views from the
             * playback state, then the text and the click listener.
             */
            void bind(StationWrapper stationWrapper) {
                Station station = stationWrapper.getStation();

                // Glide loads the bitmap asynchronously; a new load into the same ImageView
                // replaces the earlier request, so a recycled row does not show a stale image.
                com.bumptech.glide.Glide.with(getApplicationContext()).asBitmap().load(station.getImageUrl())
                        .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                            @Override
                            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition transition) {
                                // Update imageView
                                imageView.setImageDrawable(AppUtils.bitmapToDrawable(LiveStationListActivity.this, resource));
                                // Palette runs off the main thread and calls back with the result:
                                // the vibrant swatch is preferred, then the muted one. If neither
                                // exists, the gradient and the name keep whatever colours they
                                // already had.
                                androidx.palette.graphics.Palette.from(resource).generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(androidx.palette.graphics.Palette palette) {
                                        androidx.palette.graphics.Palette.Swatch swatch = null;

                                        if (palette.getVibrantSwatch() != null) {
                                            swatch = palette.getVibrantSwatch();
                                        } else if (palette.getMutedSwatch() != null) {
                                            swatch = palette.getMutedSwatch();
                                        }

                                        if (swatch != null) {
                                            gradientView.setBackgroundColor(
                                                    ColorUtils.adjustAlpha(
                                                            swatch.getRgb(), 0.32f));
                                            nameView.setTextColor(swatch.getRgb());
                                        }
                                    }
                                });
                            }
                        });

                // State 2 with a player shows the controls, and state 1 with a player shows the
                // loader. Any other case shows the play button, for example state 2 while player
                // is still null.
                if (stationWrapper.getPlaybackState() == 2 && player != null) {
                    selectedIndex = getAdapterPosition();
                    // Show player
                    playButton.setVisibility(View.GONE);
                    // Points this row's control view at the shared player, so the controls act on
                    // the service's playback.
                    playerView.setPlayer(player);
                    playerView.show();

                    loaderView.setVisibility(View.GONE);
                    playPauseControls.setVisibility(View.VISIBLE);
                } else if (stationWrapper.getPlaybackState() == 1 && player != null) {
                    selectedIndex = getAdapterPosition();
                    // Show loader
                    playButton.setVisibility(View.GONE);
                    playerView.setPlayer(player);
                    playerView.show();

                    loaderView.setVisibility(View.VISIBLE);
                    playPauseControls.setVisibility(View.GONE);
                } else {
                    // A playing or loading row bound before the player arrived is the one that
                    // refresh() binds again.
                    if (stationWrapper.getPlaybackState() == 1 || stationWrapper.getPlaybackState() == 2) {
                        selectedIndex = getAdapterPosition();
                    }
                    // Show play button
                    playButton.setVisibility(View.VISIBLE);
                    // Detaching the player keeps a recycled or idle row from showing or
                    // controlling playback.
                    playerView.hide();
                    playerView.setPlayer(null);
                }

                nameView.setText(station.getName());
                // String.valueOf turns the category into text, whatever its type.
                categoryView.setText(String.valueOf(station.getCategory()));

                // The listener is set again on every bind, so a recycled row always starts the
                // station it currently shows.
                playButton.setOnClickListener(view -> onPlayClick(station, stationWrapper, view));
            }

            private void onPlayClick(Station station, StationWrapper selectedStationWrapper, View view) {
                // Tags for the analytics event: the activity's simple class name, the button key
                // and the station id.
                Map tags = new HashMap<>();
                tags.put("activity", LiveStationListActivity.class.getSimpleName());
                tags.put("button", BUTTON_KEY);
                tags.put("station_id", station.getStationId());
                AppEventLogger.sendAppEvent(getApplicationContext(), 2, 2, tags);

                // Uses the station from the wrapper, the same object passed in as station, and the
                // application context rather than the activity.
                DeepLink.startLiveMediaPlayer(getApplicationContext(), selectedStationWrapper.getStation());
            }
        }
    }
}
