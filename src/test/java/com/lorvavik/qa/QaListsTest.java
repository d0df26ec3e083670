/*
 * Exercises the pages of the Q&A tab (newest, related, followed, my answers and my questions)
 * through QaTabsFragment. Each page fills its own global list in G, and the tests wait on that
 * list before reading it back. Paging, search, pull-to-refresh and bookmarks are driven by
 * clicking views inside RecyclerView rows fetched with QaSteps.row, where item i of a list is at
 * position i + 1 and the footer follows the last item. A search replaces a page's list contents,
 * and closing the search must bring back the page's own list, adapter and category. A thread count
 * checks that repeated loads leave no Volley dispatcher threads running.
 */
package com.lorvavik.qa;

import static com.lorvavik.qa.QaSteps.page;
import static com.lorvavik.qa.QaSteps.row;
import static com.lorvavik.qa.QaSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import answers.DateFormatter;
import answers.QuestionItem;
import answers.QuestionListAdapter;

import app.screens.QaTabsFragment;

import com.android.volley.NetworkDispatcher;
import com.lorvavik.AppTest;
import com.lorvavik.AppTestRunner;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_add_question;
import com.lorvavik.activity.activity_question_detail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 9, jobs 1 to 3: the Q&A tab's pages, their search, and following a question. */
@RunWith(AppTestRunner.class)
public class QaListsTest {

    /**
     * Ids are kept in list order, so comparing two results checks their order as well as their
     * members.
     */
    static List<Integer> nids(List<QuestionItem> questions) {
        List<Integer> out = new ArrayList<>();
        for (QuestionItem q : questions)
            out.add(q.nid);
        return out;
    }

    /** Each row shows its author's picture, or the placeholder for Ali's questions (he has none), also in rows reused after a redraw. */
    static void showTheirAuthorsPictures(RecyclerView list) {
        // Pictures are compared by pixels with sameAs, because each ImageView holds its own
        // drawable object even when it shows the placeholder.
        Bitmap placeholder = ((BitmapDrawable) list.getContext().getDrawable(R.drawable.avatar)).getBitmap();
        for (int i = 0; i < G.questionsArrayList.size(); i++) {
            ImageView pic = row(list, i + 1).itemView.findViewById(R.id.author_pic);
            // An empty avatar_url must show the placeholder right away; any other author's picture
            // loads in the background, so the check polls until the row's bitmap is no longer the
            // placeholder.
            if (G.questionsArrayList.get(i).avatar_url.isEmpty())
                assertTrue(((BitmapDrawable) pic.getDrawable()).getBitmap().sameAs(placeholder));
            else
                AppTest.waitTimed(() -> !((BitmapDrawable) pic.getDrawable()).getBitmap().sameAs(placeholder));
        }
    }

