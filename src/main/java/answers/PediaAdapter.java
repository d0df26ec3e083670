/*
 * Drives the encyclopedia grid. The footer test is any position past the last term. Binding a term
 * loads its image, or clears the image when there is none, and sets a tap that opens the detail
 * screen with the term's tid. The footer button advances the shared G.pedia_pagenum, swaps itself
 * for its progress bar and starts either PediaSearch or PediaListLoader depending on mode, passing
 * that progress bar along.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.content.PediaListLoader;
import app.content.PediaSearch;

import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_pedia_detail;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The encyclopedia grid: a blank header (type 0), one cell per term (type 1) and a load-more
 * footer (type 2). mode "list" pages the term list, "search" pages the results of
 * G.pediasearchValue.
 */
public class PediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    /**
     * Held by reference. Its size decides the row count and where the footer falls.
     */
    public ArrayList<TermItem> items;
    public Activity activity;
    public RecyclerView recyclerView;
    /**
     * Only the exact string "search" selects search paging. Any other value, null included, pages
     * the list, because equals is called on the literal.
     */
    public String mode;

    public PediaAdapter(ArrayList<TermItem> items, Context context, Activity activity, RecyclerView recyclerView, String mode) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // The header and footer add two rows to the term count, so an empty list still shows both.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With 20 terms, positions 1 to 20 are terms and position 21 is the footer.
        if (position > items.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == TYPE_ITEM) {
            return new TermHolder(inflater.inflate(R.layout.item_pedia, viewGroup, false));
        } else if (viewType == TYPE_FOOTER) {
            return new FooterHolder(inflater.inflate(R.layout.item_pedia_footer, viewGroup, false));
        }
        // Any type other than item or footer falls back to the blank header.
        return new BlankHolder(inflater.inflate(R.layout.blank, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TermHolder) {
            // Subtracting one skips the header, so position 1 shows the first term.
            final TermItem item = items.get(position - 1);
            TermHolder termHolder = (TermHolder) holder;
            termHolder.name.setText(item.name);
            termHolder.name.setTypeface(G.tf);
            if (item.image != null && !item.image.isEmpty()) {
                Picasso.with(G.context).load(item.image).noFade().into(termHolder.image);
            } else {
                // Clearing the drawable keeps a recycled cell from showing the previous term's
                // image.
                termHolder.image.setImageDrawable(null);
            }
            termHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, activity_pedia_detail.class);
                    intent.putExtra("tid", item.tid);
                    activity.startActivity(intent);
                }
            });
        } else if (holder instanceof FooterHolder) {
            final FooterHolder footer = (FooterHolder) holder;
            // The progress bar is hidden on each bind, so a rebound footer starts again from the
            // button state.
            footer.progressBar.setVisibility(View.GONE);
            footer.load.setTypeface(G.tf);
            // A full last page (a non-zero multiple of 20) means more terms may follow.
            if (items.size() % 20 == 0 && items.size() != 0) {
                footer.load.setVisibility(View.VISIBLE);
            } else {
                footer.load.setVisibility(View.GONE);
            }
            footer.load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isOnline(G.context)) {
                        G.pedia_pagenum++;
                        // Hiding the button before the loader starts means this footer view cannot
                        // be tapped again while the page loads.
                        footer.load.setVisibility(View.GONE);
                        footer.progressBar.setVisibility(View.VISIBLE);
                        if ("search".equals(mode)) {
                            // Search gets the stored query, the new page number and the footer's
                            // progress bar. Neither loader object is kept after construction.
                            new PediaSearch(activity, recyclerView, G.pediasearchValue, null, footer.progressBar, G.pedia_pagenum);
                        } else {
                            new PediaListLoader(footer.progressBar, activity, recyclerView, G.pedia_pagenum);
                        }
                    } else {
                        new CustomToast(activity.getString(R.string.please_connect));
                    }
                }
            });
        }
    }

    public static class BlankHolder extends RecyclerView.ViewHolder {
        public BlankHolder(View view) {
            super(view);
        }
    }

    public static class TermHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout layout;
        public ImageView image;
        public TextView name;

        public TermHolder(View view) {
            super(view);
            layout = (ConstraintLayout) view.findViewById(R.id.pedia_item_layout);
            image = (ImageView) view.findViewById(R.id.pedia_image);
            name = (TextView) view.findViewById(R.id.pedia_name);
        }
    }

    /**
     * Both footer views are found once, and the click listener toggles between them.
     */
    public static class FooterHolder extends RecyclerView.ViewHolder {
        public Button load;
        public ProgressBar progressBar;

        public FooterHolder(View view) {
            super(view);
            load = (Button) view.findViewById(R.id.pedia_load);
            progressBar = (ProgressBar) view.findViewById(R.id.pedia_load_progress);
        }
    }
}
