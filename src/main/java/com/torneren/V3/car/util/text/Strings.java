package com.torneren.V3.car.util.text;

/**
 * String checks used across the app.
 */
public class Strings {

    private Strings() {
    }

    /**
     * Null and "" are treated alike.
     */
    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
