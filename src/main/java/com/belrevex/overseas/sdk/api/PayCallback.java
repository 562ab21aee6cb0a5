/*
 * Result of pay: success, or failure with a server or billing message.
 */
package com.belrevex.overseas.sdk.api;

public interface PayCallback {
    void onSuccess();

    void onFail(String msg);
}
