/*
 * Stateless static helpers; each call builds a fresh formatter, so nothing is shared between
 * calls.
 */
package com.taldetor.basezkkj.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatting helpers for prices, dates, screen sizes and phone numbers.
 */
public class FormatUtils {

    /** Price in yuan with two decimals, e.g. 12.5 gives "12.50"; callers add the currency sign. */
    public static String formatPrice(double price) {
        // DecimalFormat rounds half-even, so 0.125 gives "0.12".
        return new DecimalFormat("0.00").format(price);
    }

    /** Milliseconds since the epoch in the given SimpleDateFormat pattern. */
    public static String formatDate(long time, String pattern) {
        // Uses the device's default locale and time zone.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /** Density-independent pixels to pixels, rounded. */
    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds half up for positive values; for example, 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String phone) {
        // matches must cover the whole string, so spaces, a +86 prefix or 12 digits fail, and null
        // gives false.
        return phone != null && phone.matches("1\\d{10}");
    }
}
