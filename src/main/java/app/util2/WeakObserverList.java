package app.util2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Scheduler;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.operators.completable.CompletableFromRunnable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WeakObserverList<T>
{
    public final List<WeakReference<T>> refs = new ArrayList<>();

    // Calls block for every item that is still referenced, off the calling thread.
    public final void forEachAlive(final Function1<? super T, Unit> block) {
        Runnable task = new Runnable() {
            @Override
            public final void run() {
                ArrayList<T> alive;
                // The live items are copied under this instance's lock, so code that changes refs
                // must lock the same instance. Cleared references are skipped but stay in refs.
                synchronized (WeakObserverList.this) {
                    alive = new ArrayList<>();
                    for (WeakReference<T> reference : refs) {
                        T item = reference.get();
                        if (item != null) {
                            alive.add(item);
                        }
                    }
                }
                // block runs after the lock is released, so a slow block does not hold up writers
                // to refs.
                for (T item : alive) {
                    block.invoke(item);
                }
            }
        };
        ObjectHelper.requireNonNull(task, "run is null");
        CompletableFromRunnable source = new CompletableFromRunnable(task);
        Scheduler scheduler = j.a.g.a.b_3;
        ObjectHelper.requireNonNull(scheduler, "scheduler is null");
        new j.a.f.d.a.c(source, scheduler).a(new j.a.f.c.a());
    }
}
