// Stand-in for the push SDK's string request and its listener (package com.adpdigital.push, not
// served; not Volley's), under the names app.push.internal uses.
package request;

public final class StringRequest {

    public interface StringListener {
        void onSuccess(String result);

        void onError(Throwable error);
    }
}
