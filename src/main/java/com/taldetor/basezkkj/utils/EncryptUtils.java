/*
 * Hashes text with MD5 and writes the 16-byte digest as 32 lowercase hex characters.
 */
package com.taldetor.basezkkj.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns a password into what is sent to the server: the lowercase hex MD5 digest of its UTF-8
 * bytes, so the typed text never leaves the device.
 */
public class EncryptUtils {

    public static String encrypt(String text) {
        try {
            // A null text throws NullPointerException here.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking gives a value from 0 to 255, so a byte of -1 becomes "ff" and every byte
                // yields exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms must provide MD5, so this case is not expected; it is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}
