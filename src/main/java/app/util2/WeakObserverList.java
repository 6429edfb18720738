package app.util2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WeakObserverList<T>
{
    public final List<WeakReference<T>> references = new ArrayList<>();

    // Calls block for every item that is still referenced, off the calling thread.
    public final void forEachAlive(final Function1<? super T, Unit> block) {
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                ArrayList<T> alive;
                // The live items are copied under this instance's lock, so code that changes
                // references must lock the same instance. Cleared references are skipped but stay
                // in references.
                synchronized (WeakObserverList.this) {
                    alive = new ArrayList<>();
                    for (WeakReference<T> reference : references) {
                        T item = reference.get();
                        if (item != null) {
                            alive.add(item);
                        }
                    }
                }
                // block runs after the lock is released, so a slow block does not hold up writers
                // to references.
                for (T item : alive) {
                    block.invoke(item);
                }
            }
        };
        Completable.fromRunnable(task).subscribeOn(Schedulers.io()).subscribe();
    }
}
