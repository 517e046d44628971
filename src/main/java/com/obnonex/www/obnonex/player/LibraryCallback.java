/*
 * Builds a browse tree for a Media3 library session and answers its browse, search, item,
 * set-items and playback-resumption requests from that tree. Every node lives in one map keyed by
 * media id: the root holds a genres node, which holds genre nodes, which hold channel nodes, which
 * hold track nodes. Each level is filled by a LiveData observer on a database query, and a
 * children request returns a future that the node completes once its observer has an id set.
 * Playback requests build a queue from one channel's tracks, write it to the playlist content URI
 * and hand the items and start position to the session. Observers are attached with
 * observeForever, so release must be called to detach them.
 */
package com.obnonex.www.obnonex.player;

import app.channels.ChannelFetcher;
import channels.GenreFetcher;
import app.data.Badge;
import app.data.Schedule;
import app.profile.UserProfile;
import app.track.ChannelTrackApi;
import app.track.ChannelTracksApi;
import app.track.FeedItem;
import app.track.TrackAction;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaLibraryService;
import androidx.media3.session.LibraryResult;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import com.obnonex.www.obnonex.data.ObnonexContract;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.AppPrefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Catalog builder and query callback for the browsable/searchable media library.
 */
public class LibraryCallback implements MediaLibraryService.MediaLibrarySession.Callback {

