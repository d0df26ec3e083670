/*
 * Provides a search screen whose results live in shared state on G: G.SearchsArrayList holds the
 * results, G.Search_pagenum the page counter, and G.Search_list_adapter the adapter built here
 * around that list. Submitting a query stores it in G.searchValue, shows the progress bar, creates
 * a SearchLoader with the list views and hides the keyboard. Any edit of the text empties the
 * shared list, resets the page counter and search type, and switches to the greyed styling. The
 * static showResultStyle restores the result colors and shows the card, sort icon and filter text.
 * It relies on onCreateView having filled the static view fields first.
 */
package app.screens;

import answers.SearchAdapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.SearchLoader;

import com.lorvavik.G;
import com.lorvavik.R;

/**
 * Holds its views in static fields so showResultStyle can restyle them without an instance. The fields
 * point at the views of the most recently created instance and stay null until onCreateView has
 * run.
 */
public class SearchFragment extends Fragment {
    /**
     * Kept per instance, unlike the static views, because it is only handed to SearchAdapter and
     * SearchLoader rather than restyled from outside.
     */
    public ProgressBar progressBar;
    public static ConstraintLayout resultLayout;
    public static ConstraintLayout parentLayout;
    public static CardView cardView;
    public static ImageView sortIcon;
    public static TextView filterText;

    /**
     * Dereferences the static fields directly, so calling it before any onCreateView has run fails
     * with a NullPointerException; after several instances it restyles only the newest one's
     * views.
     */
    public static void showResultStyle() {
        resultLayout.setBackgroundColor(Color.parseColor("#92278F"));
        parentLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));
        cardView.setVisibility(View.VISIBLE);
        sortIcon.setVisibility(View.VISIBLE);
        filterText.setVisibility(View.VISIBLE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_search, container, false);

        resultLayout = v.findViewById(R.id.constraintLayout2);
        parentLayout = v.findViewById(R.id.parent);
        cardView = v.findViewById(R.id.cardview2);
        progressBar = v.findViewById(R.id.progressBar);
        sortIcon = v.findViewById(R.id.sort);
        filterText = v.findViewById(R.id.filter_txt);

        filterText.setTypeface(G.tf);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context);
        final RecyclerView recyclerView = v.findViewById(R.id.search_result_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setItemViewCacheSize(5000000);
        recyclerView.setDrawingCacheEnabled(true);

        // Built before the listeners so onQueryTextChange can notify it; each new view replaces
        // the global adapter, while the result list it wraps stays the same shared object.
        G.Search_list_adapter = new SearchAdapter(progressBar, G.SearchsArrayList, G.context, getActivity(), recyclerView, sortIcon);

        final SearchView searchView = (SearchView) v.findViewById(R.id.search);
        searchView.setIconifiedByDefault(false);

        // The magnifier icon is looked up by its framework id name; zero-size layout params
        // together with GONE keep it from taking any space in the field.
        int searchImgId = getResources().getIdentifier("android:id/search_mag_icon", null, null);
        ImageView searchIcon = (ImageView) searchView.findViewById(searchImgId);
        searchIcon.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

        searchIcon.setVisibility(View.GONE);

        ImageView back = (ImageView) v.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the same four-type value that a text change sets, so the next visit
                // does not keep a narrowed search type.
                G.searchType = "college,designteam,article,publication";
                getActivity().onBackPressed();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                G.searchValue = query;
                progressBar.setVisibility(View.VISIBLE);
                SearchLoader searchLoader = new SearchLoader(progressBar, getActivity(), recyclerView, sortIcon);
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getActivity().getCurrentFocus();
                // getCurrentFocus may return null; creating a View in that case lets
                // getWindowToken be called without a null dereference.
                if (view == null) {
                    view = new View(getActivity());
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Returning false leaves SearchView's own submit handling in place after this
                // work.
                return false;
            }


            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every change, including clearing the field, so old results and the page
                // counter never carry over into a new query's results.
                G.searchType = "college,designteam,article,publication";
                resultLayout.setBackgroundColor(Color.parseColor("#95989A"));
                parentLayout.setBackgroundColor(Color.parseColor("#95989A"));
                cardView.setVisibility(View.INVISIBLE);
                sortIcon.setVisibility(View.INVISIBLE);
                filterText.setVisibility(View.INVISIBLE);
                G.SearchsArrayList.clear();
                G.Search_pagenum = 0;
                // Without this notify, the adapter would still show rows that were just removed
                // from the shared list.
                G.Search_list_adapter.notifyDataSetChanged();
                return false;
            }
        });

        // change font of searchView
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // Found by its framework id name in the same way as the magnifier icon, since SearchView
        // does not expose its text field.
        TextView textView = searchView.findViewById(id);
        textView.setTypeface(G.tf_Light);
        textView.setTextSize(16);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open when the screen appears, and the requestFocus below puts the
        // cursor in the search field so typing can start at once.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        searchView.requestFocus();
        return v;
    }
}
