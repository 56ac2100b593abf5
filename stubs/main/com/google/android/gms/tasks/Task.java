/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks), which no package registry here
 * offers: the outcome of an asynchronous call, a result or an exception. Only the members PrineRex calls, plus
 * complete(), by which the stand-in clients finish a task. Listeners are called on the main thread.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /** Finishes the task with a result or an exception; call it on the main thread. */
    public void complete(TResult result, Exception exception) {
        List<OnCompleteListener<TResult>> waiting;
        synchronized (this) {
            this.complete = true;
            this.result = result;
            this.exception = exception;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<TResult> listener : waiting)
            listener.onComplete(this);
    }

    /** The listener hears the completion; if the task is already complete, it hears it soon on the main thread. */
    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        main.post(() -> listener.onComplete(this));
        return this;
    }

    /** The result; throws the task's exception when it is of the given type (any other is wrapped). */
    public synchronized <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (!complete)
            throw new IllegalStateException("Task is not yet complete");
        if (exceptionType.isInstance(exception))
            throw exceptionType.cast(exception);
        if (exception != null)
            throw new RuntimeException(exception);
        return result;
    }
}
