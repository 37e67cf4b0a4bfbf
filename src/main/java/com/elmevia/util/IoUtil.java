/*
 * Closes a Closeable, skipping null and swallowing IOException so it can run in finally blocks.
 */
package com.elmevia.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    /**
     * Null-safe; a failing close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
