/*
 * Base for feed repositories. It owns the context, a single-thread executor and the database, and
 * turns follow and channel-subscription results into database updates. like and hideItem start
 * those actions through IntentUtils with callbacks built once in the constructor. Each callback
 * moves its database write onto the executor and shows a toast on failure. Subclasses fill
 * feedItems and loadState and implement the paging operations.
 */
package app.feed2;

import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import app.channels.ChannelSubscriptions;
import app.profile.FollowManager;

import com.obnonex.www.obnonex.R;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.util.IntentUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class FeedRepository {

    protected Context context;
    protected Executor executor;

    protected ObnonexDatabase database;

    protected LiveData feedItems;
    protected androidx.lifecycle.MutableLiveData loadState;

    /**
     * Page size that subclasses give their PagedList config.
     */
    protected static int pageSize = 20;
    public static int maxItems = 60;

    private FollowManager.FollowCallback serviceCallback;
    private ChannelSubscriptions.SubscriptionCallback dbCallback;

    public FeedRepository(Context context) {
        this.context = context;
        // One thread means the database writes from both callbacks run one at a time, in the order
        // the results arrive.
        this.executor = Executors.newSingleThreadExecutor();
        this.database = ObnonexDatabase.getInstance(context);
        dbCallback = createDbCallback();
        serviceCallback = createServiceCallback();
    }

    private ChannelSubscriptions.SubscriptionCallback createDbCallback() {
        return new ChannelSubscriptions.SubscriptionCallback() {
            @Override
            public void onSubscriptionChanged(final String channelId, int status) {
                // status 1 is stored as -3
                if (status == 1) {
                    status = -3;
                }
                // A lambda may only capture an effectively final local, and status is reassigned
                // above, so its final value is copied.
                final int finalStatus = status;
                executor.execute(() -> saveChanged(channelId, finalStatus));
            }

            @Override
            public void onPending(final String channelId, final int status) {
                // Pending states are written as received, without the 1 to -3 mapping.
                executor.execute(() -> savePending(channelId, status));
            }

            @Override
            public void onRequestFinished() {
                // Toast.makeText needs a Looper on the calling thread, so this must be called from
                // one, such as the main thread.
                Toast.makeText(context, R.string.problem_processing_request, Toast.LENGTH_SHORT).show();
            }

            private void saveChanged(final String channelId, final int status) {
                // Both subscription paths update the same field through updateCountField; only the
                // status passed in differs.
                database.getTrackDao2().updateCountField(channelId, status);
            }

            private void savePending(final String channelId, final int status) {
                database.getTrackDao2().updateCountField(channelId, status);
            }
        };
    }

    private FollowManager.FollowCallback createServiceCallback() {
        return new FollowManager.FollowCallback() {
            @Override
            public void onFollowed(final long channelId, int status) {
                // status 1 is stored as -3
                if (status == 1) {
                    status = -3;
                }
                final int finalStatus = status;
                executor.execute(() -> saveFollowed(channelId, finalStatus));
            }

            @Override
            public void onStateChanged(final long channelId, final int status) {
                executor.execute(() -> saveStateChanged(channelId, status));
            }

            @Override
            public void onError() {
                Toast.makeText(context, R.string.problem_processing_request, Toast.LENGTH_SHORT).show();
            }

            private void saveFollowed(final long channelId, final int status) {
                // Follow results and state changes both end in updateStatus, keyed by the id that
                // was followed.
                database.getUpsertDao().updateStatus(channelId, status);
            }

            private void saveStateChanged(final long userId, int status) {
                database.getUpsertDao().updateStatus(userId, status);
            }
        };
    }

    /**
     * Follows the user with this id; the outcome arrives in serviceCallback.
     */
    public void like(long id) {
        IntentUtils.followUser(context, id, serviceCallback);
    }

    /**
     * Starts a channel subscription for channelId; its outcome arrives in dbCallback.
     */
    public void hideItem(String channelId) {
        IntentUtils.subscribeToChannel(context, channelId, dbCallback);
    }

    public abstract LiveData getFeedItems();
    public abstract LiveData getLoadState();
    public abstract LiveData getRefreshState();
    public abstract void refresh();
    public abstract void loadMore();
}
