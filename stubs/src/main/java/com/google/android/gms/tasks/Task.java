// Stand-in for Google Play services (play-services-tasks): an already finished task, holding a result or an exception.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exception == null) {
            return result;
        }
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        throw new RuntimeException(exception);
    }

    public Exception getException() {
        return exception;
    }
}
