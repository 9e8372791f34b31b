package com.torneren.V3.car.util.text;

import java.util.HashMap;

/**
 * Map factory. It returns HashMap because a caller keeps the result as a HashMap.
 */
public class Maps {

    private Maps() {
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<K, V>();
    }
}
