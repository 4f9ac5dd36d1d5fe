// Stand-in for Firebase (firebase-common / firebase-messaging), which can't run here (the push service
// needs Google Play services and Google's servers); written from the app's calls.
package com.google.firebase.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

/**
 * Firebase's shared executors, each made on first get(): one each for background, lite and blocking work
 * (app/dating/CompositeCallback.kt kinds 18-21).
 */
public final class ExecutorsRegistrar {
    public static final Supplier<ScheduledExecutorService> backgroundExecutor =
            new Lazy("Firebase Background", Math.max(2, Runtime.getRuntime().availableProcessors()));
    public static final Supplier<ScheduledExecutorService> liteExecutor =
            new Lazy("Firebase Lite", Runtime.getRuntime().availableProcessors());
    public static final Supplier<ScheduledExecutorService> blockingExecutor =
            new Lazy("Firebase Blocking", Math.max(4, 2 * Runtime.getRuntime().availableProcessors()));

    private ExecutorsRegistrar() {
    }

    private static final class Lazy implements Supplier<ScheduledExecutorService> {
        private final String name;
        private final int threads;
        private ScheduledExecutorService executor;

        Lazy(String name, int threads) {
            this.name = name;
            this.threads = threads;
        }

        @Override
        public synchronized ScheduledExecutorService get() {
            if (executor == null) {
                AtomicInteger count = new AtomicInteger();
                // Threads keep Java's default priority here; Firebase's own thread factory also
                // sets an Android thread priority for each executor.
                ThreadFactory factory = runnable -> {
                    Thread thread = new Thread(runnable, name + " Thread #" + count.getAndIncrement());
                    thread.setDaemon(true);
                    return thread;
                };
                executor = Executors.newScheduledThreadPool(threads, factory);
            }
            return executor;
        }
    }
}
