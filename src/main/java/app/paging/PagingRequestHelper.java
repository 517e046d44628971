/*
 * Each RequestType owns one RequestQueue slot, picked by the type's ordinal, which holds its
 * running request, its last failed request, its status and its last error. Every read or write of
 * those slots happens under one lock. runIfIdle claims a slot and starts the request through a
 * RequestWrapper. The wrapper's Callback passes the outcome to recordResult, which frees the slot
 * and stores the new status. Status reports are built while the lock is held and handed to
 * listeners after it is released.
 */
package app.paging;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs at most one request of each type (initial load, page after, page before) at a time, keeps
 * the failed ones for a retry, and reports every change of state to its listeners.
 */
public class PagingRequestHelper {
    private final Object lock = new Object();
    private final Executor retryService;
    /**
     * The slots are listed in the enum's declaration order (INITIAL, BEFORE, AFTER), because
     * lookups use type.ordinal() and prepareStatusReportLocked reads indexes 0 to 2 directly;
     * reordering either one mixes up the types.
     */
    private final RequestQueue[] requestQueues = new RequestQueue[]{
            new RequestQueue(RequestType.INITIAL),
            new RequestQueue(RequestType.BEFORE),
            new RequestQueue(RequestType.AFTER)};
    /**
     * A copy-on-write list lets dispatchReport iterate outside the lock while listeners are added
     * or removed; each loop walks a snapshot taken when it starts.
     */
    final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public PagingRequestHelper(Executor retryService) {
        this.retryService = retryService;
    }

    public boolean addListener(Listener listener) {
        return listeners.add(listener);
    }

    public boolean removeListener(Listener listener) {
        return listeners.remove(listener);
    }

    /**
     * Runs the request on the calling thread unless one of the same type is running; a new run
     * clears that type's failure.
     */
    public boolean runIfIdle(RequestType type, Request request) {
        // Listeners are checked before the lock is taken, so a report is only built when some
        // listener was present on entry.
        boolean hasListeners = !listeners.isEmpty();
        StatusReport report = null;
        synchronized (lock) {
            RequestQueue queue = requestQueues[type.ordinal()];
            // A busy type rejects the new request outright; it is neither queued nor remembered as
            // failed.
            if (queue.running != null) {
                return false;
            }
            queue.running = request;
            queue.status = Status.RUNNING;
            // Starting a fresh run drops the type's pending failure, so retryFailed will not run
            // the older request as well.
            queue.failed = null;
            queue.lastError = null;
            if (hasListeners) {
                report = prepareStatusReportLocked();
            }
        }
        // Listener code runs after the lock is released, so onStatusChange never executes while
        // other threads wait on the lock.
        if (report != null) {
            dispatchReport(report);
        }
        // The request starts on the caller's thread. If it calls its callback synchronously,
        // listeners see RUNNING and then SUCCESS or FAILED before this method returns true.
        new RequestWrapper(request, this, type).run();
        return true;
    }

    public boolean runIfNotRunning(RequestType type, Request request) {
        return runIfIdle(type, request);
    }

    /** Runs every failed request again on the retry executor; true when there was one. */
    public boolean retryFailed() {
        // Failures are copied and cleared together under the lock, so two concurrent retryFailed
        // calls cannot both pick up the same request.
        Request[] toBeRetried = new Request[RequestType.values().length];
        boolean retried = false;
        synchronized (lock) {
            for (int i = 0; i < RequestType.values().length; i++) {
                toBeRetried[i] = requestQueues[i].failed;
                requestQueues[i].failed = null;
            }
        }
        for (RequestType type : RequestType.values()) {
            final Request request = toBeRetried[type.ordinal()];
            if (request != null) {
                retried = true;
                final RequestType t = type;
                // The retry goes through runIfIdle on the executor. If a request of that type is
                // running by then, it returns false, and this request stays out of the failed slot
                // because that slot was already cleared.
                retryService.execute(() -> runIfIdle(t, request));
            }
        }
        return retried;
    }

    public boolean retryAllFailed() {
        return retryFailed();
    }

    private StatusReport prepareStatusReportLocked() {
        // The errors are stored in ordinal order so that StatusReport.getErrorFor can index them
        // by type.
        Throwable[] errors = new Throwable[]{
                requestQueues[0].lastError, requestQueues[1].lastError, requestQueues[2].lastError};
        return new StatusReport(
                getStatusForLocked(RequestType.INITIAL),
                getStatusForLocked(RequestType.BEFORE),
                getStatusForLocked(RequestType.AFTER),
                errors);
    }

    private Status getStatusForLocked(RequestType type) {
        return requestQueues[type.ordinal()].status;
    }

