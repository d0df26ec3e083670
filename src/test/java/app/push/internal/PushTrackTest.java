/*
 * Tests that the app's screens publish tracking events on app/<id>/track/<event>/<installation>
 * with the user's Name and Mail, while connected and through the offline cache. The screen tests
 * log in or store a session, connect, start a peer on the track topics, open screens through
 * AppTest, and key the collected messages by their event segment. A track made before register is
 * stored as a line in offlineCache and published after the next connect. PublishCallback adds a
 * failed publish to the cache only when its last flag is true.
 */
package app.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import answers.PodcastAdapter;

import com.adpdigital.push.Callback;
import com.adpdigital.push.ConnectionStatus;
import com.lorvavik.AppTest;
import com.lorvavik.G;
import com.lorvavik.PlayerInService;
import com.lorvavik.R;
import com.lorvavik.activity.activity_PDFviewer;
import com.lorvavik.activity.activity_film_detail;
import com.lorvavik.activity.activity_main;
import com.lorvavik.activity.activity_pedia_detail;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Job 3: the app's screens track, online and through the offline cache, against mosquitto. */
public class PushTrackTest extends PushTestBase {

    /**
     * Null when nothing has ever been cached, as the failed-publish test shows.
     */
    Set<String> offlineCache() {
        return client.getSharedPreferences().getStringSet("offlineCache", null);
    }

    void open(Class<? extends Activity> screen, Intent extras) {
        // setClass makes the extras intent explicit for the screen being built.
        AppTest.start(Robolectric.buildActivity(screen, extras.setClass(app, screen)));
    }

    /** The ebook reader, with a book that is not on the device (the viewer then loads nothing). */
    void openEbook() {
        // The file does not exist, so the reader shows nothing but still tracks reading-ebook with
        // nid 12.
        open(activity_PDFviewer.class, new Intent().putExtra("Uri", new File(app.getFilesDir(), "none.pdf").toURI().toString())
                .putExtra("title", "Daftar").putExtra("nid", "12").putExtra("picture", ""));
    }

