/*
 * One shared constant, so every account task compares against the same Feature name and version.
 */
package request;

import com.google.android.gms.common.Feature;

/**
 * The service feature that the request-object calls of the account tasks need.
 */
public final class FeatureSpec {
    public static final Feature FEATURE = new Feature("account_requests", 1L);
}
