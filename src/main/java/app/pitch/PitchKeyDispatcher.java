/*
 * Turns note releases into key events and delivers them to a listener off the caller's thread.
 * releaseKey removes a note from activeKeys and, only if the note was present, builds a
 * PitchKeyEvent and hands it to postKeyEvent. postKeyEvent logs the event and calls the listener
 * on an RxJava computation thread. With a null listener the event is only logged.
 */
package app.pitch;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

import timber.log.Timber;

public final class PitchKeyDispatcher {
  public final float threshold;

  public final KeyListener keyListener;

  /**
   * Keyed by note number; releaseKey looks notes up and removes them here but adds none.
   */
  @NotNull public Map<Integer, PitchKeyEvent> activeKeys;

  public final void postKeyEvent(PitchKeyEvent keyEvent) {

    Callable<Object> callable = new Callable<Object>() {
        @Override
        public final Object call() {
           String message = "postKeyEvent " + keyEvent;
           Object[] args = new Object[0];
           Timber.i(message, args);
           KeyListener listener = PitchKeyDispatcher.this.keyListener;
           Unit result;
           if (listener != null) {
             listener.onKeyEvent(keyEvent);
             result = Unit.INSTANCE;
           } else {
             result = null;
           }
           return result;
        }
     };

     // Runs the callable on a background scheduler
     Completable.fromCallable(callable).subscribeOn(Schedulers.computation()).subscribe();

  }

  /**
   * Synchronized so the lookup and removal of a note cannot interleave with another release on
   * this dispatcher; a note with no entry posts nothing.
   */
  public final synchronized void releaseKey(int note, int velocity, long timeMs) {
    if (this.activeKeys.get(note) != null) {
      Timber.i("release "+note+", vv:"+velocity+", time:"+ timeMs, new Object[0]);
      this.activeKeys.remove(Integer.valueOf(note));
      // The event always carries velocity 0, and the passed velocity only reaches the log; timeMs
      // becomes audioTimeMs and elapsed time since boot becomes timestampMs.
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