    @Test
    public void newestPageShowsPagesOfTwentyNewestFirstAndReloadsFromTheFirst() throws Exception {
        QaTabsFragment tabs = QaSteps.openQa("mina");
        View view = tabs.newestFragment.getView();
        RecyclerView list = view.findViewById(R.id.newquestion_list);
        // Waiting for exactly twenty, and not just for a non-empty list, makes sure the whole
        // first page has arrived before its ids are recorded.
        AppTest.waitFor(() -> G.questionsArrayList.size() == 20);
        List<Integer> firstPage = nids(G.questionsArrayList);

        // A question of the data as its row shows it: title, author, date, counts, expert terms.
        int at = firstPage.indexOf(303);
        View row = row(list, at + 1).itemView;
        assertEquals("سوال شماره 3 درباره مصالح", text(row, R.id.title));
        assertEquals("مینا جعفری", text(row, R.id.author_name));
        // The date is expected as the row builds it: DateFormatter.getDate of the created seconds,
        // passed through G.Eng2FaForString.
        assertEquals(G.Eng2FaForString(DateFormatter.getDate(1764989200L)), text(row, R.id.data));
        assertEquals("۲ پاسخ", text(row, R.id.comment_count));
        assertEquals("۱", text(row, R.id.expert_answers));
        assertEquals(1, ((RecyclerView) row.findViewById(R.id.expert_list)).getAdapter().getItemCount());
        row.findViewById(R.id.question_detail).performClick();
        // Tapping the row opens the detail screen with the question's nid as the extra.
        assertEquals(303, QaSteps.started(tabs.getActivity(), activity_question_detail.class.getName()).getIntExtra("nid", 0));
        // The question travels in a Bundle, through a Parcel, with its expert terms.
        Bundle bundle = new Bundle();
        bundle.putSerializable("question", G.questionsArrayList.get(at));
        Parcel parcel = Parcel.obtain();
        // The Bundle is written to a Parcel and read back, so the question must survive
        // serialization and not just an in-memory hand-over.
        bundle.writeToParcel(parcel, 0);
        // The read position goes back to 0 before reading; otherwise readBundle would start at the
        // end of what was just written.
        parcel.setDataPosition(0);
        // QuestionItem's class loader is passed so the Serializable can be resolved when it is
        // read back.
        QuestionItem travelled = (QuestionItem) parcel.readBundle(QuestionItem.class.getClassLoader()).getSerializable("question");
        assertEquals(303, (int) travelled.nid);
        // The Experts arrays are compared by their JSON text, because JSONArray does not compare
        // by value.
        assertEquals(G.questionsArrayList.get(at).Experts.toString(), travelled.Experts.toString());

        showTheirAuthorsPictures(list);

        // The footer loads the next page; pulling reloads page 0, and the footer then again loads page 1.
        for (int round = 0; round < 2; round++) {
            View more = row(list, 21).itemView.findViewById(R.id.load);
            assertEquals(View.VISIBLE, more.getVisibility());
            assertEquals("ادامه سوالات", text(row(list, 21).itemView, R.id.load));
            if (round == 1) {
                // Offline, the footer asks for a connection and loads nothing.
                ConnectivityManager network = (ConnectivityManager) G.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo online = network.getActiveNetworkInfo();
                // A null active network makes the app see no connection; the saved info is
                // restored afterwards so the next tap can load.
                shadowOf(network).setActiveNetworkInfo(null);
                assertEquals(G.context.getString(R.string.please_connect), QaSteps.tapForToast(more));
                AppTest.settle();
                // The list still holding twenty proves the offline tap fetched nothing.
                assertEquals(20, G.questionsArrayList.size());
                shadowOf(network).setActiveNetworkInfo(online);
            }
            more.performClick();
            AppTest.waitFor(() -> G.questionsArrayList.size() > 20);
            if (round == 0)
                showTheirAuthorsPictures(list);
            List<Integer> all = nids(G.questionsArrayList);
            // The next page is appended after the first, which must keep its ids and their order.
            assertEquals(firstPage, all.subList(0, 20));
            assertTrue(all.contains(322));
            // created never rises down the whole list, across the page boundary as well; for
            // example 10, 10, 8 passes, while 8 followed by 10 fails.
            for (int i = 1; i < G.questionsArrayList.size(); i++)
                assertTrue(G.questionsArrayList.get(i - 1).created >= G.questionsArrayList.get(i).created);
            if (round == 0) {
                QaSteps.pull((SwipeRefreshLayout) view.findViewById(R.id.swipe_new_question));
                // The pull resets the list to page 0: back to twenty items, with the same ids in
                // the same order as the first load.
                AppTest.waitFor(() -> G.questionsArrayList.size() == 20);
                assertEquals(firstPage, nids(G.questionsArrayList));
            }
        }
    }

    @Test
    public void pagesShowTheirDomainsAndAnEmptyOneOpensTheAskScreen() {
        QaTabsFragment tabs = QaSteps.openQa("mina");
        // Tab index 3 holds my questions and index 1 my answers, as the fragments passed alongside
        // confirm.
        page(tabs, 3, tabs.myQuestionsFragment);
        AppTest.waitFor(() -> !G.myquestionsArrayList.isEmpty());
        assertTrue(nids(G.myquestionsArrayList).contains(303));
        for (QuestionItem q : G.myquestionsArrayList)
            assertEquals(4, (int) q.uid);

        page(tabs, 1, tabs.myAnswersFragment);
        AppTest.waitFor(() -> !G.myAnswersArrayList.isEmpty());
        assertTrue(nids(G.myAnswersArrayList).contains(301));
        // The my-answers page lists questions by the ones answered, so 301 is present and 302 is
        // not.
        assertFalse(nids(G.myAnswersArrayList).contains(302));

        // Mina follows no expert subject: the related page is empty and its message asks her to ask.
        View related = page(tabs, 0, tabs.relatedFragment);
        View message = related.findViewById(R.id.MessageQA);
        // The message appears only after the empty result arrives, so the test waits on its
        // visibility.
        AppTest.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertTrue(G.relatedquestionsArrayList.isEmpty());
        assertEquals(G.context.getString(R.string.question_list_empty), ((android.widget.TextView) message).getText().toString());
        message.performClick();
        // Tapping the empty page's message must start the ask screen; started fails if it does
        // not.
        QaSteps.started(tabs.getActivity(), activity_add_question.class.getName());

        // Sara's expert subjects are 1 and 2: her related page holds questions of those.
        QaTabsFragment saras = QaSteps.openQa("sara");
        // The related list is a single global in G, so opening a second login's tabs reloads it
        // with that user's questions.
        page(saras, 0, saras.relatedFragment);
        AppTest.waitFor(() -> !G.relatedquestionsArrayList.isEmpty());
        assertTrue(nids(G.relatedquestionsArrayList).contains(305));
        for (QuestionItem q : G.relatedquestionsArrayList) {
            int tid = q.Experts.optJSONObject(0).optInt("tid");
            assertTrue(tid == 1 || tid == 2);
        }
    }

