/*
 * Plays the video at the "uri" argument in a myvideoview, with a play toggle, a large overlay play
 * icon, a seek bar, labels for elapsed and total time, and a fullscreen button. Playback starts as
 * soon as the video is prepared. Position is polled by mUpdateTimeTask, which reposts itself on
 * progressBarHandler every 100 ms. Every start path removes any pending tick before posting, so
 * only one poll loop runs, and completion, seek dragging and onDestroyView stop it. Each start is
 * also reported to AdpPushClient as a "play_video" event.
 */
package app.screens;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.adpdigital.push.AdpPushClient;
import com.lorvavik.G;
import com.lorvavik.PlayerInService;
import com.lorvavik.R;
import com.lorvavik.myvideoview;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayerFragment extends Fragment {
    /**
     * Created with the looper of the thread that builds the fragment; the poll task and its UI
     * updates run there.
     */
    public Handler progressBarHandler = new Handler();
    /**
     * Assigned in onCreateView, so updateProgressBar and removeCallbacks are only meaningful after
     * the view exists.
     */
    public Runnable mUpdateTimeTask;
    /**
     * Duration in milliseconds, set in onPrepared; it stays 0 until the video is prepared.
     */
    public int totalDuration;
    public TextView current_time;
    public TextView time;
    public ConstraintLayout multi_media_layout;
    /**
     * Read in onCreate from the fragment arguments, so the fragment must be created with a Bundle
     * that holds "uri".
     */
    public String uri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = getArguments().getString("uri");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View returnView = inflater.inflate(R.layout.videoplayer, container, false);
        final ToggleButton playbutton = (ToggleButton) returnView.findViewById(R.id.play);
        final ImageView playbutton2 = (ImageView) returnView.findViewById(R.id.play2);
        playbutton2.setImageResource(R.drawable.white_play);
        final myvideoview videoView =  returnView.findViewById(R.id.player);
        time = (TextView) returnView.findViewById(R.id.time);
        time.setTypeface(G.tf_Light);
        current_time = (TextView) returnView.findViewById(R.id.current_time);
        current_time.setTypeface(G.tf_Light);
        current_time.setText(G.Eng2FaForString("00:00"));

        time.setText(G.Eng2FaForString("00:00"));
        final SeekBar seekBar = (SeekBar) returnView.findViewById(R.id.seekbar);
        videoView.setVideoURI(Uri.parse(uri));
        videoView.requestFocus();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width2 = size.x;
        ViewGroup.LayoutParams params= videoView.getLayoutParams();
        // Sets a 4:3 box from the screen width, multiplying before dividing: a width of 1080 px
        // gives a height of 1080*3/4 = 810 px.
        params.height = width2*3/4;
        videoView.setLayoutParams(params);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // setVideoScalingMode exists only from API 16 (JELLY_BEAN), so older devices skip
                // it.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                mp.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT);
                // The duration is stored before polling starts, because the poll task divides
                // position by it and shows it as the total time.
                totalDuration = videoView.getDuration();
                updateProgressBar();
                videoView.start();
                playbutton.setChecked(true);
                playbutton2.setVisibility(View.INVISIBLE);

                JSONObject properties = new JSONObject();
                // A JSONException is only logged, and the event is still tracked with whatever
                // properties were put before it.
                try {
                    properties.put("Name", G.Name.getString("Name",""));
                    properties.put("Mail", G.Mail.getString("Mail",""));
                    properties.put("file_name", G.getFileName(uri));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdpPushClient.get().track("play_video", properties);
            }
        });

        // The overlay icon is shown only when playback is paused or has ended. Tapping it restarts
        // playback, sets the toggle to checked and reports another "play_video" event.
        playbutton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoView.start();
                playbutton2.setVisibility(View.INVISIBLE);
                playbutton.setChecked(true);
                // Polling stops at the end of playback, so a replay starts it again; a pending tick
                // is removed first so that only one poll loop runs.
                progressBarHandler.removeCallbacks(mUpdateTimeTask);
                updateProgressBar();

                JSONObject properties = new JSONObject();
                try {
                    properties.put("Name", G.Name.getString("Name",""));
                    properties.put("Mail", G.Mail.getString("Mail",""));
                    properties.put("file_name", G.getFileName(uri));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AdpPushClient.get().track("play_video", properties);
            }
        });

        // Polls playback: it sets the seek bar from position and duration, reposts itself for 100
        // ms later, then updates both time labels. The repost comes before the label updates, so
        // an exception there still leaves the loop running. An exception from getCurrentPosition
        // or the seek bar update comes before the repost and ends the loop.
        mUpdateTimeTask = new Runnable() {
            @Override
            public void run() {
                try {
                    long currentDuration = videoView.getCurrentPosition();
                    int progress = PlayerInService.getProgressPercentage(currentDuration, totalDuration);
                    seekBar.setProgress(progress);
                    progressBarHandler.postDelayed(this, 100);
                    update_current_time(currentDuration);
                    setTotalTime(totalDuration);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Polling stops while the thumb is dragged, so the poll task does not move it
                // under the finger.
                progressBarHandler.removeCallbacks(mUpdateTimeTask);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressBarHandler.removeCallbacks(mUpdateTimeTask);
                // The thumb position is read as a percentage of the duration and converted to
                // milliseconds by progressToTimer before seeking; polling then restarts from the
                // new position.
                int currentTime = progressToTimer(seekBar.getProgress(), totalDuration);
                videoView.seekTo(currentTime);
                updateProgressBar();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the seek bar returns to 0, polling stops, and the overlay icon and
                // unchecked toggle show that the video can be replayed.
                seekBar.setProgress(0);
                progressBarHandler.removeCallbacks(mUpdateTimeTask);
                playbutton2.setVisibility(View.VISIBLE);
                playbutton.setChecked(false);
            }
        });
        playbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton has already switched state when onClick runs, so checked means
                // the user has just asked to play.
                if (playbutton.isChecked()) {
                    videoView.start();
                    playbutton2.setVisibility(View.INVISIBLE);
                    progressBarHandler.removeCallbacks(mUpdateTimeTask);
                    updateProgressBar();
                } else {
                    videoView.pause();
                    playbutton2.setVisibility(View.VISIBLE);
                }
            }
        });
        // Array holder so the listeners below can update the fullscreen state
        final Boolean[] fullscreen = {false};
        multi_media_layout = (ConstraintLayout) returnView.findViewById(R.id.multi_media_layout);
        // A view created in landscape counts as fullscreen, and its controls fade out over 3 s
        // after a 2 s delay.
        int orientation = getResources().getConfiguration().orientation;
        if(orientation==Configuration.ORIENTATION_PORTRAIT) {
            fullscreen[0] = false;
        }
        else if (orientation==Configuration.ORIENTATION_LANDSCAPE) {
            multi_media_layout.animate().alpha(0.0f).setDuration(3000).setStartDelay(2000);
            fullscreen[0] = true;
        }
        ImageView full_screen = (ImageView) returnView.findViewById(R.id.fullscreen);
        full_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button switches between the two orientations and recomputes the 4:3 video
                // height from the display width read at that moment. Only the switch to landscape
                // also fades the controls out.
                if (!fullscreen[0]) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullscreen[0] = true;
                    Display display2 = getActivity().getWindowManager().getDefaultDisplay();
                    Point size2 = new Point();
                    display2.getSize(size2);
                    int width3 = size2.x;
                    ViewGroup.LayoutParams params4= videoView.getLayoutParams();
                    params4.height = width3*3/4;
                    videoView.setLayoutParams(params4);
                    multi_media_layout.animate().alpha(0.0f).setDuration(2000).setStartDelay(2000);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullscreen[0] = false;
                    Display display2 = getActivity().getWindowManager().getDefaultDisplay();
                    Point size2 = new Point();
                    display2.getSize(size2);
                    int width3 = size2.x;
                    ViewGroup.LayoutParams params4= videoView.getLayoutParams();
                    params4.height = width3*3/4;
                    videoView.setLayoutParams(params4);
                }
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // In fullscreen, a tap toggles the controls between hidden and shown with a 200 ms
                // fade. While a fade is running the alpha is between 0 and 1, so neither branch
                // applies. Returning false leaves the touch unconsumed.
                if ( (fullscreen[0]) && multi_media_layout.getAlpha() == 0.0f) {
                    multi_media_layout.animate().alpha(1.0f).setDuration(200);
                } else if ( (fullscreen[0]) && multi_media_layout.getAlpha() == 1.0f) {
                    multi_media_layout.animate().alpha(0.0f).setDuration(200);
                }
                return false;
            }
        });


        return returnView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The poll task reposts itself, so it is removed once the views it updates are gone.
        progressBarHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Works in whole seconds: the duration is divided by 1000 first, the percentage is applied and
     * truncated, then the result is scaled back to milliseconds. For progress 50 and a duration of
     * 125400 ms, 125 s * 0.5 = 62.5, which becomes 62 and returns 62000 ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // The parameter shadows the field of the same name, so this division changes only the
        // local copy.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);
        return currentDuration * 1000;
    }

    /**
     * Splits milliseconds into minutes and remaining seconds: 125400 ms gives 2 min and 125 - 120
     * = 5 s, formatted "02:05" and passed through G.Eng2FaForString. A duration of 0 leaves the
     * label empty.
     */
    public void setTotalTime(long millisec) {
        long min = TimeUnit.MILLISECONDS.toMinutes(millisec);
        long sec = TimeUnit.MILLISECONDS.toSeconds(millisec) -
                TimeUnit.MINUTES.toSeconds(min);

        StringBuilder Time = new StringBuilder();

        if (millisec != 0) Time.append(G.Eng2FaForString(String.format("%02d:%02d", min, sec)));

        time.setText(Time);


    }

    /**
     * Schedules one tick 100 ms ahead without removing any pending tick, so callers that restart
     * playback call removeCallbacks first.
     */
    public void updateProgressBar() {
        try {
            progressBarHandler.postDelayed(mUpdateTimeTask, 100);
        } catch (Exception e) {

        }
    }

    /**
     * Same minute and second split as setTotalTime, but a position of 0 is still written as
     * "00:00".
     */
    public void update_current_time(long currentDuration) {
        long min = TimeUnit.MILLISECONDS.toMinutes(currentDuration);
        long sec = TimeUnit.MILLISECONDS.toSeconds(currentDuration) -
                TimeUnit.MINUTES.toSeconds(min);

        StringBuilder Time = new StringBuilder();

        Time.append(G.Eng2FaForString(String.format("%02d:%02d", min, sec)));

        current_time.setText(Time);


    }
}
