/*
 * Builds the ServiceGraph that hands out the chat repository, logger, analytics and header
 * services from one ServiceModule. The session and events providers are cached with DoubleCheck
 * and shared by all four services. The repository provider is left uncached, so each service that
 * is built makes its own call to it. Every service provider is cached, so each getter returns the
 * same instance for the life of this component.
 */
package app.display.di;

import app.display.modules.EventsFactory;
import app.display.modules.RepositoryFactory;
import app.display.modules.ServiceModule;
import app.display.modules.SessionFactory;
import app.display.services.Analytics;
import app.display.services.AnalyticsFactory;
import app.display.services.ChatRepository;
import app.display.services.ChatRepositoryFactory;
import app.display.services.Headers;
import app.display.services.HeadersFactory;
import app.display.services.Logger;
import app.display.services.LoggerFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public abstract class ServiceComponent {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private ServiceModule serviceModule;

    public ServiceGraph build() {
      // build throws when setServiceModule was not called; setServiceModule itself rejects null.
      Preconditions.checkBuilderRequirement(serviceModule, ServiceModule.class);
      return new ServiceComponentImpl(serviceModule);
    }

    public Builder setServiceModule(ServiceModule serviceModule) {
      this.serviceModule = Preconditions.checkNotNull(serviceModule);
      return this;
    }

    private Builder() {}
  }

  private static final class ServiceComponentImpl implements ServiceGraph {
    private final ServiceComponentImpl self = this;

    private Provider sessionProvider;

    private Provider eventsProvider;

    private Provider repositoryProvider;

    private Provider chatProvider;

    private Provider headersProvider;

    private Provider analyticsProvider;

    private Provider loggerProvider;

    private ServiceComponentImpl(ServiceModule serviceModuleParam) {
      initialize(serviceModuleParam);
    }

    /**
     * The session, events and repository providers are assigned first because the four service
     * providers below take all three as arguments.
     */
    private void initialize(final ServiceModule serviceModuleParam) {
      this.sessionProvider = DoubleCheck.provider(SessionFactory.create(serviceModuleParam));
      this.eventsProvider = DoubleCheck.provider(EventsFactory.create(serviceModuleParam));
      // Not wrapped in DoubleCheck, so this component does not cache it; whether each call yields
      // a new object depends on RepositoryFactory.
      this.repositoryProvider = RepositoryFactory.create(serviceModuleParam);
      this.chatProvider = DoubleCheck.provider(ChatRepositoryFactory.create(sessionProvider, eventsProvider, repositoryProvider));
      this.headersProvider = DoubleCheck.provider(HeadersFactory.create(sessionProvider, eventsProvider, repositoryProvider));
      this.analyticsProvider = DoubleCheck.provider(AnalyticsFactory.create(sessionProvider, eventsProvider, repositoryProvider));
      this.loggerProvider = DoubleCheck.provider(LoggerFactory.create(sessionProvider, eventsProvider, repositoryProvider));
    }

    @Override
    public ChatRepository getChatRepository() {
      // The cast is needed because the provider fields are raw Provider types; the same holds for
      // the other getters.
      return (ChatRepository) chatProvider.get();
    }

    @Override
    public Logger getLogger() {
      return (Logger) loggerProvider.get();
    }

    @Override
    public Analytics getAnalytics() {
      return (Analytics) analyticsProvider.get();
    }

    @Override
    public Headers getHeaders() {
      return (Headers) headersProvider.get();
    }
  }
}
