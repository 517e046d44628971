/*
 * Lets optional handler functions replace RxJava schedulers. initScheduler builds a scheduler from
 * a Callable and passes the Callable through initHandler when one is set. onScheduler passes an
 * existing scheduler through scheduleHandler. Both reject null input, and a Callable that returns
 * null is an error. Throwables from handlers or callables are rethrown through
 * Exceptions.propagate.
 */
package app.scheduler;

import java.util.concurrent.Callable;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.Scheduler;

public abstract class SchedulerHooks {

    /**
     * Exceptions.propagate rethrows runtime exceptions and errors unchanged and wraps checked ones
     * in a RuntimeException, so callers need no throws clause.
     */
    static Object applyFunction(Function function, Object value) {
        try {
            return function.apply(value);
        } catch (Throwable error) {
            throw Exceptions.propagate(error);
        }
    }

    /**
     * The handler receives the Callable itself, not its result, and must return the Scheduler.
     */
    static Scheduler applyCallable(Function function, Callable callable) {
        Scheduler scheduler = (Scheduler) applyFunction(function, callable);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }

    static Scheduler callSafely(Callable callable) {
        try {
            Scheduler scheduler = (Scheduler) callable.call();
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable error) {
            throw Exceptions.propagate(error);
        }
    }

    public static Scheduler initScheduler(Callable callable) {
        if (callable == null) {
            throw new NullPointerException("scheduler == null");
        } else {
            // The volatile handler is read once into a local, so the null check and the call use
            // the same function.
            Function handler = SchedulerHooks.initHandler;
            return handler == null ? callSafely(callable) : applyCallable(handler, callable);
        }
    }

    public static Scheduler onScheduler(Scheduler scheduler) {
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        } else {
            Function handler = SchedulerHooks.scheduleHandler;
            return handler == null ? scheduler : (Scheduler) applyFunction(handler, scheduler);
        }
    }

    private static volatile Function initHandler;
    private static volatile Function scheduleHandler;
}
