package app.h5.plugin;

import audio.OfflineLoadedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Stateless, so the single INSTANCE can be reused; each run builds a fresh OfflineLoadedEvent.
 */
public final class PostEventTask implements Runnable {

    public static final PostEventTask INSTANCE = new PostEventTask();

    @Override public final void run() {
        EventBus.getDefault().post(new OfflineLoadedEvent());
    }
}
