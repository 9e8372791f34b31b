package com.torneren.V3.car.util.text;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List factories. They return ArrayList because some callers keep the result as an ArrayList.
 */
public class Lists {

    private Lists() {
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<E>();
    }

    /**
     * Returns a new list holding a copy of the given elements.
     */
    public static <E> ArrayList<E> newArrayList(Collection<? extends E> elements) {
        return new ArrayList<E>(elements);
    }
}
