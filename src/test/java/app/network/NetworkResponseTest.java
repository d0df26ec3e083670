/*
 * Covers how NetworkResponse handles headers, and the success and error forms of Response.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.android.volley.Header;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NetworkResponseTest {

    @Test
    public void mapsHeadersCaseInsensitively() {
        List<Header> headers = new ArrayList<>();
        headers.add(new Header("Content-Type", "application/json"));
        // The list is kept as given and is also exposed as a map whose keys match regardless of
        // case, so a lower-case lookup finds Content-Type.
        NetworkResponse response = new NetworkResponse(200, new byte[0], false, 5, headers);

        assertEquals("application/json", response.headers.get("content-type"));
        assertEquals(1, response.allHeaders.size());
    }

    @Test
    public void aResponseIsASuccessOnlyWithoutAnError() {
        Response<String> ok = Response.success("body", null);
        VolleyError error = new VolleyError("down");
        // The success form takes a null second argument here; the error form keeps the same
        // VolleyError instance and leaves the result null.
        Response<String> failed = Response.error(error);

        assertTrue(ok.isSuccess());
        assertEquals("body", ok.result);
        assertFalse(failed.isSuccess());
        assertSame(error, failed.error);
        assertNull(failed.result);
    }
}