    private Context mContext;
    /**
     * Media id to BrowseNode for every node in the tree; item lookup, children, search and
     * set-items all resolve ids here. Entries are only added or replaced, never removed, so a
     * channel that drops out of a query keeps its node.
     */
    private Map nodes;
    /**
     * Channel keys from the language-filtered channel query, kept sorted by the TreeSet. Only the
     * two search callbacks read it; browsing the root returns the genres node instead.
     */
    private Set rootChildIds;
    /**
     * Current channel query; onPrefsChanged swaps it for a query in the new language.
     */
    private LiveData mChannels;
    private Observer mChannelsObserver;
    /**
     * Held in a field because SharedPreferences keeps its change listeners only weakly; a bare
     * lambda could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mListener;
    private SharedPreferences mUserPrefs;

    public LibraryCallback(Context context) {
        mContext = context;
        nodes = new HashMap<String, BrowseNode>();
        rootChildIds = new TreeSet<String>();
        // The RootNode constructor itself puts the genres node into nodes, so the map must exist
        // before this line.
        nodes.put("root_id", new RootNode());
        mUserPrefs = context.getSharedPreferences("com.obnonex.www.obnonex.user.prefs", 0);
        // These fetches refresh the database; the LiveData queries set up below and in the nodes
        // pick up the results.
        ChannelFetcher.loadChannels(context);
        GenreFetcher.loadGenres(context);

        mChannels = ObnonexDatabase.getInstance(mContext).getTrackDao2().getLiveRangeOrdered(0,
                UserProfile.getSavedLanguage(mContext));
        mChannelsObserver = new Observer() {
            // Rebuilds the searchable channel set from a new query result.
            public void a(List channels_) {
                // A null or empty emission keeps the previous channel set, so a momentary empty
                // result does not empty the search results.
                if (channels_ == null || channels_.isEmpty()) return;
                Set newChildIds = new TreeSet<String>();
                for (Schedule c : (List<Schedule>) channels_) {
                    newChildIds.add(channelKey(c));
                }
                // TreeSet equality compares contents only, so an emission that just reorders the
                // same channels does no work.
                if (newChildIds.equals(rootChildIds)) return;
                for (Schedule c : (List<Schedule>) channels_) {
                    // Existing channel nodes are reused with their cached items and observers.
                    // Only unseen keys get a ChannelNode, which starts observing its tracks at
                    // once.
                    if (!nodes.containsKey(channelKey(c))) {
                        ChannelNode n = new ChannelNode(c);
                        nodes.put(n.mediaId(), n);
                    }
                }
                // Published only after the nodes are in the map, so every id the search loops read
                // has a node.
                rootChildIds = newChildIds;
            }

            @Override
            public void onChanged(Object value) {
                a((List) value);
            }
        };
        // observeForever is tied to no lifecycle; the observer stays attached until onPrefsChanged
        // or release removes it.
        mChannels.observeForever(mChannelsObserver);

        mListener = (sharedPrefs, key) -> {
            onPrefsChanged(sharedPrefs, key);
        };
        mUserPrefs.registerOnSharedPreferenceChangeListener(mListener);
    }

    // When the user changes the language, re-query the root channel list.
    private void onPrefsChanged(SharedPreferences sharedPrefs, String key) {
        // Only the language key triggers a requery. A null key, which Android passes when the
        // preferences are cleared, is ignored.
        if (key == null || !key.equals(UserProfile.languageKey)) return;
        if (mChannels != null) {
            // The one observer moves from the old query to the new one. release detaches it only
            // from the current mChannels, so the swap must stay paired.
            mChannels.removeObserver(mChannelsObserver);
        }
        // The new query emits its first result to the same observer, which replaces rootChildIds
        // if the channel set differs. Genre nodes read the saved language again on their next
        // children request.
        mChannels = ObnonexDatabase.getInstance(mContext).getTrackDao2()
                .getLiveRangeOrdered(0, UserProfile.getSavedLanguage(mContext));
        mChannels.observeForever(mChannelsObserver);
    }

    @Override
    public ListenableFuture onSearch(MediaLibraryService.MediaLibrarySession mediaSession,
                                             MediaSession.ControllerInfo browser,
                                             String query,
                                             MediaLibraryService.LibraryParams params) {
        // Counts channels whose lowercased slug contains the lowercased query. For example, "Jazz"
        // matches slug "Smooth Jazz", since "smooth jazz" contains "jazz". An empty query matches
        // every channel because contains("") is true.
        int count = 0;
        for (String id : (Set<String>) rootChildIds) {
            BrowseNode n = (BrowseNode) nodes.get(id);
            if (n.searchText().contains(query.toLowerCase())) count++;
        }
        // Only the count is announced here; the matching items themselves come from
        // onGetSearchResult, which applies the same rule.
        mediaSession.notifySearchResultChanged(browser, query, count, params);
        return Futures.immediateFuture(LibraryResult.ofVoid());
    }

    @Override
    public ListenableFuture onGetItem(MediaLibraryService.MediaLibrarySession session,
                                            MediaSession.ControllerInfo browser,
                                            String mediaId) {
        // An unknown id yields an error result with code -3 rather than an empty item.
        BrowseNode n = (BrowseNode) nodes.get(mediaId);
        return (n != null) ? Futures.immediateFuture(LibraryResult.ofItem(n.mediaItem(), null))
                : Futures.immediateFuture(LibraryResult.ofError(-3));
    }

    @Override
    public ListenableFuture onGetChildren(MediaLibraryService.MediaLibrarySession session,
                                                MediaSession.ControllerInfo browser,
                                                String parentId,
                                                int page,
                                                int pageSize,
                                                MediaLibraryService.LibraryParams params) {
        // An unknown parent gets an empty list, not an error.
        if (nodes.get(parentId) == null) {
            return Futures.immediateFuture(LibraryResult.ofItemList(ImmutableList.copyOf(new ArrayList<MediaItem>()), params));
        }
        // The node's future may stay pending until its observer delivers an id set. With
        // directExecutor, buildChildren runs on whichever thread completes that future, which for
        // the LiveData observers is the main thread.
        return Futures.transform(((BrowseNode) nodes.get(parentId)).childrenFuture(),
                (children) -> {
                    return buildChildren(params, (Set) children);
                }, MoreExecutors.directExecutor());
    }

    @Override
    public ListenableFuture onGetLibraryRoot(MediaLibraryService.MediaLibrarySession mediaSession,
                                               MediaSession.ControllerInfo browser,
                                               MediaLibraryService.LibraryParams params) {
        // The root item is browsable, not playable and has no title.
        return Futures.immediateFuture(LibraryResult.ofItem(((BrowseNode) nodes.get("root_id")).mediaItem(), params));
    }

    @Override
    public ListenableFuture onSetMediaItems(MediaSession mediaSession,
                                          MediaSession.ControllerInfo controller,
                                          List mediaItems,
                                          int startIndex,
                                          long startPositionMs) {
        // Items are resolved by media id through nodes; caller items whose id has no node pass
        // through as they are.
        List items = new ArrayList<MediaItem>();
        for (MediaItem m : (List<MediaItem>)mediaItems) {
            // Each requested item is swapped for the catalog's own item with the same id, so URI
            // and extras come from the node. An id not yet in nodes keeps the caller's item.
            BrowseNode node = (BrowseNode) nodes.get(((MediaItem) m).mediaId);
            items.add(node != null ? node.mediaItem() : m);
        }
        // Exactly one item that is marked playable starts a channel queue. isPlayable comes from
        // the node's item when one was found, which is true for track nodes.
        if (items.size() == 1 && ((MediaItem) items.get(0)).mediaMetadata != null && ((MediaItem) items.get(0)).mediaMetadata.isPlayable != null &&
                ((MediaItem) items.get(0)).mediaMetadata.isPlayable == true) {
            // Track media ids are the numeric track id (see trackKey), so parseInt recovers it; a
            // playable item with a non-numeric id would throw NumberFormatException here. The
            // second argument picks the catalog-node path whenever the id is in nodes.
            return loadPlayback(Integer.parseInt(((MediaItem)items.get(0)).mediaId),
                    nodes.containsKey(((MediaItem)items.get(0)).mediaId));
        } else {
            // Several items, or one that is not playable, go to the session with the caller's
            // start index and position.
            return Futures.immediateFuture(new MediaSession.MediaItemsWithStartPosition(items, startIndex, startPositionMs));
        }
    }

    @Override
    public ListenableFuture onGetSearchResult(MediaLibraryService.MediaLibrarySession session,
                                           MediaSession.ControllerInfo browser,
                                           String query,
                                           int page,
                                           int pageSize,
                                           MediaLibraryService.LibraryParams params) {
        List<MediaItem> filteredItems = new ArrayList<MediaItem>();
        // Same substring rule as onSearch, over the same channel set.
        for (String id : (Set<String>) rootChildIds) {
            BrowseNode n = (BrowseNode) nodes.get(id);
            if (n.searchText().contains(query.toLowerCase())) {
                filteredItems.add(n.mediaItem());
            }
        }
        // Sorts by media id, which for channels is "channel_id_" plus the title, so the results
        // come out in title string order.
        filteredItems.sort(Comparator.comparing(m -> mediaIdOf(m)));
        return Futures.immediateFuture(LibraryResult.ofItemList(ImmutableList.copyOf(filteredItems), params));
    }

    /**
     * Key extractor for the search-result sort.
     */
    private static String mediaIdOf(MediaItem item) {
        return item.mediaId;
    }

