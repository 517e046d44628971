/*
 * Sets up a paged comment list for one track or channel. The database DAO provides the pages,
 * CommentsDataSource acts as the boundary callback that fetches more from the server, and both
 * LiveData streams are exposed to the view model. refresh reloads from the server only when local
 * comments already exist; an empty table is left to the boundary callback's initial load.
 */
package comments;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;

import com.obnonex.www.obnonex.db.ObnonexDatabase;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CommentsRepository {
    private Context context;
    private LiveData pagedList;
    private LiveData networkState;
    private Executor executor;
    private ObnonexDatabase database;
    private CommentsDataSource dataSource;
    private Integer trackId;
    private String channelId;
    private static int PAGE_SIZE = 500;
    /**
     * One single-thread executor is shared by every repository instance. It is given to the data
     * source for its paging helper and used by refresh for the count queries.
     */
    private static final Executor SHARED_EXECUTOR = Executors.newSingleThreadExecutor();

    public CommentsRepository (
        Context context,
        Integer trackId,
        String channelId) {
        this.context = context;
        this.trackId = trackId;
        this.channelId = channelId;
        this.executor = SHARED_EXECUTOR;
        database = ObnonexDatabase.getInstance(this.context);
        dataSource = new CommentsDataSource(
            this.context,
            executor,
            this.trackId,
            channelId
        );

        DataSource.Factory factory;
        if (channelId != null) {
            factory = database.getCommentDao().getByChannelId(channelId);
        }
        else {
            factory = database.getCommentDao().getByTrackId(this.trackId);
        }
        // Placeholders are off, so the list holds only loaded rows, and database pages are 500
        // rows.
        PagedList.Config pagedConfig = new PagedList.Config.Builder()
            .setEnablePlaceholders(false)
            .setPageSize(PAGE_SIZE)
            .build();

        pagedList =
            new LivePagedListBuilder(factory, pagedConfig)
            .setBoundaryCallback(dataSource)
            .build();

        this.networkState = dataSource.getPagedList();
    }

    private void refreshIfNotEmpty() {
        // Example: a channel with 12 stored comments refreshes, while a track with none is skipped
        // because onZeroItemsLoaded will load it.
        if ((channelId != null &&
            (database.getCommentDao().countByChannelId(channelId) != 0)) ||
            (channelId == null &&
            (database.getCommentDao().countByTrackId(trackId) != 0))) {
            dataSource.refresh();
        }
    }

    public LiveData getNetworkState() {
        return this.networkState;
    }

    public LiveData getPagedList() {
        return this.pagedList;
    }

    public void refresh() {
        executor.execute(() -> CommentsRepository.this.refreshIfNotEmpty());
    }
}
