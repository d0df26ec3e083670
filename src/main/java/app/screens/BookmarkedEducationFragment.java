/*
 * Inflates the education bookmarks layout, styles its texts and prepares a vertical RecyclerView.
 * It then passes the list, message view and progress bar to a BookmarkList along with the stored
 * uid and the "education" kind. Loading and display are left to BookmarkList.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.BookmarkList;

import com.lorvavik.G;
import com.lorvavik.R;

/**
 * Bookmarked items of the "education" kind for the stored uid, in a single vertical list.
 */
public class BookmarkedEducationFragment extends Fragment {



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_mylibrary_education, container, false);

        TextView message=(TextView) rootView.findViewById(R.id.bookmarked_college);
        message.setTypeface(G.tf);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.college_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(G.context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        // With a cache this large, rows scrolled off screen stay bound and are not rebound when
        // scrolled back.
        recyclerView.setItemViewCacheSize(90000000);
        recyclerView.setDrawingCacheEnabled(true);


        // The progress bar and message view are only looked up here and passed on. Nothing in this
        // method changes their visibility.
        ProgressBar progressBar=(ProgressBar) rootView.findViewById(R.id.Progressbar_bookmarked_college);
        TextView Text=(TextView) rootView.findViewById(R.id.Message_bookmarked_college);
        Text.setTypeface(G.tf);


        // The key "uid" is read with default 0, so when no uid is stored the bookmarks are
        // requested for uid 0.
        Integer uid=G.uid.getInt("uid",0);
        // The list, message text and progress bar are handed over directly, so no reference is
        // kept here.
        BookmarkList bookmarkList=new BookmarkList(recyclerView,uid,getActivity(),Text,progressBar,true,null,"education");

        return rootView;
    }


}
