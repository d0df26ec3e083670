package app.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adpdigital.push.Callback;
import com.adpdigital.push.ConnectionStatus;
import com.adpdigital.push.NotificationHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** Job 3: track, online and through the offline cache, against mosquitto. */
@RunWith(RobolectricTestRunner.class)
public class PushTrackTest extends PushTestBase {

    Set<String> offlineCache() {
        return client.getSharedPreferences().getStringSet("offlineCache", null);
    }

    @Test
    public void trackPublishesOnTheTrackTopic() throws Exception {
        initAsG(new NotificationHandler());
        client.register("7", new String[]{"ali"});
        awaitEvent(ConnectionStatus.CONNECTED);
        peer("app/" + appId + "/track/#");

        // PlayerInService: track("play_podcast", {Name, Mail, file_name})
        client.track("play_podcast", new JSONObject().put("Name", "Ali").put("Mail", "ali@mail.example")
                .put("file_name", "episode1.mp3"));
        await("track message", () -> received.size() == 1);
        String[] message = received.get(0).split(" ", 2);
        assertEquals("app/" + appId + "/track/play_podcast/" + client.getInstallationId(), message[0]);
        assertEquals("episode1.mp3", new JSONObject(message[1]).getJSONObject("data").getString("file_name"));
    }

    @Test
    public void trackWhileDisconnectedIsSentAfterTheNextConnect() throws Exception {
        initAsG(new NotificationHandler());
        peer("app/" + appId + "/track/#");
        // activity_PDFviewer: track("reading-ebook", {title, nid, Name, Mail}) before any connection
        client.track("reading-ebook", new JSONObject().put("title", "Daftar").put("nid", "12"));
        String topic = "app/" + appId + "/track/reading-ebook/" + client.getInstallationId();
        String line = offlineCache().iterator().next();
        assertTrue(line, line.startsWith(topic + "_:_{") && line.endsWith("_:_1_:_true"));

        client.register("7", new String[]{"ali"});
        await("cached track message", () -> received.size() == 1);
        assertTrue(received.get(0).startsWith(topic + " "));
        assertTrue(offlineCache().isEmpty());
    }

    @Test
    public void aFailedPublishThatMayBeStoredGoesToTheOfflineCache() {
        initAsG(new NotificationHandler());
        Callback<Boolean> listener = new LogOnlyCallback(manager());
        new PublishCallback(manager(), listener, false, "app/a/track/x/i", "{}", false).onFailure(new Exception());
        assertEquals(null, offlineCache());
        new PublishCallback(manager(), listener, false, "app/a/track/x/i", "{}", true).onFailure(new Exception());
        assertEquals("app/a/track/x/i_:_{}_:_1_:_false", offlineCache().iterator().next());
    }
}
