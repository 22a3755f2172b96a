/*
 * Checks the shape and dates of a resident id number.
 */
package com.ixtetia.international.pay;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Mainland resident id numbers: 18 characters (17 digits, a real birth date at 7-14, and the ISO
 * 7064 mod 11-2 check character, 0-9 or X) or the older 15 digits (birth date yyMMdd of 19xx at
 * 7-12).
 */
public class IdCardValidator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    public static boolean isValid(String id) {
        // A 15-digit number holds only a two-digit year and no check character, so 19 is prefixed
        // and only the date is tested.
        if (id.matches("\\d{15}")) {
            return isDate("19" + id.substring(6, 12));
        }
        if (!id.matches("\\d{17}[\\dXx]") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The remainder picks the expected character, e.g. remainder 2 selects X; a lower-case x
        // passes because the input is upper-cased first.
        return Character.toUpperCase(id.charAt(17)) == CHECK_CHARS.charAt(sum % 11);
    }

    private static boolean isDate(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Strict parsing rejects a date such as 19990230 instead of rolling it into March.
        format.setLenient(false);
        try {
            format.parse(yyyyMMdd);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
