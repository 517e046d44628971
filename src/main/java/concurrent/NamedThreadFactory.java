/*
 * Creates threads from the platform default factory, each wrapping the task in a PriorityRunnable.
 * Every thread gets the identical fixed name.
 */
package concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import n4.q_2;

public class NamedThreadFactory implements ThreadFactory {
  private final String name;
  private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

  public NamedThreadFactory(String name) {
    q_2.n(name, "Name must not be null");
    this.name = name;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    PriorityRunnable priorityRunnable = new PriorityRunnable(runnable, 0);
    Thread thread = defaultFactory.newThread(priorityRunnable);
    // All threads from one factory share this name, so they cannot be told apart by name.
    thread.setName(name);
    return thread;
  }
}
