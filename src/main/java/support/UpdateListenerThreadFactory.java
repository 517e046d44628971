/*
 * Names every thread it creates "UpdateListenerExecutor", so all of them share one name.
 */
package support;

import java.util.concurrent.ThreadFactory;

public final class UpdateListenerThreadFactory implements ThreadFactory {
  @Override
  public final Thread newThread(Runnable runnable) {
    return new Thread(runnable, "UpdateListenerExecutor");
  }
}
