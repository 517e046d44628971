/*
 * Assembles a FirebaseInAppMessagingDisplay in Dagger's style. A Builder collects the modules, and
 * the private implementation wires a chain of providers in initialize. Providers wrapped in
 * DoubleCheck create their value on first get and then reuse it. The nested provider classes
 * instead read a fresh value from NetworkModule on every get and fail if it is null.
 */
package app.display.di;

import android.app.Application;

import app.display.core.DisplayClient;
import app.display.core.DisplayHandler;
import app.display.core.DisplayManagerFactory;
import app.display.core.FallbackFactory;
import app.display.core.NewInstanceFactory;
import app.display.modules.AppModule;
import app.display.modules.AppModuleFactory;
import app.display.modules.BindingFactory;
import app.display.modules.ClientModule;

import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public abstract class InAppDisplayComponent {
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    private AppModule appModule;

    private ClientModule clientModule;

    private NetworkModule networkModule;

    public DisplayComponent build() {
      // build fails unless setAppModule and setNetworkModule were called; the Builder has no
      // ClientModule setter, so a default ClientModule is always created.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (clientModule == null) {
        this.clientModule = new ClientModule();
      }
      Preconditions.checkBuilderRequirement(networkModule, NetworkModule.class);
      return new InAppDisplayComponentImpl(appModule, clientModule, networkModule);
    }

    public Builder setAppModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder setNetworkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * The private constructor forces creation through builder().
     */
    private Builder() {}
  }

  private static final class InAppDisplayComponentImpl implements DisplayComponent {
    private final InAppDisplayComponentImpl self = this;

    /**
     * Each provider field is assigned only in initialize and never reassigned afterwards.
     */
    private Provider inAppProvider;

    private Provider mapProvider;

    private Provider applicationProvider;

    private Provider bindingProvider;

    private Provider displayManagerProvider;

    private Provider clientProvider;

    private Provider displayProvider;

    private Provider fallbackProvider;

    private Provider displayFactoryProvider;

    private InAppDisplayComponentImpl(AppModule appModuleParam, ClientModule clientModuleParam,
        NetworkModule networkModuleParam) {

      initialize(appModuleParam, clientModuleParam, networkModuleParam);
    }

    private void initialize(final AppModule appModuleParam, final ClientModule clientModuleParam,
        final NetworkModule networkModuleParam) {
      // Order matters: each provider must be assigned before any later provider that takes it as
      // an argument; bindingProvider needs applicationProvider, and displayFactoryProvider takes
      // seven of the eight providers above it.
      this.inAppProvider = DoubleCheck.provider(AppModuleFactory.create(appModuleParam));
      // Not wrapped in DoubleCheck, so every get asks NetworkModule again.
      this.mapProvider = new MapProvider(networkModuleParam);
      this.applicationProvider = new ApplicationProvider(networkModuleParam);
      // Wrapped in DoubleCheck, so the binding is built once per component and shared by
      // displayManagerProvider.
      this.bindingProvider = DoubleCheck.provider(BindingFactory.create(clientModuleParam, applicationProvider));
      this.displayManagerProvider = DoubleCheck.provider(DisplayManagerFactory.create(bindingProvider));
      this.clientProvider = new ClientProvider(networkModuleParam);
      this.displayProvider = new DisplayProvider(networkModuleParam);
      this.fallbackProvider = DoubleCheck.provider(FallbackFactory.create());
      // Wrapped in DoubleCheck, so getDisplay returns the same display instance on every call to
      // this component.
      this.displayFactoryProvider = DoubleCheck.provider(FirebaseInAppMessagingDisplay_Factory.create(inAppProvider, mapProvider, displayManagerProvider, NewInstanceFactory.create(), NewInstanceFactory.create(), clientProvider, applicationProvider, displayProvider, fallbackProvider));
    }

    @Override
    public FirebaseInAppMessagingDisplay getDisplay() {
      return (FirebaseInAppMessagingDisplay) displayFactoryProvider.get();
    }

    /**
     * Reads the map from NetworkModule on each call; checkNotNullFromComponent throws if the
     * module returns null, so null never reaches the display.
     */
    private static final class MapProvider implements Provider {
      private final NetworkModule source;

      MapProvider(NetworkModule source) {
        this.source = source;
      }

      @Override
      public Map get() {
        return (Map) Preconditions.checkNotNullFromComponent(source.getMap());
      }
    }

    /**
     * Same pattern for the Application, which both the binding and the display consume.
     */
    private static final class ApplicationProvider implements Provider {
      private final NetworkModule source;

      ApplicationProvider(NetworkModule source) {
        this.source = source;
      }

      @Override
      public Application get() {
        return (Application) Preconditions.checkNotNullFromComponent(source.getApplication());
      }
    }

    /**
     * Same pattern for the DisplayClient: no caching, and a null from the module fails.
     */
    private static final class ClientProvider implements Provider {
      private final NetworkModule source;

      ClientProvider(NetworkModule source) {
        this.source = source;
      }

      @Override
      public DisplayClient get() {
        return (DisplayClient) Preconditions.checkNotNullFromComponent(source.getClient());
      }
    }

    /**
     * Same pattern for the DisplayHandler.
     */
    private static final class DisplayProvider implements Provider {
      private final NetworkModule source;

      DisplayProvider(NetworkModule source) {
        this.source = source;
      }

      @Override
      public DisplayHandler get(
          ) {
        return (DisplayHandler) Preconditions.checkNotNullFromComponent(source.getDisplayHandler());
      }
    }
  }
}
