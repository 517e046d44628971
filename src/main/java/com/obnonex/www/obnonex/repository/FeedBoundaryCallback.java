/*
 * Fetches feed pages from the network when the paged list built over the local feed table runs out
 * of rows, and stores them in that table so paging reloads from it. An empty table starts a fetch
 * keyed by the current Unix time in seconds, and reaching the last row starts a fetch keyed by the
 * smallest stored timestamp. PagingRequestHelper lets at most one request of each type run at a
 * time, and its status becomes the LoadState LiveData. Each request ends either with recordSuccess
 * after its rows are inserted on the executor, or with recordFailure, which retryAllFailed can
 * re-run.
 */
package com.obnonex.www.obnonex.repository;

import androidx.lifecycle.LiveData;
import androidx.paging.PagedList;
import android.content.Context;
import androidx.annotation.NonNull;

import com.obnonex.www.obnonex.data.FeedEntity;
import com.obnonex.www.obnonex.db.ObnonexDatabase;
import com.obnonex.www.obnonex.feed.FeedItem;
import com.obnonex.www.obnonex.feed.FetchFeed;
import app.paging.PagingRequestHelper;
import com.obnonex.www.obnonex.util.LoadState;

import java.util.List;
import java.util.concurrent.Executor;

public class FeedBoundaryCallback extends PagedList.BoundaryCallback<FeedItem> {

    private Context mContext;
    private Executor mExecutor;
    private PagingRequestHelper mHelper;
    private LiveData<LoadState> mNetworkState;

    public FeedBoundaryCallback(Context context, Executor executor) {
        this.mContext = context;
        this.mExecutor = executor;
        // The helper gets the same executor that the callback uses for database work.
        mHelper = new PagingRequestHelper(this.mExecutor);
        mNetworkState = LoadState.toLiveData(mHelper);
    }

    public LiveData<LoadState> getNetworkState() {
        return mNetworkState;
    }

    public void retryAllFailed() {
        mHelper.retryAllFailed();
    }

    @Override
    public void onZeroItemsLoaded() {
        // The key is now in Unix seconds: for example, 1234567890 ms divided by 1000 becomes
        // 1234567, and the int cast fits it.
        mHelper.runIfNotRunning(PagingRequestHelper.RequestType.INITIAL,
                (helper) -> FetchFeed.execute(mContext,
                        (int) (System.currentTimeMillis() / 1000L),
                        (response) -> {
                            insertItemsIntoDb(FetchFeed.getFeedEntityListFromResponse(response), helper);
                        },
                        (error) -> {
                            helper.recordFailure(error.fillInStackTrace());
                        })
        );
    }

    @Override
    public void onItemAtEndLoaded(@NonNull FeedItem itemAtEnd) {
        mHelper.runIfNotRunning(PagingRequestHelper.RequestType.AFTER,
                (helper) -> mExecutor.execute(() -> {
                    ObnonexDatabase db = ObnonexDatabase.getInstance(mContext);
                    FetchFeed.execute(mContext,
                            db.feedDao().getMinTimestamp(),
                            (response) -> {
                                insertItemsIntoDb(FetchFeed.getFeedEntityListFromResponse(response), helper);
                            },
                            (error) -> {
                                helper.recordFailure(error.fillInStackTrace());
                            }
                    );
                })
        );
    }

    /**
     * The rows are written in one transaction on the executor, and only then is the request marked
     * successful, so the helper never reports a page as loaded before its rows are in the table.
     */
    private void insertItemsIntoDb(List<FeedEntity> feedEntityList, PagingRequestHelper.Request.Callback helperCallback) {
        mExecutor.execute(() -> {
            ObnonexDatabase db = ObnonexDatabase.getInstance(mContext);
            db.runInTransaction(() -> {
                db.feedDao().insert(feedEntityList);
            });
            helperCallback.recordSuccess();
        });
    }

    @Override
    public void onItemAtFrontLoaded(@NonNull FeedItem itemAtFront) {
        // ignore
    }
}
