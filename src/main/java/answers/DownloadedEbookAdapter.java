/*
 * Lists downloaded ebooks in a RecyclerView: a blank header row, one row per BookItem, then a
 * trailing footer row. Positions therefore run one ahead of items, and the count is items.size() +
 * 2. Each item row shows the cover, title and author and shows an icon when the encrypted file
 * exists on external storage. A click on such a row records the book in downloaded_ebooks and
 * hands it to DecryptAndOpenTask at page 0.
 */
package answers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.lorvavik.G;
import com.lorvavik.R;

import java.io.File;
import java.util.ArrayList;

/**
 * This uses the same header/item/footer row layout as EducationAdapter. Here the footer row binds
 * nothing and has no load-more action.
 */
public class DownloadedEbookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row types: 0 for position 0, 1 for positions 1 to items.size(), and 2 for items.size() + 1.
     */
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public Activity activity;
    /**
     * The caller's list itself, read on every bind, so a change shows only after the caller
     * notifies the adapter.
     */
    public ArrayList<BookItem> items;

    public DownloadedEbookAdapter(ArrayList<BookItem> items, Context context, Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * With three items the footer is position 4, the last of getItemCount's 5.
     */
    public final boolean isFooter(int i) {
        return i == this.items.size() + 1;
    }

    public final boolean isHeader(int i) {
        return i == 0;
    }

    public int getItemCount() {
        // The two extra rows mean an empty list still shows the header and the footer.
        return this.items.size() + 2;
    }

    /**
     * TYPE_HEADER, TYPE_FOOTER and TYPE_ITEM must stay in step with onCreateViewHolder.
     */
    public int getItemViewType(int i) {
        if (isHeader(i)) {
            return TYPE_HEADER;
        }
        if (isFooter(i)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    /**
     * Dispatches on the holder's class rather than the view type; a LoadMoreHolder falls through
     * to the empty else.
     */
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof BlankHolder) {
            return;
        }
        if (viewHolder instanceof EbookHolder) {
            // Shift by one to skip the header row: position 1 binds items[0].
            final BookItem bookItem = this.items.get(i - 1);
            final EbookHolder ebookHolder = (EbookHolder) viewHolder;
            // Fade out first so a recycled holder's old cover is hidden. Both callbacks fade back
            // in, even on error.
            ebookHolder.coverImage.animate().setDuration(400).alpha(0.0f).start();
            // Picasso's own fade is turned off with noFade because the alpha animations before and
            // after the load already handle it.
            Picasso.with(G.context).load(bookItem.picture).noFade().into(ebookHolder.coverImage, new Callback() {
                public void onSuccess() {
                    ebookHolder.coverImage.animate().setDuration(400).alpha(1.0f).start();
                }

                public void onError() {
                    ebookHolder.coverImage.animate().setDuration(400).alpha(1.0f).start();
                }
            });
            ebookHolder.title.setText(G.Eng2FaForString(bookItem.title));
            ebookHolder.title.setTypeface(G.tf_Light);
            // The light font is set on every bind, since a recycled holder may come from any row.
            ebookHolder.name.setTypeface(G.tf_Light);
            ebookHolder.name.setText(bookItem.author_name);
            // The file is looked up under the external storage root in the files subfolder, by
            // bookItem.filename. Existence is checked again at click time, since the file can
            // appear or vanish after binding.
            final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "civil808/files/" + bookItem.filename);
            if (file.exists()) {
                // The icon shows only while the file exists; a reused row hides it again.
                ebookHolder.downloadIcon.setVisibility(View.VISIBLE);
                ebookHolder.downloadIcon.setImageResource(R.drawable.library);
            } else {
                ebookHolder.downloadIcon.setVisibility(View.INVISIBLE);
            }
            ebookHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // A click on a row whose file does not exist does nothing.
                    if (file.exists()) {
                        // A downloaded_ebooks row is inserted on every click. The insert is
                        // skipped when G.database is null, but opening still proceeds.
                        ContentValues contentValues = new ContentValues();
                        // Each click adds another row. A null nid is stored as NULL.
                        contentValues.put("filename", G.getFileName(file.getAbsolutePath()));
                        contentValues.put("picture", bookItem.picture);
                        contentValues.put("authorname", bookItem.author_name);
                        contentValues.put("title", bookItem.title);
                        contentValues.put("nid", bookItem.nid);
                        SQLiteDatabase database = G.database;
                        if (database != null) {
                            database.insert("downloaded_ebooks", null, contentValues);
                        }
                        // Decrypt-and-open starts after the database insert, using the activity
                        // stored by the constructor.
                        new DecryptAndOpenTask(activity, bookItem.filename, file, bookItem.picture, bookItem.title, bookItem.nid, 0).execute();
                    }
                }
            });
        } else {
            // The footer row gets no binding.
        }
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder viewHolder;
        // These type values must match the ones returned by getItemViewType.
        if (i == TYPE_ITEM) {
            viewHolder = new EbookHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ebook, viewGroup, false));
        } else if (i == TYPE_HEADER) {
            viewHolder = new BlankHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.blank, viewGroup, false));
        } else if (i == TYPE_FOOTER) {
            viewHolder = new LoadMoreHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progressbar, viewGroup, false));
        } else {
            viewHolder = null;
        }
        return viewHolder;
    }

    /**
     * Holder for the blank header row; binding returns at once for it.
     */
    public static class BlankHolder extends RecyclerView.ViewHolder {
        public BlankHolder(View view) {
            super(view);
        }
    }

    /**
     * Finds the row's views once at creation, so binding only fills them.
     */
    public class EbookHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout itemLayout;
        public ImageView coverImage;
        public ImageView downloadIcon;
        public TextView name;
        public TextView price;
        public TextView title;

        public EbookHolder(View view) {
            super(view);
            this.title = (TextView) view.findViewById(R.id.title);
            this.price = (TextView) view.findViewById(R.id.price);
            this.name = (TextView) view.findViewById(R.id.author_name);
            this.itemLayout = (ConstraintLayout) view.findViewById(R.id.ebook_layout);
            this.coverImage = (ImageView) view.findViewById(R.id.imageholder);
            this.downloadIcon = (ImageView) view.findViewById(R.id.download);
        }
    }

    /**
     * Holder for the footer row, inflated from the progress bar layout.
     */
    public static class LoadMoreHolder extends RecyclerView.ViewHolder {
        public Button load;

        public LoadMoreHolder(View view) {
            super(view);
            this.load = (Button) view.findViewById(R.id.load);
        }
    }
}
