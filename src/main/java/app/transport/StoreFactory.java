/*
 * Factory that builds a Store from the StoreConfig its single provider yields, using
 * StoreModule.create. A null result is rejected by Preconditions.checkNotNull, and get reads the
 * provider again on every call.
 */
package app.transport;

import store.Store;

import config.StoreConfig;

import provider.Provider;

import dependency.Factory;

import dependency.Preconditions;

public final class StoreFactory implements Factory {

    private final Provider configProvider;

    public StoreFactory(Provider provider) {
        this.configProvider = provider;
    }

    public static Store provideStore(StoreConfig storeConfig) {
        return (Store) Preconditions.checkNotNull(StoreModule.create(storeConfig));
    }

    public static StoreFactory create(Provider provider) {
        return new StoreFactory(provider);
    }


    public Store get() {
        return provideStore((StoreConfig) this.configProvider.get());
    }
}
