/*
 * Runs tasks asynchronously on the thread of the Looper it is given. It does this by posting each
 * one to a Handler bound to that looper.
 */
package concurrent;

import com.google.android.gms.internal.common.zzi;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
  private final Handler handler;

  public MainThreadExecutor(Looper mainLooper) {
    this.handler = new zzi(mainLooper);
  }

  @Override
  public final void execute(Runnable runnable) {
    // post queues the runnable, so execute returns before the task runs, even when called on the
    // looper thread.
    handler.post(runnable);
  }
}
