/*
 * Reloads the settings, drops any existing broker client and then starts an asynchronous connect,
 * in that order so the connect sees the reloaded settings.
 */
package app.push.internal;

/**
 * After the device id changed: reads the settings again and connects under the new client id.
 */
public final class DeviceIdChangeTask implements Runnable {
    public final PushServiceManager manager;

    public DeviceIdChangeTask(PushServiceManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.loadSettings();
        // connection is static and may still be null here.
        if (PushServiceManager.connection != null) {
            PushServiceManager.connection.disconnectExistingClient();
        }
        manager.connectAsync();
    }
}
