package com.ralroza.android.dkdq.util;

public class ValidateUtil {

    /** An 11-digit mainland mobile number. */
    public static boolean isPhone(String phone) {
        return phone.matches("^1[3-9]\\d{9}$");
    }

    /** 6 to 16 letters or digits. */
    public static boolean isPasswordValid(String password) {
        return password.matches("^[A-Za-z0-9]{6,16}$");
    }
}
