/*
 * Three constants naming how sending the installation ended.
 */
package app.push.internal;

/**
 * Outcomes of sending the installation, posted on the event bus.
 */
public enum InstallationEvent {
    InstallationSuccessfullySent,
    FailEventFallbackReq,
    FailInstallationReq
}
