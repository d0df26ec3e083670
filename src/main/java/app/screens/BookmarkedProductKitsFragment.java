/*
 * Sets up the product-kit bookmarks screen in the same steps as BookmarkedEducationFragment:
 * inflate the layout, style the heading and message, configure a vertical RecyclerView, then build
 * a BookmarkList with the stored uid and the "product_kit" kind.
 */
package app.screens;

import app.content.BookmarkList;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;

/**
 * Hands its list, progress bar and message views to a BookmarkList tagged "product_kit". Nothing
 * in this fragment reads them afterwards.
 */
public class BookmarkedProductKitsFragment  extends Fragment {

    public BookmarkedProductKitsFragment() {

        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_mylibrary_product_kit, container, false);

        // These view ids are the same ones the education fragment looks up. Both layouts must
        // therefore declare bookmarked_college, college_list, Progressbar_bookmarked_college and
        // Message_bookmarked_college.
        TextView heading = (TextView) rootView.findViewById(R.id.bookmarked_college);
        heading.setTypeface(G.tf);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.college_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setItemViewCacheSize(90000000);
        recyclerView.setDrawingCacheEnabled(true);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.Progressbar_bookmarked_college);
        TextView message = (TextView) rootView.findViewById(R.id.Message_bookmarked_college);

        // The uid passed below is read with default 0, so with none stored the list is built for
        // uid 0.
        message.setTypeface(G.tf);

        // The BookmarkList reference is not kept, so this fragment cannot reach it after the view
        // is returned.
        BookmarkList bookmarkList = new BookmarkList(recyclerView, G.uid.getInt("uid", 0), getActivity(), message, progressBar, true, null, "product_kit");

        return rootView;
    }

}
