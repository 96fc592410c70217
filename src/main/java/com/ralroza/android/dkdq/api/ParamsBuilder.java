/*
 * Collects request form fields into a map, and create() starts each builder with the saved token
 * when one is stored.
 */
package com.ralroza.android.dkdq.api;

import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.util.SpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Request parameters; the stored login token travels with every request.
 */
public class ParamsBuilder {

    private final Map<String, Object> params = new HashMap<>();

    public static ParamsBuilder create() {
        ParamsBuilder builder = new ParamsBuilder();
        String token = SpUtils.getString(MyApplication.getInstance(), "token");
        // A null or empty token is left out, so requests made while none is stored carry no token
        // field.
        if (token != null && !token.isEmpty()) {
            builder.addParam("token", token);
        }
        return builder;
    }

    public ParamsBuilder addParam(String key, Object value) {
        // Null values are dropped instead of stored, so an unset field is simply absent, and a
        // repeated key replaces the earlier value.
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
