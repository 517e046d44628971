/*
 * Wraps a Provider and calls its delegate until one call returns, then hands that cached value to
 * every later get. wrap never wraps an already-wrapped provider a second time.
 */
package app.scope;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScopedProvider implements Provider {
  /**
   * A sentinel distinct from any delegate result, so a null result is cached as well.
   */
  private static final Object UNINITIALIZED = new Object();
  private volatile Provider provider;
  private volatile Object instance = UNINITIALIZED;

  private ScopedProvider(Provider delegate) {
    this.provider = delegate;
  }

  public static Provider wrap(Provider delegate) {
    Preconditions.checkNotNull(delegate);
    if (delegate instanceof ScopedProvider) {
      return delegate;
    } else {
      return new ScopedProvider(delegate);
    }
  }

  /**
   * current is set only if the delegate's get re-entered this provider on the same thread and
   * stored a value; a different second value means a cycle.
   */
  private static Object resolve(Object current, Object created) {
    if (current != UNINITIALIZED && current != created) {
      throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + created + ". This is likely due to a circular dependency.");
    } else {
      return created;
    }
  }

  @Override
  public Object get() {
    Object result = this.instance;
    Object uninitialized = UNINITIALIZED;
    if (result == uninitialized) {
      // double-checked locking: the delegate is queried at most once
      synchronized(this) {
        result = this.instance;
        if (result == uninitialized) {
          result = this.provider.get();
          this.instance = resolve(this.instance, result);
          // Releases the delegate once a value is stored; if provider.get throws, instance stays
          // unset and the next call retries.
          this.provider = null;
        }
      }
    }

    return result;
  }
}
