/*
 * Shows downloaded channels together with how much storage they use. onCreate wires the
 * RecyclerView to a ChannelAdapter and impression tracking. It creates a DownloadObserver on the
 * external download folder, or finishes if that folder is unavailable. It then observes the
 * database stats LiveData. Each emission goes to onChannelsLoaded, which toggles the empty
 * placeholder, diffs the new rows into the adapter and refreshes the storage labels and bar. The
 * watcher runs between onResume and onPause. Each row loads its image with Glide, tints its card
 * from a Palette swatch, and on a click opens ChannelActivity and records the click.
 */
package com.obnonex.www.obnonex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AppUtils;
import com.obnonex.www.obnonex.util.ColorUtils;
import com.obnonex.www.obnonex.util.DownloadObserver;
import com.obnonex.www.obnonex.util.ItemDiffCallback;

import app.tracking.ImpressionTracker;
import app.tracking.TrackableEntry;
import app.tracking.PlacementEvents;

import base.BaseActivity;

import com.obnonex.www.obnonex.downloader.DownloadConfig;

import com.obnonex.www.obnonex.util.AnalyticsEvents;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.data.SearchFilter;

public class DownloadsActivity extends BaseActivity {
    /**
     * Created in onCreate only when the external download folder exists; started and stopped in
     * onResume and onPause.
     */
    private DownloadObserver fileWatcher;

    class ChannelAdapter extends RecyclerView.Adapter {
        /**
         * Holds SearchFilter rows; submitList replaces the list as a whole instead of editing it.
         */
        List items = new ArrayList<>();
        /**
         * This is the application context, so openChannel must add FLAG_ACTIVITY_NEW_TASK when it
         * starts an activity from it.
         */
        private final Context context = getApplicationContext();

        public void bindItem(ChannelViewHolder holder, int i) {
            SearchFilter summary = (SearchFilter) items.get(i);
            holder.bind(summary);
        }

        @Override
        public ChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            View view = inflater.inflate(R.layout.downloaded_track_channel, viewGroup, false);
            return new ChannelViewHolder(view);
        }

        public void submitList(List list) {
            // The diff is computed against the old list first; items is swapped before dispatch so
            // the adapter reads the new list when the notifications rebind rows.
            DiffUtil.DiffResult callback = DiffUtil.calculateDiff(new ItemDiffCallback(items, list));
            items = list;
            callback.dispatchUpdatesTo(this);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItem((ChannelViewHolder) viewHolder, i);
        }

        class ChannelViewHolder extends RecyclerView.ViewHolder implements TrackableEntry {
            TextView episodesView;
            TextView sizeView;
            ImageView imageView;
            CardView cardView;
            String channelId;

            void bind(SearchFilter channel) {
                // Stored so that the click handler and getEntityId can use it after bind returns.
                this.channelId = channel.getQuery();

                // The image address comes from the row's category field.
                Uri uri = Uri.parse(channel.getCategory()).buildUpon().build();
                com.bumptech.glide.Glide.with(DownloadsActivity.this).asBitmap().load(uri.toString())
                        .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                            protected void p(Object o) {
                                Bitmap b = Bitmap.class.cast(o);
                                setResource(b);
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.transition.Transition transition) {
                                // Because this override sets the drawable itself, the base
                                // target's own resource handling is bypassed.
                                Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                                imageView.setImageDrawable(drawable);

                                // Tint the card with a swatch taken from the channel image
                                androidx.palette.graphics.Palette.from(bitmap).generate(new androidx.palette.graphics.Palette.PaletteAsyncListener() {
                                    @Override
                                    public void onGenerated(androidx.palette.graphics.Palette palette) {
                                        androidx.palette.graphics.Palette.Swatch color;
                                        // Prefers the vibrant swatch and falls back to the muted
                                        // one; if both are null, the card keeps whatever
                                        // background it already had.
                                        if (palette.getVibrantSwatch() != null) {
                                            color = palette.getVibrantSwatch();
                                        } else {
                                            color = palette.getMutedSwatch();
                                        }

                                        if (color != null) {
                                            cardView.setCardBackgroundColor(ColorUtils.adjustColor(color.getRgb(), 0.32f));
                                        }
                                    }
                                });

                            }
                        });

                String description;

                // An end index of 0 selects the format without a count and uses only the start
                // index; any other value fills both placeholders.
                if (channel.getEndIndex() == 0) {
                    description = getApplicationContext()
                            .getString(R.string.downloaded_episodes_no_count,
                                    channel.getStartIndex());
                } else {
                    description = getApplicationContext()
                            .getString(R.string.downloaded_episodes,
                                    channel.getStartIndex(), channel.getEndIndex());

                }

                episodesView.setText(description);

                // The score is cast to long for the n_mb format, which drops any fractional part.
                description = getApplicationContext()
                        .getString(R.string.n_mb, (long) channel.getScore());

                sizeView.setText(description);

