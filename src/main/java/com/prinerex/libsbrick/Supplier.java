/*
 * Yields a value of type T on demand through get().
 */
package com.prinerex.libsbrick;

public interface Supplier<T> {
    T get();
}
