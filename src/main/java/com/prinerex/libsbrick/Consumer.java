/*
 * Callback interface that takes one value of type T and returns nothing.
 */
package com.prinerex.libsbrick;

public interface Consumer<T> {
    void accept(T value);
}
