package com.belrevex.overseas.sdk.service;

/** A server error code and message, or NETWORK_EXCEPTION when the server was not reached. */
public class BelrevexException extends Exception {
    public static final int NETWORK_EXCEPTION = -1000;
    private final int code;

    public BelrevexException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
