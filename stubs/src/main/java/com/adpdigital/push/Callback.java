// Stand-in for the push SDK's Callback (com.adpdigital.push, not served), written from its callers.
package com.adpdigital.push;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailure(Throwable error);
}