    @Override
    public ListenableFuture onPlaybackResumption(MediaSession mediaSession,
                                        MediaSession.ControllerInfo controller) {
        // Logs a breadcrumb to Crashlytics before rebuilding the queue.
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("onPlaybackResumption Called");
        // Passes false, so the queue is built from the database by track id and needs no catalog
        // node for the saved track.
        return loadPlayback(AppPrefs.getCurrentPlayingTrackId(mContext), false);
    }

    // Builds the play queue from the tracks of the channel that holds the given track
    // and stores it in the queue table before handing it to the session.
    ListenableFuture loadPlayback(int trackId, boolean startPlaying) {
        // The returned future completes only when an emission yields at least one queue item. If
        // every emission is null, empty or fully filtered, it stays pending and the observer stays
        // attached.
        List contentValuesList = new ArrayList<>();
        List mediaItems = new ArrayList<>();
        com.google.common.util.concurrent.SettableFuture future = com.google.common.util.concurrent.SettableFuture.create();
        LiveData tracks;
        // Both paths yield a LiveData of the channel's FeedItem list; they differ in how the
        // channel is found.
        if (startPlaying) {
            // This path requires a node for trackId. Its channel comes from the
            // "obnonex.media.metadata.channel_id" extra that TrackNode.mediaItem writes, so that
            // key must stay in step.
            MediaItem item = ((BrowseNode) nodes.get(String.valueOf(trackId))).mediaItem();
            tracks = ObnonexDatabase.getInstance(mContext).getContentDao()
                    .observeByName(item.mediaMetadata.extras.getString("obnonex.media.metadata.channel_id"));
        } else {
            // Requests a refresh of this track. The switchMap then follows the track row by id
            // and, for each emission, switches to that track's channel list through
            // loadChannelTracks.
            ChannelTrackApi.fetchChannelTrack(mContext, trackId, null);
            tracks = androidx.lifecycle.Transformations.switchMap(ObnonexDatabase.getInstance(mContext).getContentDao().observeById(trackId),
                    (kotlin.jvm.functions.Function1) track -> loadChannelTracks((Track) track));
        }
        // The observer collects into lists captured from this call, and both later writes and the
        // future rely on them.
        tracks.observeForever(new Observer() {
            public void a(List list) {
                // Once mediaItems holds anything, later emissions are ignored. Together with
                // removeObserver below, this completes the future at most once.
                if (mediaItems.isEmpty() && list != null && !list.isEmpty()) {
                    boolean found = false;
                    int startIndex = 0;
                    int startPositionMs = 0;
                    for (int index = 0; index < list.size(); index++) {
                        FeedItem item = (FeedItem) list.get(index);
                        // An item is kept unless it carries the post flag, is downloaded and
                        // cannot play, the same rule ChannelNode.applyTracks uses. A flagged,
                        // downloaded item that can play is kept.
                        if (!TrackAction.isFbPostFlag(item.getTrack().getFlags()) || !item.isDownloaded()
                                || item.canPlay(mContext)) {
                            ContentValues values = toContentValues(item);
                            if (trackId == item.getTrack().getTrackId()) {
                                found = true;
                                // Read before the add, so it is the queue position this item is
                                // about to take.
                                startIndex = mediaItems.size();
                            }
                            contentValuesList.add(values);
                            // With catalog nodes, the session gets the same cached items the
                            // browser saw. Tracks without a node are left out of the session queue
                            // but still go into the table rows.
                            if (startPlaying) {
                                if (nodes.get(String.valueOf(item.getTrack().getTrackId())) == null) {
                                    continue;
                                }
                                mediaItems.add(((BrowseNode) nodes.get(
                                        String.valueOf(item.getTrack().getTrackId()))).mediaItem());
                            } else {
                                // The database path builds fresh items that need no catalog node.
                                mediaItems.add(toMediaItem(item));
                            }
                            // Resume a little before the saved position unless the track is nearly finished
                            if (item.getTrack().getTrackId() == trackId
                                    && item.getTrack().getPosition() < item.getTrack().getDuration() * 0.9) {
                                // Rewinds 10000 ms for tracks under 90% of their duration.
                                // Example: duration 600000 and position 300000 give a start of
                                // 290000; position 550000 is not under 540000 and starts at 0;
                                // position 5000 clamps to 0.
                                startPositionMs = Math.max(0, item.getTrack().getPosition() - 10000);
                            }
                        }
                    }
                    // The queue table is replaced only when the requested track was among the kept
                    // items. The old rows are deleted, then the new ones are inserted in list
                    // order.
                    if (found) {
                        ContentResolver contentResolver = mContext.getContentResolver();
                        Uri queueUri = ObnonexContract.Playlist.CONTENT_URI;
                        contentResolver.delete(queueUri, null, null);
                        ContentValues[] valuesArray = new ContentValues[contentValuesList.size()];
                        contentValuesList.toArray(valuesArray);
                        mContext.getContentResolver().bulkInsert(queueUri, valuesArray);
                    }
                    // With no items yet, the observer stays attached and retries on the next
                    // emission.
                    if (mediaItems.isEmpty()) {
                        return;
                    }
                    future.set(new MediaSession.MediaItemsWithStartPosition(mediaItems, startIndex, startPositionMs));
                    // Detaches after completing, so later database changes do not touch the queue.
                    tracks.removeObserver(this);
                }
            }

            @Override
            public void onChanged(Object value) {
                a((List) value);
            }
        });
        return future;
    }

