/*
 * Dependency-injection factory that yields an EventStore. On every call, get pulls a Context,
 * Scheduler, Store and StoreConfig from its four providers and passes them to provideBackend.
 * provideBackend builds the result with NotificationChannels.create and rejects a null result
 * through Preconditions.checkNotNull.
 */
package app.transport;

import store.EventStore;
import store.Store;

import schedule.Scheduler;

import config.StoreConfig;

import provider.Provider;

import android.content.Context;

import dependency.Factory;

import dependency.Preconditions;

public final class BackendFactory implements Factory {

    private final Provider contextProvider;
    private final Provider schedulerProvider;
    private final Provider storeProvider;
    /**
     * Despite its name, logProvider must supply a StoreConfig, because get casts its value to that
     * type.
     */
    private final Provider logProvider;

    public BackendFactory(Provider contextProvider, Provider schedulerProvider, Provider storeProvider, Provider logProvider) {
        this.contextProvider = contextProvider;
        this.schedulerProvider = schedulerProvider;
        this.storeProvider = storeProvider;
        this.logProvider = logProvider;
    }

    public static BackendFactory create(Provider contextProvider, Provider schedulerProvider, Provider storeProvider, Provider logProvider) {
        return new BackendFactory(contextProvider, schedulerProvider, storeProvider, logProvider);
    }

    public static EventStore provideBackend(Context context, Scheduler scheduler, Store store, StoreConfig storeConfig) {
        return (EventStore) Preconditions.checkNotNull(NotificationChannels.create(context, scheduler, store, storeConfig));
    }


    public EventStore get() {
        // Each call asks every provider again, so whether instances are shared depends on the
        // providers. A provider returning the wrong type fails with ClassCastException.
        return provideBackend((Context) this.contextProvider.get(), (Scheduler) this.schedulerProvider.get(), (Store) this.storeProvider.get(), (StoreConfig) this.logProvider.get());
    }
}
