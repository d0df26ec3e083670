/*
 * Drives a RecyclerView of podcasts with a blank header row at position 0, one row per podcast at
 * positions 1 to size, and a progress footer at size + 1. Each podcast row loads its picture and
 * title and sets a play toggle. The toggle's checked state follows the shared
 * G.mCurrentPlayingPosition and whether PlayerInService.mp is playing. Toggle clicks send messages
 * with what codes 1 to 4 through G.messenger, start a DownloadTask when the audio file is not yet
 * on external storage, and move the shared current position. Binding the last item of a full
 * 20-item page starts a ContentLoader for the next page.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.PlayerInService;
import com.lorvavik.R;
import app.content.ContentLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PodcastAdapter extends RecyclerView.Adapter {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    /**
     * Assigned by reference, so changes to the caller's list show up here once the adapter is
     * notified. A row reads index position minus one.
     */
    public ArrayList<AudioItem> podcasts;
    public Activity activity;
    public RecyclerView recyclerView;

    public PodcastAdapter(ArrayList<AudioItem> podcasts, Context context, final Activity activity, final RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.podcasts = podcasts;
    }

    @Override
    public int getItemCount() {
        // Two extra rows wrap the list. With 3 podcasts the count is 5: the header is at 0, items
        // at 1 to 3 and the footer at 4.
        return podcasts.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test runs first. With an empty list the count is 2, so position 0 is the
        // header and position 1 is the footer.
        if (isHeader(position)) {
            return TYPE_HEADER;
        } else if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // Stays null only for a view type other than the three constants, which getItemViewType
        // never returns.
        RecyclerView.ViewHolder holder = null;
        if (i == TYPE_ITEM) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.podcast, viewGroup, false);
            holder = new PodcastHolder(view);
        } else if (i == TYPE_HEADER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.blank, viewGroup, false);
            holder = new PodcastBlankHolder(view);
        } else if (i == TYPE_FOOTER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progressbar, viewGroup, false);
            holder = new PodcastProgressHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // A PodcastProgressHolder matches neither branch, so the footer row keeps its inflated
        // state.
        if (holder instanceof PodcastBlankHolder) {
            // the header row is blank
        } else if (holder instanceof PodcastHolder) {
            // Position 1 maps to index 0 because the header takes position 0.
            final AudioItem item = podcasts.get(position - 1);

            // Only a picture string longer than five characters is loaded; item.picture must not
            // be null. The view fades out first and fades back in whether the load succeeds or
            // fails. A shorter one cancels the row's last load and shows the placeholder.
            if (item.picture.length() > 5) {
                PodcastHolder podcastHolder = (PodcastHolder) holder;
                podcastHolder.podcast_picture.animate().setDuration(400).alpha(0.0F).start();
                // noFade turns off Picasso's own fade, so the alpha animations here control
                // visibility. The image is resized to 400 by 400 pixels.
                Picasso.with(G.context).load(item.picture).resize(400, 400).noFade().into(podcastHolder.podcast_picture, new Callback() {
                    @Override
                    public void onSuccess() {
                        ((PodcastHolder) holder).podcast_picture.animate().setDuration(400).alpha(1.0F).start();
                    }

                    @Override
                    public void onError() {
                        ((PodcastHolder) holder).podcast_picture.animate().setDuration(400).alpha(1.0F).start();
                    }
                });
            } else {
                // A recycled view may still have a load pending from the row it showed before.
                // Cancelling it keeps that load from replacing the placeholder.
                Picasso.with(G.context).cancelRequest(((PodcastHolder) holder).podcast_picture);
                ((PodcastHolder) holder).podcast_picture.setImageResource(R.drawable.item_placeholder);
                ((PodcastHolder) holder).podcast_picture.animate().setDuration(400).alpha(1.0F).start();
            }

            PodcastHolder podcastHolder = (PodcastHolder) holder;
            podcastHolder.title.setText(G.Eng2FaForString(item.title));
            podcastHolder.title.setTypeface(G.tf);

            // The toggle is checked only when this row is the current playing position and the
            // media player reports playing. Every other case unchecks it, which also resets a
            // recycled row.
            if (G.mCurrentPlayingPosition != position) {
                podcastHolder.toggleButton.setChecked(false);
            } else if (G.mCurrentPlayingPosition == position && !PlayerInService.mp.isPlaying()) {
                podcastHolder.toggleButton.setChecked(false);
            } else if (G.mCurrentPlayingPosition == position && PlayerInService.mp.isPlaying()) {
                podcastHolder.toggleButton.setChecked(true);
            }

            // The listener captures this bind's position and item. A ToggleButton flips its
            // checked state before onClick runs, so isChecked gives the state the user just asked
            // for.
            podcastHolder.toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (((PodcastHolder) holder).toggleButton.isChecked()) {
                        // A check on the row that is already current sends what code 3 with an
                        // empty bundle and leaves the current position as it is.
                        if (G.mCurrentPlayingPosition != -1 && position == G.mCurrentPlayingPosition) {
                            Message msg = Message.obtain(null, 3, 0, 0, 0);
                            Bundle bundle = new Bundle();
                            msg.setData(bundle);
                            try {
                                G.messenger.send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            if (position != G.mCurrentPlayingPosition) {
                                notifyItemChanged(G.mCurrentPlayingPosition);
                            }

                        } else {
                            // Creates the podcast folder under external storage before the file
                            // check. mkdirs returns false when the folder already exists, and that
                            // result is not used.
                            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "mediaapp/podcast/");
                            folder.mkdirs();
                            File file;
                            Uri uri;

                            file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "mediaapp/podcast/" + G.getFileName(item.audio));
                            if (file.exists()) {
                                // Refreshes the row that was current before, so on rebind its
                                // toggle unchecks. Then this row becomes current.
                                if (position != G.mCurrentPlayingPosition) {
                                    notifyItemChanged(G.mCurrentPlayingPosition);
                                }
                                G.mCurrentPlayingPosition = position;
                                // Message code 1 carries the file uri, title and picture as
                                // strings in its bundle.
                                Message msg = Message.obtain(null, 1, 0, 0, 0);
                                Bundle b = new Bundle();
                                uri = Uri.fromFile(file);
                                b.putString("uri", uri.toString());
                                b.putString("title", item.title);
                                b.putString("picture", item.picture);
                                G.share_podcast_nid = String.valueOf(item.nid);
                                msg.setData(b);
                                try {
                                    G.mCurrentPlayingPosition = position;
                                    // The toggle is set checked only after a successful send. On
                                    // RemoteException the stack trace is printed and the toggle is
                                    // not set again.
                                    G.messenger.send(msg);
                                    ((PodcastHolder) holder).toggleButton.setChecked(true);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }


                            } else {
                                // When the file is missing, code 4 is sent, the old current row is
                                // refreshed, and the current position is cleared to -1. This row's
                                // toggle is unchecked before the download starts.
                                Message msg = Message.obtain(null, 4, 0, 0, 0);
                                Bundle b = new Bundle();
                                msg.setData(b);
                                try {
                                    G.messenger.send(msg);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                notifyItemChanged(G.mCurrentPlayingPosition);
                                G.mCurrentPlayingPosition = -1;
                                ((PodcastHolder) holder).toggleButton.setChecked(false);
                                // The task gets the audio string and the same G.getFileName result
                                // used for the existence check, plus "podcast", the title, the
                                // picture, this row's toggle and its position.
                                new AsyncTasks.DownloadTask(item.audio, activity, G.getFileName(item.audio), "podcast", item.title, item.picture, ((PodcastHolder) holder).toggleButton, position);
                            }
                        }
                    } else {
                        // An uncheck sends code 2 with an empty bundle. G.mCurrentPlayingPosition
                        // is not changed here.
                        Message msg = Message.obtain(null, 2, 0, 0, 0);
                        Bundle b = new Bundle();
                        msg.setData(b);
                        try {
                            G.messenger.send(msg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // last item of a full page bound: fetch the next page, unless it was asked for already
            if (podcasts.size() % 20 == 0 && position == podcasts.size() && G.podcast_pagenum < podcasts.size() / 20) {

                // Pages hold 20 items. With 40 podcasts, binding position 40 (the last item)
                // requests the next page. A size that is not a multiple of 20 is treated as the
                // end of the list. G.podcast_pagenum counts the pages asked for after page 0, so
                // a rebind while a page loads, or after an empty last page, asks for none.
                G.podcast_pagenum = G.podcast_pagenum + 1;
                // The loader receives the activity, the recycler view, the "podcast" type and the
                // newly incremented G.podcast_pagenum. The remaining arguments are nulls, true, a
                // hash and fixed strings.
                new ContentLoader(
                    null
                    , null
                    , null
                    , null
                    , null
                    , null
                    , activity
                    , recyclerView
                    , null
                    , null
                    , null
                    , true
                    , G.generateHashWithHmac256("content", "HMAC_SECRET_PLACEHOLDER")
                    , "podcast"
                    , G.podcast_pagenum,
                    "1",
                    "last",
                        "");
            }

        }
    }

    public final boolean isHeader(int position) {
        return position == 0;
    }

    public final boolean isFooter(int position) {
        // The footer follows the last item, so with 20 podcasts it sits at position 21.
        return position == podcasts.size() + 1;
    }

    /**
     * Footer holder for the progressbar layout. It looks up the load button, which the adapter
     * does not bind.
     */
    public static class PodcastProgressHolder extends RecyclerView.ViewHolder {
        public Button load;

        public PodcastProgressHolder(View itemView) {
            super(itemView);

            load = (Button) itemView.findViewById(R.id.load);
        }
    }

    public static class PodcastBlankHolder extends RecyclerView.ViewHolder {

        public PodcastBlankHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter. The views are looked up once
     * per inflated row and reused on every rebind.
     */
    public class PodcastHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView podcast_picture;
        public ConstraintLayout item_layout;
        public ToggleButton toggleButton;

        public PodcastHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            podcast_picture = (ImageView) itemView.findViewById(R.id.podcast_picture);
            item_layout = (ConstraintLayout) itemView.findViewById(R.id.item_layout);
            toggleButton = (ToggleButton) itemView.findViewById(R.id.toggleButton);
        }
    }
}