    /**
     * Maps child ids to their cached items in TreeSet order, which is string order. Track ids
     * therefore sort as text, for example "100" before "20". Each id must have a node, and every
     * child set is published only after its nodes are put.
     */
    private LibraryResult buildChildren(MediaLibraryService.LibraryParams params, Set childIds) {
        List items = new ArrayList<MediaItem>();
        for (String cId : (Set<String>)childIds) {
            items.add(((BrowseNode) nodes.get(cId)).mediaItem());
        }
        return LibraryResult.ofItemList(ImmutableList.copyOf(items), params);
    }

    /**
     * Detaches the root channel observer, every node's observers and the preferences listener.
     */
    void release() {
        mChannels.removeObserver(mChannelsObserver);
        for (BrowseNode nd : (Collection<BrowseNode>) nodes.values()) {
            nd.release();
        }
        mUserPrefs.unregisterOnSharedPreferenceChangeListener(mListener);
    }

    // Media ids carry a per-level prefix so channels, genres and tracks share one map.
    public static String channelKey(Schedule channel) {
        // Must produce the same string as ChannelNode.mediaId, since ids built here are looked up
        // as that node's key.
        return "channel_id_" + channel.getTitle();
    }

    /**
     * Must match GenreNode.mediaId for the same badge.
     */
    public static String genreKey(Badge badge) {
        return "genre_id_" + badge.getHeight();
    }