    @Test
    public void theAppsScreensTrackOnTheTrackTopic() throws Exception {
        // a VIP user, who may watch films
        AppTest.login("mina", "mina-pass");
        AppTest.backend().makeVip(4);
        // Registering connects the client; tracks sent after CONNECTED go out online.
        client.register(uid, new String[]{"mina"});
        awaitEvent(ConnectionStatus.CONNECTED);
        peer(APP + "/track/+/" + client.getInstallationId());

        openEbook();
        open(activity_pedia_detail.class, new Intent().putExtra("tid", 201));
        // a film that was downloaded: its detail page, then its play button and the player's
        File film = new File(Environment.getExternalStorageDirectory(), "civil808/videos/film1.mp4");
        // An empty file at the film's path is enough for the detail page to treat the film as
        // downloaded.
        film.getParentFile().mkdirs();
        film.createNewFile();
        AppCompatActivity detail = AppTest.start(Robolectric.buildActivity(activity_film_detail.class,
                new Intent(app, activity_film_detail.class).putExtra("nid", 150)));
        // Three track messages by now: ebook, pedia detail and film detail.
        await("film detail", () -> received.size() == 3);
        // The first play2 opens the player fragment; idling runs that transaction so the last
        // fragment's play2 exists to be clicked.
        detail.findViewById(R.id.play2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> fragments = detail.getSupportFragmentManager().getFragments();
        fragments.get(fragments.size() - 1).getView().findViewById(R.id.play2).performClick();
        await("four track messages", () -> received.size() == 4);
        Map<String, JSONObject> data = new HashMap<>();
        for (String message : received) {
            String[] parts = message.split(" ", 2);
            // With APP as app/YOUR_APP_ID, splitting app/YOUR_APP_ID/track/play_video/inst on
            // slashes puts the event name at index 3.
            data.put(parts[0].split("/")[3], new JSONObject(parts[1]).getJSONObject("data"));
        }
        assertEquals("12", data.get("reading-ebook").getString("nid"));
        // Key names differ by event: Nid and Tid here, nid for the ebook.
        assertEquals(150, data.get("see_film_detail").getInt("Nid"));
        assertEquals(201, data.get("see_pedia_detail").getInt("Tid"));
        assertEquals("film1.mp4", data.get("play_video").getString("file_name"));
        for (JSONObject d : data.values()) {
            // Name is compared with what the login stored rather than a fixed value.
            assertEquals(G.Name.getString("Name", null), d.getString("Name"));
            assertEquals("mina@mail.example", d.getString("Mail"));
        }
    }

    @Test
    public void aDownloadedPodcastPlayedFromTheHomeTabTracksPlayPodcast() throws Exception {
        // the session a login left; the player service, which activity_main binds and starts
        G.uid.edit().putInt("uid", Integer.parseInt(uid)).putString("Name", "Ali").putString("Mail", "ali@mail.example").commit();
        // Binding is pointed at this instance's binder so activity_main's bind reaches the same
        // service that is started below.
        ServiceController<PlayerInService> player = Robolectric.buildService(PlayerInService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerInService.class),
                player.get().onBind(null));
        AppTest.startFirebase();
        activity_main main = AppTest.start(Robolectric.buildActivity(activity_main.class));
        player.startCommand(0, 1);
        awaitEvent(ConnectionStatus.CONNECTED);
        peer(APP + "/track/play_podcast/" + client.getInstallationId());

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The podcast list fills only after the home tab has loaded it.
        await("podcasts", () -> !G.podcastArrayList.isEmpty());
        // The file is named as the app names a downloaded podcast, so the item counts as
        // downloaded.
        File podcast = new File(Environment.getExternalStorageDirectory(), "mediaapp/podcast/" + G.getFileName(G.podcastArrayList.get(0).audio));
        podcast.getParentFile().mkdirs();
        podcast.createNewFile();
        // Gives the shadow MediaPlayer a 60000 ms duration for this file so it can be prepared and
        // played.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(podcast)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        RecyclerView list = main.findViewById(R.id.podcast_list);
        // Measured and laid out by hand so the list creates its view holders.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        ((PodcastAdapter.PodcastHolder) list.findViewHolderForAdapterPosition(1)).toggleButton.performClick();
        await("play_podcast", () -> received.size() == 1);
        // The tracked file_name has to be the name of the file created above.
        assertEquals(podcast.getName(), new JSONObject(received.get(0).split(" ", 2)[1]).getJSONObject("data").getString("file_name"));
    }

    @Test
    public void trackWhileDisconnectedIsSentAfterTheNextConnect() throws Exception {
        peer(APP + "/track/#");
        openEbook();
        String topic = APP + "/track/reading-ebook/" + client.getInstallationId();
        // A cache line joins the topic, the payload and further fields with _:_.
        String line = offlineCache().iterator().next();
        assertTrue(line, line.startsWith(topic + "_:_{") && line.endsWith("_:_1_:_true"));

        // Registering connects, and the connect sends the cached line and empties the cache.
        client.register(uid, new String[]{"ali"});
        await("cached track message", () -> received.stream().anyMatch(m -> m.startsWith(topic + " ")));
        assertTrue(offlineCache().isEmpty());
    }

    @Test
    public void aFailedPublishThatMayBeStoredGoesToTheOfflineCache() {
        Callback<Boolean> listener = new LogOnlyCallback(manager());
        // With the last flag false the failure is not cached and offlineCache stays null.
        new PublishCallback(manager(), listener, false, "app/a/track/x/i", "{}", false).onFailure(new Exception());
        assertEquals(null, offlineCache());
        new PublishCallback(manager(), listener, false, "app/a/track/x/i", "{}", true).onFailure(new Exception());
        // With the flag true the topic and payload are stored, joined with _:_ like the screen's
        // own cached line.
        assertEquals("app/a/track/x/i_:_{}_:_1_:_false", offlineCache().iterator().next());
    }
}
