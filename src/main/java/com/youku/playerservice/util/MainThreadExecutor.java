/*
 * Runs tasks on the Android main thread through a Handler bound to the main Looper. execute queues
 * a task at the back of the queue, while postAtFront places it ahead of pending messages.
 */
package com.youku.playerservice.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override // java.util.concurrent.Executor
    public void execute(Runnable command) {
        this.handler.post(command);
    }

    public final void postAtFront(Runnable command) {
        this.handler.postAtFrontOfQueue(command);
    }
}
