/*
 * Builds the screen that lists the user's own answers, using list state held in static fields on G
 * rather than in the fragment. Each time the view is created, the shared answer list and page
 * counter are reset and a new adapter is stored back into G. A QuestionListLoader is then started
 * with the "my_response" tag. Pull-to-refresh and closing the search box each clear that state and
 * start a new loader. Submitting a search hands the same RecyclerView to a QuestionSearchLoader.
 */
package app.screens;

import answers.CustomToast;
import answers.NetworkUtils;
import answers.QuestionListAdapter;

import app.content.QuestionListLoader;
import app.content.QuestionSearchLoader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorvavik.G;
import com.lorvavik.R;

public class MyAnswersFragment extends Fragment {

    public RecyclerView recyclerView;
    public TextView message;

    public MyAnswersFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_myanswer, container, false);

        // Resetting the shared list and page number before the adapter is built makes a recreated
        // view start again from page zero. Otherwise the new view would show the rows left from
        // the earlier one.
        G.myAnswersArrayList.clear();
        G.myanswer_pagenum = 0;

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.myanswer_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setItemViewCacheSize(10000000);

        // The arguments are evaluated before the assignment, so the last parameter receives the
        // adapter from the previous view, or null the first time. The same list is passed twice,
        // and the page number is copied as its current value, 0.
        G.recyclerAdapter_myanswer = new QuestionListAdapter(G.myAnswersArrayList, G.context, getActivity(), recyclerView, "my_response", G.myanswer_pagenum, G.myAnswersArrayList, G.recyclerAdapter_myanswer);


        final ProgressBar pb = (ProgressBar) rootView.findViewById(R.id.ProgressbarQA);
        message = (TextView) rootView.findViewById(R.id.MessageQA);

        final SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_my_answer);
        // Each refresh first checks connectivity, so going offline never clears the rows already
        // shown.
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        if (NetworkUtils.isOnline(G.context)) {
                            G.myAnswersArrayList.clear();
                            G.myanswer_pagenum = 0;
                            // Notifying right after the clear keeps the adapter from binding
                            // positions that no longer exist in the emptied list.
                            G.recyclerAdapter_myanswer.notifyDataSetChanged();

                            // The loader receives the swipe layout, message view and progress bar
                            // along with the list and adapter. The fragment keeps no reference to
                            // it.
                            QuestionListLoader loader2 = new QuestionListLoader(true, getActivity(), recyclerView, swipeLayout, message, G.myanswer_pagenum, "my_response", G.myAnswersArrayList, G.recyclerAdapter_myanswer, pb);
                        } else {
                            // No loader runs on this branch, so the spinner is stopped here.
                            // Otherwise it would keep spinning.
                            swipeLayout.setRefreshing(false);
                            message.setVisibility(View.GONE);
                            new CustomToast((String) getString(R.string.please_connect));

                        }
                    }
                }
        );


        // Both branches build an identical loader, so the first load is attempted whether or not a
        // connection is reported.
        if (NetworkUtils.isOnline(G.context)) {

            QuestionListLoader loader1 = new QuestionListLoader(true, getActivity(), recyclerView, swipeLayout, message, G.myanswer_pagenum, "my_response", G.myAnswersArrayList, G.recyclerAdapter_myanswer, pb);

        } else {
            QuestionListLoader loader2 = new QuestionListLoader(true, getActivity(), recyclerView, swipeLayout, message, G.myanswer_pagenum, "my_response", G.myAnswersArrayList, G.recyclerAdapter_myanswer, pb);
        }

        SearchView searchView = (SearchView) rootView.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clears the shared questions list, its page counter and its adapter, not the
                // answer list shown here. The search loader is given this fragment's RecyclerView.
                G.questionsArrayList.clear();
                G.question_pagenum = 0;
                G.recyclerAdapter_questions.notifyDataSetChanged();

                pb.setVisibility(View.VISIBLE);
                message.setVisibility(View.INVISIBLE);
                QuestionSearchLoader loader = new QuestionSearchLoader(getActivity(), recyclerView, query, "my_response", message, pb);

                // Returning false keeps the SearchView's default submit behaviour.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search resets the answer state in the same way as a refresh, but
                // without checking connectivity.
                G.myAnswersArrayList.clear();
                G.myanswer_pagenum = 0;
                G.recyclerAdapter_myanswer.notifyDataSetChanged();

                pb.setVisibility(View.VISIBLE);
                message.setVisibility(View.INVISIBLE);
                QuestionListLoader loader1 = new QuestionListLoader(true, getActivity(), recyclerView, swipeLayout, message, G.myanswer_pagenum, "my_response", G.myAnswersArrayList, G.recyclerAdapter_myanswer, pb);

                // Returning false lets the SearchView clear and collapse itself as usual.
                return false;
            }
        });


        // The SearchView's inner text field has no public accessor. It is looked up by its
        // platform resource name so that its font and its 12sp size can be set.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchPlate = (TextView) searchView.findViewById(searchPlateId);
        searchPlate.setTypeface(G.tf_Light);
        searchPlate.setTextSize(12);

        // When the shared bottom sheet is showing, a bottom value of 80 is passed to G.setMargins
        // so the last rows are not hidden behind it.
        if(G.bottom_sheet.getVisibility() == View.VISIBLE){
            G.setMargins(recyclerView, 0, 0, 0, 80);
        }

        return rootView;
    }


}