    /**
     * Track ids carry no prefix, which lets onSetMediaItems parse them back with Integer.parseInt.
     */
    public static String trackKey(Track track) {
        return String.valueOf(track.getTrackId());
    }

    /**
     * Top of the tree; its only child is the genres node.
     */
    private class RootNode extends BrowseNode {

        public RootNode() {
            this.browsable = true;
            this.playable = false;
            GenresNode genresNode = new GenresNode();
            nodes.put(genresNode.mediaId(), genresNode);
            // Double-brace initializer: an anonymous TreeSet subclass that adds the genres id on
            // creation.
            this.childIds = new TreeSet<String>() {{
                add(genresNode.mediaId());
            }};
        }

        /**
         * Matches the "root_id" key used in the constructor and onGetLibraryRoot.
         */
        public String mediaId() {
            return "root_id";
        }

        @Override
        public com.google.common.util.concurrent.SettableFuture childrenFuture() {
            com.google.common.util.concurrent.SettableFuture future = com.google.common.util.concurrent.SettableFuture.create();
            // The child set is fixed, so the future is complete on return.
            future.set(childIds);
            return future;
        }

        @Override
        public MediaItem mediaItem() {
            // Built once and reused; the flags it reads never change after construction.
            if (cachedItem != null) return cachedItem;
            MediaMetadata metadata = new MediaMetadata.Builder()
                    .setIsBrowsable(browsable)
                    .setIsPlayable(playable)
                    .build();
            cachedItem = new MediaItem.Builder()
                    .setMediaId(mediaId())
                    .setMediaMetadata(metadata)
                    .build();
            return cachedItem;
        }

        @Override
        public String searchText() {
            return "";
        }

        @Override
        public void release() {
        }
    }

    /**
     * Contract for tree nodes. mediaItem returns a cached item, childrenFuture returns a future of
     * the child id set, and release detaches any observers. A null childIds means not yet loaded.
     */
    private abstract class BrowseNode {
        protected MediaItem cachedItem;
        protected Set childIds;
        protected boolean browsable, playable;
        
        public abstract MediaItem mediaItem();
        public abstract String searchText();
        public abstract com.google.common.util.concurrent.SettableFuture childrenFuture();
        public abstract void release();
    }

    /**
     * Second level: one child per genre badge from the database query called with argument 8.
     */
    private class GenresNode extends BrowseNode {
        private final String title = "Genres";
        private LiveData genres;
        private Observer genresObserver;
        private com.google.common.util.concurrent.SettableFuture pendingChildren;

        public GenresNode() {
            this.browsable = true;
            this.playable = false;

            this.childIds = new TreeSet<String>();
            genres = ObnonexDatabase.getInstance(mContext).getAiCharacterDao().observeByCharacterId(8);
            // Stored so that release can remove the same instance.
            genresObserver = value -> applyGenres((List) value);
            genres.observeForever(genresObserver);
        }

        public String mediaId() {
            return "genre_parent_id";
        }

        private void applyGenres(List genres_) {
            Set newChildIds = new TreeSet<String>();
            for (Badge genre : (List<Badge>) genres_) {
                newChildIds.add(genreKey(genre));
            }
            // An unchanged set returns early without completing a pending future. Such a request
            // is answered only when childrenFuture already found a non-empty set, or when the
            // genres later change.
            if (childIds.equals(newChildIds)) return;
            for (Badge genre : (List<Badge>) genres_) {
                if (!nodes.containsKey(genreKey(genre))) {
                    GenreNode n = new GenreNode(genre);
                    nodes.put(n.mediaId(), n);
                }
            }
            childIds = newChildIds;
            // SettableFuture.set has no effect on a future that is already done, so a future
            // completed in childrenFuture keeps its first set.
            if (pendingChildren != null) pendingChildren.set(childIds);
        }

        @Override
        public com.google.common.util.concurrent.SettableFuture childrenFuture() {
            // Each call replaces pendingChildren, so only the latest request's future can be
            // completed by the observer.
            pendingChildren = com.google.common.util.concurrent.SettableFuture.create();
            // Answers at once with the current genres when there are any; a later change from the
            // fetch below does not reach this future.
            if (childIds != null && !childIds.isEmpty()) {
                pendingChildren.set(childIds);
            }
            // Refresh genres; the observer completes the future when they change
            GenreFetcher.loadGenres(mContext);
            return pendingChildren;
        }

