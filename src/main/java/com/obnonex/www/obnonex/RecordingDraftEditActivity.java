/*
 * Edits a recorded draft before publishing. The draft is looked up by the "recording_path" extra,
 * and its fields fill the category, language, caption, duration and image views. The recording and
 * a chosen music track play together through CompositeMediaPlayer. A horizontal MusicListAdapter
 * lists tracks from the database and highlights the draft's current choice. Tapping a track stores
 * it on the draft through the database executor and re-prepares the player with it. Publishing
 * requires a caption and a saved user id, then hands the recording to TrackActions and closes.
 */
package com.obnonex.www.obnonex;

import androidx.lifecycle.LiveData;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import app.analytics.AppEventLogger;
import base.BaseActivity;
import app.data.EpisodeInfo;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.channel.Channel;
import com.obnonex.www.obnonex.player.CompositeMediaPlayer;
import app.db.detail.UploadDraft;
import app.profile.UserProfile;
import app.data.Schedule;
import app.data.ScheduleSummary;
import com.obnonex.www.obnonex.util.EmptyRecyclerView;
import com.obnonex.www.obnonex.util.ImageLoader;
import com.obnonex.www.obnonex.util.TrackActions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RecordingDraftEditActivity extends BaseActivity {
    /**
     * Button event name sent to analytics when publishing.
     */
    private final String publishKey = "PUBLISH_AUDIO";

    /**
     * Local path of the recording. It is the player's main source, the key for looking up the
     * draft, and the key updated when a music track is picked.
     */
    private String recordingPath;
    CompositeMediaPlayer player;

    ProgressBar progressBar;
    Handler handler = new Handler();

    /**
     * Guards one-time setup in the draft observer: if the draft is emitted again, the player is
     * not re-prepared and the user's caption edits are not overwritten.
     */
    private Boolean captionLoaded = false;
    Runnable progressRunnable = new DraftProgressRunnable(this);

    /**
     * Reset first so a new music choice can replace an already prepared pair of sources. On
     * IOException the error is only logged and the player stays unprepared.
     */
    private void preparePlayer(String url) {
        player.reset();
        try {
            player.setDataSource(recordingPath);
            player.setMusicSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            Log.e(RecordingDraftEditActivity.class.getName(), e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recording_draft_edit);
        progressBar = findViewById(R.id.circular_progress_bar);
        player = new CompositeMediaPlayer();

        final ImageButton play = (ImageButton) findViewById(R.id.play);
        final ImageButton pause = (ImageButton) findViewById(R.id.pause);
        final EditText caption = findViewById(R.id.recording_caption);

        play.setOnClickListener(new DraftPlayClickListener(this));
        pause.setOnClickListener(new DraftPauseClickListener(this));

        player.setOnStateChangeListener(new DraftPlayerListener(this, play, pause));
        player.setOnPreparedListener(new DraftPreparedListener(this));
        player.setOnCompletionListener(new DraftCompletionListener(this, play, pause));

        // The intent must carry extras with "recording_path"; getExtras returning null would throw
        // here.
        recordingPath = getIntent().getExtras().getString("recording_path");

        EmptyRecyclerView recyclerView = findViewById(R.id.music_list);
        recyclerView.setLayoutManager(
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        MusicListAdapter adapter = new MusicListAdapter();
        recyclerView.setAdapter(adapter);

        LiveData<List<EpisodeInfo>> tracksLiveData = ObnonexDatabase.getInstance(this).musicDao().getAll();
        tracksLiveData.observe(this, mediaTracks -> {
            // Null or empty results leave the list as it was, so an empty table never clears
            // tracks already shown.
            if (mediaTracks != null && !mediaTracks.isEmpty()) {
                adapter.setTracks(mediaTracks);
            }
        });

        LiveData<UploadDraft> draftLiveData =
                ObnonexDatabase.getInstance(this).getTrackDao().getTrack(
                        getIntent().getExtras().getString("recording_path"));
        draftLiveData.observe(this, recordingDraft -> {
            if (recordingDraft == null) {
                return;
            }

            // Draft data is stored in the track's fields under these getters. getOffset holds the
            // music id that the adapter compares with each track's getDuration.
            Integer musicId = recordingDraft.getTrack().getOffset();
            String text = recordingDraft.getTrack().getTag();
            final String entityId = recordingDraft.getTrack().getTitle();
            String category = recordingDraft.getName();
            String language = Channel.LANGUAGE_TO_NAME.get((recordingDraft.getTrack().getRating()));
            String musicPath = recordingDraft.getUrl();
            int duration = recordingDraft.getTrack().getCount();

            adapter.setSelectedId(musicId);
            ((TextView)findViewById(R.id.category)).setText(category);
            ((TextView)findViewById(R.id.language)).setText(language);
            // The listener is replaced on every emission, so it always captures the latest
            // entityId.
            findViewById(R.id.publish).setOnClickListener(view1 -> {
                if (!caption.getText().toString().isEmpty()) {
                    long userId = UserProfile.getSavedUserId(this);

                    // With no saved user id (0 or less), tapping publish does nothing.
                    if (userId > 0) {
                        AppEventLogger.sendButtonEvent(this, publishKey);
                        TrackActions.publishRecording(this, recordingPath, userId, entityId);
                        finish();
                    }
                } else {
                    caption.requestFocus();

                    Toast toast = Toast.makeText(this, R.string.caption_missing, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });

            // The draft's getCount is the length in milliseconds. It sets the bar's max and the
            // duration text: 125000 ms shows as 2 minutes and 125 % 60 = 5 seconds, "2:05".
            progressBar.setMax(recordingDraft.getTrack().getCount());
            // A draft tied to an entity shows that schedule's image and slug. Without one, the
            // user's own picture and full name are shown.
            if (entityId != null) {
                ObnonexDatabase.getInstance(this).getTrackDao2().getLiveByKey(entityId).observe(this, channel -> {
                    Schedule entity = channel == null ? null : ((ScheduleSummary) channel).getSchedule();
                    if (entity == null) {
                        return;
                    }
                    Glide.with(this)
                            .load(entity.getImageUrl())
                            .into((ImageView) findViewById(R.id.recording_image));
                    ((TextView) findViewById(R.id.recording_entity_name)).setText(
                            entity.getSlug());
                });
            } else {
                ImageLoader.loadImageInto(this, UserProfile.getSavedPicture(this),
                        (ImageView) findViewById(R.id.recording_image));
                ((TextView) findViewById(R.id.recording_entity_name)).setText(
                        String.format("%s %s", UserProfile.getSavedFirstName(this), UserProfile.getSavedLastName(this)));
            }

            ((TextView) findViewById(R.id.duration)).setText(String.format(Locale.ENGLISH,
                    "%d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)));

            // The first emission supplies the initial music path and caption. The cursor is placed
            // after the loaded text.
            if (!captionLoaded) {
                preparePlayer(musicPath);
                caption.setText(text);
                caption.setSelection(text.length());

                captionLoaded = true;
            }
        });

        caption.addTextChangedListener(new CaptionTextWatcher(this));
    }

    /**
     * Callbacks are removed before release so the progress runnable never runs against a released
     * player.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressRunnable);
        player.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Horizontal track list. selectedId is matched against each track's getDuration to highlight
     * the draft's current music.
     */
    public class MusicListAdapter
            extends RecyclerView.Adapter<MusicListAdapter.MusicViewHolder> {
        private List<EpisodeInfo> tracks = new ArrayList<>();
        private Integer selectedId;

        MusicListAdapter() {}

        /**
         * Keeps the given list itself and redraws every row.
         */
        void setTracks(List<EpisodeInfo> inputTracks) {
            tracks = inputTracks;
            notifyDataSetChanged();
        }

        /**
         * May arrive before or after setTracks. Either order works because every row is rebound.
         */
        void setSelectedId(Integer id) {
            selectedId = id;
            notifyDataSetChanged();
        }

        class MusicViewHolder extends RecyclerView.ViewHolder  {
            ImageView image;
            TextView category;
            View musicBox;

            MusicViewHolder(View itemView) {
                super(itemView);

                image = itemView.findViewById(R.id.image);
                category = itemView.findViewById(R.id.category);
                musicBox = itemView.findViewById(R.id.music_box);
            }

            void bind(EpisodeInfo track) {
                Glide.with(RecordingDraftEditActivity.this)
                        .load(track.getImage())
                        .into(image);

                category.setText(track.getUrl());

                // The database write runs on the shared executor, off the main thread. The player
                // is re-prepared at once, with getName as the music source.
                musicBox.setOnClickListener(view -> {
                    ObnonexDatabase.getDatabaseExecutor().execute(() ->
                            ObnonexDatabase.getInstance(getBaseContext()).getTrackDao().updateFlag(recordingPath,
                                    track.getDuration()));
                    preparePlayer(track.getName());
                });

                // The selection may not be known yet when the tracks are bound
                musicBox.setSelected(selectedId != null && track.getDuration() == selectedId);
            }
        }

        @Override
        public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_list_item,
                    parent, false);

            return new MusicViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MusicViewHolder holder, int position) {
            // Positions come from getItemCount, so they always index within the current list.
            holder.bind(tracks.get(position));
        }

        @Override
        public int getItemCount() {
            return tracks.size();
        }
    }
}
