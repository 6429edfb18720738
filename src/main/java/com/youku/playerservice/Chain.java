/*
 * Lets an interceptor pass control on to the next step of its chain.
 */
package com.youku.playerservice;

public interface Chain<T> {
    void proceed();
}