    void recordResult(RequestWrapper wrapper, Throwable throwable) {
        StatusReport report = null;
        final boolean success = throwable == null;
        boolean hasListeners = !listeners.isEmpty();
        synchronized (lock) {
            RequestQueue queue = requestQueues[wrapper.type.ordinal()];
            // Clearing running is what lets the next runIfIdle of this type start.
            queue.running = null;
            // On success this sets lastError to null, so the report shows no error for the type.
            queue.lastError = throwable;
            if (success) {
                queue.failed = null;
                queue.status = Status.SUCCESS;
            } else {
                // Only the Request is kept. A retry wraps it again and gets a new Callback with a
                // fresh called flag.
                queue.failed = wrapper.request;
                queue.status = Status.FAILED;
            }
            if (hasListeners) {
                report = prepareStatusReportLocked();
            }
        }
        if (report != null) {
            dispatchReport(report);
        }
    }

    private void dispatchReport(StatusReport report) {
        for (Listener listener : listeners) {
            listener.onStatusChange(report);
        }
    }

    static class RequestWrapper implements Runnable {
        final Request request;
        final PagingRequestHelper helper;
        final RequestType type;

        RequestWrapper(Request request, PagingRequestHelper helper, RequestType type) {
            this.request = request;
            this.helper = helper;
            this.type = type;
        }

        @Override
        public void run() {
            // A new Callback is made for every run, so its once-only flag covers only this run.
            request.run(new Request.Callback(this, helper));
        }
    }

    /** A request: it must call the callback's onSuccess or onFailure exactly once. */
    @FunctionalInterface
    public interface Request {
        void run(Callback callback);

        class Callback {
            /**
             * The compare-and-set lets only the first of onSuccess or onFailure record a result,
             * even across threads; any later call throws IllegalStateException.
             */
            private final AtomicBoolean called = new AtomicBoolean();
            private final RequestWrapper wrapper;
            private final PagingRequestHelper helper;

            Callback(RequestWrapper wrapper, PagingRequestHelper helper) {
                this.wrapper = wrapper;
                this.helper = helper;
            }

            public final void onSuccess() {
                if (called.compareAndSet(false, true)) {
                    helper.recordResult(wrapper, null);
                } else {
                    throw new IllegalStateException("already called recordSuccess or recordFailure");
                }
            }

            public final void onFailure(Throwable throwable) {
                // The null check comes before the flag is set, so a rejected null throwable does
                // not use up the request's single call.
                if (throwable == null) {
                    throw new IllegalArgumentException("You must provide a throwable describing the error to record the failure");
                }
                if (called.compareAndSet(false, true)) {
                    helper.recordResult(wrapper, throwable);
                } else {
                    throw new IllegalStateException("already called recordSuccess or recordFailure");
                }
            }

            public final void recordSuccess() {
                onSuccess();
            }

            public final void recordFailure(Throwable throwable) {
                onFailure(throwable);
            }
        }
    }

    public static final class StatusReport {
        public final Status initial;
        public final Status before;
        public final Status after;
        /**
         * The array is indexed by ordinal and holds each type's lastError at the time of the
         * report; the entry is null for a type that is running or has succeeded.
         */
        private final Throwable[] errors;

        StatusReport(Status initial, Status before, Status after, Throwable[] errors) {
            this.initial = initial;
            this.before = before;
            this.after = after;
            this.errors = errors;
        }

        /**
         * With initial SUCCESS, before RUNNING and after FAILED, both hasRunning and hasError
         * return true.
         */
        public boolean hasRunning() {
            return initial == Status.RUNNING || before == Status.RUNNING || after == Status.RUNNING;
        }

        public boolean hasError() {
            return initial == Status.FAILED || before == Status.FAILED || after == Status.FAILED;
        }

        public Throwable getErrorFor(RequestType type) {
            return errors[type.ordinal()];
        }

        @Override
        public String toString() {
            return "StatusReport{initial=" + initial + ", before=" + before + ", after=" + after
                    + ", errors=" + Arrays.toString(errors) + '}';
        }
    }

    public interface Listener {
        void onStatusChange(StatusReport report);
    }

    public enum Status {
        RUNNING,
        SUCCESS,
        FAILED
    }

    public enum RequestType {
        INITIAL,
        BEFORE,
        AFTER
    }

    /**
     * The per-type state is read and written only while the helper's lock is held.
     */
    class RequestQueue {
        final RequestType requestType;
        RequestWrapper failedWrapper;
        Request failed;
        Request running;
        Throwable lastError;
        /**
         * The status starts as SUCCESS, so a report before any request has run shows every type as
         * SUCCESS.
         */
        Status status = Status.SUCCESS;

        RequestQueue(RequestType requestType) {
            this.requestType = requestType;
        }
    }
}
