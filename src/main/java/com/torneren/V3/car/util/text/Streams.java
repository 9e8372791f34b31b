package com.torneren.V3.car.util.text;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closing streams in finally blocks.
 */
public class Streams {

    private Streams() {
    }

    /**
     * Closes the stream if it is not null. With swallowIOException an IOException from close is
     * dropped; without it the exception is thrown.
     */
    public static void close(Closeable closeable, boolean swallowIOException) throws IOException {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            if (!swallowIOException) {
                throw e;
            }
        }
    }

    /**
     * Same as {@link #close(Closeable, boolean)}.
     */
    public static void closeQuietly(Closeable closeable, boolean swallowIOException) throws IOException {
        close(closeable, swallowIOException);
    }
}
