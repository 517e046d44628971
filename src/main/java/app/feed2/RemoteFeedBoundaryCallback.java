/*
 * Supplies the feed's fixed endpoint and stores raw feed items as ContentNode rows for
 * FeedBoundaryCallback. For each item whose type is allowed, it records the type, optional unique
 * type, track id, category, channel id and extra payload. Extras can also hold continue-listening
 * tracks, which are cached on the database executor, and type 31 extras are passed to
 * ShortsSyncHelper. Clearing and counting go through the same feed DAO.
 */
package app.feed2;

import android.content.Context;
import android.util.Log;

import app.data.ContentNode;
import app.data.PageRequest;
import app.data.SimpleFeedItem;
import app.db.view.ShortsSyncHelper;
import app.feed.CategoryIds;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obnonex.www.obnonex.data.Track;
import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteFeedBoundaryCallback extends FeedBoundaryCallback {

    private static String idKey2 = "id";

    public RemoteFeedBoundaryCallback(Context context, Executor executor) {
        super(context, executor, "https://api.feedapp.example/feed/v4/");
    }

    /**
     * A JSONException stops the loop but not the insert: rows built before the bad item are still
     * written, and later ones are not.
     */
    @Override
    public void storeFeedsInDb(final JSONArray items, final Context context) {

        List<ContentNode> dbItems = new ArrayList<>();
        try {
            for (int i = 0; i < items.length(); i++) {

                JSONObject item = items.getJSONObject(i);
                int type = item.getInt("type");
                if (!CategoryIds.categoryIds.contains(type)) {
                    continue;
                }
                // type 26 is kept only when enabled in remote config
                if (type == 26 &&
                        !FirebaseRemoteConfig.getInstance().getBoolean("continue_listening_enabled")) {
                    continue;
                }
                ContentNode node = new SimpleFeedItem();
                // The item type is kept in owner id; unique_type, when present, goes to score.
                node.setOwnerId(type);
                if (item.has("unique_type")) {
                    node.setScore(item.getInt("unique_type"));
                }
                JSONObject metadata = item.optJSONObject("metadata");
                if (metadata == null) {
                    // An empty object makes every has check below false, so an item without
                    // metadata is still stored with just its type.
                    metadata = new JSONObject();
                }
                if (metadata.has("track")) {
                    // optJSONObject leaves track null when metadata.track has no nested track
                    // object, and the row then has no parent id; getJSONObject still throws if
                    // metadata.track itself is not an object.
                    JSONObject track = metadata.getJSONObject("track").optJSONObject("track");
                    if (track != null) {
                        node.setParentId(track.getInt(idKey2));
                    }
                }
                if (metadata.has("category_id")) {
                    node.setSortOrder(metadata.getInt("category_id"));
                }
                if (metadata.has("channel_id")) {
                    node.setLabel(metadata.getString("channel_id"));
                }
                if (metadata.has("extra")) {
                    node.setPayload(metadata.getJSONObject("extra"));
                    if (metadata.getJSONObject("extra").has("continue_listening_channels")) {
                        // Continue-listening tracks are saved as a side effect and do not wait for
                        // this row's insert.
                        cacheContinueListeningChannels(metadata.getJSONObject("extra")
                                .getJSONArray("continue_listening_channels"), context);
                    }
                    if (type == 31) {
                        // values may be absent, so ShortsSyncHelper can receive null here.
                        ShortsSyncHelper.syncShorts(context, metadata.getJSONObject("extra").optJSONArray("values"));
                    }
                }

                dbItems.add(node);
            }
        } catch (JSONException exception) {
            Log.e(RemoteFeedBoundaryCallback.class.getName(), exception.toString());
        }

        // The raw cast lets the list of ContentNode pass to insertAll whatever its declared
        // element type.
        ObnonexDatabase.getInstance(context).getFeedUserTrackDao().insertAll((List) dbItems);
    }

    private void cacheContinueListeningChannels(final JSONArray channelsJson, final Context context) {
        ObnonexDatabase.getDatabaseExecutor().execute(() -> {
            saveContinueListeningChannels(channelsJson, context);
        });
    }

    /**
     * Each element has its own try, so one malformed element is logged and skipped while the rest
     * are saved.
     */
    private static void saveContinueListeningChannels(final JSONArray channelsJson, Context context) {
        for (int i = 0; i < channelsJson.length(); i++) {
            try {
                Track item = Track.fromJson((JSONObject) channelsJson.get(i));
                ObnonexDatabase.getInstance(context).getContentDao().insert(item);
                int id = ((JSONObject) channelsJson.get(i)).getInt("id");
                // A listen event is created only when none exists for this track, so stored
                // progress is never overwritten; a missing position or timestamp defaults to 0.
                if (!ObnonexDatabase.getInstance(context).getTrackListenEventDao().existsForTrack(id)) {
                    PageRequest request = new PageRequest();
                    request.setOffset(id);
                    request.setUpdatedAt(((JSONObject) channelsJson.get(i)).optInt("position", 0));
                    request.setCreatedAt(0L);
                    request.setStartedAt(((JSONObject) channelsJson.get(i)).optLong("timestamp", 0L));
                    request.setStatus(0);
                    request.setLimit(1);
                    ObnonexDatabase.getInstance(context).getTrackListenEventDao().upsert(request);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
    }


    @Override
    public void clearStoredFeeds(Context context) {
        ObnonexDatabase.getInstance(context).getFeedUserTrackDao().deleteAll();
    }

    @Override
    public int countStoredFeeds(Context context) {
        // FeedBoundaryCallback sends this count as the offset of each end-of-list request and
        // skips refreshes while it is 0.
        return ObnonexDatabase.getInstance(context).getFeedUserTrackDao().getCount();
    }
}
