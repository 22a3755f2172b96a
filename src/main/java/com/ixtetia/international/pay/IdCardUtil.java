/*
 * Trims the input and passes only 15- or 18-character strings to IdCardValidator; null and every
 * other length are invalid.
 */
package com.ixtetia.international.pay;

public class IdCardUtil {
    public static boolean isValidIdCard(String idCard) {
        if (idCard == null) {
            return false;
        } else {
            idCard = idCard.trim();
        }

        if (idCard.length() == 15) {
            return IdCardValidator.isValid(idCard);
        }
        if (idCard.length() == 18) {
            return IdCardValidator.isValid(idCard);
        }

        return false;
    }
}
