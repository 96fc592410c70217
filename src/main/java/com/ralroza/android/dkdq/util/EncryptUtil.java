package com.ralroza.android.dkdq.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralroza.android.dkdq.base.MyApplication;
import com.ralroza.android.dkdq.event.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptUtil {

    /** Logged in while a token is kept. */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(SpUtils.getString(MyApplication.getInstance(), "token"));
    }

    /** MD5 of the UTF-8 text, as lower-case hex. */
    public static String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether the device is rooted: an su binary in one of the usual places. */
    public static boolean isRooted() {
        String[] dirs = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String dir : dirs) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** The Wi-Fi MAC address, or "" when there is none. */
    public static String getMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** A new array: the entries of first, then those of second. */
    public static JSONArray mergeJson(JSONArray first, JSONArray second) throws JSONException {
        JSONArray merged = new JSONArray();
        for (int i = 0; i < first.length(); i++) {
            merged.put(first.get(i));
        }
        for (int i = 0; i < second.length(); i++) {
            merged.put(second.get(i));
        }
        return merged;
    }

    /** Logs out: drops the token and the kept user, and tells Me (LoginEvent) the user changed. */
    public static void clearUser(Context context) {
        SpUtils.putString(context, "token", "");
        SpUtils.putString(context, "userinfo", "");
        EventBus.getDefault().post(new LoginEvent());
    }
}
