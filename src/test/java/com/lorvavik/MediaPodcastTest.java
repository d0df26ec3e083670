/*
 * Runs the podcast feature end to end under Robolectric, from paging the podcast list through
 * download, playback, the player strip, the notification and the service's release.
 * startMainWithPlayer creates PlayerInService, registers its binder so the activity's bind reaches
 * that instance, starts activity_main with storage granted, sends a start command and waits for
 * G.messenger. Tests then tap row toggles and check the strip's views, the notification and the
 * player, all held in static fields of G and PlayerInService. Each test must begin with
 * startMainWithPlayer, which resets that static state and replaces the service controller. A file
 * plays only after ShadowMediaPlayer has media info for its Uri, which podcastFile and the first
 * test register.
 */
package com.lorvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorvavik.activity.activity_main;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(AppTestRunner.class)
public class MediaPodcastTest {

    /**
     * Static so the tests can send later start commands and destroy the service;
     * startMainWithPlayer replaces it on every call, so it always refers to the current test's
     * service.
     */
    static ServiceController<PlayerInService> service;

    /** The host's part: activity_main binds and starts PlayerInService, which Robolectric leaves undone. */
    static activity_main startMainWithPlayer() {
        // A new process starts with no podcast playing; G's statics outlive one test in this JVM.
        G.mCurrentPlayingPosition = -1;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PlayerInService.class);
        // The same intent is later passed to onBind, so the binder registered below comes from
        // this created instance.
        service = Robolectric.buildService(PlayerInService.class, intent).create();
        // Maps PlayerInService's component name to that binder, so the activity's bind connects to
        // this created service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerInService.class),
                service.get().onBind(intent));
        // Firebase and the storage grant are set up before the activity is built, so its startup
        // already sees both.
        AppTest.startFirebase();
        AppTest.grantStorage();
        activity_main main = AppTest.start(Robolectric.buildActivity(activity_main.class));
        // Hands the activity a granted result for its storage request code, taking the path it
        // runs once the user allows writing.
        main.onRequestPermissionsResult(G.WRITE_EXTERNAL_STORAGE_PERMISSION_CODE,
                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Start id 1; the rebind test sends ids 2, 3 and 4 for each later command, so every start
        // has its own id.
        service.startCommand(0, 1);
        // Returns only once G.messenger is non-null, so no test acts on the player before it is
        // set.
        AppTest.waitFor(() -> G.messenger != null);
        return main;
    }

    /**
     * Measures and lays out the list at exactly 1000 by 4000 pixels so rows are bound; without a
     * layout findViewHolderForAdapterPosition returns null and the call throws. Every bind of the
     * last row reruns the adapter's binding, which the paging check relies on.
     */
    static ToggleButton rowToggle(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.toggleButton);
    }

    /**
     * ShadowMediaPlayer moves playback with the main looper's clock, so advancing it by ms also
     * advances the player's position and runs any completion due by then.
     */
    static void passTime(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the notification posted with id 1212, or null once it has been cancelled, which the
     * stop checks rely on.
     */
    static Notification playerNotification() {
        NotificationManager nm = (NotificationManager) G.context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1212);
    }

    /**
     * Pages the list, downloads podcast1.mp3, plays it, then checks the strip's times, seeking and
     * its play toggles.
     */
    @Test
    public void podcastDownloadsThenPlaysInThePlayerStripAndNotification() throws Exception {
        activity_main main = startMainWithPlayer();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Page 1 of the main pager holds the podcast list; showing it loads the first page of 20.
        pager.setCurrentItem(1);
        AppTest.waitFor(() -> G.podcastArrayList.size() == 20);
        RecyclerView list = main.findViewById(R.id.podcast_list);

        // Binding the last row, position 20, asks for the next page; it is bound a second time
        // before that page arrives.
        rowToggle(list, 20);
        // The last row bound again while its next page loads asks for no further page.
        list.getAdapter().notifyItemChanged(20);
        rowToggle(list, 20);
        // The second page adds 2 podcasts; binding the new last row, 22, and settling must not
        // fetch again, so the count stays 22 and G.podcast_pagenum stays 1.
        AppTest.waitFor(() -> G.podcastArrayList.size() == 22);
        rowToggle(list, 22);
        AppTest.settle();
        assertEquals(22, G.podcastArrayList.size());
        assertEquals(1, (int) G.podcast_pagenum);

        // Removes any podcast1.mp3 left by an earlier test, so the first tap on row 1 takes the
        // download path and not the play path.
        File file = new File(Environment.getExternalStorageDirectory(), "mediaapp/podcast/podcast1.mp3");
        file.delete();
        rowToggle(list, 1).performClick();
        AppTest.waitFor(() -> file.exists());
        AppTest.settle();
        // A finished download leaves exactly one Downloaded_podcast row whose uri ends with
        // /podcast1.mp3; the leading % matches any host and folder.
        Cursor rows = G.database.rawQuery("SELECT title FROM Downloaded_podcast WHERE uri LIKE ?", new String[]{"%/podcast1.mp3"});
        assertEquals(1, rows.getCount());
        rows.close();

        // Gives the downloaded file a 180000 ms length with no preparation delay, which the strip
        // shows as 03:00.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(G.context, Uri.fromFile(file)),
                new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The second tap on the same row, now that the file exists, plays it.
        rowToggle(list, 1).performClick();
        AppTest.waitFor(() -> PlayerInService.mp.isPlaying());
        assertEquals(View.VISIBLE, G.bottom_sheet.getVisibility());
        // The strip's title goes through G.Eng2FaForString while the notification shows it
        // unchanged.
        assertEquals(G.Eng2FaForString("پادکست عمران 1"), G.title.getText().toString());
        assertEquals("پادکست عمران 1", shadowOf(playerNotification()).getContentTitle());

        // After 5 seconds the position is at least 5000 ms and the elapsed-time label has moved
        // off zero.
        passTime(5000);
        assertTrue(PlayerInService.mp.getCurrentPosition() >= 5000);
        assertEquals(G.Eng2FaForString("03:00"), G.time.getText().toString());
        assertNotEquals(G.Eng2FaForString("00:00"), G.current_time.getText().toString());
        // The bar has 100 steps (50 maps to 90000 of 180000 ms below), so 5000 ms is about 2.8
        // steps and progress is at least 2.
        assertTrue(G.seekBar.getProgress() >= 2);

        // forward adds 30000 ms and backward takes off 10000, each checked within 100 ms: from at,
        // forward gives at + 30000, then backward at + 20000.
        int at = PlayerInService.mp.getCurrentPosition();
        G.forward.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at + 30000, PlayerInService.mp.getCurrentPosition(), 100);
        G.backward.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(at + 20000, PlayerInService.mp.getCurrentPosition(), 100);
        G.seekBar.setProgress(50);
        // The test calls onStopTrackingTouch itself, as a finger lift would; progress 50 of 100 on
        // the 180000 ms track gives 90000 ms.
        shadowOf(G.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(G.seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90000, PlayerInService.mp.getCurrentPosition(), 100);

        // play1 pauses the running player and play2 starts it again.
        G.play1.performClick();
        assertFalse(PlayerInService.mp.isPlaying());
        G.play2.performClick();
        assertTrue(PlayerInService.mp.isPlaying());
    }

    /**
     * Fires the PendingIntent of the notification's action at index button and drains the main
     * looper so the service acts on it. In these tests 0 pauses, 1 plays, and 2 and 3 each stop
     * and remove the notification.
     */
    static void tapNotification(int button) throws Exception {
        playerNotification().actions[button].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drives the notification's buttons, the expanded and collapsed sheet, the share intent and
     * three ways of stopping.
     */
    @Test
    public void notificationButtonsPausePlayAndStopAndTheSheetAndShareWork() throws Exception {
        activity_main main = startMainWithPlayer();
        // An empty 60-second podcast2.mp3 with media info, so tapping row 2 plays at once.
        podcastFile("podcast2.mp3", 60000);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppTest.waitFor(() -> G.podcastArrayList.size() == 20);
        rowToggle(main.findViewById(R.id.podcast_list), 2).performClick();
        AppTest.waitFor(() -> PlayerInService.mp.isPlaying());
        // Row 2's podcast has node id 108, which the share text ends with below.
        assertEquals("108", G.share_podcast_nid);

        // A pause from the notification also unchecks play1 in the strip.
        tapNotification(0);
        assertFalse(PlayerInService.mp.isPlaying());
        assertFalse(G.play1.isChecked());
        tapNotification(1);
        assertTrue(PlayerInService.mp.isPlaying());

        // The expanded sheet hides play1 as INVISIBLE, so it keeps its space.
        G.mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, G.play1.getVisibility());
        // close_player only collapses the sheet; playback goes on.
        G.close_player.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, G.mBottomSheetBehavior.getState());
        assertTrue(PlayerInService.mp.isPlaying());

        // Waits until the podcast picture has loaded, since the share attaches it as a stream.
        AppTest.waitTimed(() -> G.podcast_image.getDrawable() instanceof BitmapDrawable);
        G.share_podcast.performClick();
        // The share starts as a chooser, and the share intent itself is the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text ends with the node path for 108, and the picture goes out as a content Uri
        // under authority com.lorvavik with read permission granted, so the receiving app can open
        // it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/node/108"));
        Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", picture.getScheme());
        assertEquals("com.lorvavik", picture.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A redraw already due when the stop arrives (the seek bar's, on a device) runs before the player's stop.
        new Handler(Looper.getMainLooper()).post(() -> main.findViewById(R.id.podcast_list).requestLayout());
        // Action 2 stops playback, hides the sheet and removes the notification.
        tapNotification(2);
        assertFalse(PlayerInService.mp.isPlaying());
        assertEquals(View.GONE, G.bottom_sheet.getVisibility());
        assertEquals(null, playerNotification());
        // After a stop, tapping the row plays the podcast again.
        rowToggle(main.findViewById(R.id.podcast_list), 2).performClick();
        AppTest.waitFor(() -> PlayerInService.mp.isPlaying());
        // Action 3 stops as well and removes the notification.
        tapNotification(3);
        assertFalse(PlayerInService.mp.isPlaying());
        assertEquals(null, playerNotification());
        rowToggle(main.findViewById(R.id.podcast_list), 2).performClick();
        AppTest.waitFor(() -> PlayerInService.mp.isPlaying());
        // The strip's stop button ends in the same state as the notification's stop actions.
        G.stop.performClick();
        assertFalse(PlayerInService.mp.isPlaying());
        assertEquals(View.GONE, G.bottom_sheet.getVisibility());
        assertEquals(null, playerNotification());
    }

    /** A downloaded podcast of the given length. */
    static void podcastFile(String name, int ms) throws Exception {
        // Creates the folders and an empty file, which only needs to exist; its length comes from
        // the MediaInfo registered for its Uri.
        File file = new File(Environment.getExternalStorageDirectory(), "mediaapp/podcast/" + name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(G.context, Uri.fromFile(file)), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /**
     * Checks that both toggles match the player across recreated screens, a pause, the end of a
     * track and a switch of podcast, then that destroy releases the player.
     */
    @Test
    public void theTogglesFollowThePlayerThroughAPauseARebindAndTheTracksEndAndTheServiceReleasesIt() throws Exception {
        activity_main main = startMainWithPlayer();
        // A 10000 ms track, so passTime(11000) below runs past its end.
        podcastFile("podcast3.mp3", 10000);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppTest.waitFor(() -> G.podcastArrayList.size() == 20);
        rowToggle(main.findViewById(R.id.podcast_list), 3).performClick();
        AppTest.waitFor(() -> PlayerInService.mp.isPlaying());
        assertTrue(G.play1.isChecked() && G.play2.isChecked());

        // The screen made again (as on turning the device), playing and then paused: the service binds its new strip.
        AppTest.start(Robolectric.buildActivity(activity_main.class));
        // Each recreated screen is followed by a start command with the next start id; the check
        // after it reads the new screen's play1 and play2.
        service.startCommand(0, 2);
        assertTrue(G.play1.isChecked() && G.play2.isChecked());
        // Paused before the next rebuild, so the rebuilt toggles come up unchecked.
        G.play1.performClick();
        assertFalse(PlayerInService.mp.isPlaying());
        AppTest.start(Robolectric.buildActivity(activity_main.class));
        service.startCommand(0, 3);
        assertFalse(G.play1.isChecked() || G.play2.isChecked());
        // play2 resumes and checks play1 too, so the two toggles stay in step.
        G.play2.performClick();
        assertTrue(PlayerInService.mp.isPlaying() && G.play1.isChecked());

        // Played to its end, then a tap on play starts it again.
        passTime(11000);
        // 11000 ms runs past the 10000 ms end; completion stops the player and unchecks both
        // toggles.
        assertFalse(PlayerInService.mp.isPlaying());
        assertFalse(G.play1.isChecked() || G.play2.isChecked());
        // A tap on play after completion starts the track from the start.
        G.play1.performClick();
        assertTrue(PlayerInService.mp.isPlaying() && G.play2.isChecked());

        // Paused, then another podcast played: a strip bound again shows it playing.
        G.play1.performClick();
        // podcast3 is paused when podcast2 starts, so the rebound strip must show the new podcast
        // as playing and not the old pause.
        podcastFile("podcast2.mp3", 10000);
        rowToggle(main.findViewById(R.id.podcast_list), 2).performClick();
        AppTest.waitFor(() -> PlayerInService.mp.isPlaying());
        AppTest.start(Robolectric.buildActivity(activity_main.class));
        service.startCommand(0, 4);
        assertTrue(G.play1.isChecked() && G.play2.isChecked());

        // The player is read before destroy so its shadow can still be checked; END is the state a
        // MediaPlayer enters once released.
        MediaPlayer player = PlayerInService.mp;
        service.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /**
     * Plays a podcast listed only in the local Downloaded_podcast table.
     */
    @Test
    public void aDownloadedPodcastPlaysFromTheLibraryWithoutTheNetwork() throws Exception {
        activity_main main = startMainWithPlayer();
        // Only the local offline.mp3 has media info and the .invalid host never resolves, so the
        // play below can only succeed from the file on disk.
        podcastFile("offline.mp3", 60000);
        ContentValues row = new ContentValues();
        row.put("uri", "https://unreachable.invalid/offline.mp3");
        row.put("title", "offline");
        row.put("picture", "");
        // The same row is inserted twice; the library still lists it once.
        G.database.insert("Downloaded_podcast", null, row);
        G.database.insert("Downloaded_podcast", null, row);

        // The library tab has its own pager inside navigation_holder, and its page 0 lists
        // downloaded podcasts.
        activity_main.navigation.setSelectedItemId(R.id.library);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.navigation_holder).findViewById(R.id.viewpager);
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Two identical rows give one list item.
        assertEquals(1, G.podcastArrayList.size());
        RecyclerView list = pager.findViewById(R.id.podcast_list);
        rowToggle(list, 1).performClick();
        AppTest.waitFor(() -> PlayerInService.mp.isPlaying());
        assertEquals("offline", G.title.getText().toString());
    }
}
