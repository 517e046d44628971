package event.bus.core;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * A listener on one of the recorder's event streams (RxJava subjects). listenTo subscribes it,
 * unregister drops the subscription; each event is handed to onEvent.
 */
public abstract class EventListener<T> implements Consumer<T> {
    private Disposable subscription;

    public abstract void onEvent(T event);

    @Override
    public void accept(T event) {
        onEvent(event);
    }

    public void listenTo(Observable<T> events) {
        unregister();
        subscription = events.subscribe(this);
    }

    public void unregister() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
}
