/*
 * Shows a paged list of books in a RecyclerView, framed by a blank header row and a footer whose
 * button asks for the next page. getItemCount, getItemViewType and the two position tests all
 * agree on that layout. onCreateViewHolder inflates one layout per type, and onBindViewHolder
 * fills it, reading books from items with the header offset. The footer click advances the shared
 * G.ebooks_pagenum and hands it, with a sort chosen from G.sort_ebooks, the activity and the
 * RecyclerView, to a new ContentLoader. The items list is held by reference, so row positions
 * follow whatever it holds each time the RecyclerView asks.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_ebook_detail;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.content.ContentLoader;

/**
 * Rows are laid out as a header at position 0, one row per book, then a footer with the load-more
 * button. Adapter position p shows items.get(p - 1). For example, 20 books give 22 rows: header 0,
 * books 1 to 20, footer 21.
 */
public class EbookListAdapter extends RecyclerView.Adapter {
    /**
     * The list passed to the constructor, held as is. Its size sets the row count and the footer
     * position on every call, so it must not change without the RecyclerView being told.
     */
    public ArrayList<BookItem> items;
    /**
     * Read only when a priced book row needs the currency string.
     */
    public Context context;
    /**
     * Used to open the detail screen and read the offline message, and handed to ContentLoader on
     * load-more.
     */
    public Activity activity;
    /**
     * Handed to ContentLoader together with the activity when the footer asks for another page.
     */
    public RecyclerView recyclerView;

    /**
     * getItemViewType returns these three values, and onCreateViewHolder branches on the same
     * values to pick a layout.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 2;

    /**
     * Keeps the references it is given and does no work of its own, so the list may already hold
     * books or be empty.
     */
    public EbookListAdapter(ArrayList<BookItem> items, Context context, Activity activity, RecyclerView recyclerView) {
        this.context = context;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.items = items;
    }

    /**
     * Static accessors for the fields. The row click listener calls getActivity with
     * EbookListAdapter.this, which yields the same object as the activity field.
     */
    public static RecyclerView getRecyclerView(EbookListAdapter adapter) {
        return adapter.recyclerView;
    }

