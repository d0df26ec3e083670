/*
 * Shows a pull-to-refresh, searchable list of questions whose items, page counter and adapter live
 * in the global G holder rather than in the fragment. Creating the view resets that shared state,
 * builds the adapter over G.questionsArrayList and, when online, starts a QuestionListLoader.
 * Refresh, search submit and search close each clear the list, reset the page to 0 and start a new
 * list or search loader. Both the floating button and the tooltip text open activity_add_question.
 */
package app.screens;

import answers.NetworkUtils;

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

import answers.CustomToast;
import answers.QuestionListAdapter;

import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_add_question;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class QuestionsFragment extends Fragment {
    public LinearLayoutManager layoutManager;
    public RecyclerView questionList;
    public TextView messageText;

    public QuestionsFragment() {
    }

    /**
     * The anonymous listeners below call these static accessors, so they read whatever view the
     * field holds at the moment the event fires.
     */
    public static TextView getMessageText(QuestionsFragment questionsFragment) {
        return questionsFragment.messageText;
    }

    public static RecyclerView getQuestionList(QuestionsFragment questionsFragment) {
        return questionsFragment.questionList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // The inflated view is not attached to the parent because the fragment manager attaches
        // the returned view itself.
        View view = inflater.inflate(R.layout.fragment_newquestion, parent, false);

        TextView add_txt = (TextView) view.findViewById(R.id.tooltip);
        add_txt.setTypeface(G.tf);

        // Each new view clears the shared list and page counter, so any other code holding
        // G.questionsArrayList also sees it emptied.
        G.questionsArrayList.clear();
        G.question_pagenum = 0;

        layoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        questionList = (RecyclerView) view.findViewById(R.id.newquestion_list);

        questionList.setHasFixedSize(true);
        questionList.setLayoutManager(layoutManager);
        questionList.setFocusable(false);
        // RecyclerView keeps off-screen item views in its cache up to this count, so in practice
        // views are kept rather than rebound.
        questionList.setItemViewCacheSize(10000000);

        ProgressBar ProgressbarQA = (ProgressBar) view.findViewById(R.id.ProgressbarQA);
        messageText = (TextView) view.findViewById(R.id.MessageQA);

        // The last constructor argument is evaluated before the assignment, so the adapter
        // receives whatever adapter G held before, or null on first creation; the page number is
        // passed by value and is 0 here.
        G.recyclerAdapter_questions = new QuestionListAdapter(G.questionsArrayList, G.context, getActivity(), questionList, "all", G.question_pagenum, G.questionsArrayList, G.recyclerAdapter_questions);

        SwipeRefreshLayout refrsh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_new_question);
        refrsh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // An offline refresh only stops the spinner and shows a toast, so the current list
                // stays in place.
                if (NetworkUtils.isOnline(G.context)) {
                    G.questionsArrayList.clear();
                    G.question_pagenum = 0;
                    // The adapter is notified right after the clear so the emptied list is shown
                    // before the loader adds anything.
                    G.recyclerAdapter_questions.notifyDataSetChanged();

                    // The loader is not stored; whatever it does starts from its constructor.
                    new QuestionListLoader(true, getActivity(), getQuestionList(QuestionsFragment.this), refrsh, getMessageText(QuestionsFragment.this), G.question_pagenum, "all",
                            G.questionsArrayList, G.recyclerAdapter_questions, ProgressbarQA);
                } else {
                    refrsh.setRefreshing(false);
                    new CustomToast(getString(R.string.please_connect));
                }
            }
        });

        // When offline at creation, nothing is loaded and no toast is shown, so the list stays
        // empty until a refresh.
        if (NetworkUtils.isOnline(G.context)) {
            new QuestionListLoader(true, getActivity(), questionList, refrsh, messageText, G.question_pagenum, "all", G.questionsArrayList, G.recyclerAdapter_questions, ProgressbarQA);
        }

        SearchView searchView = (SearchView) view.findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit starts from an empty list at page 0, shows the progress bar and
                // hides the message before the search loader runs.
                G.questionsArrayList.clear();
                G.question_pagenum = 0;
                G.recyclerAdapter_questions.notifyDataSetChanged();
                ProgressbarQA.setVisibility(View.VISIBLE);
                getMessageText(QuestionsFragment.this).setVisibility(View.INVISIBLE);

                new QuestionSearchLoader(QuestionsFragment.this.getActivity(), getQuestionList(QuestionsFragment.this), query, "all", getMessageText(QuestionsFragment.this), ProgressbarQA);
                // Returning false leaves the SearchView to do its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never triggers a search; only a submit does.
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search reloads the full list just as a refresh does, but without
                // checking the network first.
                G.questionsArrayList.clear();
                G.question_pagenum = 0;
                G.recyclerAdapter_questions.notifyDataSetChanged();
                ProgressbarQA.setVisibility(View.VISIBLE);
                getMessageText(QuestionsFragment.this).setVisibility(View.INVISIBLE);

                new QuestionListLoader(true, getActivity(), getQuestionList(QuestionsFragment.this), refrsh, getMessageText(QuestionsFragment.this), G.question_pagenum, "all",
                        G.questionsArrayList, G.recyclerAdapter_questions, ProgressbarQA);
                // Returning false lets the SearchView clear its text and close as usual.
                return false;
            }
        });

        // The inner text field of the framework SearchView is looked up by its resource name so
        // that its font and size can be changed.
        int searchEditTextId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchTextView = (TextView) searchView.findViewById(searchEditTextId);
        searchTextView.setTypeface(G.tf_Light);
        searchTextView.setTextSize(12);

        FloatingActionButton add_question = (FloatingActionButton) view.findViewById(R.id.add);
        add_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addquestionintent = new Intent(QuestionsFragment.this.getActivity(), activity_add_question.class);
                startActivity(addquestionintent);
            }
        });

        add_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addquestionintent = new Intent(QuestionsFragment.this.getActivity(), activity_add_question.class);
                startActivity(addquestionintent);
            }
        });
        // Checked only once, when the view is created: if the bottom sheet is showing, the button
        // and the list each get a bottom margin of 80 through G.setMargins.
        if (G.bottom_sheet.getVisibility() == View.VISIBLE) {
            G.setMargins(add_question, 20, 0, 0, 80);
            G.setMargins(questionList, 0, 0, 0, 80);
        }
        return view;
    }
}
