/*
 * Creates threads through the platform default factory, wrapping each task in a PriorityRunnable.
 * Each thread is named with the base name and a running index, for example "io[0]", then "io[1]".
 */
package concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import n4.q_2;

public class NumberedThreadFactory implements ThreadFactory {
  private final String name;
  private final AtomicInteger threadCounter = new AtomicInteger();
  private final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

  public NumberedThreadFactory(String name) {
    q_2.n(name, "Name must not be null");
    this.name = name;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    PriorityRunnable priorityRunnable = new PriorityRunnable(runnable, 0);

    Thread thread = defaultFactory.newThread(priorityRunnable);
    // getAndIncrement hands out each index once even under concurrent calls. Past
    // Integer.MAX_VALUE the index wraps to negative values.
    int currentID = threadCounter.getAndIncrement();
    thread.setName(name + "[" + currentID + "]");
    return thread;
  }
}
