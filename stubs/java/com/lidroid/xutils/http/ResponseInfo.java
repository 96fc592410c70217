package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's response info, handed to the success
 * callback (the app reads nothing from it).
 */
public class ResponseInfo<T> {
}
