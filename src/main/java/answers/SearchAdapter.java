/*
 * Drives a RecyclerView of search results with a blank header at position 0, result rows at 1 to
 * size, and a load-more footer at size + 1. Each result row fades in a Picasso thumbnail, sets the
 * title and a type label chosen from the result's type string, and on click opens either a view
 * intent or an in-app detail screen for that type. The footer button is shown only when the result
 * count is a multiple of 20. Clicking it advances G.Search_pagenum and starts a SearchLoader when
 * NetworkUtils reports online, and otherwise shows a CustomToast.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;
import app.content.SearchLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorvavik.activity.activity_college_detail;
import com.lorvavik.activity.activity_ebook_detail;
import com.lorvavik.activity.activity_education_detail;
import com.lorvavik.activity.activity_product_kit_detail;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    /**
     * progressBar, activity, recyclerView and imageView are passed unchanged to SearchLoader when
     * the footer is clicked.
     */
    public ProgressBar progressBar;
    public ArrayList<SearchResult> items;
    public Activity activity;
    public RecyclerView recyclerView;
    public ImageView imageView;

    public SearchAdapter(ProgressBar progressBar, ArrayList<SearchResult> items, Context context, Activity activity, RecyclerView recyclerView, ImageView imageView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.items = items;
        this.progressBar = progressBar;
        this.imageView = imageView;
    }

    @Override
    public int getItemCount() {
        // Header and footer add two rows: 20 results give 22 rows, with the footer at 21.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first, so with no results position 0 is the header and position 1
        // is the footer.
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
        // Stays null only for a view type that getItemViewType never produces.
        RecyclerView.ViewHolder holder = null;
        if (i == TYPE_ITEM) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_result, viewGroup, false);
            holder = new SearchHolder(view);
        } else if (i == TYPE_HEADER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.blank, viewGroup, false);
            holder = new SearchBlankHolder(view);
        } else if (i == TYPE_FOOTER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progressbar, viewGroup, false);
            holder = new LoadMoreHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof SearchBlankHolder) {
            // the header row is blank
        } else if (holder instanceof SearchHolder) {

            // The header shifts positions by one, so position 1 reads index 0.
            final SearchResult item = items.get(position - 1);
            SearchHolder searchHolder = (SearchHolder) holder;
            // The old thumbnail is dimmed while the new one loads, then faded back to full alpha
            // on success or error. The picture string goes to Picasso without a length check.
            searchHolder.thumbnail.animate().setDuration(400).alpha(0.0F).start();
            Picasso.with(G.context).load(item.picture).noFade().into(searchHolder.thumbnail, new Callback() {
                @Override
                public void onSuccess() {
                    ((SearchHolder)holder).thumbnail.animate().setDuration(400).alpha(1.0F).start();
                }

                @Override
                public void onError() {
                    ((SearchHolder)holder).thumbnail.animate().setDuration(400).alpha(1.0F).start();
                }
            });

            ((SearchHolder) holder).title.setText(G.Eng2FaForString(item.title));
            ((SearchHolder) holder).title.setTypeface(G.tf_Light);
            ((SearchHolder) holder).type.setTypeface(G.tf_Light);


            // A switch on a null String throws, so item.type must be set. A type not listed here
            // clears the label, which a reused row may hold.
            switch (item.type) {
                case "article":
                    ((SearchHolder) holder).type.setText("رویداد");
                    break;
                case "product_kit":
                    ((SearchHolder) holder).type.setText(activity.getString(R.string.packages));
                    break;
                case "designteam":
                    ((SearchHolder) holder).type.setText("مقاله تحلیلی");
                    break;
                case "college":
                    ((SearchHolder) holder).type.setText("دوره");
                    break;
                case "podcast":
                    ((SearchHolder) holder).type.setText("پادکست");
                    break;
                case "education":
                    ((SearchHolder) holder).type.setText(activity.getString(R.string.workshops));
                    break;
                case "publication":
                    ((SearchHolder) holder).type.setText("ایبوک");
                    break;
                default:
                    ((SearchHolder) holder).type.setText("");
                    break;
            }

            // The listener captures this bind's item, so a click acts on the result the row showed
            // when it was last bound.
            searchHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The url is filled only for the types that open in a browser.
                    String url = "";
                    // "article" and "designteam" open the site's node page through ACTION_VIEW.
                    // The others open in-app detail screens with the "nid" extra. "podcast" only
                    // sets the label again, and an unlisted type does nothing.
                    switch (item.type) {
                        case "article":
                            // Appends the nid to the site's node path, so nid 42 gives an address
                            // ending in /node/42.
                            url = "https://www.content-site.example/node/" + item.nid;
                            // An implicit ACTION_VIEW intent lets the system pick a handler.
                            // startActivity throws ActivityNotFoundException if none can open the
                            // address.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            activity.startActivity(i);
                            break;
                        case "product_kit":
                            // Explicit intent to a detail screen, carrying the nid under the key
                            // "nid". That screen must read the extra with the same key and type.
                            Intent intent1 = new Intent(activity, activity_product_kit_detail.class);
                            intent1.putExtra("nid", item.nid);
                            activity.startActivity(intent1);
                            break;
                        case "designteam":
                            url = "https://www.content-site.example/node/" + item.nid;
                            Intent i2 = new Intent(Intent.ACTION_VIEW);
                            i2.setData(Uri.parse(url));
                            activity.startActivity(i2);
                            break;
                        case "college":
                            Intent intent2 = new Intent(activity, activity_college_detail.class);
                            intent2.putExtra("nid", item.nid);
                            activity.startActivity(intent2);
                            break;
                        case "podcast":
                            ((SearchHolder) holder).type.setText("پادکست");
                            break;
                        case "education":
                            Intent intent3 = new Intent(activity, activity_education_detail.class);
                            intent3.putExtra("nid", item.nid);
                            activity.startActivity(intent3);
                            break;
                        case "publication":
                            Intent intent4 = new Intent(activity, activity_ebook_detail.class);
                            intent4.putExtra("nid", item.nid);
                            activity.startActivity(intent4);
                            break;
                    }
                }

            });

        } else if (holder instanceof LoadMoreHolder) {
            // Footer branch: only this holder type has a load button to bind.
            LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;

            loadMoreHolder.load.setTypeface(G.tf);

            // A full last page hints that more results exist. 40 results show the button and 35
            // hide it. An empty list also shows it, because 0 % 20 is 0.
            if (items.size() % 20 == 0) {
                loadMoreHolder.load.setVisibility(View.VISIBLE);
                loadMoreHolder.load.setText("ادامه نتایج");
            } else {
                loadMoreHolder.load.setVisibility(View.GONE);
            }
            // The listener is set even when the button is hidden, but a GONE view cannot receive
            // clicks.
            loadMoreHolder.load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When offline, the page number stays the same and only the toast is shown.
                    if (NetworkUtils.isOnline(G.context)) {

                        // Each online click advances the shared page number by one before the
                        // loader is created.
                        G.Search_pagenum = G.Search_pagenum + 1;
                       new SearchLoader(progressBar, activity, recyclerView, imageView);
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

    public final boolean isFooter(int position) {
        // The footer follows the last result, so with 20 results it sits at position 21.
        return position == items.size() + 1;
    }

    public static class LoadMoreHolder extends RecyclerView.ViewHolder {
        public Button load;

        public LoadMoreHolder(View itemView) {
            super(itemView);

            load = (Button) itemView.findViewById(R.id.load);
        }
    }

    public static class SearchBlankHolder extends RecyclerView.ViewHolder {

        public SearchBlankHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter. The views are looked up once
     * per inflated row and reused on rebind.
     */
    public class SearchHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView type;
        public ConstraintLayout itemLayout;
        public ImageView thumbnail;

        public SearchHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            type = (TextView) itemView.findViewById(R.id.type);
            itemLayout = (ConstraintLayout) itemView.findViewById(R.id.search_result_layout);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageholder);
        }
    }
}