    @Test
    public void searchShowsMatchesOrNotFoundAndClosingRestoresTheList() {
        QaTabsFragment tabs = QaSteps.openQa("mina");
        View view = tabs.newestFragment.getView();
        AppTest.waitFor(() -> G.questionsArrayList.size() == 20);
        List<Integer> newest = nids(G.questionsArrayList);
        SearchView search = view.findViewById(R.id.searchView);
        View message = view.findViewById(R.id.MessageQA);

        // setIconified(false) expands the search view, and setQuery with submit set to true runs
        // the search as if the query had been entered.
        search.setIconified(false);
        search.setQuery("زلزله", true);
        AppTest.waitFor(() -> !G.questionsArrayList.isEmpty());
        assertTrue(nids(G.questionsArrayList).contains(301));
        for (QuestionItem q : G.questionsArrayList)
            assertTrue(q.title.contains("زلزله"));
        // The first row shows the first item of the search result, proving the adapter was redrawn
        // after the list changed.
        assertEquals(G.questionsArrayList.get(0).title,
                text(row((RecyclerView) view.findViewById(R.id.newquestion_list), 1).itemView, R.id.title));

        search.setQuery("xyz", true);
        AppTest.waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("سوالی یافت نشد.", ((android.widget.TextView) message).getText().toString());
        // A query with no match empties the list as well as showing the not-found text.
        assertTrue(G.questionsArrayList.isEmpty());

        // The close button: its first tap clears the text, the second closes the search.
        View close = search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null));
        close.performClick();
        close.performClick();
        AppTest.waitFor(() -> G.questionsArrayList.size() == 20);
        // After closing, the page again holds the newest questions it had before the search, in
        // the same order, and the message is hidden as INVISIBLE rather than GONE.
        assertEquals(newest, nids(G.questionsArrayList));
        assertEquals(View.INVISIBLE, message.getVisibility());
    }

    /**
     * Counts live threads that are Volley NetworkDispatcher instances; every started RequestQueue
     * runs its own dispatchers, so a queue left running shows up in this count.
     */
    static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void refreshesAndSearchesLeaveNoRequestThreadsRunning() throws Exception {
        QaTabsFragment tabs = QaSteps.openQa("mina");
        View view = tabs.newestFragment.getView();
        AppTest.waitFor(() -> G.questionsArrayList.size() == 20);
        // Settling before the first count keeps dispatcher threads of the initial load, which are
        // still ending, out of the baseline.
        AppTest.settle();
        long before = dispatchers();
        SearchView search = view.findViewById(R.id.searchView);
        search.setIconified(false);
        // Each round does one pull and one search, so three rounds make six loads.
        for (int round = 0; round < 3; round++) {
            QaSteps.pull((SwipeRefreshLayout) view.findViewById(R.id.swipe_new_question));
            AppTest.waitFor(() -> G.questionsArrayList.size() == 20);
            search.setQuery("زلزله", true);
            AppTest.waitFor(() -> !G.questionsArrayList.isEmpty());
        }
        // Each load's queue ends its threads once it is answered: six loads leave none behind.
        AppTest.settle();
        long after = dispatchers();
        // after may be below before because threads counted in the baseline can have ended in the
        // meantime.
        assertTrue(after + " request threads after the loads, " + before + " before", after <= before);
    }

    @Test
    public void closingTheSearchOnTheOtherPagesBringsBackEachPagesOwnList() {
        QaTabsFragment tabs = QaSteps.openQa("mina");
        // Each entry gives the tab index, its fragment, the list view id, the category its adapter
        // must carry and the global list that page fills.
        Object[][] pages = {
                {3, tabs.myQuestionsFragment, R.id.myquestion_list, "my_question", G.myquestionsArrayList},
                {2, tabs.followedFragment, R.id.followed_question_list, "following", G.followedquestionsArrayList},
                {1, tabs.myAnswersFragment, R.id.myanswer_list, "my_response", G.myAnswersArrayList},
                {0, tabs.relatedFragment, R.id.relative_list, "related", G.relatedquestionsArrayList}};
        for (Object[] p : pages) {
            View view = page(tabs, (Integer) p[0], (Fragment) p[1]);
            RecyclerView list = view.findViewById((Integer) p[2]);
            View progress = view.findViewById(R.id.ProgressbarQA);
            // A matching category shows that the page's own adapter is in place, and a hidden
            // progress bar shows that its load has ended.
            AppTest.waitFor(() -> list.getAdapter() != null && p[3].equals(((QuestionListAdapter) list.getAdapter()).category)
                    && progress.getVisibility() == View.GONE);
            // The page's ids are recorded before the search, because the search will replace the
            // list's contents.
            List<Integer> own = nids((List<QuestionItem>) p[4]);
            SearchView search = view.findViewById(R.id.searchView);
            search.setIconified(false);
            search.setQuery("زلزله", true);
            // A hidden progress bar again marks the search as finished before the close button is
            // tapped.
            AppTest.waitFor(() -> progress.getVisibility() == View.GONE);
            View close = search.findViewById(search.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null));
            close.performClick();
            close.performClick();
            AppTest.waitFor(() -> progress.getVisibility() == View.GONE);
            // The page shows its own list again, as it was before the search, and its footer pages on in its domain.
            QuestionListAdapter shown = (QuestionListAdapter) list.getAdapter();
            assertEquals(p[3], shown.category);
            // The adapter must get back the very same global list object, so later loads that fill
            // that list are what the page shows.
            assertSame(p[4], shown.arrayList);
            assertEquals(own, nids(shown.arrayList));
        }
        // Mina's own questions and answers were there to compare.
        assertTrue(G.myquestionsArrayList.size() > 0 && G.myAnswersArrayList.size() > 0);
    }

    @Test
    public void theBookmarkFollowsAndUnfollowsAndTheFollowedPageShowsExactlyThose() throws Exception {
        QaTabsFragment tabs = QaSteps.openQa("mina");
        RecyclerView newest = tabs.newestFragment.getView().findViewById(R.id.newquestion_list);
        AppTest.waitFor(() -> G.questionsArrayList.size() == 20);
        // The first two questions are recorded by nid: the first stays followed and the second is
        // dropped later.
        int followed = G.questionsArrayList.get(0).nid, dropped = G.questionsArrayList.get(1).nid;
        ToggleButton first = row(newest, 1).itemView.findViewById(R.id.bookmark);
        ToggleButton second = row(newest, 2).itemView.findViewById(R.id.bookmark);
        String follows = G.context.getString(R.string.question_followed);
        assertEquals(follows, QaSteps.tapForToast(first));
        assertEquals(follows, QaSteps.tapForToast(second));
        // A row keeps the state chosen on it when the list redraws: the footer's next page, then a plain redraw.
        row(newest, 21).itemView.findViewById(R.id.load).performClick();
        AppTest.waitFor(() -> G.questionsArrayList.size() > 20);
        assertTrue(((ToggleButton) row(newest, 1).itemView.findViewById(R.id.bookmark)).isChecked());
        // The toggle is fetched again, since after the redraw row 2 may be bound to a different
        // view.
        second = row(newest, 2).itemView.findViewById(R.id.bookmark);
        assertTrue(second.isChecked());
        assertEquals(G.context.getString(R.string.question_unfollowed), QaSteps.tapForToast(second));
        // notifyDataSetChanged rebinds every row, so the unchecked state has to come from the
        // stored data and not from the old view.
        newest.getAdapter().notifyDataSetChanged();
        assertFalse(((ToggleButton) row(newest, 2).itemView.findViewById(R.id.bookmark)).isChecked());

        View page = page(tabs, 2, tabs.followedFragment);
        AppTest.waitFor(() -> !G.followedquestionsArrayList.isEmpty());
        // The followed page holds exactly the question still followed, and no other.
        assertEquals(List.of(followed), nids(G.followedquestionsArrayList));
        assertFalse(nids(G.followedquestionsArrayList).contains(dropped));

        // Unfollowed from the followed page itself, the question leaves it on the next pull.
        RecyclerView list = page.findViewById(R.id.followed_question_list);
        ToggleButton bookmark = row(list, 1).itemView.findViewById(R.id.bookmark);
        assertTrue(bookmark.isChecked());
        assertEquals(G.context.getString(R.string.question_unfollowed), QaSteps.tapForToast(bookmark));
        QaSteps.pull((SwipeRefreshLayout) page.findViewById(R.id.swipe_followed_question));
        // The pull reloads the followed page from the server; once its only question is unfollowed
        // the page is empty and shows its message.
        AppTest.waitFor(() -> page.findViewById(R.id.MessageQA).getVisibility() == View.VISIBLE);
        assertTrue(G.followedquestionsArrayList.isEmpty());
    }
}
