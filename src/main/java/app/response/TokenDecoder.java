/*
 * Splits an ID token into its three dot-separated parts, decodes the middle one and parses it into
 * a claims map wrapped in a GetTokenResult.
 */
package app.response;

import android.text.TextUtils;
import android.util.Base64;

import com.google.firebase.auth.GetTokenResult;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Reads the claims of an ID token (a JWT: header.payload.signature, base64url). Returns null for a
 * missing or malformed token.
 */
public final class TokenDecoder {

    public static GetTokenResult decode(String idToken) {
        if (TextUtils.isEmpty(idToken)) {
            return null;
        }
        // The -1 limit keeps trailing empty parts, so "a.b." counts as three parts, not two.
        String[] parts = idToken.split("\\.", -1);
        if (parts.length != 3) {
            return null;
        }
        Map<String, Object> claims;
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            claims = ProfileParser.parseProfile(new String(payload, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (claims.isEmpty()) {
            return null;
        }
        return new GetTokenResult(idToken, claims);
    }
}