        @Override
        public MediaItem mediaItem() {
            if (cachedItem != null) return cachedItem;
            MediaMetadata metadata = new MediaMetadata.Builder()
                    .setTitle(title)
                    .setIsBrowsable(browsable)
                    .setIsPlayable(playable)
                    .build();
            cachedItem = new MediaItem.Builder()
                    .setMediaId(mediaId())
                    .setMediaMetadata(metadata)
                    .build();
            return cachedItem;
        }

        @Override
        public String searchText() {
            return "";
        }

        @Override
        public void release() {
            genres.removeObserver(genresObserver);
        }
    }

    /**
     * Third level: channels for one badge, filtered by its getHeight value and the saved language.
     */
    private class GenreNode extends BrowseNode {
        private Badge genre;
        LiveData channels;
        Observer channelsObserver;
        private com.google.common.util.concurrent.SettableFuture pendingChildren;

        public GenreNode(Badge genre) {
            this.browsable = true;
            this.playable = false;
            this.genre = genre;
            this.childIds = new TreeSet<String>();
            // The query arguments here must stay the same as in childrenFuture, which rebuilds the
            // query.
            channels = ObnonexDatabase.getInstance(mContext).getTrackDao2().getLiveFiltered(
                    genre.getHeight(), 0, 1, UserProfile.getSavedLanguage(mContext));
            channelsObserver = value -> applyChannels((List) value);
            channels.observeForever(channelsObserver);
        }

        public String mediaId() {
            return "genre_id_" + genre.getHeight();
        }

        @SuppressWarnings("unchecked")
        private void applyChannels(List channels_) {
            Set newChildIds = new TreeSet<String>();
            for (Schedule channel : (List<Schedule>) channels_) {
                newChildIds.add(channelKey(channel));
            }
            // Unlike GenresNode, an unchanged set still completes the pending future, so a requery
            // always answers even when nothing changed.
            if (childIds.equals(newChildIds)) {
                if (pendingChildren != null) pendingChildren.set(childIds);
                return;
            }
            for (Schedule channel : (List<Schedule>) channels_) {
                if (!nodes.containsKey(channelKey(channel))) {
                    ChannelNode n = new ChannelNode(channel);
                    nodes.put(n.mediaId(), n);
                }
            }
            childIds = newChildIds;
            if (pendingChildren != null) pendingChildren.set(childIds);
        }

        @Override
        public com.google.common.util.concurrent.SettableFuture childrenFuture() {
            pendingChildren = com.google.common.util.concurrent.SettableFuture.create();
            // The observer moves to a new query that re-reads the saved language. Removing it from
            // the old LiveData first keeps it attached to one query at a time, which is the one
            // release detaches.
            channels.removeObserver(channelsObserver);
            channels = ObnonexDatabase.getInstance(mContext).getTrackDao2()
                    .getLiveFiltered(genre.getHeight(), 0, 1,
                            UserProfile.getSavedLanguage(mContext));
            // The new LiveData delivers its first result to the observer, which completes
            // pendingChildren.
            channels.observeForever(channelsObserver);
            return pendingChildren;
        }

        @Override
        public MediaItem mediaItem() {
            if (cachedItem != null) return cachedItem;
            // The badge's subtitle is parsed as the artwork URI.
            MediaMetadata metadata = new MediaMetadata.Builder()
                    .setTitle(genre.getTitle())
                    .setIsBrowsable(browsable)
                    .setIsPlayable(playable)
                    .setArtworkUri(Uri.parse(genre.getSubtitle()))
                    .build();
            cachedItem = new MediaItem.Builder()
                    .setMediaId(mediaId())
                    .setMediaMetadata(metadata)
                    .build();
            return cachedItem;
        }

        @Override
        public String searchText() {
            return "";
        }

        @Override
        public void release() {
            channels.removeObserver(channelsObserver);
        }
    }

    /**
     * Fourth level: tracks of one channel, queried by the channel's title.
     */
    private class ChannelNode extends BrowseNode {
        private Schedule channel;
        LiveData tracks;
        Observer tracksObserver;
        com.google.common.util.concurrent.SettableFuture pendingChildren;

