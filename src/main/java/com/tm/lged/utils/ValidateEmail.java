/*
 * Checks an address against Android's EMAIL_ADDRESS pattern; null is rejected before matching.
 */
package com.tm.lged.utils;

import android.util.Patterns;

public class ValidateEmail {

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