                // The listener is set again on every bind; openChannel reads channelId when the
                // click happens, not when bind runs.
                cardView.setOnClickListener(ChannelViewHolder.this::openChannel);
            }

            private void openChannel(View view) {
                Intent intent = new Intent(context, ChannelActivity.class);
                intent.putExtra("channel_id", channelId);
                // Needed because the intent is started from the application context, not from an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ImpressionTracker tracker = ImpressionTracker.getInstance(context);
                // The event id combines entity type, channel id, current adapter position and
                // placement, and recordClick gets the same values.
                String trackingId = PlacementEvents.buildEventWithCurrentTime(getEntityType(), channelId, getBindingAdapterPosition(), getPlacement(), context);

                tracker.recordClick(trackingId, getEntityType(), getEntityId(), getBindingAdapterPosition(), getPlacement());
            }

            ChannelViewHolder(View view) {
                super(view);
                episodesView = (TextView) view.findViewById(R.id.downloaded_episodes);
                sizeView = (TextView) view.findViewById(R.id.downloaded_size);
                imageView = (ImageView) view.findViewById(R.id.channel_image);
                cardView = (CardView) view.findViewById(R.id.card_view);
            }

            @Override
            public String toEventString(Context context) {
                return TrackableEntry.super.toEventString(context);
            }

            @Override
            public int getItemPosition() {
                return getBindingAdapterPosition();
            }

            @Override
            public int getEntityType() {
                return 1;
            }

            @Override
            public String getPlacement() {
                return "downloads";
            }

            @Override
            public String getEntityId() {
                return channelId;
            }
        }
    }

    /**
     * A null result is ignored, leaving the previous rows and storage figures on screen.
     */
    private void onChannelsLoaded(ChannelAdapter adapter, List result) {
        if (result == null) {
            return;
        }

        View emptyView = findViewById(R.id.empty_offline_placeholder);
        // An empty list shows the placeholder, and the diff then clears any old rows.
        emptyView.setVisibility(result.size() == 0 ? View.VISIBLE : View.GONE);
        adapter.submitList(result);
        // Storage is recomputed on every database emission, so the figures follow downloads and
        // deletions that reach the database.
        updateStorageInfo();
    }

    private void updateStorageInfo() {
        // Groups thousands, for example 12345 becomes "12,345" with the default locale's
        // separator.
        DecimalFormat df = new DecimalFormat("###,###");
        StatFs statFs = new StatFs(getFilesDir().getPath());
        // Uses decimal megabytes and truncates, for example 2,500,000,000 available bytes gives
        // 2500.
        int availableMB = (int) (statFs.getAvailableBytes() / 1000000);
        DownloadConfig manager = DownloadConfig.getInstance(this);

        // Used space is the download folder plus the temp folder, in the same decimal megabytes as
        // the free figure.
        int downloadSize = (int) ((AppUtils.getSizeOf(manager.getDownloadDir()) +
                AppUtils.getSizeOf(manager.getTempDir())) / 1000000);

        TextView usedView = DownloadsActivity.this.findViewById(R.id.used_storage);
        String text = String.format("%s MB Used", df.format(downloadSize));
        usedView.setText(text);

        TextView freeView = DownloadsActivity.this.findViewById(R.id.free_storage);
        text = String.format("%s MB Free", df.format(availableMB));
        freeView.setText(text);

        ProgressBar progressBar = findViewById(R.id.progress_bar);
        // The bar shows used space as a share of used plus free space. The maximum is set first,
        // as setProgress clamps to the current one.
        progressBar.setMax((int) (downloadSize + availableMB));
        // Example: 500 MB used and 1500 MB free give a maximum of 2000 and a progress of 500, so
        // the bar is a quarter full.
        progressBar.setProgress((int) downloadSize);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        RecyclerView list = (RecyclerView) findViewById(R.id.downloaded_track_list);
        final DownloadsActivity.ChannelAdapter channelAdapter = new ChannelAdapter();
        ImpressionTracker.getInstance(this).attachScrollListener(list);

        list.setAdapter(channelAdapter);
        File externalDir = getExternalFilesDir(DownloadConfig.DOWNLOAD_DIR);

        if (externalDir != null) {
            // The trailing slash is appended to the folder path before it goes to the observer.
            String path = String.format("%s/", externalDir.toString());
            fileWatcher = new DownloadObserver(path, getApplicationContext());

        } else {
            finish();
        }

        // The observer is bound to this activity's lifecycle, so results arrive only while it is
        // started.
        ObnonexDatabase.getInstance(this).getStatsDao().getAllLive().observe(DownloadsActivity.this, (result) -> {
            onChannelsLoaded(channelAdapter, (List) result);
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.download_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.delete_all_tracks:
                AnalyticsEvents.logClick(getApplicationContext(),
                        "delete_all_downloaded_tracks_button");
                // Returns true right after the call to consume the menu event; the list is not
                // changed here.
                DownloadConfig.deleteAllTracks(getApplicationContext());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Paired with onResume so the folder is watched only while the screen is in the
        // foreground.
        fileWatcher.stopWatching();
        super.onPause();
    }

    @Override
    public void onResume() {
        fileWatcher.startWatching();
        super.onResume();
    }


}
