/*
 * Each call to a() creates a new single-thread executor whose worker is named by
 * AssetPackThreadFactory. The executor is passed to p_2.a and then returned.
 */
package support;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import t5.p_2;
import t5.q_2;

public final class AssetPackExecutorProvider implements q_2 {
  @Override
  public final Object a() {
    ExecutorService executor =
        Executors.newSingleThreadExecutor(new AssetPackThreadFactory());
    p_2.a(executor);
    return executor;
  }
}
