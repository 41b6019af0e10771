/*
 * Outcome of asynchronous work: a typed result, or a failure code with a message.
 */
package com.fenvozo.messenger.listener;

public interface WorkResultListener<T> {
    void onResult(T result);

    void onFail(int code, String msg);
}
