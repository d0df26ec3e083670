/*
 * Builds the ebook library screen. The top is a horizontal list of ebooks being read, loaded from
 * the reading_ebooks table of G.database, and below it are three rows that open the downloaded,
 * purchased and bookmarked ebook screens. refreshList rebuilds the reading list from the database
 * each time it runs: once from onCreateView and again on each swipe-to-refresh. Each row opens its
 * screen by adding a new fragment on top of this one in the same container.
 */
package app.screens;

import answers.ReadingEbookAdapter;
import answers.ReadingEbook;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvavik.G;
import com.lorvavik.R;

import java.util.ArrayList;

public class EbookLibraryFragment extends Fragment {
    /**
     * Set in onCreateView before the first refreshList call; refreshList replaces its adapter and
     * assumes it is non-null.
     */
    public RecyclerView readingList;
    /**
     * Shared with refreshList, which makes it visible for an empty table or a missing database.
     * Only the swipe-refresh listener hides it again.
     */
    public TextView messageView;


    /**
     * Reads every row of reading_ebooks into a new list and gives it to a fresh
     * ReadingEbookAdapter. With no database it only shows the message and leaves the current
     * adapter as it is.
     */
    public void refreshList() {
        ArrayList<ReadingEbook> readingEbooks = new ArrayList<>();
        if (G.database != null) {

            // A full-table query with no ordering, so items appear in the order the database
            // returns the rows.
            Cursor readingCursor = G.database.rawQuery("SELECT * FROM reading_ebooks", null);
            // On an empty table an adapter is still set, with the empty list, so that items from
            // an earlier refresh are cleared from the view.
            if (readingCursor.getCount() == 0) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText("شما ایبوک در حال مطالعه ای ندارید.");
                messageView.setTypeface(G.tf);
                readingList.setAdapter(new ReadingEbookAdapter(readingEbooks, G.context, getActivity(), readingList));
            } else {
                // Each row becomes a ReadingEbook with only nid, title, picture, filename and
                // current page filled in; every other field is null.
                while (readingCursor.moveToNext()) {
                    Integer nid = readingCursor.getInt(readingCursor.getColumnIndex("nid"));
                    String filename = readingCursor.getString(readingCursor.getColumnIndex("filename"));
                    String title = readingCursor.getString(readingCursor.getColumnIndex("title"));
                    String picture = readingCursor.getString(readingCursor.getColumnIndex("picture"));
                    Integer current_page = readingCursor.getInt(readingCursor.getColumnIndex("current_page"));
                    readingEbooks.add(new ReadingEbook(nid, title, null, null, null, null, picture, null, null, null, null, null,
                            filename, current_page));
                }
                readingList.setAdapter(new ReadingEbookAdapter(readingEbooks, G.context, getActivity(), readingList));
            }
            // Closed on both the empty and the filled branch, after the last read.
            readingCursor.close();
        } else {
            // Reached when G.database is null: the message gets a smaller text size of 10 and the
            // list is left unchanged.
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("به دلیل عدم دسترسی به حافظه قابلیت استفاده این بخش وجود ندارد.");
            messageView.setTextSize(10);
            messageView.setTypeface(G.tf);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_mylibrary_ebook, container, false);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) returnView.findViewById(R.id.swipeRefreshLayout);
        messageView = (TextView) returnView.findViewById(R.id.Reading_ebook_msg);
        TextView reading_ebooks_txt = (TextView) returnView.findViewById(R.id.reading_ebooks_txt);
        reading_ebooks_txt.setTypeface(G.tf);
        TextView download_ebook_txt = (TextView) returnView.findViewById(R.id.downloaded_ebooks_txt);
        download_ebook_txt.setTypeface(G.tf_Medium);
        LinearLayout download_ebook_layout = (LinearLayout) returnView.findViewById(R.id.downloaded_ebooks_layout);
        // Adds the downloaded-ebooks screen over whatever fragment is now in navigation_holder and
        // hides that fragment. The back-stack entry lets Back undo both steps: the new screen goes
        // and the hidden one shows again.
        download_ebook_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadedEbooksFragment downloadList = new DownloadedEbooksFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.navigation_holder, downloadList);
                transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_holder));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        LinearLayout purchased_ebook_layout = (LinearLayout) returnView.findViewById(R.id.purchased_ebooks_layout);
        TextView purchased_ebook_txt = (TextView) returnView.findViewById(R.id.purchased_ebook_txt);
        purchased_ebook_txt.setTypeface(G.tf_Medium);
        // Same transaction pattern as the downloaded row, with PurchasedEbooksFragment.
        purchased_ebook_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchasedEbooksFragment purchasedList = new PurchasedEbooksFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.navigation_holder, purchasedList);
                transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_holder));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        LinearLayout bookmarked_ebook_layout = (LinearLayout) returnView.findViewById(R.id.bookmarked_ebook_layout);
        TextView bookmared_ebook_txt = (TextView) returnView.findViewById(R.id.bookmared_ebook_txt);
        bookmared_ebook_txt.setTypeface(G.tf_Medium);
        // Same transaction pattern, with BookmarkedEbooksFragment.
        bookmarked_ebook_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkedEbooksFragment bookmark_ebooklist = new BookmarkedEbooksFragment();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.navigation_holder, bookmark_ebooklist);
                transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_holder));
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });


        readingList = (RecyclerView) returnView.findViewById(R.id.reading_ebooks_list);
        // Horizontal with reverseLayout set to true, so the first item is laid out at the end of
        // the row and later items follow toward the start.
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, true);
        readingList.setHasFixedSize(true);
        readingList.setLayoutManager(layoutManager2);
        readingList.setNestedScrollingEnabled(true);
        readingList.setFocusable(false);
        readingList.setItemViewCacheSize(10000000);
        // Called only after readingList and messageView are assigned, since refreshList uses both.
        refreshList();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Hide the message before reloading; refreshList shows it again if the table is
                // still empty or there is no database. The reload is synchronous, so the spinner
                // stops right after it.
                messageView.setVisibility(View.INVISIBLE);
                refreshList();
                swipeRefreshLayout.setRefreshing(false);

            }
        });


        return returnView;
    }
}
