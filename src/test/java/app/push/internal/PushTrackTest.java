package app.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.adpdigital.push.Callback;
import com.adpdigital.push.ConnectionStatus;
import com.lorvavik.AppTest;
import com.lorvavik.G;
import com.lorvavik.activity.activity_PDFviewer;
import com.lorvavik.activity.activity_film_detail;
import com.lorvavik.activity.activity_pedia_detail;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Job 3: the app's screens track, online and through the offline cache, against mosquitto. */
public class PushTrackTest extends PushTestBase {

    Set<String> offlineCache() {
        return client.getSharedPreferences().getStringSet("offlineCache", null);
    }

    void open(Class<? extends Activity> screen, Intent extras) {
        AppTest.start(Robolectric.buildActivity(screen, extras.setClass(app, screen)));
    }

    /** The ebook reader, with a book that is not on the device (the viewer then loads nothing). */
    void openEbook() {
        open(activity_PDFviewer.class, new Intent().putExtra("Uri", new File(app.getFilesDir(), "none.pdf").toURI().toString())
                .putExtra("title", "Daftar").putExtra("nid", "12").putExtra("picture", ""));
    }

    @Test
    public void theAppsScreensTrackOnTheTrackTopic() throws Exception {
        G.Name.edit().putString("Name", "Ali").putString("Mail", "ali@mail.example").commit();
        storeUser();
        awaitEvent(ConnectionStatus.CONNECTED);
        peer(APP + "/track/+/" + client.getInstallationId());

        openEbook();
        open(activity_film_detail.class, new Intent().putExtra("nid", 150));
        open(activity_pedia_detail.class, new Intent().putExtra("tid", 201));
        await("three track messages", () -> received.size() == 3);
        Map<String, JSONObject> data = new HashMap<>();
        for (String message : received) {
            String[] parts = message.split(" ", 2);
            data.put(parts[0].split("/")[3], new JSONObject(parts[1]).getJSONObject("data"));
        }
        assertEquals("12", data.get("reading-ebook").getString("nid"));
        assertEquals(150, data.get("see_film_detail").getInt("Nid"));
        assertEquals(201, data.get("see_pedia_detail").getInt("Tid"));
        for (JSONObject d : data.values()) {
            assertEquals("Ali", d.getString("Name"));
            assertEquals("ali@mail.example", d.getString("Mail"));
        }
    }

    @Test
    public void trackWhileDisconnectedIsSentAfterTheNextConnect() throws Exception {
        peer(APP + "/track/#");
        openEbook();
        String topic = APP + "/track/reading-ebook/" + client.getInstallationId();
        String line = offlineCache().iterator().next();
        assertTrue(line, line.startsWith(topic + "_:_{") && line.endsWith("_:_1_:_true"));

        client.register(uid, new String[]{"ali"});
        await("cached track message", () -> received.stream().anyMatch(m -> m.startsWith(topic + " ")));
        assertTrue(offlineCache().isEmpty());
    }

    @Test
    public void aFailedPublishThatMayBeStoredGoesToTheOfflineCache() {
        Callback<Boolean> listener = new LogOnlyCallback(manager());
        new PublishCallback(manager(), listener, false, "app/a/track/x/i", "{}", false).onFailure(new Exception());
        assertEquals(null, offlineCache());
        new PublishCallback(manager(), listener, false, "app/a/track/x/i", "{}", true).onFailure(new Exception());
        assertEquals("app/a/track/x/i_:_{}_:_1_:_false", offlineCache().iterator().next());
    }
}
