/*
 * Disposable whose state is the held reference: a non-null value means active, and null means
 * disposed.
 */
package rx.disposables;

import io.reactivex.internal.functions.ObjectHelper;

import java.util.concurrent.atomic.AtomicReference;

abstract class ReferenceDisposable extends AtomicReference implements Disposable {

    private static final long serialVersionUID = 6537757548749041217L;

    ReferenceDisposable(Object value) {
        super(ObjectHelper.requireNonNull(value, "value is null"));
    }

    protected abstract void onDisposed(Object value);

    @Override
    public final void dispose() {
        if (get() != null) {
            // getAndSet lets only one of several concurrent dispose calls get the value, so
            // onDisposed runs at most once. The get check skips the write when the object is
            // already disposed.
            Object o = getAndSet(null);
            if (o != null) {
                onDisposed(o);
            }
        }
    }

    @Override
    public final boolean isDisposed() {
        return get() == null;
    }
}
