/*
 * Factories for Disposable. fromRunnable runs its runnable on the first dispose. empty wraps a
 * no-op runnable, so each call returns a new object that is not yet disposed. disposed returns one
 * shared instance.
 */
package rx.disposables;

import rx.internal.disposables.EmptyDisposable;
import rx.internal.functions.Functions;
import rx.internal.functions.ObjectHelper;

public abstract class Disposables {

    public static Disposable fromRunnable(Runnable runnable) {
        ObjectHelper.requireNonNull(runnable, "run is null");
        return new RunnableDisposable(runnable);
    }

    public static Disposable empty() {
        return fromRunnable(Functions.EMPTY_RUNNABLE);
    }

    public static Disposable disposed() {
        return EmptyDisposable.INSTANCE;
    }
}
