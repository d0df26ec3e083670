/*
 * Holds the outcome of handling a network request: either a value with its cache entry, built by
 * success, or a VolleyError, built by error. isSuccess tells the two apart by checking whether
 * error is null.
 */
package app.network;

import com.android.volley.Cache;
import com.android.volley.VolleyError;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }


    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(result, cacheEntry);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(error);
    }


    public final T result;

    public final Cache.Entry cacheEntry;

    public final VolleyError error;

    /**
     * The only mutable field, and it starts false.
     */
    public boolean intermediate = false;

    public boolean isSuccess() {
        return error == null;
    }

    public Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    public Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }
}
