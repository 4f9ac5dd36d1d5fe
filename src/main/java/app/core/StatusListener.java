/*
 * Listener for integer progress updates and a completion signal.
 */
package app.core;

public interface StatusListener {
    void onProgress(int progress);

    void onComplete();
}
