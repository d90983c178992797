/*
 * Holder that accepts null: get throws NoSuchElementException on null, while getIncludeNull
 * returns the value or null as stored.
 */
package com.selmetix.imlib.bean;

import java.util.NoSuchElementException;

public class Optional<T> {

    private final T value;

    public Optional(T value) {
        this.value = value;
    }

    public T get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    public T getIncludeNull() {
        return value;
    }
}
