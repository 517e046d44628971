/*
 * Disposable that runs its Runnable once, on the first dispose. toString shows the state and,
 * after disposal, null in place of the runnable, for example RunnableDisposable(disposed=true,
 * null).
 */
package rx.disposables;

final class RunnableDisposable extends ReferenceDisposable {

    private static final long serialVersionUID = -8219729196779211169L;

    RunnableDisposable(Runnable value) {
        super(value);
    }

    @Override
    protected void onDisposed(Object value) {
        runAction((Runnable) value);
    }

    protected void runAction(Runnable value) {
        value.run();
    }

    @Override
    public String toString() {
        return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }
}
