package com.a.a.b;

/**
 * Stand-in for the HTTP file download library's error (HttpException), handed to the
 * failure callback.
 */
public class b_2 extends Exception {

    public b_2(String message, Throwable cause) {
        super(message, cause);
    }
}
