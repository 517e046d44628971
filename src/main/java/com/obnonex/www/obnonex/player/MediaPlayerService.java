/*
 * Runs a Media3 library service that owns one ExoPlayer, wrapped so that seek commands disappear
 * while the shared PlayerStateHolder reports playing. The queue lives in the playlist content
 * provider table: static helpers write rows there and send action intents, which onStartCommand
 * routes through handleIntent to load, trim or extend the player's queue. A listener on the player
 * marks playlist rows by state, saves the position every ten seconds on the database executor, and
 * reports track starts and ends. When a queue ends for an unsubscribed user, a notifier item may
 * play under a separate listener. Clients bind either for the session or for observables of the
 * player and its speed.
 */
package com.obnonex.www.obnonex.player;

import app.data.ExtendedRecord;
import app.data.PageRequest;
import network.RequestHelper;
import app.profile.UserProfile;
import app.track.FeedItem;
import app.track.TrackEventReporter;
import tracking.PlaybackTracker;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.ForwardingPlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.MediaSession;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.PlaybackSpeedFragment;
import com.obnonex.www.obnonex.PlayerStateHolder;
import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.SleepTimerFragment;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AppPrefs;
import com.obnonex.www.obnonex.util.UserTracking;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class MediaPlayerService extends MediaLibraryService {

    /**
     * Also passed to PlaybackTracker.startTracking as the caller tag.
     */
    private static String TAG = "MediaPlayerService";

    /**
     * These keys name entries in each MediaItem's metadata extras. The listeners and saveProgress
     * read the track type and parent intent back from them, and playMediaItem detaches
     * playerListener before playing an item whose extras lack them.
     */
    private static String KEY_ACTIVITY = "obnonex.media.metadata.activity";
    private static String KEY_VIDEO_URI = "obnonex.media.metadata.video.uri";
    private static String KEY_PARENT_INTENT = "obnonex.media.metadata.parent_intent";
    private static String KEY_TRACK_TYPE = "obnonex.media.metadata.track_type";

    /**
     * Column order matters: loadFromPlaylist reads the cursor by index, so track_id is column 1,
     * url 3, type 6, video_url 8 and parent_intent 9, and reordering this array changes what each
     * index returns.
     */
    private static final String[] PLAYLIST_PROJECTION = new String[]{
            "Playlist._id",
            "track_id",
            "title",
            "url",
            "parent_entity_name",
            "img_url",
            "type",
            "activity",
            "video_url",
            "parent_intent",
    };

    /**
     * Intent extra keys shared by the static helpers that build intents and by handleIntent and
     * onStartCommand, which read them.
     */
    private static String KEY_PLAYLIST = "playlist";
    private static String KEY_SEED_TRACK_ID = "seed_track_id";
    private static String KEY_PLAY_WHEN_READY = "play_when_ready";
    private static String WORKER_NAME = "save_player_events_worker";
    /**
     * DEFAULT_SPEED is the speed used when no speed extra is present and the first value
     * speedHolder emits. DEFAULT_SPEED_VALUE is passed as the pitch, so a speed change leaves
     * pitch at 1.0.
     */
    public static final Float DEFAULT_SPEED = 1.0F;
    private static final Float DEFAULT_SPEED_VALUE = DEFAULT_SPEED;

    /**
     * Assigned at the end of onCreate. updatePlaylistState and clearPlayerEvents use it, while
     * savePlayerEvent and savePosition fetch the instance themselves.
     */
    private ObnonexDatabase database;

    /**
     * Delay between progress saves, 10 000 ms; the ticker reschedules itself by this amount after
     * each save.
     */
    public static int PROGRESS_INTERVAL_MS = 10 * 1000;

    /**
     * The wrapped player that the session controls; null after releasePlayer until initPlayer runs
     * again from onStartCommand.
     */
    private ForwardingPlayer player;
    private Player.Listener playerListener;

    /**
     * Attached only while playMediaItem's single item plays. It keeps the state holder at PLAYING
     * while that item buffers or plays, and detaches itself on any other state.
     */
    private Player.Listener fallbackListener;

    private MediaLibraryService.MediaLibrarySession mediaSession;

    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * service. Only the progress ticker posts to it, which lets stopProgressTicker clear
     * everything with removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();
    /**
     * Track id the service treats as current; 0 means none. Set by loadFromPlaylist and
     * onTrackLoaded, compared against the ready item to detect a new track, and reset by
     * releasePlayer.
     */
    private int currentTrackId;
    /**
     * Elapsed-realtime mark of the last progress save or tracking stop. It stays null until the
     * ticker first starts or stopTracking first runs; stopTracking treats null as zero elapsed
     * time.
     */
    private Long lastProgressTime;
    /**
     * True between startProgressTicker and stopProgressTicker, so stopping saves one final sample
     * only when a tick run was active.
     */
    private boolean progressTicking;

    /**
     * Session callback, released in onDestroy after the session itself.
     */
    private LibraryCallback notificationProvider;

    /**
     * Created with no initial value, so subscribers receive nothing until initPlayer publishes a
     * player; after that, each new subscriber gets the latest player replayed at once.
     */
    private final BehaviorSubject<Player> playerHolder = BehaviorSubject.create();
    /**
     * Seeded with DEFAULT_SPEED and updated from onPlaybackParametersChanged, so a subscriber
     * always sees the current speed immediately.
     */
    private final BehaviorSubject<Float> speedHolder = BehaviorSubject.createDefault(DEFAULT_SPEED);
    /**
     * One instance serves every plain bind.
     */
    private final PlayerBinder playerBinder = new PlayerBinder();

    /**
     * Handed to clients that bind with a plain intent: they observe the current player and its
     * playback speed. Media3 controllers bind with the session action and get the session.
     */
    public class PlayerBinder extends Binder {
        public Observable<Player> getPlayerHolder() {
            return playerHolder;
        }

        public Observable<Float> getSpeedHolder() {
            return speedHolder;
        }
    }

    /**
     * Falls back to playerBinder whenever the superclass yields no binder for the intent.
     */
    @Override
    public IBinder onBind(Intent intent) {
        IBinder sessionBinder = super.onBind(intent);
        return sessionBinder != null ? sessionBinder : playerBinder;
    }

    /**
     * Writes every row into the playlist table, then appends to the end of the player's queue an
     * item for each row whose track_id differs from skip_track_id; a null skip_track_id appends
     * them all. The table receives the skipped track's row too; only the player queue omits it.
     */
    private void appendPlaylistItems(ArrayList<ContentValues> playlist, Integer skip_track_id) {
        ContentValues[] cvArray = new ContentValues[playlist.size()];
        playlist.toArray(cvArray);
        ContentResolver resolver = getApplicationContext().getContentResolver();
        int num_items = resolver.bulkInsert(ObnonexContract.Playlist.CONTENT_URI, cvArray);
        Log.d(MediaPlayerService.class.getName(), "Playlist: " + num_items + " Appended");
        List<MediaItem> mediaItems = new ArrayList<>();
        for (ContentValues contentValues : playlist) {
            // getAsInteger yields an Integer that is unboxed here and for type below, so each row
            // needs both values.
            int trackId = contentValues.getAsInteger("track_id");
            if (skip_track_id != null && trackId == skip_track_id) {
                continue;
            }
            String title = contentValues.getAsString("title");
            String parentEntityName = contentValues.getAsString("parent_entity_name");
            String imgUrl = contentValues.getAsString("img_url");
            String url = contentValues.getAsString("url");
            int trackType = contentValues.getAsInteger("type");
            String activity = contentValues.getAsString("activity");
            String videoUrl = contentValues.getAsString("video_url");
            String parentIntent = contentValues.getAsString("parent_intent");
            // The track type is stored as a string in the extras, so the listeners and
            // saveProgress parse it back with Integer.parseInt.
            Bundle bundle = new Bundle();
            bundle.putString(KEY_PARENT_INTENT, parentIntent);
            bundle.putString(KEY_ACTIVITY, activity);
            bundle.putString(KEY_VIDEO_URI, videoUrl);
            bundle.putString(KEY_TRACK_TYPE, String.valueOf(trackType));
            mediaItems.add(buildMediaItem(trackId, url, videoUrl, title, imgUrl, parentEntityName, bundle));
        }
        player.addMediaItems(mediaItems);
    }

    /**
     * Replaces everything around the current item with a new playlist. It acts only when the
     * player has a queue, the playlist has rows, and seed_track_id equals the current item's media
     * id; a request whose seed no longer plays is dropped silently.
     */
    private void clearAndAppend(int seed_track_id, ArrayList<ContentValues> playlist) {
        if (player == null || player.getMediaItemCount() == 0 || playlist == null || playlist.isEmpty()) {
            return;
        }
        int current_track_id = Integer.valueOf(player.getCurrentMediaItem().mediaId);
        if (seed_track_id != current_track_id) {
            return;
        }
        // The tail is removed first so currentIndex still points at the current item when the head
        // is cut. With five items and current index 2, removing [3, 5) leaves three items, then
        // removing [0, 2) leaves the current item alone at index 0.
        int currentIndex = player.getCurrentMediaItemIndex();
        // Keep only the current item in the queue
        player.removeMediaItems(currentIndex + 1, player.getMediaItemCount());
        player.removeMediaItems(0, currentIndex);
        // Remove old playlist items
        ContentResolver resolver = getApplicationContext().getContentResolver();
        // Only rows with state 0 are deleted. Rows in other states, such as those
        // recordPlayerState has set to 1 or 2, stay in the table.
        String selection = "state = ?";
        String[] selection_args = new String[]{String.valueOf(0)};
        resolver.delete(ObnonexContract.Playlist.CONTENT_URI, selection, selection_args);
        // Add new playlist items
        appendPlaylistItems(playlist, current_track_id);
    }

    /**
     * Copies the Vector into an ArrayList because the intent carries an ArrayList of Parcelable
     * rows; a null or empty playlist sends nothing. The service acts only if track_id is still the
     * current item when the intent arrives.
     */
    public static void startClearAppend(Context context, int track_id, Vector<ContentValues> playlist) {
        if (playlist == null || playlist.isEmpty()) {
            return;
        }
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction("com.obnonex.www.obnonex.clear_append");
        intent.putExtra(KEY_SEED_TRACK_ID, track_id);
        intent.putParcelableArrayListExtra(KEY_PLAYLIST, new ArrayList<>(playlist));
        context.startService(intent);
    }

    /**
     * Builds a one-off item that plays the audio at the remote config audio_notifier_url, titled
     * and illustrated from the feed item and credited to a string resource. Its extras bundle is
     * empty. This works because playMediaItem detaches playerListener, the only listener that
     * reads extras.
     */
    private MediaItem buildNotifierItem(FeedItem item) {
        String url = FirebaseRemoteConfig.getInstance().getString("audio_notifier_url");
        Bundle bundle = new Bundle();
        return buildMediaItem(
                item.getTrack().getTrackId(),
                url,
                null,
                item.getTrack().getTitle(),
                item.getImageUrl(),
                getResources().getString(R.string.audio_notifier_artist),
                bundle
        );
    }

    /**
     * When a queue is already loaded, the rows are appended at its end with nothing skipped. With
     * an empty or released player, the rows go through enqueueAndLoad instead. That call rewrites
     * the table and sends a load intent back to this service, starting at the first row's track
     * from position 0.
     */
    private void extendQueue(ArrayList<ContentValues> playlist) {
        if (playlist == null || playlist.isEmpty()) return;
        if (player != null && player.getMediaItemCount() != 0) {
            // Add new playlist items
            appendPlaylistItems(playlist, null);
        } else {
            // Load new playlist
            int track_id = playlist.get(0).getAsInteger("track_id");
            enqueueAndLoad(getApplicationContext(),
                    new Vector<>(playlist), track_id, 0);
        }
    }

    /**
     * The media id is the track id as a string, which the listeners turn back into an int. Network
     * URLs pass through NetworkClient.rewriteUrl; other strings are used unchanged. Artwork gets
     * the query parameter aspect_ratio=4x5 appended, and the parent entity name serves as both
     * album and artist.
     */
    private MediaItem buildMediaItem(int track_id, String url, String videoUrl, String title, String imgUrl, String parentEntityName, Bundle bundle) {
        if (videoUrl != null) {
            MediaSource audioSource = createMediaSource(url);
            MediaSource videoSource = createMediaSource(videoUrl);
            MergingMediaSource mergingMediaSource = new MergingMediaSource(true, true, audioSource, videoSource);
        } else {
            MediaSource audioSource = createMediaSource(url);
        }
        MediaItem item = new MediaItem.Builder()
                .setMediaId(String.valueOf(track_id))
                .setUri(android.webkit.URLUtil.isNetworkUrl(url) ? com.obnonex.www.obnonex.util.NetworkClient.rewriteUrl(url) : url)
                .setMediaMetadata(new MediaMetadata.Builder()
                        .setTitle(title)
                        .setArtworkUri(imgUrl == null ? null : Uri.parse(imgUrl).buildUpon().appendQueryParameter("aspect_ratio", "4x5").build())
                        .setAlbumTitle(parentEntityName)
                        .setArtist(parentEntityName)
                        .setExtras(bundle)
                        .build())
                .build();
        return item;
    }

    /**
     * Chooses the source type by file extension. A URL whose extension is m3u8 gets an HLS source;
     * anything else, including a URL with no extension, gets a progressive one. MimeTypeMap
     * returns an empty string rather than null when it finds no extension, so the equals check
     * does not throw.
     */
    private MediaSource createMediaSource(String url) {
        DefaultDataSourceFactory factory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Exo2"));
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension.equals("m3u8")) {
            return new HlsMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(url));
        } else {
            return new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(url));
        }
    }

    /**
     * Routes an action intent to the player; unknown actions are ignored. Transport actions are
     * matched ignoring case and go through the session's player, which is the same forwarding
     * player. The clear_append and extend actions are matched exactly.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null)
            return;

        // The key event is only written to the Crashlytics log together with the action; it plays
        // no part in choosing what to do.
        KeyEvent keyEvent = null;
        if (intent.getExtras() != null)
            keyEvent = (KeyEvent) intent.getExtras().getParcelable(Intent.EXTRA_KEY_EVENT);
        FirebaseCrashlytics.getInstance().log("MediaPlayerService: Intent " + intent.getAction() + " Key Event: " + keyEvent);

        String action_str = intent.getAction();
        if (action_str.equalsIgnoreCase("com.obnonex.www.obnonex.play")) {
            mediaSession.getPlayer().play();
        } else if (action_str.equalsIgnoreCase("com.obnonex.www.obnonex.pause")) {
            mediaSession.getPlayer().pause();
        } else if (action_str.equalsIgnoreCase("com.obnonex.www.obnonex.previous")) {
            mediaSession.getPlayer().seekToPrevious();
        } else if (action_str.equalsIgnoreCase("com.obnonex.www.obnonex.next")) {
            mediaSession.getPlayer().seekToNext();
        } else if (action_str.equalsIgnoreCase("com.obnonex.www.obnonex.stop")) {
            mediaSession.getPlayer().stop();
        } else if (action_str.equalsIgnoreCase("com.obnonex.www.obnonex.load")) {
            loadFromPlaylist(intent);
        } else if (action_str.equalsIgnoreCase("com.obnonex.www.obnonex.speed")) {
            // A missing speed extra falls back to 1.0 while the pitch stays at
            // DEFAULT_SPEED_VALUE. The resulting onPlaybackParametersChanged pushes the new speed
            // to speedHolder.
            float speed = intent.getFloatExtra(PlaybackSpeedFragment.SPEED_EXTRA, DEFAULT_SPEED);
            player.setPlaybackParameters(new PlaybackParameters(speed, DEFAULT_SPEED_VALUE));
        } else if (action_str.equals("com.obnonex.www.obnonex.clear_append")) {
            // A missing seed defaults to 0, which clearAndAppend drops unless the current item's
            // media id is 0.
            int seed_track_id = intent.getIntExtra(KEY_SEED_TRACK_ID, 0);
            ArrayList<ContentValues> playlist = intent.getParcelableArrayListExtra(KEY_PLAYLIST);
            clearAndAppend(seed_track_id, playlist);
        } else if (action_str.equals("com.obnonex.www.obnonex.extend")) {
            ArrayList<ContentValues> newTracks = intent.getParcelableArrayListExtra(KEY_PLAYLIST);
            extendQueue(newTracks);
        }
    }

    /**
     * Builds the ExoPlayer with audio focus handling, pausing when audio becomes noisy, and a
     * network wake lock, then wraps it. It creates both listeners but attaches only
     * playerListener. Publishing to playerHolder last means subscribers receive a player that
     * already has its listener.
     */
    private void initPlayer(boolean playWhenReady) {
        Player playerInstance = new ExoPlayer.Builder(this)
                .setTrackSelector(new DefaultTrackSelector(this))
                .setAudioAttributes(AudioAttributes.DEFAULT, true)
                .setHandleAudioBecomingNoisy(true)
                .setWakeMode(C.WAKE_MODE_NETWORK)
                .build();
        // playWhenReady comes from the starting intent's extra in onStartCommand and is true when
        // called from onCreate.
        playerInstance.setPlayWhenReady(playWhenReady);
        player = new ForwardingPlayer(playerInstance) {

            // Seek commands are withheld while the state holder reports playing
            @Override
            public Commands getAvailableCommands() {
                // The state holder is shared app state, so this answer can change between calls
                // without any player event.
                if (PlayerStateHolder.getInstance().isPlaying()) {
                    return super.getAvailableCommands().buildUpon()
                            .removeAll(
                                    COMMAND_SEEK_BACK,
                                    COMMAND_SEEK_FORWARD,
                                    COMMAND_SEEK_TO_NEXT,
                                    COMMAND_SEEK_TO_NEXT_MEDIA_ITEM,
                                    COMMAND_SEEK_TO_PREVIOUS,
                                    COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM,
                                    COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM
                            )
                            .build();
                }
                return super.getAvailableCommands();
            }

            // Mirrors getAvailableCommands so a caller checking one command gets the same answer
            // as one reading the whole set.
            @Override
            public boolean isCommandAvailable(int command) {
                if (PlayerStateHolder.getInstance().isPlaying() &&
                        (command == COMMAND_SEEK_BACK ||
                                command == COMMAND_SEEK_FORWARD ||
                                command == COMMAND_SEEK_TO_NEXT ||
                                command == COMMAND_SEEK_TO_NEXT_MEDIA_ITEM ||
                                command == COMMAND_SEEK_TO_PREVIOUS ||
                                command == COMMAND_SEEK_TO_PREVIOUS_MEDIA_ITEM ||
                                command == COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM)) {
                    return false;
                }
                return super.isCommandAvailable(command);
            }

        };
        // Drives tracking for queued tracks: the per-track playlist state, the progress ticks, the
        // start and end reports, and what happens when the queue ends.
        playerListener = new Player.Listener() {

            @Override
            public void onPlayerError(PlaybackException error) {
                Context context = getApplicationContext();
                Toast.makeText(context, R.string.player_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                // Only automatic moves to the next item pass this check. Other reasons, such as
                // seeks, can reach onTrackLoaded only through the ready-state comparison in
                // onPlayerStateChanged.
                if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                    // stopTracking runs before onTrackLoaded because it saves time against
                    // currentTrackId, which still holds the finished track until onTrackLoaded
                    // replaces it.
                    stopTracking();
                    int currentTrackId = Integer.parseInt(player.getCurrentMediaItem().mediaId);
                    int trackType = Integer.parseInt(player.getCurrentMediaItem().mediaMetadata.extras.getString(KEY_TRACK_TYPE));
                    String parentIntent = player.getCurrentMediaItem().mediaMetadata.extras.getString(KEY_PARENT_INTENT);
                    // State 2 is the same value the ready branch records; the write runs on the
                    // database executor.
                    recordPlayerState(currentTrackId, 2);
                    onTrackLoaded(currentTrackId, trackType, parentIntent);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            // Mirrors every speed change into speedHolder for bound clients, including changes
            // made through session controllers.
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                speedHolder.onNext(playbackParameters.speed);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {

            }

            // Buffering marks the current row with state 1 and stops the ticker, saving a sample
            // if it was running. Ready marks the row with state 2 and treats a media id that
            // differs from currentTrackId as a newly loaded track. It runs the ticker only while
            // playWhenReady is true.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_BUFFERING) {
                    int currentTrackId = Integer.parseInt(player.getCurrentMediaItem().mediaId);
                    recordPlayerState(currentTrackId, 1);
                    stopProgressTicker();
                } else if (playbackState == Player.STATE_READY) {
                    int currentTrackId = Integer.parseInt(player.getCurrentMediaItem().mediaId);
                    int trackType = Integer.parseInt(player.getCurrentMediaItem().mediaMetadata.extras.getString(KEY_TRACK_TYPE));
                    String parentIntent = player.getCurrentMediaItem().mediaMetadata.extras.getString(KEY_PARENT_INTENT);
                    recordPlayerState(currentTrackId, 2);
                    // loadFromPlaylist has already set currentTrackId to the requested track, so
                    // this fires only when the ready item differs, for example after a skip. It
                    // then forces playback on and calls onTrackLoaded.
                    if (MediaPlayerService.this.currentTrackId != currentTrackId) {
                        player.setPlayWhenReady(true);
                        onTrackLoaded(currentTrackId, trackType, parentIntent);
                    }
                    if (playWhenReady) {
                        startProgressTicker();
                    } else {
                        stopProgressTicker();
                    }
                } else if (playbackState == Player.STATE_ENDED) {
                    FirebaseCrashlytics.getInstance().log("MediaPlayerService: STATE_ENDED");
                    // Ticking and tracking stop first, so the finished track's last sample and
                    // elapsed time are saved before the queue is replaced or the service stops.
                    stopProgressTicker();
                    stopTracking();
                    // An unsubscribed user with a current feed item and a non-empty notifier URL
                    // hears the notifier item; in every other case the service pauses and stops.
                    if (!UserProfile.isSubscribed(getApplicationContext()) && PlayerStateHolder.getInstance().getCurrentItem() != null && !FirebaseRemoteConfig.getInstance().getString("audio_notifier_url").isEmpty()) {
                        playMediaItem(buildNotifierItem(PlayerStateHolder.getInstance().getCurrentItem()));
                    } else {
                        pauseAllPlayersAndStopSelf();
                    }
                } else if (playbackState == Player.STATE_IDLE) {
                    // An idle player, as after stop or a playback error, also ends the service.
                    stopProgressTicker();
                    pauseAllPlayersAndStopSelf();
                }
            }

        };
        // Watches only the single notifier item from playMediaItem. While that item buffers or
        // plays, the state holder says PLAYING, which hides seek commands. Any other state removes
        // this listener and leaves neither of this service's listeners attached until
        // loadFromPlaylist reattaches playerListener.
        fallbackListener = new Player.Listener() {

            @Override
            public void onPlayerError(PlaybackException error) {
                Context context = getApplicationContext();
                Toast.makeText(context, R.string.player_error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_BUFFERING ||
                        playbackState == Player.STATE_READY) {
                    PlayerStateHolder.getInstance().setState(PlayerStateHolder.PlaybackState.PLAYING);
                } else {
                    player.removeListener(fallbackListener);
                }
            }
        };
        player.addListener(playerListener);
        playerHolder.onNext(player);
    }

    /**
     * Needs player to be set first, since the session wraps it. notificationProvider is the
     * session callback and is kept so onDestroy can release it.
     */
    private void initSession() {
        notificationProvider = new LibraryCallback(this);
        mediaSession = new MediaLibraryService.MediaLibrarySession.Builder(this, player, notificationProvider).build();
    }

    /**
     * Deletes every row through the playlist DAO; clearPlayerEventsAsync runs it on the database
     * executor.
     */
    private void clearPlayerEvents() {
        database.getPlaylistDao().deleteAll();
    }

    /**
     * Every controller receives the same session; after releasePlayer this is null.
     */
    @Override
    public MediaLibraryService.MediaLibrarySession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        return mediaSession;
    }

    /**
     * Called on the database executor from saveProgress, with interval set to the playback
     * position in milliseconds and timestamp to the elapsed time since the last save. Type 1
     * tracks go to the listen event DAO; all other types go to the content and track listen event
     * DAOs. An existing event is updated in place. The first sample inserts a new record with
     * version 0 and then marks it active or playing.
     */
    private void savePlayerEvent(int trackType, int track_id, long interval, long timestamp, String activity) {
        ObnonexDatabase database = ObnonexDatabase.getInstance(getApplicationContext());
        if (trackType == 1) {
            if (database.getListenEventDao().hasEvents(track_id)) {
                database.getListenEventDao().updatePosition(track_id, interval, timestamp);
            } else {
                // The record stores the track id in flags, the position in updatedAt and the
                // elapsed time in createdAt.
                ExtendedRecord record = new ExtendedRecord();
                record.setFlags(track_id);
                record.setUpdatedAt(interval);
                record.setCreatedAt(timestamp);
                record.setMessage(activity);
                record.setVersion(0);
                database.getListenEventDao().insert(record);
                database.getListenEventDao().setActive(track_id);
            }
        } else {
            database.getContentDao().updateDate(track_id, interval);
            if (database.getTrackListenEventDao().existsForTrack(track_id)) {
                database.getTrackListenEventDao().updateListenProgress(track_id, interval, timestamp, System.currentTimeMillis(), activity);
                // Once the accumulated time spent on this track exceeds 3 × 60 × 1000 = 180 000
                // ms, the rating flag is set. The check is skipped while hasShowRating reports
                // true.
                if (!AppPrefs.hasShowRating(this)) {
                    long totalDuration = database.getTrackListenEventDao().getTimeSpent(track_id);
                    if (totalDuration > 3 * 60 * 1000) {
                        AppPrefs.setShowRating(this, true);
                    }
                }
            } else {
                // The first sample for a track that is not type 1 stores the track id in offset,
                // the position in updatedAt and the elapsed time in createdAt, then marks the
                // track as playing.
                PageRequest pageRequest = new PageRequest();
                pageRequest.setOffset(track_id);
                pageRequest.setUpdatedAt(interval);
                pageRequest.setCreatedAt(timestamp);
                pageRequest.setMessage(activity);
                pageRequest.setVersion(0);
                database.getTrackListenEventDao().upsert(pageRequest);
                database.getTrackListenEventDao().markPlaying(track_id);
            }
        }
    }

    /**
     * Reads currentTrackId at the time of the call, on the calling thread.
     */
    private void savePosition(long time) {
        savePosition(currentTrackId, time);
    }

    /**
     * Records elapsed listening time for a track, stamped with the current wall-clock time;
     * stopTracking calls it on the database executor.
     */
    private void savePosition(int trackId, long time) {
        ObnonexDatabase database = ObnonexDatabase.getInstance(getApplicationContext());
        database.getTrackListenEventDao().updateTimeSpent(trackId, time, System.currentTimeMillis());
    }

    /**
     * After changing a row's state, notifies observers of the playlist, track and downloaded track
     * URIs so that lists built on any of them refresh.
     */
    private void updatePlaylistState(int track_id, int state) {
        database.getPlaylistDao().updateState(track_id, state);
        getContentResolver().notifyChange(ObnonexContract.Playlist.CONTENT_URI, null);
        getContentResolver().notifyChange(ObnonexContract.Track.CONTENT_URI, null);
        getContentResolver().notifyChange(ObnonexContract.DownloadedTrack.CONTENT_URI, null);
    }

    /**
     * Reads everything from the player on the calling thread and hands only plain values to the
     * executor, so the background task never touches the player. It requires a current item with a
     * track type extra and a non-null lastProgressTime, which startProgressTicker sets.
     */
    private void saveProgress() {
        int track_id = Integer.valueOf(player.getCurrentMediaItem().mediaId);
        int trackType = Integer.valueOf(player.getCurrentMediaItem().mediaMetadata.extras.getString(KEY_TRACK_TYPE));
        String activity = player.getCurrentMediaItem().mediaMetadata.extras.getString(KEY_ACTIVITY);
        long ticks = player.getCurrentPosition();
        // Elapsed time since the previous save. If the ticker started at 1 000 ms elapsed realtime
        // and this tick runs at 11 000 ms, the sample records 10 000 ms.
        long timestamp = SystemClock.elapsedRealtime() - lastProgressTime;
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            savePlayerEvent(trackType, track_id, ticks, timestamp, activity);
        });
    }

    /**
     * Closes the listening span of currentTrackId. The time since lastProgressTime is saved as
     * time spent, the mark is reset to now, and event 8 is reported for the track.
     */
    private void stopTracking() {
        UserTracking.trackLastCompleted();
        long timestamp = lastProgressTime != null ? SystemClock.elapsedRealtime() - lastProgressTime : 0L;
        lastProgressTime = SystemClock.elapsedRealtime();
        // The id is copied before queuing so the background save still targets this track after
        // onTrackLoaded changes currentTrackId.
        int trackId = currentTrackId;
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            savePosition(trackId, timestamp);
        });
        TrackEventReporter.reportEvent(this, currentTrackId, 8, null);
    }

    /**
     * Called when a track starts: from loadFromPlaylist, from an automatic transition, or when a
     * ready item differs from currentTrackId. It requires a non-empty queue, because it reads the
     * last item to check whether the playlist has reached its end.
     */
    private void onTrackLoaded(int track_id, int trackType, String parentIntent) {
        SavePlayerEventsWorker.startSync(getApplicationContext(), false);
        UserTracking.trackLastPlayed();
        // With a parent intent, the session activity becomes a VIEW intent on that URI; without
        // one, the previous session activity stays in place.
        if (parentIntent != null) {
            Intent parentIntentObj = new Intent(Intent.ACTION_VIEW, Uri.parse(parentIntent));
            PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, parentIntentObj, PendingIntent.FLAG_IMMUTABLE);
            mediaSession.setSessionActivity(intent);
        }

        // Update current track id
        currentTrackId = track_id;
        // Also stored in AppPrefs, where code outside the service can read it.
        AppPrefs.setCurrentPlayingTrackId(getApplicationContext(), currentTrackId);

        // The last queued track has started and playlist auto play is enabled
        if (Objects.equals(player.getMediaItemAt(player.getMediaItemCount() - 1).mediaId, String.valueOf(currentTrackId)) &&
                FirebaseRemoteConfig.getInstance().getBoolean("playlist_auto_play")) {
            PlaybackTracker.startTracking(getApplicationContext(), currentTrackId, TAG);
        }

        // Start events take different reporting paths depending on track type; both send event
        // code 1 for the track.
        if (trackType == 1) {
            RequestHelper.sendEvent(this, currentTrackId, 1, null);
        } else {
            TrackEventReporter.reportEvent(this, currentTrackId, 1, null);
        }
    }

    /**
     * Starts the service with a pause action. If the service is not running, this creates it
     * first, and onStartCommand builds a player with playWhenReady defaulting to true before the
     * pause is applied.
     */
    public static void sendPause(Context context) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.setAction("com.obnonex.www.obnonex.pause");
        context.startService(intent);
    }

    /**
     * Does nothing unless both player and session exist. The ticker stops first because its final
     * save reads the player. A sync is then started and the sleep timer cancelled. Player and
     * session are released before the fields are cleared, so onStartCommand builds fresh ones.
     */
    private void releasePlayer() {
        if (player == null || mediaSession == null) return;

        stopProgressTicker();
        SavePlayerEventsWorker.startSync(getApplicationContext(), true);

        SleepTimerFragment.cancelSleepTimer(getApplicationContext());
        mediaSession.getPlayer().release();
        mediaSession.release();

        player = null;
        mediaSession = null;

        currentTrackId = 0;
    }

    /**
     * Replaces the entire playlist table with the given rows and asks the service to load track_id
     * at seek milliseconds. It returns without changes when the playlist is empty or lacks the
     * track. The matching row's ContentValues is changed in place, so the caller's Vector also
     * holds the new state.
     */
    public static void enqueueAndLoad(Context context, Vector<ContentValues> playlist, int track_id, int seek) {
        if (playlist.isEmpty()) return;
        boolean track_found = false;
        for (int j = 0; j < playlist.size(); j++) {
            if (playlist.get(j).getAsInteger("track_id") == track_id) {
                track_found = true;
                // Stored as loading (state 1), as loadFromPlaylist marks it: the mini player's list
                // then has its current row before the service reports the new playlist's state.
                playlist.get(j).put("state", 1);
                break;
            }
        }
        if (!track_found) return;
        ContentResolver resolver = context.getContentResolver();
        // The whole table is cleared here, not only the state 0 rows as in clearAndAppend, because
        // the new list replaces the queue completely.
        resolver.delete(ObnonexContract.Playlist.CONTENT_URI, null, null);
        ContentValues[] cvArray = new ContentValues[playlist.size()];
        playlist.toArray(cvArray);
        int num_items = context.getContentResolver().bulkInsert(ObnonexContract.Playlist.CONTENT_URI, cvArray);
        Log.d(MediaPlayerService.class.getName(), "Playlist: " + num_items + " Inserted");
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.putExtra("track_id", track_id);
        intent.putExtra("seek_position", seek);
        intent.setAction("com.obnonex.www.obnonex.load");
        context.startService(intent);
    }

    /**
     * Loads the given queue and starts it at track_id from the beginning.
     */
    public static void start(Context context, Vector<ContentValues> playlist, int track_id) {
        enqueueAndLoad(context, playlist, track_id, 0);
    }

    /**
     * Sends a load intent without touching the table, so the service rebuilds its queue from
     * whatever rows are stored there.
     */
    public static void startLoadTrack(Context context, int track_id, int seek_position) {
        Intent intent = new Intent(context, MediaPlayerService.class);
        intent.putExtra("track_id", track_id);
        intent.putExtra("seek_position", seek_position);
        intent.setAction("com.obnonex.www.obnonex.load");
        context.startService(intent);
    }

    /**
     * Each run saves a sample, moves lastProgressTime to now and posts itself again. Samples
     * therefore follow every 10 s until stopProgressTicker removes the pending post.
     */
    private void startProgressTicker() {
        lastProgressTime = SystemClock.elapsedRealtime();
        handler.postDelayed(new Runnable() {
            public void run() {
                saveProgress();
                lastProgressTime = SystemClock.elapsedRealtime();
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }, PROGRESS_INTERVAL_MS);
        progressTicking = true;
    }

    /**
     * Rebuilds the whole queue from the playlist table; an empty or missing table stops the
     * service instead. The fallback listener is removed and the state holder set to PAUSED first,
     * so the notifier item's state no longer hides seek commands.
     */
    private void loadFromPlaylist(Intent intent) {
        player.removeListener(fallbackListener);
        PlayerStateHolder.getInstance().setState(PlayerStateHolder.PlaybackState.PAUSED);
        int track_id = intent.getIntExtra("track_id", 0);
        int seek_position = intent.getIntExtra("seek_position", 0);
        // Extra play_when_ready defaults to true. When it is false, the queue is prepared but
        // onTrackLoaded is not called and playback is not started here.
        boolean playWhenReady = intent.getBooleanExtra(KEY_PLAY_WHEN_READY, true);
        Cursor cursor = getContentResolver().query(
                ObnonexContract.Playlist.CONTENT_URI, PLAYLIST_PROJECTION, null, null, null);
        List<MediaItem> items = new ArrayList<>();
        int track_index = 0;
        String parentIntentStr = null;
        int cursor_count = 0;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                currentTrackId = track_id;
                while (!cursor.isAfterLast()) {
                    // Indices follow PLAYLIST_PROJECTION.
                    int trackId = cursor.getInt(1);
                    String parentEntityName = cursor.getString(4);
                    String title = cursor.getString(2);
                    String imgUrl = cursor.getString(5);
                    String url = cursor.getString(3);
                    String videoUrl = cursor.getString(8);
                    int type = cursor.getInt(6);
                    String activity = cursor.getString(7);
                    String parentIntent = cursor.getString(9);
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_PARENT_INTENT, parentIntent);
                    bundle.putString(KEY_ACTIVITY, activity);
                    bundle.putString(KEY_VIDEO_URI, videoUrl);
                    bundle.putString(KEY_TRACK_TYPE, String.valueOf(type));
                    MediaItem item = buildMediaItem(trackId, url, videoUrl, title, imgUrl, parentEntityName, bundle);
                    items.add(item);
                    // If the track id appears more than once, the last matching row sets the start
                    // index. If it never appears, the queue starts at index 0 with seek_position
                    // still applied.
                    if (trackId == currentTrackId) {
                        track_index = cursor_count;
                        parentIntentStr = parentIntent;
                    }
                    cursor_count++;
                    cursor.moveToNext();
                }
                recordPlayerState(currentTrackId, 1);
                // seek_position is in milliseconds. setMediaItems replaces any existing queue,
                // including a notifier item.
                player.setMediaItems(items, track_index, seek_position);
                // playerListener is attached again here because playMediaItem may have removed it.
                player.addListener(playerListener);
                player.prepare();
                // onTrackLoaded is called directly because currentTrackId already equals track_id,
                // so the ready branch of playerListener will not call it for this first item.
                if (playWhenReady) {
                    int newTrackType = Integer.parseInt(player.getCurrentMediaItem().mediaMetadata.extras.getString(KEY_TRACK_TYPE));
                    onTrackLoaded(track_id, newTrackType, parentIntentStr);
                    if (player != null) {
                        player.setPlayWhenReady(true);
                    }
                }
            } else {
                stopSelf();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The notification provider is set before the session exists. The player is built with
     * playWhenReady true and then wrapped by the session; the database field is assigned last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        setMediaNotificationProvider(new PlayerNotificationProvider(this));
        if (player == null)
            initPlayer(true);
        if (mediaSession == null)
            initSession();
        database = ObnonexDatabase.getInstance(this);
    }

    /**
     * Schedules SavePlayerEventsWorker every 3 hours while a network connection exists and the
     * battery is not low. REPLACE swaps any work already queued under WORKER_NAME for this
     * request.
     */
    public static void schedulePlayerEventsWorker() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .setRequiresBatteryNotLow(true)
                .build();
        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(SavePlayerEventsWorker.class, 3, TimeUnit.HOURS)
                        .setConstraints(constraints)
                        .build();
        WorkManager.getInstance().enqueueUniquePeriodicWork(
                WORKER_NAME,
                ExistingPeriodicWorkPolicy.REPLACE,
                workRequest
        );
    }

    /**
     * Releases the player and session first, which saves a final progress sample. It then clears
     * the playlist table on the database executor and releases the session callback.
     */
    @Override
    public void onDestroy() {
        FirebaseCrashlytics.getInstance().log("MediaPlayerService: onDestroy");
        releasePlayer();
        clearPlayerEventsAsync();
        notificationProvider.release();
        super.onDestroy();
    }

    /**
     * Saves one last sample only if the ticker was running, then drops every pending post on the
     * handler.
     */
    private void stopProgressTicker() {
        if (progressTicking) {
            saveProgress();
        }
        handler.removeCallbacksAndMessages(null);
        progressTicking = false;
    }

    /**
     * Moves the write and its change notifications onto the database executor, so callers on the
     * player thread are not blocked.
     */
    private void recordPlayerState(int trackId, int state) {
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            updatePlaylistState(trackId, state);
        });
    }

    /**
     * Replaces the queue with one item watched only by fallbackListener. PLAYING is set before any
     * state change so seek commands vanish at once. playerListener is detached so no tracking or
     * database handlers run for this item. Playback is paused while the item is swapped and
     * resumed after prepare.
     */
    public void playMediaItem(MediaItem mediaItem) {
        PlayerStateHolder.getInstance().setState(PlayerStateHolder.PlaybackState.PLAYING);
        player.removeListener(playerListener);
        player.setPlayWhenReady(false);
        player.addListener(fallbackListener);
        player.setMediaItem(mediaItem);
        player.prepare();
        player.setPlayWhenReady(true);
    }

    /**
     * The player and session may have been released by an earlier stop, so both are rebuilt when
     * missing before the intent is handled; play_when_ready is read only when a new player is
     * built. START_NOT_STICKY keeps the system from recreating the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (player == null) {
            boolean playWhenReady = intent.getBooleanExtra(KEY_PLAY_WHEN_READY, true);
            initPlayer(playWhenReady);
        }
        if (mediaSession == null) initSession();
        handleIntent(intent);
        return START_NOT_STICKY;
    }

    /**
     * Removing the app's task pauses playback and stops the service.
     */
    @Override
    public void onTaskRemoved(Intent intent) {
        pauseAllPlayersAndStopSelf();
    }

    /**
     * Queues clearPlayerEvents on the database executor; onDestroy calls it after the player is
     * released.
     */
    public void clearPlayerEventsAsync() {
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            clearPlayerEvents();
        });
    }

}
