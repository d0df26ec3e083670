/*
 * Tests that the application's push client connects with its stored settings, keeps the connection
 * alive on its alarm, reconnects after failures with growing delays, and ends everything on
 * terminate. Each test stores a user so the client set up at application start connects. It then
 * waits on the event collector and inspects PushServiceManager's status, alarms and wifi lock.
 * connectWhileTheBrokerIsDown is shared by two tests: it stores port 1 so the attempt fails and a
 * reconnect alarm is armed.
 */
package app.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.net.wifi.WifiManager;

import com.adpdigital.push.ConnectionStatus;
import com.adpdigital.push.PushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 1 and 5: G.onCreate's client starts and connects; keep alive and reconnect on their alarms; dismiss at terminate ends them. */
public class PushConnectTest extends PushTestBase {

    @Test
    public void gsClientConnectsWithTheStoredSettings() throws Exception {
        assertSame(app.pushClient, client);
        storeUser();
        awaitEvent(ConnectionStatus.CONNECTED);

        // CONNECTING has to be posted earlier in the collected events than CONNECTED.
        assertTrue(bus.events.indexOf(ConnectionStatus.CONNECTING) < bus.events.indexOf(ConnectionStatus.CONNECTED));
        assertEquals(ConnectionStatus.CONNECTED, manager().getStatus());
        assertEquals(BROKER, PushServiceManager.getBrokerUrl(manager()));
        // The client id joins the app id, the user id and the installation id with slashes.
        assertEquals("YOUR_APP_ID/" + uid + "/" + client.getInstallationId(), PushServiceManager.getClientId(manager()));
        assertNotNull(alarm("KEEP_ALIVE"));
    }

    /** G's client against a broker that is down: the failure, and the reconnect alarm it arms. */
    void connectWhileTheBrokerIsDown() throws Exception {
        storeUser();
        // Overwrites the stored port with 1 so the attempt fails and CONNECTION_ERROR is posted.
        client.getSharedPreferences().edit().putString("port", "1").commit();
        awaitEvent(ConnectionEvent.CONNECTION_ERROR);
        await("reconnect alarm", () -> alarm("RECONNECT") != null);
    }

    @Test
    public void aBrokerThatIsDownGivesTheFailureAndReconnectsWithGrowingDelays() throws Exception {
        connectWhileTheBrokerIsDown();
        // After the first failure the delay already stands at 4000 ms, the first value of the
        // doubling checked in PushRulesTest.
        assertEquals(4000L, manager().reconnectDelay);

        // Clearing first makes the awaitEvent below wait for this second attempt's error rather
        // than match the first one still in the list.
        bus.events.clear();
        fireAlarm("RECONNECT");
        awaitEvent(ConnectionEvent.CONNECTION_ERROR);
        // The delay is polled rather than asserted because it changes only once the failed attempt
        // has been handled.
        await("second delay", () -> manager().reconnectDelay == 8000L);

        // Restores the real port so the next reconnect succeeds; success resets the delay to 2000
        // and leaves no reconnect alarm armed.
        client.getSharedPreferences().edit().putString("port", System.getProperty("push.broker.port")).commit();
        fireAlarm("RECONNECT");
        awaitEvent(ConnectionStatus.CONNECTED);
        assertEquals(2000L, manager().reconnectDelay);
        assertEquals(null, alarm("RECONNECT"));
    }

    @Test
    public void keepsAliveOnItsAlarmAndTerminateDisconnects() throws Exception {
        storeUser();
        // A keep-alive of 1 on both data and wifi makes getKeepAliveInterval return 1.
        client.getSharedPreferences().edit().putInt("ka-data", 1).putInt("ka-wifi", 1).commit();
        awaitEvent(ConnectionStatus.CONNECTED);
        assertEquals(1, manager().getKeepAliveInterval());

        // mosquitto drops a client that is silent for 1.5 keep-alive intervals: Paho's pings keep it
        Thread.sleep(3500);
        // With a 1 s interval, 3.5 s of sleep spans more than two 1.5 s silence windows, so a
        // missed ping would already have shown as DISCONNECTED.
        assertFalse(bus.events.contains(ConnectionStatus.DISCONNECTED));

        ShadowAlarmManager.ScheduledAlarm keepAlive = alarm("KEEP_ALIVE");
        // Cancelled first, so the await below can only be satisfied by an alarm that the
        // keep-alive handling re-arms.
        app.getSystemService(AlarmManager.class).cancel(keepAlive.operation);
        // Hands the alarm's saved intent to a freshly created PushService, as the system would
        // when the alarm fires.
        Robolectric.buildService(PushService.class, shadowOf(keepAlive.operation).getSavedIntent()).create().startCommand(0, 1);
        await("next keep-alive alarm", () -> alarm("KEEP_ALIVE") != null);

        // The lock is kept in a local so that it can still be checked after terminate has ended
        // the connection.
        WifiManager.WifiLock lock = manager().wifiLock;
        assertTrue(lock.isHeld());
        app.onTerminate();
        awaitEvent(ConnectionStatus.DISCONNECTED);
        assertEquals(ConnectionStatus.DISCONNECTED, manager().getStatus());
        // nothing of the ended connection stays armed or held
        assertNull(alarm("KEEP_ALIVE"));
        assertFalse(lock.isHeld());
    }

    @Test
    public void terminateWhileTheBrokerIsDownLeavesNoReconnectArmed() throws Exception {
        connectWhileTheBrokerIsDown();
        // Terminating while the reconnect back-off is pending has to cancel the armed reconnect
        // alarm.
        app.onTerminate();
        assertNull(alarm("RECONNECT"));
    }
}
