/*
 * Generic reply envelope that Gson fills from the JSON keys status, data and msg, with data typed
 * T.
 */
package com.ralroza.android.dkdq.base;

import java.io.Serializable;

public class ApiResponse<T> implements Serializable{

    @com.google.gson.annotations.SerializedName("status")
    public int status;

    @com.google.gson.annotations.SerializedName("data")
    public T data;

    @com.google.gson.annotations.SerializedName("msg")
    public String msg;
}
