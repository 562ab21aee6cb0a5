/*
 * Receives whether third-party pay is supported; false on error.
 */
package com.belrevex.overseas.sdk.api;

public interface ThirdPayCallback {
    void result(boolean isSupport);
}
