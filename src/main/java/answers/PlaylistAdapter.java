/*
 * Lists playlists, with each row showing the name, the film count and a 100x100 cover. Tapping a
 * row opens a dialog sized to nine tenths of the screen that holds a film list. A FilmListAdapter
 * is built over the shared G.film_play_lists and stored in G, and then a FilmListLoader fetches
 * films for the playlist's tid using the shared page number. Dismissing the dialog resets that
 * page number to 0 and clears the shared list, so the next dialog starts from an empty list and
 * the first page.
 */
package answers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.FilmListLoader;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.lorvavik.G;
import com.lorvavik.R;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public ArrayList<PlaylistItem> items;

    public PlaylistAdapter(ArrayList<PlaylistItem> items, Context context, Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final PlaylistItem item = items.get(position);
        // The cast holds because onCreateViewHolder only ever creates PlaylistHolder, whatever the
        // viewType.
        final PlaylistHolder playlistHolder = (PlaylistHolder) holder;
        playlistHolder.title.setText(item.name);
        playlistHolder.title.setTypeface(G.tf);

        // The count and the word after it are joined first and then passed through Eng2FaForString
        // as one string.
        playlistHolder.film_counts.setText(G.Eng2FaForString(item.film_counts + " فیلم "));
        playlistHolder.film_counts.setTypeface(G.tf);

        // The image fades out before loading and fades back in from both callbacks, so a failed
        // load still leaves the view visible.
        playlistHolder.coverImage.animate().setDuration(400).alpha(0).start();
        // resize(100, 100) has Picasso decode the cover at 100 by 100 pixels rather than at its
        // full size.
        Picasso.with(G.context).load(item.picture).resize(100, 100).noFade().into(playlistHolder.coverImage, new Callback() {
            @Override
            public void onSuccess() {
                playlistHolder.coverImage.animate().setDuration(400).alpha(1).start();
            }

            @Override
            public void onError() {
                playlistHolder.coverImage.animate().setDuration(400).alpha(1).start();
            }
        });
        playlistHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(activity);
                // The no-title feature must be requested before setContentView, or Android throws.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_film);
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int height = size.y;
                ConstraintLayout dialog_layout = (ConstraintLayout) dialog.findViewById(R.id.main_content);
                ViewGroup.LayoutParams layoutParams = dialog_layout.getLayoutParams();
                // Integer math on the screen size. For example, 1080 by 1920 gives a 972 by 1728
                // dialog.
                layoutParams.width = width * 9 / 10;
                layoutParams.height = height * 9 / 10;
                dialog_layout.setLayoutParams(layoutParams);
                RecyclerView recycler_views_list_play = (RecyclerView) dialog.findViewById(R.id.film_list);
                recycler_views_list_play.setHasFixedSize(true);
                recycler_views_list_play.setLayoutManager(new LinearLayoutManager(G.context));
                recycler_views_list_play.setFocusable(false);
                recycler_views_list_play.setItemViewCacheSize(5000000);
                recycler_views_list_play.setDrawingCacheEnabled(true);
                ProgressBar films_list_progressbar = (ProgressBar) dialog.findViewById(R.id.progressbar_films);
                // The adapter is built before the dialog shows and before the loader starts. It
                // wraps the same shared list that the dismiss listener later clears.
                G.recyclerAdapter_film_play_lists = new FilmListAdapter(G.film_play_lists, G.context, activity, recycler_views_list_play, item.tid);
                dialog.show();
                // The page number comes from G. It is 0 after any earlier dialog was dismissed,
                // because of the listener below.
                new FilmListLoader(films_list_progressbar, activity, recycler_views_list_play, G.film_play_lists_page_num, item.tid);
                // Resetting the page number and the list on dismiss keeps films from one playlist
                // out of the next dialog.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        G.film_play_lists_page_num = 0;
                        G.film_play_lists.clear();
                    }
                });
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_list, parent, false);
        return new PlaylistHolder(view);
    }

    /**
     * Looks up the play_list layout's views once, so each bind only sets values on them.
     */
    public class PlaylistHolder extends RecyclerView.ViewHolder {
        public TextView title, film_counts;
        public ImageView coverImage;
        public ConstraintLayout itemLayout;

        public PlaylistHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            film_counts = view.findViewById(R.id.film_counts);
            coverImage = view.findViewById(R.id.imageholder);
            itemLayout = view.findViewById(R.id.play_list_layout);
        }
    }
}
