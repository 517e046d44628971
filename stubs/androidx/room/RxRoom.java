// Stand-in for androidx.room:room-rxjava2 (RxRoom), which the registry does not serve. Only the
// member the DAOs call.
package androidx.room;

import java.util.concurrent.Callable;

import io.reactivex.Single;

public class RxRoom {
    /**
     * A Single that runs the query when subscribed; EmptyResultSetException and other errors reach
     * the subscriber.
     */
    public static <T> Single<T> createSingle(final Callable<T> callable) {
        return Single.fromCallable(callable);
    }
}
