/*
 * Shows the bookmarked-ebook list screen. It inflates the layout, sets and styles the title, and
 * sends the back arrow to the activity. It then builds a vertical RecyclerView and passes it, with
 * the message view, the progress bar and the "uid" value from G.uid, to a new BookmarkList.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;

import app.content.BookmarkList;

public class BookmarkedEbooksFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_bookmarked_ebook_list, container, false);
        TextView title = (TextView) returnView.findViewById(R.id.app_bar_title);
        title.setText("ایبوک های مورد علاقه");
        title.setTypeface(G.tf);

        ImageView back = (ImageView) returnView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Uses the activity's own back handling, the same path the system Back key takes.
                getActivity().onBackPressed();
            }
        });

        // A LinearLayoutManager with no orientation argument is vertical.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context);
        RecyclerView bookmarked_ebook_list = (RecyclerView) returnView.findViewById(R.id.ebook_list);
        bookmarked_ebook_list.setHasFixedSize(true);
        bookmarked_ebook_list.setLayoutManager(linearLayoutManager);
        bookmarked_ebook_list.setFocusable(false);
        bookmarked_ebook_list.setItemViewCacheSize(5000000);
        bookmarked_ebook_list.setDrawingCacheEnabled(true);

        ProgressBar Progressbar_purchased_ebooks = (ProgressBar) returnView.findViewById(R.id.Progressbar_purchased_ebooks);
        TextView Message_bookmarded_ebooks = (TextView) returnView.findViewById(R.id.Message_bookmarded_ebooks);
        Message_bookmarded_ebooks.setTypeface(G.tf);



        // No reference to the BookmarkList is kept, so the fragment uses it only through this
        // constructor call.
        new BookmarkList(bookmarked_ebook_list, G.uid.getInt("uid",0),
                getActivity(), Message_bookmarded_ebooks, Progressbar_purchased_ebooks, true, null, "publication");
        return returnView;
    }
}
