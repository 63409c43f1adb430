/*
 * Accepts a password only when the whole string is 6 to 15 ASCII letters or digits. A null
 * argument throws.
 */
package com.welleno.wawuworkers.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {
    public static boolean isValidPassword(String pwdInfo) {
        // The pattern is compiled anew on every call.
        Pattern p = Pattern.compile("[0-9A-Za-z]{6,15}");
        Matcher m = p.matcher(pwdInfo);
        return m.matches();
    }
}
