package com.google.android.gms.tasks;

/** Stand-in for a finished Play services task: its result or its error. */
public class Task<T> {
    private final T result;
    private final Exception error;

    public Task(T result, Exception error) {
        this.result = result;
        this.error = error;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (error != null) {
            if (type.isInstance(error)) {
                throw type.cast(error);
            }
            throw new IllegalStateException(error);
        }
        return result;
    }
}
