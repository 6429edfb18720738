/*
 * Kotlin one-argument function that posts each Runnable to BackgroundExecutor and returns Unit,
 * the same as RunnableDispatcher. startSingleNote sets its shared INSTANCE as the NoteProcessor's
 * listener.
 */
package app.pitch;

import app.util2.BackgroundExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RunnableDispatcherSingle extends Lambda<Unit> implements Function1<Runnable, Unit> {
    public static final RunnableDispatcherSingle INSTANCE = new RunnableDispatcherSingle();

    public RunnableDispatcherSingle() {
        super(1);
    }

    @Override
    public Unit invoke(Runnable runnable) {
        dispatch(runnable);
        return Unit.INSTANCE;
    }

    public final void dispatch(Runnable runnable) {
        BackgroundExecutor.post(runnable);
    }
}
