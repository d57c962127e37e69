package com.aldatro.bus.base.countdown;

import java.util.regex.Pattern;

/**
 * Checks a mainland China mobile number: 11 digits, a leading 1 and a second digit from 3 to 9.
 */
public class PhoneNumberValidator {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isValid(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    public static boolean validate(String number) {
        return isValid(number);
    }
}
