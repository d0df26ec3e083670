/*
 * Shows the related-questions list backed by shared state in G: G.relatedquestionsArrayList,
 * G.relatedquestion_pagenum and G.recyclerAdapter_related, loaded with the "related" kind.
 * onCreateView resets that state, builds the adapter and starts the first QuestionListLoader.
 * Swipe-to-refresh reloads only when online, closing the search reloads without that check, and
 * submitting a query runs QuestionSearchLoader into the same RecyclerView. The static getters let
 * the anonymous listeners reach this instance's list and message views.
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

public class RelatedQuestionsFragment extends Fragment {

    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    public TextView MessageView;

    public static TextView getMessageView(RelatedQuestionsFragment fragment) {
        return fragment.MessageView;
    }

    public static RecyclerView getRecyclerView(RelatedQuestionsFragment fragment) {
        return fragment.recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_relative, container, false);





        // Resetting before the adapter is built means each new view starts from page 0 with an
        // empty shared list.
        G.relatedquestionsArrayList.clear();
        G.relatedquestion_pagenum = 0;
        layoutManager = new LinearLayoutManager(G.context,LinearLayoutManager.VERTICAL,false);

        recyclerView = (RecyclerView) view.findViewById(R.id.relative_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        // An item cache this large keeps off-screen rows cached rather than pooled for reuse.
        recyclerView.setItemViewCacheSize(10000000);

        // Replaces the shared G adapter; the previous adapter, read before the assignment, is
        // passed as the final argument.
        G.recyclerAdapter_related = new QuestionListAdapter(G.relatedquestionsArrayList,G.context,getActivity(),recyclerView,"related",G.relatedquestion_pagenum,G.relatedquestionsArrayList,G.recyclerAdapter_related);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ProgressbarQA);

        MessageView = (TextView) view.findViewById(R.id.MessageQA);

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_relative);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // When online, the handler empties the list, notifies the adapter and reloads page
                // 0. When offline, it stops the spinner, hides the message and shows a connection
                // toast, leaving existing rows in place.
                if (NetworkUtils.isOnline(G.context)){
                    G.relatedquestionsArrayList.clear();
                    G.relatedquestion_pagenum = 0;
                    G.recyclerAdapter_related.notifyDataSetChanged();
                    QuestionListLoader questionListloader = new QuestionListLoader(true, getActivity(), getRecyclerView(RelatedQuestionsFragment.this), swipeRefresh,getMessageView(RelatedQuestionsFragment.this), G.relatedquestion_pagenum, "related", G.relatedquestionsArrayList, G.recyclerAdapter_related, progressBar);
                }else{
                    swipeRefresh.setRefreshing(false);
                    getMessageView(RelatedQuestionsFragment.this).setVisibility(View.GONE);
                    new CustomToast(getString(R.string.please_connect));
                }

            }
        });

        // Both branches start the same initial load, so the first page is requested whether or not
        // NetworkUtils reports a connection.
        if (NetworkUtils.isOnline(G.context)){
            QuestionListLoader questionListloader = new QuestionListLoader(true, getActivity(), recyclerView, swipeRefresh,MessageView, G.relatedquestion_pagenum, "related", G.relatedquestionsArrayList, G.recyclerAdapter_related,progressBar);
        }else{
            QuestionListLoader questionListloader = new QuestionListLoader(true, getActivity(), recyclerView, swipeRefresh,MessageView, G.relatedquestion_pagenum, "related", G.relatedquestionsArrayList, G.recyclerAdapter_related,progressBar);

        }

       final SearchView searchView = (SearchView) view.findViewById(R.id.searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // A submitted query resets the shared general-questions state
                // (G.questionsArrayList, G.question_pagenum and G.recyclerAdapter_questions)
                // before QuestionSearchLoader runs with "related". Returning false keeps
                // SearchView's default submit handling.
                G.questionsArrayList.clear();
                G.question_pagenum=0;
                G.recyclerAdapter_questions.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                getMessageView(RelatedQuestionsFragment.this).setVisibility(View.INVISIBLE);
                QuestionSearchLoader questionsearchloader = new QuestionSearchLoader(getActivity(), getRecyclerView(RelatedQuestionsFragment.this), query, "related", getMessageView(RelatedQuestionsFragment.this),progressBar);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                return false;
            }
        });


        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search rebuilds the related list from page 0 without an online
                // check; returning false lets SearchView clear its text and collapse.
                G.relatedquestionsArrayList.clear();
                G.relatedquestion_pagenum=0;
                G.recyclerAdapter_related.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                getMessageView(RelatedQuestionsFragment.this).setVisibility(View.INVISIBLE);
                QuestionListLoader questionListloader = new QuestionListLoader(true, getActivity(), getRecyclerView(RelatedQuestionsFragment.this), swipeRefresh,getMessageView(RelatedQuestionsFragment.this), G.relatedquestion_pagenum, "related", G.relatedquestionsArrayList, G.recyclerAdapter_related, progressBar);
                return false;
            }
        });


        // Uses the platform id of the SearchView's inner text field so its font and 12sp text size
        // can be set.
        int searchEditId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchEdit = (TextView) searchView.findViewById(searchEditId);
        searchEdit.setTypeface(G.tf_Light);
        searchEdit.setTextSize(12);



        // When the bottom sheet is visible, only the list gets extra margins here, since this
        // screen has no add button.
        if (G.bottom_sheet.getVisibility()==View.VISIBLE){

            G.setMargins(recyclerView,0,0,0,80);

        }

        return view;
    }


}
