/*
 * Lists downloaded podcasts by reading every row of the Downloaded_podcast table through
 * G.database into G.podcastArrayList. The rows are shown with a PodcastAdapter that is stored in
 * G.recyclerAdapter_podcast. The same static list and adapter field are reset and refilled on each
 * onCreateView. A message view replaces the list when there is no database or no rows.
 */
package app.screens;

import answers.AudioItem;
import answers.PodcastAdapter;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;

/**
 * Podcasts recorded in the local Downloaded_podcast table. Items come only from that table.
 */
public class DownloadedPodcastsFragment extends Fragment {

    /**
     * After the loop these hold the values of the last row read.
     */
    public String uri, title, picture;
    public TextView messageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_mylibrary_podcast, container, false);
        messageView = (TextView) v.findViewById(R.id.Message_downloaded_podcast);
        // Resets the static page counter and empties the static list before refilling it, so a
        // second onCreateView does not add the rows twice.
        G.podcast_pagenum = 0;
        G.podcastArrayList.clear();

        TextView text = (TextView) v.findViewById(R.id.downloaded_podcast_txt);
        text.setTypeface(G.tf);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.podcast_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(G.context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setItemViewCacheSize(90000000);
        recyclerView.setDrawingCacheEnabled(true);

        // The adapter is built and stored in G.recyclerAdapter_podcast on every call, including
        // the branches that never attach it.
        G.recyclerAdapter_podcast = new PodcastAdapter(G.podcastArrayList, G.context, getActivity(), recyclerView);


        // Without a database, a message is shown and the list never gets an adapter.
        if (G.database != null) {


            // Every column is selected, but only uri, title and picture are read, so the table
            // must have columns with those names.
            Cursor c = G.database.rawQuery("SELECT * FROM Downloaded_podcast", null);
            // An empty table shows the message, and no adapter is set.
            if (c.getCount() == 0) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText("پادکست دانلود شده ای بر روی حافظه دستگاه شما یافت نشد.");
                messageView.setTypeface(G.tf);
            } else {
                while (c.moveToNext()) {
                    // Column indexes are looked up by name for each row, so the column order in
                    // the table does not matter.
                    uri = c.getString(c.getColumnIndex("uri"));
                    title = c.getString(c.getColumnIndex("title"));
                    picture = c.getString(c.getColumnIndex("picture"));

                    // Each row fills only the title, picture and uri of its item; every other
                    // field is null.
                    AudioItem item = new AudioItem(null, title, null, null, picture, uri, null);
                    G.podcastArrayList.add(item);
                }
                // The adapter is attached only after every row has been added.
                recyclerView.setAdapter(G.recyclerAdapter_podcast);
            }
            // The cursor is closed in both the empty and the non-empty branch.
            c.close();
        }else{
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("به دلیل عدم دسترسی به حافظه قابلیت استفاده این بخش وجود ندارد.");
            // setTextSize takes sp, so this message is drawn at 10 sp while the empty-table
            // message keeps its layout size.
            messageView.setTextSize(10);
            messageView.setTypeface(G.tf);

        }

        return v;
    }
}
