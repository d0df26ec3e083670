/*
 * Shows a list of colleges, workshops or packages, chosen by the "type" argument. onCreate reads
 * that argument. onCreateView then resets the shared lists, page counters, sort choice and filter
 * string on G, fits the app bar to the type, sets up the RecyclerView and builds the first
 * ContentLoader. The sort and filter buttons pass this fragment, its progress bar and its list to
 * SortDialogClickListener and FilterDialogClickListener, which reload through the same shared
 * state.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.ContentLoader;

import com.lorvavik.G;
import com.lorvavik.R;

public class CollegeListFragment extends Fragment {
    /**
     * Kind of content to list, taken from the "type" argument in onCreate;
     * SortOptionCheckedListener passes it on when it reloads. onCreateView calls equals on it, so
     * the argument must be supplied before the view is created.
     */
    public String type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_college_list, container, false);

        // Reset all three shared lists and page counters and the filter string, so each new view
        // starts at page 0, sorted by latest (1), with no filter, whatever an earlier screen left
        // in these fields.
        G.sort_college = 1;
        G.collegeArrayList.clear();
        G.educationArrayList.clear();
        G.product_kitArrayList.clear();
        G.college_pagenum = 0;
        G.education_pagenum = 0;
        G.product_kit_pagenum = 0;
        G.college_type = "";

        ImageView Filter = view.findViewById(R.id.filter);
        TextView filter_txt = view.findViewById(R.id.filter_txt);
        ImageView Sort = view.findViewById(R.id.sort);

        ImageView back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
                // The sort choice goes back to latest (1) on leaving, the same value set when the
                // view was created.
                G.sort_college = 1;
            }
        });
        ProgressBar ProgressbarCollegeList = view.findViewById(R.id.ProgressbarCollegeList);

        TextView textView = view.findViewById(R.id.app_bar_title);
        textView.setTypeface(G.tf);
        // Workshops hide sort and filter, packages hide only filter, and colleges keep both; a
        // type matching none of the three keeps the layout's default title with both controls
        // visible.
        if (type.equals("education")) {
            textView.setText(R.string.workshops);
            Sort.setVisibility(View.GONE);
            Filter.setVisibility(View.GONE);
            filter_txt.setVisibility(View.GONE);
        }
        if (type.equals("college")) {
            textView.setText(R.string.colleges);
        }
        if (type.equals("product_kit")) {
            textView.setText(R.string.packages);
            Filter.setVisibility(View.GONE);
            filter_txt.setVisibility(View.GONE);
        }

        RecyclerView collegeList = view.findViewById(R.id.college_list);
        collegeList.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(G.context);
        collegeList.setLayoutManager(mLayoutManager);
        collegeList.setFocusable(false);
        collegeList.setItemViewCacheSize(5000000);
        collegeList.setDrawingCacheEnabled(true);

        Sort.setOnClickListener(new SortDialogClickListener(this, ProgressbarCollegeList, collegeList));

        filter_txt.setTypeface(G.tf);
        Filter.setOnClickListener(new FilterDialogClickListener(this, ProgressbarCollegeList, collegeList));

        // First request: page G.college_pagenum (0 after the reset above), "2", sort order "last"
        // and an empty filter string. The progress bar goes in the first slot, the same slot the
        // college sort and filter loaders use.
        ContentLoader contentLoader = new ContentLoader(ProgressbarCollegeList, null, null, null,
                null, null, getActivity(), collegeList,
                null, null, null, true,
                G.generateHashWithHmac256("content", "HMAC_SECRET_PLACEHOLDER"),
                type, G.college_pagenum, "2", "last",
                "");

        // While the bottom sheet is visible, the list gets an 80 bottom margin so the sheet does
        // not sit over its last rows.
        if(G.bottom_sheet.getVisibility() == View.VISIBLE){
            G.setMargins(collegeList,0,0,0,80);
        }

        return view;
    }


}
