package com.a.a.c.a;

import com.a.a.b.b_2;

/**
 * Stand-in for the HTTP file download library's request callback. Called on the main thread:
 * a(total, current, isUploading) while loading, a(responseInfo) on success, a(error, msg) on failure.
 */
public abstract class d<T> {

    public void a(long total, long current, boolean isUploading) {
    }

    public abstract void a(com.a.a.c.d<T> responseInfo);

    public abstract void a(b_2 error, String msg);
}
