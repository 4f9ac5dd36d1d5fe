/*
 * Holds one process-wide instance, built once in the static initializer from a new HandlerExecutor
 * and the main Looper; callers reach the executor through it.
 */
package app.core;

import android.os.Looper;

import executor.HandlerExecutor;

public final class MainHandler {
    public static final MainHandler instance;
    public final HandlerExecutor executor;

    static {
        HandlerExecutor executor = new HandlerExecutor(4);
        Looper mainLooper = Looper.getMainLooper();
        instance = new MainHandler(executor, mainLooper);
    }

    public MainHandler(HandlerExecutor executor, Looper looper) {
        this.executor = executor;
    }
}
