/*
 * Immutable holder of an HTTP response's status, body, headers and timing, keeping the headers
 * both as a name-to-value map and as the full list. Every constructor funnels into the
 * six-argument one. The list-based form derives the map with toHeaderMap, and the deprecated
 * map-based forms derive the list with toHeaderList, so both views are filled from whichever one
 * the caller has.
 */
package app.network;

import com.android.volley.Header;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NetworkResponse {

    public final int statusCode;

    public final boolean notModified;

    public final long networkTimeMs;

    public final List<Header> allHeaders;

    @Deprecated
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs) {
        this(statusCode, data, headers, toHeaderList(headers), notModified, networkTimeMs);
    }

    /**
     * Null stays null and an empty list gives an empty map. Otherwise the case-insensitive TreeMap
     * makes lookups ignore case, and a repeated name keeps only its last value; for example,
     * Set-Cookie a then Set-Cookie b leaves b.
     */
    public static Map<String, String> toHeaderMap(List<Header> allHeaders) {
        if (allHeaders == null) {
            return null;
        }
        if (allHeaders.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (Header header : allHeaders) {
            headers.put(header.getName(), header.getValue());
        }
        return headers;
    }

    public NetworkResponse(int statusCode, byte[] data, boolean notModified, long networkTimeMs, List<Header> allHeaders) {
        this(statusCode, data, toHeaderMap(allHeaders), allHeaders, notModified, networkTimeMs);
    }


    @Deprecated
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this(statusCode, data, headers, notModified, 0);
    }

    /**
     * A body-only response: status 200, not modified, zero network time and an empty header list,
     * which toHeaderMap turns into an empty map.
     */
    public NetworkResponse(byte[] data) {
        this(HttpURLConnection.HTTP_OK, data, false, 0, Collections.<Header>emptyList());
    }

    @Deprecated
    public NetworkResponse(byte[] data, Map<String, String> headers) {
        this(HttpURLConnection.HTTP_OK, data, headers, false, 0);
    }

    public final byte[] data;

    public final Map<String, String> headers;

    /**
     * Builds one Header per map entry. A map holds one value per name, so repeated headers cannot
     * be recovered this way.
     */
    public static List<Header> toHeaderList(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        if (headers.isEmpty()) {
            return Collections.emptyList();
        }
        List<Header> allHeaders = new ArrayList<Header>(headers.size());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            allHeaders.add(new Header(header.getKey(), header.getValue()));
        }
        return allHeaders;
    }

    /**
     * allHeaders is wrapped as unmodifiable, so callers can't change the list through this object.
     * The byte array and the map are stored as given.
     */
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, List<Header> allHeaders, boolean notModified, long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        if (allHeaders == null) {
            this.allHeaders = null;
        } else {
            this.allHeaders = Collections.unmodifiableList(allHeaders);
        }
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }
}
