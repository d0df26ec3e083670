/*
 * Shows the list of questions the user follows, with swipe-to-refresh and a search box. The list
 * data, its page counter and its adapter live in static fields of G (followedquestionsArrayList,
 * followedquestion_pagenum, recyclerAdapter_followedquestions), and every QuestionListLoader gets
 * all three along with this fragment's views. Each reload follows the same order: clear the list,
 * reset the page to 0, notify the adapter, then start a loader in "following" mode. Search hands
 * the query to QuestionSearchLoader, and closing the search reloads the followed list.
 */
package app.screens;

import answers.NetworkUtils;
import answers.CustomToast;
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

public class FollowedQuestionsFragment extends Fragment {

    /**
     * Static accessor used inside the anonymous listeners, reached through
     * FollowedQuestionsFragment.this.
     */
    public static TextView getMessageView(FollowedQuestionsFragment followedQuestionsFragment) {
        return followedQuestionsFragment.messageView;
    }
    /**
     * Static accessor for the list, used the same way as getMessageView.
     */
    public static RecyclerView getFollowedList(FollowedQuestionsFragment followedQuestionsFragment) {
        return followedQuestionsFragment.followedList;
    }
    public RecyclerView followedList;
    public LinearLayoutManager layoutManager;
    public TextView messageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View returnView = inflater.inflate(R.layout.fragment_followquestion, container, false);
        // The list and page counter are static and outlive this view, so they are reset on each
        // view creation. The adapter built below and the first loader then start from page 0 with
        // no rows left from before.
        G.followedquestionsArrayList.clear();
        G.followedquestion_pagenum = 0;
        layoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        followedList = (RecyclerView) returnView.findViewById(R.id.followed_question_list);
        followedList.setHasFixedSize(true);
         followedList.setLayoutManager(layoutManager);
        followedList.setFocusable(false);
        followedList.setItemViewCacheSize(10000000);


        // Assigned to the static field so the refresh and close listeners can notify the same
        // adapter after clearing the shared list.
        G.recyclerAdapter_followedquestions = new QuestionListAdapter(G.followedquestionsArrayList,
                G.context, getActivity(), followedList, "following", G.followedquestion_pagenum,
                G.followedquestionsArrayList, G.recyclerAdapter_followedquestions);
        final ProgressBar progressBarQA = (ProgressBar) returnView.findViewById(R.id.ProgressbarQA);
        messageView = (TextView) returnView.findViewById(R.id.MessageQA);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) returnView.findViewById(R.id.swipe_followed_question);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // When offline the list is not cleared, the spinner is stopped at once and a toast
                // is shown, so the rows already loaded stay on screen.
                if (NetworkUtils.isOnline(G.context)) {
                    G.followedquestionsArrayList.clear();
                    G.followedquestion_pagenum = 0;
                    G.recyclerAdapter_followedquestions.notifyDataSetChanged();
                    new QuestionListLoader(true, getActivity(), FollowedQuestionsFragment.getFollowedList(FollowedQuestionsFragment.this),
                            swipeRefreshLayout, FollowedQuestionsFragment.getMessageView(FollowedQuestionsFragment.this),
                            G.followedquestion_pagenum, "following", G.followedquestionsArrayList,
                            G.recyclerAdapter_followedquestions, progressBarQA);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    new CustomToast(getString(R.string.please_connect));
                }

            }
        });
        // The first load runs online or offline; only the loader's first argument follows the
        // connectivity check.
        if (NetworkUtils.isOnline(G.context)) {
            new QuestionListLoader(true, getActivity(), followedList, swipeRefreshLayout, messageView, G.followedquestion_pagenum,
                    "following", G.followedquestionsArrayList, G.recyclerAdapter_followedquestions, progressBarQA);
        } else {
            new QuestionListLoader(false, getActivity(), followedList, swipeRefreshLayout, messageView, G.followedquestion_pagenum,
                    "following", G.followedquestionsArrayList, G.recyclerAdapter_followedquestions, progressBarQA);
        }
        SearchView searchView = (SearchView) returnView.findViewById(R.id.searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Resets G.questionsArrayList, G.question_pagenum and G.recyclerAdapter_questions,
                // shows the progress bar and hides the message, then starts QuestionSearchLoader
                // with the query in "following" mode.
                G.questionsArrayList.clear();
                G.question_pagenum = 0;
                G.recyclerAdapter_questions.notifyDataSetChanged();
                progressBarQA.setVisibility(View.VISIBLE);
                FollowedQuestionsFragment.getMessageView(FollowedQuestionsFragment.this).setVisibility(View.INVISIBLE);
                new QuestionSearchLoader(getActivity(), FollowedQuestionsFragment.getFollowedList(FollowedQuestionsFragment.this), query,
                        "following", FollowedQuestionsFragment.getMessageView(FollowedQuestionsFragment.this), progressBarQA);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Closing the search reloads this page's list from page 0.
        // Returning false keeps the SearchView's default close behaviour.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                G.followedquestionsArrayList.clear();
                G.followedquestion_pagenum = 0;
                G.recyclerAdapter_followedquestions.notifyDataSetChanged();
                progressBarQA.setVisibility(View.VISIBLE);
                new QuestionListLoader(true, getActivity(), FollowedQuestionsFragment.getFollowedList(FollowedQuestionsFragment.this),
                        swipeRefreshLayout, FollowedQuestionsFragment.getMessageView(FollowedQuestionsFragment.this),
                        G.followedquestion_pagenum, "following", G.followedquestionsArrayList, G.recyclerAdapter_followedquestions, progressBarQA);
                return false;
            }
        });
        // Style the SearchView's built-in text field
        int searchSrcTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        // The id is looked up by name at run time, because the search text field belongs to the
        // framework's SearchView layout and has no constant in the app's R class.
        TextView et = (TextView) searchView.findViewById(searchSrcTextId);
        et.setTypeface(G.tf_Light);
        et.setTextSize(12);

        // Read once when the view is created; while G.bottom_sheet is visible, G.setMargins is
        // called on the list with 0, 0, 0, 80.
        if(G.bottom_sheet.getVisibility()==View.VISIBLE) {
            G.setMargins(followedList, 0, 0, 0, 80);
        }
        return returnView;
    }

}
