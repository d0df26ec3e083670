/*
 * Shows the pedia list as a grid with a search field. Its data lives in shared static state on G:
 * the item list, page counter, current adapter and search text. onCreateView resets that state,
 * builds a list-mode PediaAdapter, sizes the grid by screen size and starts a PediaListLoader from
 * page 0. Submitting a query swaps in a search-mode adapter and starts a PediaSearch; clearing the
 * field swaps back to list mode and reloads. Each swap empties the shared list, hides the grid and
 * shows the progress bar.
 */
package app.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import answers.PediaAdapter;
import app.content.PediaListLoader;
import app.content.PediaSearch;

import com.lorvavik.G;
import com.lorvavik.R;

public class PediaListFragment extends Fragment {

    public RecyclerView recyclerView;
    public Integer spanCount;
    /**
     * Static accessor that the anonymous search listener uses to reach this instance's grid
     * through PediaListFragment.this.
     */
    public static RecyclerView getRecyclerView (PediaListFragment currentClass){
        return currentClass.recyclerView;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_pedia, container, false);
        ProgressBar progressBar=(ProgressBar) v.findViewById(R.id.ProgressbarPediaList);
        // The page counter and list are global, so they are reset here. Without this, a reopened
        // screen would start from the previous page with old items.
        G.pedia_pagenum=0;
        G.pediaArrayList.clear();

        recyclerView =(RecyclerView) v.findViewById(R.id.pedia_list);

        G.pedia_list_adapter= new PediaAdapter(G.pediaArrayList,G.context,getActivity(),recyclerView,"list");

        SearchView Search = (SearchView) v.findViewById(R.id.search);

        // Hide the search icon inside the search field
        int searchImgId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        // The found view is cast and used without a null check, so the platform SearchView must
        // contain this id.
        ImageView v_ = (ImageView) Search.findViewById(searchImgId);
        v_.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        v_.setVisibility(View.GONE);
        // Clearing and disabling focus keeps the search field from taking focus when the screen
        // opens.
        Search.clearFocus();
        Search.setFocusable(false);

        int id = Search.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);

        TextView textView = (TextView) Search.findViewById(id);
        textView.setTypeface(G.tf_Light);
        textView.setTextSize( 16);


        // spanCount is 2 for normal or smaller screens, 3 for large and 4 for xlarge. The grid below
        // needs one of these values.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            spanCount=3;
        }

        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            spanCount=4;
        }

        // This check comes last and uses <=, so SIZE_SMALL, SIZE_NORMAL and SIZE_UNDEFINED (value
        // 0) all get 2. Every defined size value therefore sets spanCount before it is unboxed
        // below.
        if((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            spanCount=2;
        }

        GridLayoutManager manager = new GridLayoutManager(G.context, spanCount);

        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // The adapter is read from G on every call, so after a search replaces
                // G.pedia_list_adapter the grid follows the new one. View types 0 and 2 span the
                // full row (3 cells on a large screen, for example); type 1 and any other type
                // take one cell.
                switch (G.pedia_list_adapter.getItemViewType(position)) {
                    case 0:
                        return spanCount;
                    case 1:
                        return 1;
                    case 2:
                        return spanCount;
                    default:
                        return 1;
                }
            }
        });

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setFocusable(false);
        recyclerView.setItemViewCacheSize(5000000);
        recyclerView.setDrawingCacheEnabled(true);

        // Loads the first page, since pedia_pagenum was just reset to 0.
        PediaListLoader pediaListLoader=new PediaListLoader(progressBar,getActivity(),recyclerView,G.pedia_pagenum);


        Search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                G.pediasearchValue=query;


                // The page and list are reset before the search-mode adapter is built, so the
                // search starts on an empty list at page 0. PediaSearch then gets the query and
                // page 0.
                G.pedia_pagenum=0;
                G.pediaArrayList.clear();
                G.pedia_list_adapter =new PediaAdapter(G.pediaArrayList,G.context,getActivity(),getRecyclerView(PediaListFragment.this),"search");
                getRecyclerView(PediaListFragment.this).setVisibility(View.INVISIBLE);
                G.pedia_list_adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                PediaSearch pediaSerach=new PediaSearch(getActivity(),getRecyclerView(PediaListFragment.this),query,null,progressBar,0);


                // Returning false lets SearchView also run its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Only an emptied field acts here: typing does nothing until submit, and clearing
                // restores list mode and reloads from page 0.
                if(s.length()==0){
                    G.pediaArrayList.clear();
                    G.pedia_pagenum=0;
                    G.pedia_list_adapter= new PediaAdapter(G.pediaArrayList,G.context,getActivity(),getRecyclerView(PediaListFragment.this),"list");
                    getRecyclerView(PediaListFragment.this).setVisibility(View.INVISIBLE);
                    G.pedia_list_adapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.VISIBLE);
                    PediaListLoader pediaListLoader=new PediaListLoader(progressBar,getActivity(),getRecyclerView(PediaListFragment.this),G.pedia_pagenum);
                }

                return false;
            }

        });


        // Checked once, at view creation. While G.bottom_sheet is visible, the grid gets a bottom
        // margin of 80 through G.setMargins.
        if (G.bottom_sheet.getVisibility() == View.VISIBLE) {
            G.setMargins(recyclerView, 0, 0, 0, 80);
        }

        return v;
    }



}
