/*
 * One callback receiving an InstallationEvent constant.
 */
package app.push.internal;

/**
 * Receives the outcome of sending the installation.
 */
public interface InstallationEventReceiver {
    void onEvent(InstallationEvent event);
}
