/*
 * Callback that the SDK's exit calls once exit may proceed.
 */
package com.belrevex.overseas.sdk.api;

public interface ExitCallback {
    void onExitSuccess();
}
