/*
 * Tests the film gallery and its players. It covers paging a playlist's films in a dialog, the
 * upgrade offer to a user without VIP, downloading and playing a film from its detail screen, and
 * a product kit's film whose shown position follows seeks and replays. openFirstPlaylist resets
 * the static film list and opens the first playlist. downloadAndPlay taps a detail's play button
 * twice: once to download the film, and once to put VideoPlayerFragment into the holder.
 */
package com.lorvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.screens.VideoPlayerFragment;

import com.lorvavik.activity.activity_film_detail;
import com.lorvavik.activity.activity_main;
import com.lorvavik.activity.activity_product_kit_detail;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(AppTestRunner.class)
public class MediaFilmTest {

    static View row(RecyclerView list, int position) {
        // The list is laid out at a fixed large size so that the wanted position has a view
        // holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the film gallery's first playlist and returns its films' dialog list. */
    static RecyclerView openFirstPlaylist(activity_main main) {
        // A new process starts with no films held (the statics outlive a test in this JVM).
        G.film_play_lists.clear();
        G.film_play_lists_page_num = 0;
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(0);
        // The wait ends when the gallery's list shows its two playlists.
        AppTest.waitFor(() -> {
            RecyclerView lists = main.findViewById(R.id.play_list_list);
            return lists != null && lists.getAdapter() != null && lists.getAdapter().getItemCount() == 2;
        });
        row(main.findViewById(R.id.play_list_list), 0).findViewById(R.id.play_list_layout).performClick();
        // The films list lives in the dialog that the row tap opens, and the wait below ends when
        // the first page of 20 films has come.
        RecyclerView films = ShadowDialog.getLatestDialog().findViewById(R.id.film_list);
        AppTest.waitFor(() -> G.film_play_lists.size() == 20);
        return films;
    }

    /** Taps the film's button; the first tap downloads the film, the next plays it in VideoPlayerFragment. */
    static void downloadAndPlay(FragmentActivity detail, File film) {
        // The film is removed so that the first tap has to download it.
        film.delete();
        // The button gets its listener only once the detail has loaded.
        AppTest.waitFor(() -> detail.findViewById(R.id.play2) != null && detail.findViewById(R.id.play2).hasOnClickListeners());
        ImageView button = detail.findViewById(R.id.play2);
        button.performClick();
        // The button turns clickable again when the download ends, so with the file present the
        // next tap plays it.
        AppTest.waitFor(() -> film.exists() && button.isClickable());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.holder) instanceof VideoPlayerFragment);
    }

    @Test
    public void playlistsPageTheirFilmsAndANonVipUserIsOfferedTheUpgrade() {
        AppTest.startFirebase();
        activity_main main = AppTest.start(Robolectric.buildActivity(activity_main.class));
        RecyclerView films = openFirstPlaylist(main);

        // Position 21 follows the 20 films' rows and holds the load control; its tap brings the
        // count to 22, and at position 23 the control is gone.
        row(films, 21).findViewById(R.id.load).performClick();
        AppTest.waitFor(() -> G.film_play_lists.size() == 22);
        assertEquals(View.GONE, row(films, 23).findViewById(R.id.load).getVisibility());

        Dialog list = ShadowDialog.getLatestDialog();
        // Without VIP, a film tap opens a new dialog instead of the detail.
        row(films, 1).findViewById(R.id.item_layout).performClick();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade != list);
        // The dialog's button starts a view of the VIP page, and the loop below checks that no
        // film detail was started after it.
        upgrade.findViewById(R.id.requsetpermission).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals("https://app-host.example/landing/vip", browser.getDataString());
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            // filterEquals compares action, data, type, component and categories, but not extras.
            assertFalse(started.filterEquals(new Intent(main, activity_film_detail.class)));
        }
    }

    @Test
    public void aVipUsersFilmOpensDownloadsAndPlays() throws Exception {
        // VIP is set before login, so the session that comes back has it.
        AppTest.backend().makeVip(3);
        AppTest.startFirebase();
        AppTest.grantStorage();
        AppTest.login("ali", "ali-pass");
        activity_main main = AppTest.start(Robolectric.buildActivity(activity_main.class));
        RecyclerView films = openFirstPlaylist(main);
        row(films, 1).findViewById(R.id.item_layout).performClick();
        // For a VIP user, the same tap starts activity_film_detail.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_film_detail.class.getName(), open.getComponent().getClassName());

        activity_film_detail detail = AppTest.start(Robolectric.buildActivity(activity_film_detail.class, open));
        // The film is written under the device's external storage root.
        downloadAndPlay(detail, new File(Environment.getExternalStorageDirectory(), "civil808/videos/film1.mp4"));
    }

    @Test
    public void theProductKitsFilmIsFoundWhereItWasDownloadedAndItsPositionFollowsEachReplay() {
        AppTest.startFirebase();
        AppTest.grantStorage();
        Intent intent = new Intent().putExtra("nid", 141);
        activity_product_kit_detail detail = AppTest.start(Robolectric.buildActivity(activity_product_kit_detail.class, intent));
        downloadAndPlay(detail, new File(Environment.getExternalStorageDirectory(), "civil808/videos/kit1.mp4"));

        // The film plays to its end and again, from the large button and then from the toggle: the position shown follows it each time.
        VideoPlayerFragment player = (VideoPlayerFragment) detail.getSupportFragmentManager().findFragmentById(R.id.holder);
        VideoView video = player.getView().findViewById(R.id.player);
        ShadowVideoView shown = shadowOf(video);
        // The shadow is given a 60-second length and its prepared listener is called by hand, as a
        // real player would do once the file is read.
        shown.setDuration(60000);
        shown.getOnPreparedListener().onPrepared(new MediaPlayer());
        View[] replays = {player.getView().findViewById(R.id.play2), player.getView().findViewById(R.id.play)};
        // The seeks go to 10 seconds before the first replay, 30 before the second, and 50 after
        // both.
        int second = 10;
        for (View replay : replays) {
            video.seekTo(second * 1000);
            // 200 ms of looper time lets the fragment's timed update task run and refresh
            // current_time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // At 10 seconds the text is 00:10 in Persian digits, and this format holds for any
            // time under a minute.
            assertEquals(G.Eng2FaForString("00:" + second), player.current_time.getText().toString());
            // Completion is reported by hand before each replay, as if the film had played to its
            // end.
            shown.getOnCompletionListener().onCompletion(null);
            replay.performClick();
            second += 20;
        }
        video.seekTo(second * 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(G.Eng2FaForString("00:" + second), player.current_time.getText().toString());

        // Leaving the player ends its position updates.
        detail.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the player is left, progressBarHandler must no longer hold mUpdateTimeTask.
        assertFalse(player.progressBarHandler.hasCallbacks(player.mUpdateTimeTask));
    }
}
