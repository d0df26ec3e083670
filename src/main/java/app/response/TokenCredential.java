package app.response;

import BYE.ZWK_2;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Needs a non-empty string and a non-null info. The info is checked but never stored.
 */
public final class TokenCredential extends BYE.ZTV_2 {
    public TokenCredential(String str, ZWK_2 info) {
        this.zza = Preconditions.checkNotEmpty(str);
        Preconditions.checkNotNull(info);
    }
}
