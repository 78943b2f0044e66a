package com.quaranix.encryption.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Manages all worker threads in the application. Provides interrupt all functionality to cleanly
 * abort all ongoing operations.
 */
public class WorkerThreadManager {

  private static final Set<Thread> activeThreads =
      Collections.synchronizedSet(new HashSet<Thread>());

  public static void registerThread(Thread thread) {
    if (thread != null) {
      activeThreads.add(thread);
    }
  }

  public static void unregisterThread(Thread thread) {
    if (thread != null) {
      activeThreads.remove(thread);
    }
  }

  /** Interrupts all registered worker threads. */
  public static void interruptAll() {
    synchronized (activeThreads) {
      for (Thread thread : activeThreads) {
        if (thread != null && thread.isAlive()) {
          thread.interrupt();
        }
      }
      activeThreads.clear();
    }
  }

  public static int getActiveThreadCount() {
    return activeThreads.size();
  }
}
