// Stand-in for Google Play services' Task (not served): a result that is already complete when it is handed out.
package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

public class Task<T> {
    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Task<T> addOnSuccessListener(Executor executor, final OnSuccessListener<? super T> listener) {
        if (isSuccessful()) {
            executor.execute(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
