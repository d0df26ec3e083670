/*
 * Lists ReadingEbook entries one per row, with title, page label and cover, and no header or
 * footer. A tap looks up the encrypted file by the item's filename. If the file exists, it starts
 * a DecryptAndOpenTask with the file, title, cover, nid and saved page; otherwise it shows a
 * toast.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.content.FileDownloader;

import com.lorvavik.G;
import com.lorvavik.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * The "reading now" shelf: books of the reading_ebooks table. A tap reopens the downloaded book
 * at its saved page.
 */
public class ReadingEbookAdapter extends RecyclerView.Adapter<ReadingEbookAdapter.ReadingHolder> {
    /**
     * Held by reference, and positions index it directly.
     */
    public ArrayList<ReadingEbook> items;
    public Activity activity;
    public RecyclerView recyclerView;

    public ReadingEbookAdapter(ArrayList<ReadingEbook> items, Context context, Activity activity, RecyclerView recyclerView) {
        this.items = items;
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ReadingHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ReadingHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_reading_ebook, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ReadingHolder holder, int position) {
        final ReadingEbook item = items.get(position);
        holder.title.setText(item.title);
        holder.title.setTypeface(G.tf_Light);
        // current_page is zero-based; the label counts from 1.
        holder.page.setText(G.Eng2FaForString(activity.getString(R.string.reading_page, item.current_page + 1)));
        holder.page.setTypeface(G.tf_Light);
        if (item.picture != null && !item.picture.isEmpty()) {
            Picasso.with(G.context).load(item.picture).noFade().into(holder.cover);
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The encrypted book stays where the download put it, under the app folder's files/.
                File file = FileDownloader.target("files", item.filename);
                // The existence check runs at tap time, so a book whose file is gone after the
                // list was built gets the toast instead.
                if (file.exists()) {
                    new DecryptAndOpenTask(activity, item.filename, file, item.picture, item.title, item.nid, item.current_page).execute();
                } else {
                    new CustomToast(activity.getString(R.string.ebook_not_downloaded));
                }
            }
        });
    }

    /**
     * Static holder whose four views are found once per inflated row.
     */
    public static class ReadingHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout layout;
        public ImageView cover;
        public TextView title, page;

        public ReadingHolder(View view) {
            super(view);
            layout = (ConstraintLayout) view.findViewById(R.id.reading_layout);
            cover = (ImageView) view.findViewById(R.id.reading_cover);
            title = (TextView) view.findViewById(R.id.reading_title);
            page = (TextView) view.findViewById(R.id.reading_page);
        }
    }
}
