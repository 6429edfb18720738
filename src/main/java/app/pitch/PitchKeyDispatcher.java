package app.pitch;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import k.q;

/**
 * Tracks held notes in activeKeys and delivers key events to the listener off the caller's thread.
 */
public final class PitchKeyDispatcher {
  public final float threshold;

  public final KeyListener keyListener;

  @NotNull public Map<Integer, PitchKeyEvent> activeKeys;

  /**
   * With no listener, the task runs but delivers nothing.
   */
  public final void postKeyEvent(PitchKeyEvent keyEvent) {

    Callable<Object> callable = new Callable<Object>() {
        @Override
        public final Object call() {
           String message = "postKeyEvent " + keyEvent;
           Object[] args = new Object[0];
           n.a.a.d.h(message, args);
           KeyListener listener = PitchKeyDispatcher.this.keyListener;
           q result;
           if (listener != null) {
             listener.onKeyEvent(keyEvent);
             result = q.a;
           } else {
             result = null;
           }
           return result;
        }
     };

     // Runs the callable on a background scheduler
     j.a.f.b.b.a(callable, "callable is null");
     j.a.f.d.a.a source = new j.a.f.d.a.a(callable);
     j.a.c scheduler = j.a.g.a.b_3;
     j.a.f.b.b.a(scheduler, "scheduler is null");
     new j.a.f.d.a.c(source, scheduler).a(new j.a.f.c.a());

  }

  /**
   * Synchronized because activeKeys is a plain LinkedHashMap. A note not held, or a null entry,
   * posts nothing, so repeated releases post once. The event carries velocity 0, timeMs as its
   * audio time, and elapsedRealtime as its timestamp.
   */
  public final synchronized void releaseKey(int note, int vv, long timeMs) {
    if (this.activeKeys.get(note) != null) {
      n.a.a.d.h("release "+note+", vv:"+vv+", time:"+ timeMs, new Object[0]);
      this.activeKeys.remove(Integer.valueOf(note));
      PitchKeyEvent keyEvent = new PitchKeyEvent( 143, note, 0, timeMs, SystemClock.elapsedRealtime()) ;
      this.postKeyEvent(keyEvent);
    }
  }

  public PitchKeyDispatcher(@Nullable KeyListener keyListener) {

    this.keyListener = keyListener;
    this.threshold = 10.0F;
    this.activeKeys = new LinkedHashMap<>();
  }
}
