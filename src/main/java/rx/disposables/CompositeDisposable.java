/*
 * Holds a set of Disposable resources and disposes them all together, once. The volatile disposed
 * flag is checked first without the lock and then again inside synchronized(this), and the set is
 * only changed under the lock. After dispose, the set is dropped and any later add disposes its
 * argument at once instead of storing it.
 */
package rx.disposables;

import rx.exceptions.CompositeException;
import rx.exceptions.Exceptions;
import rx.internal.disposables.DisposableContainer;
import rx.internal.functions.ObjectHelper;
import rx.internal.util.ExceptionHelper;
import rx.internal.util.OpenHashSet;

import java.util.ArrayList;
import java.util.List;

public final class CompositeDisposable implements Disposable, DisposableContainer {

    /**
     * Created on the first add and set to null by dispose.
     */
    OpenHashSet resources;

    volatile boolean disposed;

    @Override
    public boolean isDisposed() {
        return disposed;
    }

    @Override
    public void dispose() {
        if (disposed) {
            return;
        }

        OpenHashSet set;

        synchronized (this) {
            if (disposed) {
                return;
            }

            disposed = true;
            set = resources;
            resources = null;
        }

        // Disposal runs after the lock is released, so resource code does not run while dispose
        // holds this object's monitor.
        disposeResources(set);
    }

    @Override
    public boolean add(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposable is null");

        if (!disposed) {
            synchronized (this) {
                if (!disposed) {
                    OpenHashSet set = resources;
                    if (set == null) {
                        set = new OpenHashSet();
                        resources = set;
                    }
                    set.add(disposable);
                    return true;
                }
            }
        }

        // Reached only when already disposed: the resource is disposed immediately, and false
        // tells the caller it was not stored.
        disposable.dispose();
        return false;
    }

    @Override
    public boolean remove(Disposable disposable) {
        // remove disposes the resource only when delete actually took it out of the set. delete
        // alone detaches a resource without disposing it.
        if (delete(disposable)) {
            disposable.dispose();
            return true;
        }
        return false;
    }

    @Override
    public boolean delete(Disposable disposable) {
        ObjectHelper.requireNonNull(disposable, "disposables is null");

        if (disposed) {
            return false;
        }

        synchronized (this) {
            if (disposed) {
                return false;
            }

            OpenHashSet set = resources;
            if (set == null || !set.delete(disposable)) {
                return false;
            }
        }

        return true;
    }

    void disposeResources(OpenHashSet set) {
        if (set == null) {
            return;
        }

        List errors = null;

        // Every resource is tried even if some throw. A single failure is rethrown through
        // ExceptionHelper.wrapOrThrow, and two or more failures are combined into one
        // CompositeException.
        for (Object o : set.keys()) {
            if (o instanceof Disposable) {
                try {
                    ((Disposable) o).dispose();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    if (errors == null) {
                        errors = new ArrayList();
                    }
                    errors.add(ex);
                }
            }
        }

        if (errors != null) {
            if (errors.size() == 1) {
                throw ExceptionHelper.wrapOrThrow((Throwable) errors.get(0));
            }
            throw new CompositeException(errors);
        }
    }
}