    public static Activity getActivity(EbookListAdapter adapter) {
        return adapter.activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This stays null for any other viewType, but getItemViewType only returns the three
        // constants.
        RecyclerView.ViewHolder viewHolder = null;

        // Each type inflates its own layout (ebook for books, blank for the header, progressbar
        // for the footer) without attaching it, because the RecyclerView adds the view itself.
        if (viewType == TYPE_ITEM) {
            // Inflate the layout according to the view type
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ebook, parent, false);
            viewHolder = new EbookItemViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.blank, parent, false);
            viewHolder = new EbookHeaderViewHolder(v);
        } else if (viewType == TYPE_FOOTER) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);
            viewHolder = new EbookFooterViewHolder(v1);
        }

        return viewHolder;

    }

    @Override
    public int getItemViewType(int position) {
        // The header is tested first. With no books, position 0 is the header, position 1 is the
        // footer, and the count is 2.
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        // Every position between the header and the footer is a book row.
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The header is a blank spacer with nothing to bind.
        if (holder instanceof EbookHeaderViewHolder) {

        } else if(holder instanceof EbookFooterViewHolder) {
            EbookFooterViewHolder vh = (EbookFooterViewHolder) holder;

            // The typeface is set again on every bind, because a recycled footer is bound anew
            // each time it reappears.
            vh.load.setTypeface(G.tf);

            // The button appears only when the book count is a multiple of 20. For example, 40
            // shows it and 37 hides it. An empty list also shows it, because 0 % 20 is 0.
            if(items.size()%20 == 0){
                vh.load.setVisibility(View.VISIBLE);
                // The text is set whenever the button is shown, so a footer hidden earlier comes
                // back with the right label.
                vh.load.setText(R.string.more_ebook);
            }else{
                vh.load.setVisibility(View.GONE);
            }

            // The listener is replaced on every bind of a recycled footer.
            vh.load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An offline tap shows a toast and leaves the page counter unchanged.
                    if (NetworkUtils.isOnline(G.context)) {
                        // The shared page counter advances before the sort check. If sort_ebooks
                        // is not 1, 2 or 3, it still moves but no task is created.
                        G.ebooks_pagenum++;
                        // sort_ebooks picks the order: 1 gives "last", 2 gives "cheap" and 3 gives
                        // "expensive". The calls differ only in that argument and pass
                        // "publication", "1" and an empty last argument.
                        if(G.sort_ebooks == 1){
                            // Each click computes a fresh hash through G.generateHashWithHmac256
                            // and passes the new page number. The loader object is not kept after
                            // construction.
                            new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "YOUR_HMAC_KEY"), "publication", G.ebooks_pagenum, "1", "last", "");
                        }else if(G.sort_ebooks == 2){
                            new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "YOUR_HMAC_KEY"), "publication", G.ebooks_pagenum, "1", "cheap", "");
                        }else if(G.sort_ebooks == 3){
                            new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "YOUR_HMAC_KEY"), "publication", G.ebooks_pagenum, "1", "expensive", "");
                        }
                    } else {
                        new CustomToast(activity.getString(R.string.please_connect));
                    }
                }
            });

        } else if(holder instanceof EbookItemViewHolder){
            // Subtracting one skips the header row at position 0.
            final BookItem book = items.get(position-1);

            // A recycled book holder is fully rebound here: image, texts, price, click target and
            // status badge.
            EbookItemViewHolder vh = (EbookItemViewHolder) holder;

            // The image fades out first. Both success and error fade it back in, so a failed load
            // still ends visible.
            vh.picture.animate().setDuration(400).alpha(0).start();

            // noFade leaves only these alpha animations on screen.
            Picasso
                    .with(G.context)
                    .load(book.picture)
                    .noFade()
                    .into(vh.picture, new Callback() {
                        @Override
                        public void onSuccess() {
                            ((EbookItemViewHolder) holder).picture.animate().setDuration(400).alpha(1).start();
                        }

                        @Override
                        public void onError() {
                            ((EbookItemViewHolder) holder).picture.animate().setDuration(400).alpha(1).start();
                        }
                    });

            // The title and a non-zero price pass through G.Eng2FaForString before display, while
            // the author name is shown as stored.
            vh.title.setText(G.Eng2FaForString(book.title));
            vh.title.setTypeface(G.tf_Light);

            vh.name.setTypeface(G.tf_Light);
            vh.name.setText(book.author_name);
            // A price of 0 shows the free label. Any other price is shown as text over the
            // currency label, on a second line.
            if(book.price == 0){
                // book.price is compared with 0 directly, so a book whose price is 0 never shows
                // the currency line.
                vh.price.setText(R.string.free);
            }else {
                vh.price.setText(G.Eng2FaForString(String.valueOf(book.price)) + "\n" + context.getString(R.string.toman));
            }
            vh.price.setTypeface(G.tf);
            // Tapping the row opens the book detail screen with the book's nid under the "nid"
            // extra.
            vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getActivity(EbookListAdapter.this) reaches the adapter's activity from
                    // inside this anonymous listener.
                    Intent intent = new Intent(getActivity(EbookListAdapter.this), activity_ebook_detail.class);
                    intent.putExtra("nid", book.nid);
                    getActivity(EbookListAdapter.this).startActivity(intent);
                }
            });


            // A null color hides the status badge with INVISIBLE, keeping its space in the layout.
            // Color 2 gets one background; 3 and all other values share the other.
            if(book.color != null) {
                // The badge is made visible again on every bind with a color, because a recycled
                // row may have hidden it before.
                vh.statusLayout.setVisibility(View.VISIBLE);
                vh.statusText.setText(G.Eng2FaForString(book.message));
                vh.statusText.setTypeface(G.tf_Light);
                if (book.color == 3)
                    vh.statusLayout.setBackgroundColor(Color.parseColor("#27922B"));
                else if (book.color == 2)
                    vh.statusLayout.setBackgroundColor(Color.parseColor("#92278F"));
                else
                    vh.statusLayout.setBackgroundColor(Color.parseColor("#27922B"));
            }else{
                vh.statusLayout.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Position 0 is the header whatever the list size, and getItemViewType tests it before the
     * footer.
     */
    public final boolean isHeaderPosition(int position) {
        return position == 0;
    }

    public final boolean isFooterPosition(int position) {
        // The footer sits one past the last book row, because the header shifts the books down by
        // one.
        return position == items.size()+1;
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and the footer.
        return items.size()+2;
    }

    /**
     * Non-static, so each holder keeps a reference to its adapter. All views are looked up once
     * here so later binds reuse them.
     */
    public class EbookItemViewHolder extends RecyclerView.ViewHolder{

        /**
         * itemLayout takes the row click and statusLayout holds the colored status badge.
         */
        public ConstraintLayout itemLayout, statusLayout;
        public TextView title, price, name, statusText;
        public ImageView picture;

        public EbookItemViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            price = (TextView) itemView.findViewById(R.id.price);
            name = (TextView) itemView.findViewById(R.id.author_name);
            itemLayout = (ConstraintLayout) itemView.findViewById(R.id.ebook_layout);
            picture = (ImageView) itemView.findViewById(R.id.imageholder);
            statusLayout = (ConstraintLayout) itemView.findViewById(R.id.status_layout);
            statusText = (TextView) itemView.findViewById(R.id.status_txt);
        }
    }

    /**
     * The blank header has no views to find.
     */
    public static class EbookHeaderViewHolder extends RecyclerView.ViewHolder{
        public EbookHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The footer binds only the load button, found once when the holder is made.
     */
    public static class EbookFooterViewHolder extends RecyclerView.ViewHolder{
        public Button load;
        public EbookFooterViewHolder(View itemView) {
            super(itemView);
            load = (Button) itemView.findViewById(R.id.load);
        }
    }
}
