/*
 * Kotlin one-argument function that posts each Runnable it receives to BackgroundExecutor and
 * returns Unit. startMultiPitch passes the shared INSTANCE to the MelCRNN1Raw engine.
 */
package app.pitch;

import app.util2.BackgroundExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RunnableDispatcher extends Lambda<Unit> implements Function1<Runnable, Unit> {
    public static final RunnableDispatcher INSTANCE = new RunnableDispatcher();

    public RunnableDispatcher() {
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
