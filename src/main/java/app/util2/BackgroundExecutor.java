/*
 * Runs posted tasks on one shared cached thread pool, which reuses idle threads and creates new
 * ones on demand.
 */
package app.util2;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class BackgroundExecutor {
    public static final Executor EXECUTOR = Executors.newCachedThreadPool();
    public static final void post(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
