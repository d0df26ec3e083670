// Stand-in for the push SDK's result listener (package com.adpdigital.push, not served), under the
// name app.push.internal uses.
package listener;

public interface ResultListener<T> {
    void onSuccess(T result);

    void onError(Throwable error);
}
