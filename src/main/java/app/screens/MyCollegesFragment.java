/*
 * Lists the current user's bookmarked colleges. onCreateView inflates the layout, sets up a
 * vertical RecyclerView and passes it, the message label and the progress bar to BookmarkList
 * together with the user id and the "college" kind.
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

public class MyCollegesFragment extends Fragment {


    public MyCollegesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_mylibrary_college, container, false);

        TextView bookmarked_college = (TextView) view.findViewById(R.id.bookmarked_college);
        bookmarked_college.setTypeface(G.tf);

        RecyclerView college_list = (RecyclerView) view.findViewById(R.id.college_list);
        LinearLayoutManager collegeLayoutManager = new LinearLayoutManager(G.context);
        college_list.setHasFixedSize(true);
        college_list.setLayoutManager(collegeLayoutManager);
        college_list.setFocusable(false);
        // A cache size this large keeps scrolled-off rows in the view cache instead of returning
        // them to the recycled pool.
        college_list.setItemViewCacheSize(90000000);
        college_list.setDrawingCacheEnabled(true);

        ProgressBar progressbar_1 = (ProgressBar) view.findViewById(R.id.Progressbar_bookmarked_college);
        final TextView message = (TextView) view.findViewById(R.id.Message_bookmarked_college);
        message.setTypeface(G.tf);

        // The user id comes from G.uid, with 0 as the fallback when no "uid" is stored; no
        // reference to the BookmarkList is kept.
        BookmarkList bookmarkList = new BookmarkList(college_list,G.uid.getInt("uid",0),getActivity(),message,progressbar_1,true,null,"college");

        return view;
    }

}
