/*
 * Each call to a() builds a new single-thread executor whose worker is named by
 * UpdateListenerThreadFactory. The executor is passed to p_2.a before it is returned.
 */
package support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t5.p_2;
import t5.q_2;

public final class UpdateListenerExecutorProvider implements q_2 {

  @Override
  public final Object a() {
    ExecutorService executorService =
        Executors.newSingleThreadExecutor(new UpdateListenerThreadFactory());
    p_2.a(executorService);
    return executorService;
  }
}
