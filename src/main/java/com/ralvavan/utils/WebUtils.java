/*
 * Checks a trimmed email text against Android's email pattern; null or empty gives false.
 */
package com.ralvavan.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class WebUtils {

    public static boolean validateEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
