/*
 * Runs one static MediaPlayer whose views come from the shared G holder and are held as static
 * weak references. Clients send Messages through the Messenger returned by onBind; IncomingHandler
 * maps what 1 to loading a URI, 2 to pause, 3 to resume and 4 to release. initViews, run on every
 * start command, rebinds the views, points their click and seek listeners at this service and
 * restores their state, or stops the service when the player or a checked view is missing. A
 * static Runnable reposts itself every 100 ms to push position and times into the views until a
 * pause, completion, seek drag or release removes it.
 */
package com.lorvavik;

import answers.MediaNotification;

import com.squareup.picasso.Picasso;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.adpdigital.push.AdpPushClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerInService extends Service
        implements DialogInterface.OnClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Static so the static progress loop and the seek helpers can reach the views; initViews
     * reassigns all of them from G on each start.
     */
    public static WeakReference<SeekBar> songProgressBar;
    /**
     * One player shared by every instance: created in onCreate, released in onDestroy, and
     * otherwise only reset and reloaded by playSong.
     */
    public static MediaPlayer mp;
    /**
     * True only after a pause or a track's completion; the play toggles and PLAY start the player
     * only when it is set, and both playSong and release clear it.
     */
    public boolean paused = false;
    /**
     * what codes read by IncomingHandler; the notification receiver sends the same numbers 2, 3
     * and 4 as literals, so these values and those literals must change together.
     */
    public Integer ACTION = 1;
    public Integer PAUSE = 2;
    public Integer PLAY = 3;
    public Integer STOP = 4;
    /**
     * Returned from onBind, so every Message a client sends is delivered to IncomingHandler on the
     * thread that created the service.
     */
    public Messenger messenger = new Messenger(new IncomingHandler());
    public static WeakReference<TextView> time;
    public static WeakReference<ToggleButton> btnPlay1;
    public static WeakReference<ToggleButton> btnPlay2;
    public static WeakReference<TextView> current_time;
    public static WeakReference<ImageView> backward;
    public static WeakReference<ImageView> stop;
    public static WeakReference<ImageView> forward;
    public static WeakReference<TextView> title;
    public static WeakReference<ImageView> picture;
    /**
     * Carries the self-reposting progressRunnable; each stop of the progress loop in this class is
     * a removeCallbacks on this handler.
     */
    public static Handler progressHandler = new Handler();
    public static WeakReference<NestedScrollView> bottom_sheet;

    public static WeakReference<ImageView> close_player;
    public String title_str;
    public String picture_url;

    /**
     * Shown with the title by playSong; hidden by release and by onDestroy.
     */
    public MediaNotification miniPlayer = new MediaNotification(G.context);

    public PlayerInService() {
    }

    /**
     * Truncates both values to whole seconds before dividing, e.g. 45,500 of 180,000 ms gives 45 /
     * 180 = 25%. A total under one second makes the divisor zero, and the double division yields
     * Infinity (intValue gives Integer.MAX_VALUE) or NaN (gives 0) rather than throwing.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        Double percentage = (double) 0;

        long currentSeconds = (int) (currentDuration / 1000);
        long totalSeconds = (int) (totalDuration / 1000);
        percentage = (((double) currentSeconds) / totalSeconds) * 100;

        // return percentage
        return percentage.intValue();
    }

    /**
     * Inverse of getProgressPercentage, also in whole seconds: progress 25 with a total of 180,500
     * ms gives 180 s, then 0.25 × 180 = 45 s, returned as 45,000 ms.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        int currentDuration;
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Schedules one run of progressRunnable 100 ms later; from then on the runnable keeps itself
     * going by reposting.
     */
    public static void updateProgressBar() {
        try {

            progressHandler.postDelayed(progressRunnable, 100);
        } catch (Exception ignored) {
        }
    }

    /**
     * The repost happens after the bar update but before the time labels are set. An exception
     * from the player or a cleared seek bar therefore ends the loop, while one from a cleared time
     * label is printed and the loop continues.
     */
    public static Runnable progressRunnable = new Runnable() {
        public void run() {
            try {
                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();
                int progress;
                progress = getProgressPercentage(currentDuration, totalDuration);
                songProgressBar.get().setProgress(progress);
                progressHandler.postDelayed(this, 100);
                update_current_time(currentDuration);
                setTotalTime(totalDuration);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Zero-padded minutes:seconds passed through G.Eng2FaForString, e.g. 185,000 ms gives 3
     * minutes and 185 − 180 = 5 s, "03:05". Minutes are not wrapped into hours, so 3,725,000 ms
     * gives "62:05". A zero duration leaves the label empty.
     */
    public static void setTotalTime(long ms) {
        StringBuilder p = new StringBuilder();

        if (ms != 0) {
            p.append(G.Eng2FaForString(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(ms),
                    TimeUnit.MILLISECONDS.toSeconds(ms) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)))));
        }

        time.get().setText(p);
    }

    /**
     * Same format as setTotalTime, except that zero is formatted as well rather than left blank.
     */
    public static void update_current_time(long ms) {
        StringBuilder p = new StringBuilder();

        p.append(G.Eng2FaForString(String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(ms),
                TimeUnit.MILLISECONDS.toSeconds(ms) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(ms)))));

        current_time.get().setText(p);

    }

    /**
     * Skips 30 s ahead only when the target is still before the end: at 120,000 of 180,000 ms it
     * seeks to 150,000, but at 170,000 the tap does nothing. The label is set directly so it shows
     * the target before the next tick.
     */
    public static void forward() {
        Integer currentPosition = mp.getCurrentPosition();

        if ((currentPosition + 30000) < mp.getDuration()) {
            mp.seekTo(currentPosition + 30000);
            update_current_time(currentPosition + 30000);

            updateProgressBar();
        }
    }

    /**
     * Rewinds 10 s only when the result stays above zero; at 8,000 ms the tap is ignored rather
     * than clamped to the start.
     */
    public static void backward() {
        Integer currentPosition = mp.getCurrentPosition();

        if ((currentPosition - 10000) > 0) {
            mp.seekTo(currentPosition - 10000);
            update_current_time(currentPosition - 10000);

            updateProgressBar();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding clients get the Messenger's binder, so their messages go to IncomingHandler.
        return messenger.getBinder();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

        // Resets the bar and stops the loop so the finished track does not keep redrawing its
        // final position.
        songProgressBar.get().setProgress(0);

        progressHandler.removeCallbacks(progressRunnable);

        // The ended track counts as paused, so the play toggles (and PLAY) start it again.
        paused = true;
        btnPlay1.get().setChecked(false);
        btnPlay2.get().setChecked(false);

        // Asks the list to rebind the row at G.mCurrentPlayingPosition; skipped when no adapter is
        // registered in G.
        RecyclerView.Adapter recyclerAdapter_podcast = G.recyclerAdapter_podcast;
        if (recyclerAdapter_podcast != null)
            recyclerAdapter_podcast.notifyItemChanged(G.mCurrentPlayingPosition);
    }

    @Override
    public void onCreate() {

        // Each service creation makes a fresh player and replaces the static reference to it.
        mp = new MediaPlayer();
        mp.reset();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        miniPlayer.hidden();

        // The player and its progress loop end with the service; the next creation makes a new one.
        // No row is playing then, so no list asks the released player.
        progressHandler.removeCallbacks(progressRunnable);
        mp.release();
        G.mCurrentPlayingPosition = -1;

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // Views are rebound on every start, so a screen that rebuilt its views must start the
        // service again for the weak references and listeners to point at the new ones.
        initViews();

        super.onStart(intent, startId);

        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read here, so the null intent of such a restart does not matter.
        return START_STICKY;
    }

    public final void initViews() {

        // Every call replaces all references with whatever G holds now, before any of them is
        // checked.
        btnPlay2 = new WeakReference<>(G.play2);
        btnPlay1 = new WeakReference<>(G.play1);
        time = new WeakReference<>(G.time);
        current_time = new WeakReference<>(G.current_time);
        songProgressBar = new WeakReference<>(G.seekBar);
        backward = new WeakReference<>(G.backward);
        forward = new WeakReference<>(G.forward);
        title = new WeakReference<>(G.title);
        picture = new WeakReference<>(G.podcast_image);
        bottom_sheet = new WeakReference<>(G.bottom_sheet);
        close_player = new WeakReference<>(G.close_player);
        stop = new WeakReference<>(G.stop);


        // The player and every listed view must exist; time and current_time are not part of this
        // check. If any is null, the service stops itself.
        if (songProgressBar.get() != null &&
                btnPlay1.get() != null && btnPlay2.get() != null &&
                mp != null &&
                backward.get() != null && forward.get() != null &&
                title.get() != null && picture.get() != null &&
                bottom_sheet.get() != null && close_player.get() != null
                && stop.get() != null) {
            songProgressBar.get().setOnSeekBarChangeListener(this);

            btnPlay1.get().setOnClickListener(this);
            btnPlay2.get().setOnClickListener(this);

            mp.setOnCompletionListener(this);

            backward.get().setOnClickListener(this);
            forward.get().setOnClickListener(this);

            if (title_str != null) {
                title.get().setText(G.Eng2FaForString(title_str));
            }

            // A URL of four characters or fewer is not loaded, leaving the previous image in
            // place.
            if (picture_url != null && picture_url.length() > 4) {
                Picasso.with(G.context)
                        .load(picture_url)
                        .noFade()
                        .into(picture.get(), null);
            }

            if (mp.isPlaying()) {
                btnPlay1.get().setChecked(true);
                btnPlay2.get().setChecked(true);
                bottom_sheet.get().setVisibility(View.VISIBLE);
            }
            close_player.get().setOnClickListener(this);
            stop.get().setOnClickListener(this);

            // A paused track redraws its position and total and restarts the loop, so the bar
            // matches the player after the screen is rebuilt.
            if (paused) {
                btnPlay1.get().setChecked(false);
                btnPlay2.get().setChecked(false);
                bottom_sheet.get().setVisibility(View.VISIBLE);
                update_current_time(mp.getCurrentPosition());
                updateProgressBar();
                setTotalTime(mp.getDuration());
            }
        } else {
            stopSelf();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the loop so it does not overwrite the thumb while the user drags it.
        progressHandler.removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Turns the released thumb's percentage back into milliseconds through progressToTimer,
        // seeks there, and restarts the loop.
        progressHandler.removeCallbacks(progressRunnable);
        int totalDuration = mp.getDuration();
        int currentPosition = progressToTimer(seekBar.getProgress(), totalDuration);

        mp.seekTo(currentPosition);

        updateProgressBar();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The two play toggles mirror each other: the tapped toggle changes its own checked
            // state, so each branch only sets the other one to match.
            case R.id.play1: {
                if (mp.isPlaying()) {
                    mp.pause();
                    paused = true;
                    progressHandler.removeCallbacks(progressRunnable);
                    btnPlay2.get().setChecked(false);

                    RecyclerView.Adapter recyclerAdapter_podcast = G.recyclerAdapter_podcast;
                    if (recyclerAdapter_podcast != null)
                        recyclerAdapter_podcast.notifyItemChanged(G.mCurrentPlayingPosition);
                } else {
                    // Resumes only from a pause or the track's end. Before the first prepare or
                    // after release(), a tap does nothing.
                    if (paused) {
                        mp.start();
                        paused = false;
                        updateProgressBar();
                        btnPlay2.get().setChecked(true);

                        RecyclerView.Adapter recyclerAdapter_podcast = G.recyclerAdapter_podcast;
                        if (recyclerAdapter_podcast != null)
                            recyclerAdapter_podcast.notifyItemChanged(G.mCurrentPlayingPosition);
                    }
                }
                break;
            }
            case R.id.play2: {
                if (mp.isPlaying()) {
                    mp.pause();
                    paused = true;
                    progressHandler.removeCallbacks(progressRunnable);
                    btnPlay1.get().setChecked(false);

                    RecyclerView.Adapter recyclerAdapter_podcast = G.recyclerAdapter_podcast;
                    if (recyclerAdapter_podcast != null)
                        recyclerAdapter_podcast.notifyItemChanged(G.mCurrentPlayingPosition);
                } else {
                    if (paused) {
                        mp.start();
                        paused = false;
                        updateProgressBar();
                        btnPlay1.get().setChecked(true);

                        RecyclerView.Adapter recyclerAdapter_podcast = G.recyclerAdapter_podcast;
                        if (recyclerAdapter_podcast != null)
                            recyclerAdapter_podcast.notifyItemChanged(G.mCurrentPlayingPosition);
                    }
                }
                break;
            }
            case R.id.close_player: {
                // An expanded sheet is collapsed and playback continues; any other state
                // releases.
                if (G.mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    G.mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    release();

                    // release only pauses, so the same player stays usable for the next ACTION.
                    // The row is redrawn before the position is cleared so the adapter still
                    // updates the old row.
                    RecyclerView.Adapter recyclerAdapter_podcast = G.recyclerAdapter_podcast;
                    if (recyclerAdapter_podcast != null)
                        recyclerAdapter_podcast.notifyItemChanged(G.mCurrentPlayingPosition);

                    G.mCurrentPlayingPosition = -1;
                }
                break;
            }
            case R.id.stop: {
                release();

                // Same order as in close_player: redraw the old row, then clear the playing
                // position.
                RecyclerView.Adapter recyclerAdapter_podcast = G.recyclerAdapter_podcast;
                if (recyclerAdapter_podcast != null)
                    recyclerAdapter_podcast.notifyItemChanged(G.mCurrentPlayingPosition);

                G.mCurrentPlayingPosition = -1;
                break;
            }
            case R.id.forward:
                forward();
                break;
            case R.id.backward:
                backward();
                break;
        }
    }

    /**
     * Inner and non-static so it can compare against the service's what codes and write title_str,
     * picture_url and paused.
     */
    public class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.what == ACTION) {

                // ACTION reads "uri", "title" and "picture" from the Bundle. The title and picture
                // are stored before playSong because playSong reads them from the fields.
                Bundle b = message.getData();
                String uri = b.getString("uri");
                title_str = b.getString("title");
                picture_url = b.getString("picture");
                playSong(Uri.parse(uri));

            } else if (message.what == PAUSE) {
                // Guarded like the toggles: PAUSE does nothing unless the player is playing, and
                // PLAY does nothing unless paused is set.
                if (mp.isPlaying()) {
                    btnPlay1.get().setChecked(false);
                    btnPlay2.get().setChecked(false);
                    mp.pause();
                    paused = true;
                    progressHandler.removeCallbacks(progressRunnable);
                }
            } else if (message.what == PLAY) {
                if (paused) {
                    btnPlay1.get().setChecked(true);
                    btnPlay2.get().setChecked(true);
                    mp.start();
                    paused = false;
                    updateProgressBar();
                }
            } else if (message.what == STOP) {
                release();

                // The row is redrawn once stopped; the sender's own redraw may run before this message.
                if (G.recyclerAdapter_podcast != null)
                    G.recyclerAdapter_podcast.notifyItemChanged(G.mCurrentPlayingPosition);
                G.mCurrentPlayingPosition = -1;
            } else {
                // Unknown what codes fall through to the default Handler handling.
                super.handleMessage(message);
            }
        }
    }


    public void playSong(Uri uri) {
        // The notification, sheet, title and picture are updated before the player is touched, so
        // they change even if loading the URI then fails.
        miniPlayer.show(title_str);

        bottom_sheet.get().setVisibility(View.VISIBLE);

        if (title_str != null) {
            title.get().setText(G.Eng2FaForString(title_str));
        }

        if (picture_url != null && picture_url.length() > 4)
            Picasso.with(G.context)
                    .load(picture_url)
                    .noFade()
                    .into(picture.get(), null);

        try {
            // Play song; a new track is not the paused (or ended) one.
            paused = false;
            // reset returns the player to its idle state, which setDataSource needs; any track in
            // progress stops here.
            mp.reset();
            mp.setDataSource(this, uri);
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // On preparation it starts playback, checks both toggles, starts the loop, and
                    // sends a play_podcast tracking event with the stored Name and Mail values and
                    // the file name taken from the URI. Any exception here is swallowed.
                    try {
                        player.start();
                        btnPlay1.get().setChecked(true);
                        btnPlay2.get().setChecked(true);

                        // Updating progress bar
                        updateProgressBar();

                        JSONObject eventAttributes = new JSONObject();
                        try {
                            eventAttributes.put("Name", G.Name.getString("Name", ""));
                            eventAttributes.put("Mail", G.Mail.getString("Mail", ""));
                            eventAttributes.put("file_name", G.getFileName(String.valueOf(uri)));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AdpPushClient.get().track("play_podcast", eventAttributes);

                    } catch (Exception ignored) {

                    }
                }
            });

        } catch (Exception e) {
            // A failure in setDataSource or prepareAsync is printed; the track then does not
            // start, and paused stays false.
            e.printStackTrace();
        }
    }

    /**
     * Hides the sheet and notification and pauses without releasing the player. Clearing paused
     * means neither a toggle nor PLAY can resume until a new ACTION loads a track.
     */
    public void release() {
        bottom_sheet.get().setVisibility(View.GONE);

        paused = false;

        mp.pause();

        progressHandler.removeCallbacks(progressRunnable);

        miniPlayer.hidden();
    }

}
