/*
 * Writes a string as UTF-8 into a private file in the app's files directory, named by the key,
 * replacing any earlier content; each getInstance call returns a new instance over the application
 * context.
 */
package com.taldetor.basezkkj.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Saves text under a key as a private file in the app's files directory.
 */
public class StorageUtil {
    private final Context context;

    private StorageUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static StorageUtil getInstance(Context context) {
        return new StorageUtil(context);
    }

    public void save(String key, String value) {
        // MODE_PRIVATE truncates an existing file of that name, and try-with-resources closes the
        // stream even when the write throws.
        try (FileOutputStream out = context.openFileOutput(key, Context.MODE_PRIVATE)) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // An IOException is only logged, so the caller gets no sign that the value was not
            // stored.
            LogUtils.error("StorageUtil", e.toString());
        }
    }
}
