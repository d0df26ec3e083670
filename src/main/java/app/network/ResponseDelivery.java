/*
 * Contract for handing a request's parsed Response, or its VolleyError, back to the caller; one
 * postResponse variant also takes a Runnable.
 */
package app.network;

import com.android.volley.Request;
import com.android.volley.VolleyError;

public interface ResponseDelivery {
    void postResponse(Request<?> request, Response<?> response);

    void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    void postError(Request<?> request, VolleyError error);
}
