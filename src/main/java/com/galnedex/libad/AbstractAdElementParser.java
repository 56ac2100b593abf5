package com.galnedex.libad;

/**
 * Base of the parsers that refine an advertisement element into a specific element type.
 */
public abstract class AbstractAdElementParser<T> extends AbstractParser<T, AdElement> {
}
