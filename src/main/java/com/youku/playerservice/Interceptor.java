/*
 * The type parameter T is shared with the Chain that each step receives.
 */
package com.youku.playerservice;

/**
 * One step of a player chain; it calls chain.proceed() to hand on to the next step.
 */
public interface Interceptor<T> {
    void intercept(Chain<T> chain);
}
