/*
 * Starts threads in one call and returns them, so callers keep a handle for join or interrupt.
 */
package com.torneren.V3.car.util;

import com.torneren.V3.car.util.text.Preconditions;

public class ThreadUtil {

    private ThreadUtil() {
    }

    public static Thread startThread(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }

    public static Thread startNamedThread(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.start();
        return thread;
    }

    /**
     * Checks the thread for null first, and returns the same subclass type it received.
     */
    public static <T extends Thread> T startThread(T thread) {
        Preconditions.checkNotNull(thread);
        thread.start();
        return thread;
    }
}
