/*
 * Shows films in a RecyclerView framed by an empty header row and a load-more footer.
 * getItemViewType maps position 0 to the header, the last position to the footer and the rest to
 * films, and both onCreateViewHolder and onBindViewHolder branch on that type. Tapping a film
 * opens activity_film_detail for VIP users and shows a dialog pointing to the VIP page for
 * everyone else. The footer button bumps the shared G.film_play_lists_page_num and hands it, with
 * this adapter's recyclerView and pageNum, to FilmListLoader.
 */
package answers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;
import app.content.FilmListLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorvavik.activity.activity_film_detail;

import java.util.ArrayList;

public class FilmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    public Activity activity;
    public RecyclerView recyclerView;
    public ArrayList<FilmItem> items;
    /**
     * Passed unchanged to each FilmListLoader that the footer starts; nothing else in this adapter
     * reads it.
     */
    public Integer pageNum;

    public FilmListAdapter(ArrayList<FilmItem> items, Context context, Activity activity, RecyclerView recyclerView, Integer pageNum) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.items = items;
        this.pageNum = pageNum;
    }

    @Override
    public int getItemCount() {
        // Two extra rows hold the header and footer: with 20 films there are 22 rows, where
        // position 0 is the header, 1 to 20 are films and 21 is the footer. An empty list still
        // yields both the header and the footer.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is tested first, so position 0 is always the header; with an empty list the
        // footer is at position 1.
        if (isHeader(position)) {
            return TYPE_HEADER;
        }

        if (isFooter(position)) {
            return TYPE_FOOTER;
        }

        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof FilmItemViewHolder) {
            // Subtracts one for the header row, so adapter position 1 maps to items index 0.
            final FilmItem filmItem = items.get(position - 1);
            final FilmItemViewHolder filmHolder = (FilmItemViewHolder) holder;
            ((FilmItemViewHolder) holder).pictureView.animate().setDuration(400).alpha(0).start();
            Picasso.with(G.context).load(filmItem.picture).noFade().into(((FilmItemViewHolder) holder).pictureView, new Callback() {
                @Override
                public void onSuccess() {
                    ((FilmItemViewHolder) holder).pictureView.animate().setDuration(400).alpha(1).start();

                }

                @Override
                public void onError() {
                    ((FilmItemViewHolder) holder).pictureView.animate().setDuration(400).alpha(1).start();
                }
            });
            filmHolder.title.setText(G.Eng2FaForString(filmItem.title));
            filmHolder.title.setTypeface(G.tf_Light);
            filmHolder.author_name.setTypeface(G.tf_Light);
            filmHolder.author_name.setText(filmItem.author_name);
            // changed is turned into a long through its string form; a null changed becomes the
            // string null, which parseLong rejects with NumberFormatException.
            filmHolder.date.setText(G.Eng2FaForString(DateFormatter.getDate(Long.parseLong(String.valueOf(filmItem.changed)))));
            filmHolder.date.setTypeface(G.tf_Light);
            filmHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing vip key counts as false, so users without the stored flag get the
                    // upgrade dialog.
                    if (G.vip.getBoolean("vip", false)) {


                        Intent i = new Intent(activity, activity_film_detail.class);
                        i.putExtra("nid", filmItem.nid);
                        activity.startActivity(i);
                    } else {

                        final Dialog dialog = new Dialog(activity);
                        // The no-title feature has to be requested before setContentView, because
                        // Android throws if a window feature is requested after content is set.
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dontpermissiondialog);
                        TextView msg = (TextView) dialog.findViewById(R.id.msg);
                        msg.setTypeface(G.tf_Medium);
                        TextView back = (TextView) dialog.findViewById(R.id.back);
                        back.setTypeface(G.tf_bold);
                        TextView requsetpermission = (TextView) dialog.findViewById(R.id.requsetpermission);
                        requsetpermission.setTypeface(G.tf_bold);
                        back.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        msg.setText(R.string.updato_to_vip);
                        requsetpermission.setText(R.string.update_to_vip2);
                        // Opens the VIP landing page in a browser but leaves the dialog showing;
                        // only back dismisses it.
                        requsetpermission.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-host.example/landing/vip"));
                                activity.startActivity(browserIntent);
                            }
                        });
                        dialog.show();


                    }
                }
            });
        } else if (holder instanceof BlankViewHolder) {
            // the header row has nothing to bind

        } else if (holder instanceof LoadMoreViewHolder) {
            final LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            loadMoreViewHolder.load.setTypeface(G.tf);
            // The button shows only when the film count is a multiple of 20: 40 films shows it and
            // 35 hides it. An empty list also shows it, because 0 % 20 is 0.
            if (items.size() % 20 == 0) {
                loadMoreViewHolder.load.setVisibility(View.VISIBLE);
                loadMoreViewHolder.load.setText(R.string.more_films);
            } else {
                loadMoreViewHolder.load.setVisibility(View.GONE);
            }
            loadMoreViewHolder.load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared page counter is raised only when online, before the loader is
                    // built, so each tap asks for the next page and an offline tap leaves the
                    // counter unchanged.
                    if (NetworkUtils.isOnline(G.context)) {
                        G.film_play_lists_page_num += 1;
                        new FilmListLoader(null, activity, recyclerView, G.film_play_lists_page_num, pageNum);
                    } else {
                        new CustomToast(activity.getString(R.string.please_connect));
                    }
                }
            });


        }
    }

    public final boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * The footer is the position just after the last film, items.size() + 1, so it moves down as
     * films are added.
     */
    public final boolean isFooter(int position) {
        return position == items.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than the three constants; getItemViewType returns only
        // those three.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {
            //inflate your layout and pass it to view holder
            viewHolder = new FilmItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.film_play_list, parent, false));

        } else if (viewType == TYPE_HEADER) {

            //inflate your layout and pass it to view holder
            viewHolder = new BlankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.blank, parent, false));

        } else if (viewType == TYPE_FOOTER) {
            //inflate your layout and pass it to view holder
            viewHolder = new LoadMoreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false));
        }

        return viewHolder;
    }

    /**
     * Caches the film row's views once per holder, so each bind only sets text, fonts, the picture
     * and the click listener.
     */
    public class FilmItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title, date, author_name;
        public ImageView pictureView;
        public ConstraintLayout itemLayout;

        public FilmItemViewHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.date = (TextView) view.findViewById(R.id.date);
            this.author_name = (TextView) view.findViewById(R.id.author_name);
            this.itemLayout = (ConstraintLayout) view.findViewById(R.id.item_layout);
            this.pictureView = (ImageView) view.findViewById(R.id.picture);

        }
    }

    /**
     * Header holder with no fields; onBindViewHolder does nothing for it.
     */
    public static class BlankViewHolder extends RecyclerView.ViewHolder {
        public BlankViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Footer holder; load is the button in R.layout.progressbar that asks for more films.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public Button load;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            this.load = (Button) itemView.findViewById(R.id.load);
        }
    }
}
