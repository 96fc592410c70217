package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HTTP error, handed to the
 * failure callback.
 */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
