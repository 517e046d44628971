/*
 * Sends events to named backends without blocking the caller. send hands the work to the executor.
 * dispatch looks up the target's backend, lets it decorate the event, and queues a task on the
 * EventQueue. That task persists the event through the scheduler and then schedules the target on
 * the store. The callback learns only whether scheduling succeeded.
 */
package app.transport;

import store.EventStore;

import schedule.Scheduler;

import queue.EventQueue;

import callback.DispatchCallback;

import event.Event;
import event.TransportLogger;
import event.TransportTarget;

import backend.Backend;
import backend.BackendRegistry;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class EventDispatcher implements EventTransport {

    private static final Logger LOG = Logger.getLogger(TransportLogger.class.getName());

    private final Executor executor;
    private final BackendRegistry backends;
    private final EventStore store;
    private final Scheduler scheduler;
    private final EventQueue queue;

    public EventDispatcher(Executor executor, BackendRegistry backends,
                           EventStore store, Scheduler scheduler, EventQueue queue) {
        this.executor = executor;
        this.backends = backends;
        this.store = store;
        this.scheduler = scheduler;
        this.queue = queue;
    }

    /**
     * Runs inside the queued task: the event is persisted through the scheduler first, then the
     * target is scheduled on the store. It returns null to fit the task's value-returning form.
     */
    private Object storeEvent(final TransportTarget target, final Event event) {
        scheduler.persist(target, event);
        store.schedule(target, 1);
        return null;
    }

    private void dispatch(final TransportTarget target, DispatchCallback callback,
                          final Event event) {
        try {
            Backend backend = backends.get(target.getBackendName());
            // An unknown backend name ends the dispatch with an IllegalArgumentException passed to
            // the callback, and nothing is queued.
            if (backend == null) {
                String msg = String.format("Transport backend '%s' is not registered", target.getBackendName());
                LOG.warning(msg);
                callback.onScheduled(new IllegalArgumentException(msg));
                return;
            }

            final Event transformed = backend.decorate(event);
            // The decorated event, not the original, is what gets stored.
            queue.enqueue(() -> storeEvent(target, transformed));

            // Success is reported once enqueue returns.
            callback.onScheduled(null);

        } catch (Exception e) {
            // Any exception from lookup, decorate or enqueue reaches the callback instead of
            // escaping the executor task.
            LOG.warning("Error scheduling event " + e.getMessage());
            callback.onScheduled(e);
        }
    }

    @Override
    public void send(final TransportTarget target, final Event event, final DispatchCallback callback) {
        // The callback runs on the executor's thread, not the caller's.
        executor.execute(new Runnable() {
            public void run() {
                dispatch(target, callback, event);
            }
        });
    }
}
