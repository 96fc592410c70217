package com.a.a.c;

/**
 * Stand-in for the HTTP file download library's response info, handed to the success
 * callback (the app reads nothing from it).
 */
public class d<T> {
}
