/*
 * In call, each request ends in exactly one of these two methods.
 */
package com.belrevex.overseas.sdk.service.base;

import com.belrevex.overseas.sdk.service.BelrevexException;

public interface ObserverOnNextAndErrorListener<T> {
    void onNext(T t);

    void onError(BelrevexException e);
}