        public ChannelNode(Schedule channel) {
            this.browsable = true;
            this.playable = false;
            this.channel = channel;
            this.childIds = null;
            ObnonexDatabase db = ObnonexDatabase.getInstance(mContext);
            tracks = db.getContentDao().observeByName(channel.getTitle());
            tracksObserver = value -> applyTracks((List) value);
            tracks.observeForever(tracksObserver);
        }

        public String mediaId() {
            return "channel_id_" + channel.getTitle();
        }

        private void applyTracks(List tracks_) {
            // A null or empty list leaves childIds null, so a pending children future keeps
            // waiting for tracks.
            if (tracks_ == null || tracks_.isEmpty()) return;
            Set newChildIds = new TreeSet<String>();
            for (FeedItem feedItem : (List<FeedItem>) tracks_) {
                // Skips items that carry the post flag, are downloaded and cannot play.
                if (TrackAction.isFbPostFlag(feedItem.getTrack().getFlags()) &&
                        feedItem.isDownloaded() &&
                        !feedItem.canPlay(mContext)) continue;
                newChildIds.add(trackKey(feedItem.getTrack()));
            }
            // childIds starts as null, so the first non-empty list always builds nodes.
            if (newChildIds.equals(childIds)) return;
            for (FeedItem ft : (List<FeedItem>) tracks_) {
                if (TrackAction.isFbPostFlag(ft.getTrack().getFlags()) &&
                        ft.isDownloaded() && !ft.canPlay(mContext)) continue;
                // Unlike the channel and genre levels, every kept track gets a new TrackNode on
                // each change. It replaces the old node and its cached item, so updated track
                // fields reach browsers.
                TrackNode n = new TrackNode(ft);
                nodes.put(n.mediaId(), n);
            }
            childIds = newChildIds;
            if (pendingChildren != null) pendingChildren.set(childIds);
        }

        @Override
        public com.google.common.util.concurrent.SettableFuture childrenFuture() {
            pendingChildren = com.google.common.util.concurrent.SettableFuture.create();
            // Completes at once when tracks are loaded; otherwise the first non-empty emission
            // completes it.
            if (childIds != null) {
                pendingChildren.set(childIds);
            }
            JSONObject params = new JSONObject();
            try {
                // The channel title serves as the channel id here, as it does in mediaId and in
                // the track query.
                params.put("channel_id", channel.getTitle());
            } catch (JSONException e) {
                Log.e(ChannelNode.class.getName(), e.toString());
            }
            // The refresh lands in the database, where the tracks observer sees it.
            ChannelTracksApi.fetchChannelTracks(mContext, params, null, null, null);
            return pendingChildren;
        }

        @Override
        public MediaItem mediaItem() {
            if (cachedItem != null) return cachedItem;
            // The artwork URI gets an aspect_ratio=4x5 query parameter appended.
            MediaMetadata metadata = new MediaMetadata.Builder()
                    .setTitle(channel.getSlug())
                    .setIsBrowsable(browsable)
                    .setIsPlayable(playable)
                    .setArtworkUri(Uri.parse(channel.getCategory()).buildUpon()
                            .appendQueryParameter("aspect_ratio", "4x5").build())
                    .build();
            cachedItem = new MediaItem.Builder()
                    .setMediaId(mediaId())
                    .setMediaMetadata(metadata)
                    .build();
            return cachedItem;
        }

        @Override
        public String searchText() {
            // Lowercased so that onSearch's lowercased query can match it.
            return channel.getSlug().toLowerCase();
        }

        @Override
        public void release() {
            tracks.removeObserver(tracksObserver);
        }
    }

    /**
     * Leaf node for one track. Its media id is the numeric track id, and it is playable but not
     * browsable.
     */
    private class TrackNode extends BrowseNode {
        private FeedItem track;

        public TrackNode(FeedItem track) {
            this.browsable = false;
            this.playable = true;
            this.track = track;
        }

        public String mediaId() {
            return String.valueOf(track.getTrack().getTrackId());
        }

        @Override
        public com.google.common.util.concurrent.SettableFuture childrenFuture() {
            // Leaves have no children.
            return null;
        }

