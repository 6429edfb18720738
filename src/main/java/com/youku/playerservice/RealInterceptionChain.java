/*
 * Runs a list of interceptors one after another over one payload. Each proceed call hands the
 * interceptor at index a new chain that points one step further and carries the same payload.
 * Calling proceed after the last interceptor throws AssertionError, so the last interceptor must
 * not call it.
 */
package com.youku.playerservice;

import java.util.List;

public class RealInterceptionChain<T> implements Chain<T> {
    public final List<? extends Interceptor<T>> interceptors;
    public final int index;
    public T payload;

    public RealInterceptionChain(final List<? extends Interceptor<T>> interceptors, final int index, final T payload) {
        this.interceptors = interceptors;
        this.index = index;
        this.payload = payload;
    }

    /**
     * Starts at the first interceptor and leaves the payload null.
     */
    public RealInterceptionChain(final List<? extends Interceptor<T>> interceptors) {
        this.interceptors = interceptors;
        this.index = 0;
    }

    @Override
    public final void proceed() {
        if (index < interceptors.size()) {
            interceptors.get(index).intercept(new RealInterceptionChain<T>(interceptors, index + 1,
                payload));
        } else {
            throw new AssertionError();
        }
    }
}
