/*
 * Each call returns a new empty HashSet; the private constructor blocks instances.
 */
package com.torneren.V3.car.util.text;

import java.util.HashSet;

/**
 * Set factory.
 */
public class Sets {

    private Sets() {
    }

    public static <E> HashSet<E> newHashSet() {
        return new HashSet<E>();
    }
}
