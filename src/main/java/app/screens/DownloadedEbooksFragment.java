/*
 * Builds the screen that lists downloaded ebooks. onCreateView inflates the layout and wires the
 * header and back button. It then reads every row of the downloaded_ebooks table through
 * G.database into BookItem objects and hands them to a DownloadedEbookAdapter on a vertical
 * RecyclerView. When the table has no rows or G.database is null, no adapter is set and
 * messageText shows a fixed notice instead. All of this runs once, synchronously, each time the
 * view is created.
 */
package app.screens;

import answers.BookItem;
import answers.DownloadedEbookAdapter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class DownloadedEbooksFragment extends Fragment {
    /**
     * Assigned in onCreateView and left hidden unless one of the two notices below has to be
     * shown.
     */
    public TextView messageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_downloaded_ebook_list, container, false);

        TextView title = v.findViewById(R.id.app_bar_title);
        title.setText(getString(R.string.downloaded_ebook) );
        title.setTypeface(G.tf);

        messageText = v.findViewById(R.id.Message_downloaded_ebooks);

        ImageView back = v.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the press to the hosting activity's back handling, so the fragment leaves
                // the screen however that activity handles back.
                getActivity().onBackPressed();
            }
        });

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context);
        RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.ebook_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setItemViewCacheSize(5000000);
        recyclerView.setDrawingCacheEnabled(true);

        ArrayList<BookItem> bookItems = new ArrayList<>();

        // A null G.database is handled as storage being unavailable: no query runs and the
        // smaller-text notice is shown instead of the list.
        if(G.database!=null){
            Cursor cr = G.database.rawQuery("SELECT * FROM downloaded_ebooks",null);

            // The row count is checked before iterating so that zero rows produce the notice and
            // never an adapter, which leaves the list empty.
            if(cr.getCount()==0){
                messageText.setVisibility(View.VISIBLE);
                messageText.setText("ایبوک دانلود شده ای بر روی حافظه دستگاه شما یافت نشد.");
                messageText.setTypeface(G.tf);
            } else{
                while (cr.moveToNext()) {
                    String filename = cr.getString(cr.getColumnIndex("filename"));
                    String title_ebook = cr.getString(cr.getColumnIndex("title"));
                    String ebook_author_name = cr.getString(cr.getColumnIndex("authorname"));
                    String ebook_cover_url = cr.getString(cr.getColumnIndex("picture"));
                    Integer ebook_id = cr.getInt(cr.getColumnIndex("nid"));

                    // The row supplies only id, title, author, cover and filename; every other
                    // BookItem argument in this call is null.
                    bookItems.add(new BookItem(ebook_id,title_ebook, null,null,null,
                            ebook_author_name, ebook_cover_url ,null,null,null,null,null,filename));

                }
                RecyclerView.Adapter ebooks_list_adapter = new DownloadedEbookAdapter(bookItems, G.context, getActivity(), recyclerView);
                recyclerView.setAdapter(ebooks_list_adapter);
            }
            // Closed on both the empty and non-empty paths once the rows have been copied into
            // bookItems, so the list no longer depends on the cursor.
            cr.close();
        }else{
            messageText.setVisibility(View.VISIBLE);
            messageText.setText("به دلیل عدم دسترسی به حافظه قابلیت استفاده این بخش وجود ندارد.");
            messageText.setTextSize(10);
            messageText.setTypeface(G.tf);
        }

        return v;
    }
}
