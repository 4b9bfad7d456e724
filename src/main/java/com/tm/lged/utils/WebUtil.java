/*
 * Email check that delegates to ValidateEmail and returns its result.
 */
package com.tm.lged.utils;

public class WebUtil {

    public static boolean isValidEmailAddress(String email) {
        return ValidateEmail.validateEmail(email);
    }
}
