/*
 * Factory for EventDispatcher instances. On each call, get reads an Executor, BackendRegistry,
 * EventStore, Scheduler and EventQueue from five providers and passes them to newInstance, which
 * calls the constructor directly. create is equivalent to the public constructor. newInstance
 * builds a dispatcher from ready objects without any providers.
 */
package app.transport;

import store.EventStore;

import schedule.Scheduler;

import queue.EventQueue;

import provider.Provider;

import java.util.concurrent.Executor;

import backend.BackendRegistry;

import dependency.Factory;

public final class DispatcherFactory implements Factory {

    /**
     * Providers are only held here; nothing is fetched from them until get.
     */
    private final Provider executorProvider;
    private final Provider backendsProvider;
    private final Provider storeProvider;
    private final Provider schedulerProvider;
    private final Provider queueProvider;

    public DispatcherFactory(Provider executorProvider, Provider backendsProvider, Provider storeProvider, Provider schedulerProvider, Provider queueProvider) {
        this.executorProvider = executorProvider;
        this.backendsProvider = backendsProvider;
        this.storeProvider = storeProvider;
        this.schedulerProvider = schedulerProvider;
        this.queueProvider = queueProvider;
    }

    public static DispatcherFactory create(Provider executorProvider, Provider backendsProvider, Provider storeProvider, Provider schedulerProvider, Provider queueProvider) {
        return new DispatcherFactory(executorProvider, backendsProvider, storeProvider, schedulerProvider, queueProvider);
    }

    public static EventDispatcher newInstance(Executor executor, BackendRegistry backendRegistry, EventStore eventStore, Scheduler scheduler, EventQueue eventQueue) {
        return new EventDispatcher(executor, backendRegistry, eventStore, scheduler, eventQueue);
    }

    public EventDispatcher get() {
        // Argument order must match newInstance's parameters. Here storeProvider supplies an
        // EventStore, and each cast throws ClassCastException if a provider returns another type.
        return newInstance((Executor) this.executorProvider.get(), (BackendRegistry) this.backendsProvider.get(), (EventStore) this.storeProvider.get(), (Scheduler) this.schedulerProvider.get(), (EventQueue) this.queueProvider.get());
    }
}