        @Override
        public MediaItem mediaItem() {
            if (cachedItem != null) return cachedItem;

            // The channel_id extra is what loadPlayback reads on its catalog-node path to find the
            // channel's tracks.
            Bundle extras = new Bundle();
            extras.putString("obnonex.media.metadata.track_type",
                    String.valueOf(track.getTrack().getKind()));
            extras.putString("obnonex.media.metadata.activity",
                    MediaPlayerService.class.getSimpleName());
            extras.putString("obnonex.media.metadata.video.uri", track.getTrack().getVideoUrl());
            extras.putString("obnonex.media.metadata.parent_intent", track.getTrack().getDeepLink());
            extras.putString("obnonex.media.metadata.channel_id", track.getTrack().getChannelId());
            MediaMetadata metadata = new MediaMetadata.Builder()
                    .setArtist(track.getArtist())
                    .setTitle(track.getTrack().getTitle())
                    .setArtist(track.getArtist())
                    .setIsBrowsable(browsable)
                    .setIsPlayable(playable)
                    .setArtworkUri((track.getImageUrl() == null) ? null : Uri.parse(track.getImageUrl()).buildUpon()
                            .appendQueryParameter("aspect_ratio", "4x5").build())
                    .setExtras(extras)
                    .build();
            // The playback URI is the track URL, with an empty subtitle list.
            cachedItem = new MediaItem.Builder()
                    .setMediaId(mediaId())
                    .setSubtitleConfigurations(new ArrayList())
                    .setMediaMetadata(metadata)
                    .setUri(track.getTrack().getUrl())
                    .build();
            return cachedItem;
        }

        @Override
        public String searchText() {
            return "";
        }

        @Override
        public void release() {

        }
    }

    private ContentValues toContentValues(FeedItem track) {
        // Starts from the track's own columns and adds the display fields the queue table stores.
        ContentValues contentValues = Track.toContentValues(track.getTrack());
        // When the feed item's getPosition() is 8, the url column takes the item's title instead
        // of the track URL.
        if (track.getPosition() == 8)
            contentValues.put("url", track.getTitle());
        else
            contentValues.put("url", track.getTrack().getUrl());
        contentValues.put("parent_entity_name", track.getArtist());
        contentValues.put("img_url", track.getImageUrl());
        contentValues.put("activity", MediaPlayerService.class.getSimpleName());
        contentValues.put("video_url", track.getTrack().getVideoUrl());
        return contentValues;
    }

    /**
     * Builds a playback item straight from a feed item without caching it. It carries the same
     * extras as TrackNode, but its metadata sets no browsable or playable flags.
     */
    private MediaItem toMediaItem(FeedItem track) {
        Bundle extras = new Bundle();
        extras.putString("obnonex.media.metadata.track_type", String.valueOf(track.getTrack().getKind()));
        extras.putString("obnonex.media.metadata.activity", MediaPlayerService.class.getSimpleName());
        extras.putString("obnonex.media.metadata.video.uri", track.getTrack().getVideoUrl());
        extras.putString("obnonex.media.metadata.parent_intent", track.getTrack().getDeepLink());
        extras.putString("obnonex.media.metadata.channel_id", track.getTrack().getChannelId());
        MediaMetadata metadata = new MediaMetadata.Builder()
                .setTitle(track.getTrack().getTitle())
                .setArtworkUri((track.getImageUrl() == null) ? null : Uri.parse(track.getImageUrl()).buildUpon()
                        .appendQueryParameter("aspect_ratio", "4x5").build())
                .setArtist(track.getArtist())
                .setExtras(extras)
                .build();
        MediaItem b2 =  new MediaItem.Builder()
                .setMediaId(String.valueOf(track.getTrack().getTrackId()))
                .setUri(track.getTrack().getUrl())
                .setMediaMetadata(metadata)
                .build();
        return b2;
    }

    private LiveData loadChannelTracks(Track channel) {
        // A missing track or channel id yields a LiveData holding null, which loadPlayback's
        // observer ignores. switchMap calls this on the main thread, where setValue is allowed.
        if (channel == null || channel.getChannelId() == null) {
            LiveData channelTracks = new MutableLiveData();
            ((MutableLiveData) channelTracks).setValue(null);
            return channelTracks;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("channel_id", channel.getChannelId());
        } catch (JSONException e) {
            Log.e(ChannelNode.class.getName(), e.toString());
        }
        // Asks for the channel's tracks to be refreshed, while the returned query follows them in
        // the database.
        ChannelTracksApi.fetchChannelTracks(mContext, params, null, null, null);
        // Keyed by channel id, the same key observeByName gets on the catalog-node path.
        return ObnonexDatabase.getInstance(mContext).getContentDao().observeByName(channel.getChannelId());
    }
}
