/*
 * Receives a BI call's raw response body, or null on failure.
 */
package com.belrevex.overseas.sdk.api;

public interface SendBICallback {
    void onSendBIResult(String result);
}
