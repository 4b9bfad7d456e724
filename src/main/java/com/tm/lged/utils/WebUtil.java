package com.tm.lged.utils;

import android.util.Patterns;

public class WebUtil {

    public static boolean isValidEmailAddress(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
