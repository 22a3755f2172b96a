/*
 * Checks whether text consists of CJK ideographs, and measures width with every non-Latin-1
 * character counted as two.
 */
package com.ixtetia.international.pay;

import android.text.TextUtils;

public class TextUtil {

    /*
    * 获取字符串长度，汉字占两个字节
    * */
    public static int getByteLength(String str) {
        // Every char outside 0x00–0xFF becomes two asterisks, so "ab中" turns into "ab**" and
        // counts 4.
        return str.replaceAll("[^\\x00-\\xff]", "**").length();
    }

    // 中文字符的Unicode编码范围
    public static boolean isChineseChar(char c) {
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    public static boolean isChineseString(String str) {
        boolean result = false;
        if (!TextUtils.isEmpty(str)) {
            for (int loc = 0; loc < str.length(); loc = loc + 1) {
                if (TextUtil.isChineseChar(str.charAt(loc)) == false) {
                    return false;
                }
            }
            result = true;
        }
        return result;
    }

    public static boolean isValidChineseName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (TextUtil.isChineseString(name)) {
                // A single ideograph counts 2 and fails; two or more count at least 4 and pass, so
                // a name needs at least two characters.
                if (TextUtil.getByteLength(name) >= 3) {
                    return true;
                }
            }
        }
        return false;
    }

}
