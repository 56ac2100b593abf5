package com.galnedex.libad;

/**
 * Base of every parser: parse(input) leaves success, result and message for the caller to read.
 * Parsers keep this state between calls, so one instance must not parse on two threads at once.
 *
 * @param <I> input type
 * @param <R> result type
 */
public abstract class AbstractParser<I, R> {
    protected boolean success;
    protected R result;
    protected String message;

    public abstract void parse(I input);

    public boolean getSuccess() {
        return success;
    }

    public R getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    protected void setError(String message) {
        success = false;
        result = null;
        this.message = message;
    }
}
