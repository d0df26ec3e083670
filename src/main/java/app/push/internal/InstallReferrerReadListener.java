/*
 * Single callback carrying the referrer text and two long timestamps.
 */
package app.push.internal;

/**
 * Receives the install referrer once it has been read.
 */
public interface InstallReferrerReadListener {
    void onInstallReferrerRead(String referrer, long clickTs, long beginTs);
}
