// Stand-in for firebase-auth's public class com.google.firebase.auth.MultiFactor (firebase-auth is not served).
package com.google.firebase.auth;

import java.util.List;

/**
 * Only lists factors; firebase-auth's class also enrolls, unenrolls and gives sessions.
 */
public abstract class MultiFactor {
    public abstract List<MultiFactorInfo> getEnrolledFactors();
}
