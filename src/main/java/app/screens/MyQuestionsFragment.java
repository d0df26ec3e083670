/*
 * Shows the user's own questions in a paged list backed by shared state in G:
 * G.myquestionsArrayList, G.myquestion_pagenum and G.recyclerAdapter_myquestions. onCreateView
 * resets that state, builds the adapter, then starts a QuestionListLoader if the device is online.
 * Swipe-to-refresh and closing the search box each reset the same state and start a new load.
 * Submitting a query runs QuestionSearchLoader against the same RecyclerView. Both the floating
 * button and the tooltip open the add-question activity.
 */
package app.screens;

import answers.CustomToast;
import answers.NetworkUtils;
import answers.QuestionListAdapter;

import app.content.QuestionListLoader;
import app.content.QuestionSearchLoader;

import android.content.Intent;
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
import com.lorvavik.activity.activity_add_question;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MyQuestionsFragment extends Fragment {


    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    public TextView MessageView;

    /**
     * The static accessors let the anonymous listeners read this instance's current recyclerView
     * and MessageView through MyQuestionsFragment.this.
     */
    public static TextView getMessageView(MyQuestionsFragment fragment) {
        return fragment.MessageView;
    }

    public static RecyclerView getRecyclerView(MyQuestionsFragment fragment) {
        return fragment.recyclerView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_myquestion, container, false);

        TextView tooltip = (TextView) view.findViewById(R.id.tooltip);
        tooltip.setTypeface(G.tf);

        // Clears the shared list and page counter before the adapter is built, so a recreated view
        // starts from page 0 instead of appending to rows left by an earlier view.
        G.myquestionsArrayList.clear();
        G.myquestion_pagenum = 0;
        layoutManager = new LinearLayoutManager(G.context,LinearLayoutManager.VERTICAL,false);

        recyclerView = (RecyclerView) view.findViewById(R.id.myquestion_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setItemViewCacheSize(10000000);

        // The adapter is stored in the shared G field that the loaders and refresh handlers use;
        // its last argument is the previous value of that same field, read before the assignment.
        G.recyclerAdapter_myquestions = new QuestionListAdapter(G.myquestionsArrayList,G.context,getActivity(),recyclerView,"my_question",G.myquestion_pagenum,G.myquestionsArrayList,G.recyclerAdapter_myquestions);

        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.ProgressbarQA);

        MessageView = (TextView) view.findViewById(R.id.MessageQA);

        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)view.findViewById(R.id.swipe_my_question);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The list is emptied and reloaded only when online; offline, the spinner stops,
                // the message is hidden and a toast asks for a connection, leaving the current
                // rows in place.
                if (NetworkUtils.isOnline(G.context)){
                    G.myquestionsArrayList.clear();
                    G.myquestion_pagenum = 0;
                    // Notifying right after clearing keeps the RecyclerView from holding positions
                    // into the now-empty list before the loader adds page 0.
                    G.recyclerAdapter_myquestions.notifyDataSetChanged();
                    QuestionListLoader questionListloader = new QuestionListLoader(true, getActivity(), getRecyclerView(MyQuestionsFragment.this), swipeRefresh,getMessageView(MyQuestionsFragment.this), G.myquestion_pagenum, "my_question", G.myquestionsArrayList, G.recyclerAdapter_myquestions, progressBar);
                }else {
                    swipeRefresh.setRefreshing(false);
                    getMessageView(MyQuestionsFragment.this).setVisibility(View.GONE);
                    new CustomToast(getString(R.string.please_connect));
                }
            }
        });

        // The first page is requested only when online; offline, the list stays empty and no toast
        // is shown.
        if (NetworkUtils.isOnline(G.context)){
            QuestionListLoader questionListloader = new QuestionListLoader(true, getActivity(), recyclerView, swipeRefresh,MessageView, G.myquestion_pagenum, "my_question", G.myquestionsArrayList, G.recyclerAdapter_myquestions, progressBar);
        }

       final SearchView searchView = (SearchView) view.findViewById(R.id.searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // Submitting a search resets G.questionsArrayList, G.question_pagenum and
                // G.recyclerAdapter_questions, then runs QuestionSearchLoader with the
                // "my_question" kind. Returning false leaves SearchView's default submit handling
                // in place.
                G.questionsArrayList.clear();
                G.question_pagenum=0;
                G.recyclerAdapter_questions.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                getMessageView(MyQuestionsFragment.this).setVisibility(View.INVISIBLE);
                QuestionSearchLoader questionsearchloader = new QuestionSearchLoader(getActivity(), getRecyclerView(MyQuestionsFragment.this), query, "my_question", getMessageView(MyQuestionsFragment.this),progressBar);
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
                // Closing the search restores the normal list by clearing the my-question state
                // and reloading page 0, with no online check. Returning false lets SearchView
                // clear and collapse as usual.
                G.myquestionsArrayList.clear();
                G.myquestion_pagenum=0;
                G.recyclerAdapter_myquestions.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                getMessageView(MyQuestionsFragment.this).setVisibility(View.INVISIBLE);
                QuestionListLoader questionListloader = new QuestionListLoader(true, getActivity(), getRecyclerView(MyQuestionsFragment.this), swipeRefresh,getMessageView(MyQuestionsFragment.this), G.myquestion_pagenum, "my_question", G.myquestionsArrayList, G.recyclerAdapter_myquestions, progressBar);
                return false;
            }
        });


        // Looks up the platform id of the SearchView's inner text field so its font and 12sp text
        // size can be set; this relies on the platform layout exposing that id.
        int searchEditId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchEdit = (TextView) searchView.findViewById(searchEditId);
        searchEdit.setTypeface(G.tf_Light);
        searchEdit.setTextSize(12);


        FloatingActionButton add = (FloatingActionButton) view.findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),activity_add_question.class);
                startActivity(intent);
            }
        });

        tooltip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),activity_add_question.class);
                startActivity(intent);
            }
        });


        // Extra margins are applied through G.setMargins only when the shared bottom sheet is
        // visible at the moment the view is created.
        if (G.bottom_sheet.getVisibility()==View.VISIBLE){

            G.setMargins(add,20,0,0,80);
            G.setMargins(recyclerView,0,0,0,80);

        }
        return view;
    }


}
