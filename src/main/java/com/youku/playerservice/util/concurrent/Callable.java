/*
 * Lets callers ask for a value by name; getValue simply forwards to call.
 */
package com.youku.playerservice.util.concurrent;

/**
 * A value provider asked by name (tokens, flags).
 */
public interface Callable<T> {
    T call(String name);

    default T getValue(String name) {
        return call(name);
    }
}
