/*
 * Checks the global search screen and the encyclopedia tab, and each test starts its own main
 * activity through main(). submit sets a query and drains the looper. tap reuses
 * BrowseHomeTest.holderAt to bind a row, clicks a view inside it and returns the activity that
 * click started. Results and terms live in static lists on G. Their adapters put a header at
 * position 0 and a footer after the last row, so list index n appears at position n + 1.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import answers.SearchResult;

import com.lorvavik.AppTest;
import com.lorvavik.AppTestRunner;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_college_detail;
import com.lorvavik.activity.activity_ebook_detail;
import com.lorvavik.activity.activity_main;
import com.lorvavik.activity.activity_pedia_detail;
import com.lorvavik.activity.activity_user_profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** Issue 7, jobs 5 and 6: the global search and the encyclopedia. */
@RunWith(AppTestRunner.class)
public class BrowseSearchTest {

    /**
     * Firebase is started before the activity is built, and every call builds a new activity.
     */
    static activity_main main() {
        AppTest.startFirebase();
        return AppTest.start(Robolectric.buildActivity(activity_main.class));
    }

    static void submit(SearchView search, String text) {
        // Passing true fires the submit listener. The idle runs what it posted, but the results
        // still arrive later.
        search.setQuery(text, true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the result row at the position and returns what it started. */
    static Intent tap(activity_main main, RecyclerView list, int position, int layout) {
        // holderAt lays the list out first, so the row at the position has a holder to click.
        BrowseHomeTest.holderAt(list, position).itemView.findViewById(layout).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void searchShowsPagesOpensRowsAndClears() {
        activity_main main = main();
        HomeTabsFragment tabs = (HomeTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder);
        ((android.view.ViewGroup) tabs.getView().findViewById(R.id.search)).getChildAt(0).performClick();
        // Runs the transaction that opens the search fragment.
        shadowOf(Looper.getMainLooper()).idle();
        // The search fragment goes into searchholder, not into navigation_holder.
        View v = main.getSupportFragmentManager().findFragmentById(R.id.searchholder).getView();
        SearchView search = v.findViewById(R.id.search);
        RecyclerView list = v.findViewById(R.id.search_result_list);

        submit(search, "دوره");
        // A first page holds 20 results.
        AppTest.waitFor(() -> list.getAdapter() != null && G.SearchsArrayList.size() == 20);
        // The result card appears once results are in.
        assertEquals(View.VISIBLE, v.findViewById(R.id.cardview2).getVisibility());
        // Every result's type must be one of G.searchType.
        for (SearchResult row : G.SearchsArrayList)
            assertTrue(row.type, G.searchType.contains(row.type));
        // "more" loads the next page.
        BrowseHomeTest.holderAt(list, 21).itemView.findViewById(R.id.load).performClick();
        // The footer's "load" view is at position 21, after the header and 20 rows.
        AppTest.waitFor(() -> G.SearchsArrayList.size() > 20);
        // The adapter count is the results plus a header and a footer.
        assertEquals(G.SearchsArrayList.size() + 2, list.getAdapter().getItemCount());
        Intent college = tap(main, list, 1, R.id.search_result_layout);
        assertEquals(activity_college_detail.class.getName(), college.getComponent().getClassName());
        // Position 1 holds result 0, so the intent carries that result's nid.
        assertEquals((int) G.SearchsArrayList.get(0).nid, college.getIntExtra("nid", 0));

        // Clearing the text clears the results.
        search.setQuery("", false);
        // Clearing the text without submitting empties the list at once, so no wait is needed
        // here.
        assertTrue(G.SearchsArrayList.isEmpty());
        assertEquals(2, list.getAdapter().getItemCount());
        // The card is hidden with INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.cardview2).getVisibility());

        submit(search, "کتاب مهندسی 2");
        // This query matches exactly one result.
        AppTest.waitFor(() -> G.SearchsArrayList.size() == 1);
        assertEquals("ایبوک", ((TextView) BrowseHomeTest.holderAt(list, 1).itemView.findViewById(R.id.type)).getText().toString());
        Intent ebook = tap(main, list, 1, R.id.search_result_layout);
        assertEquals(activity_ebook_detail.class.getName(), ebook.getComponent().getClassName());
        // The nid of the single matched ebook.
        assertEquals(102, ebook.getIntExtra("nid", 0));

        // An article opens its web page.
        search.setQuery("", false);
        // The query was cleared first, so the previous single result cannot satisfy the size wait
        // below.
        submit(search, "مقاله فنی 1");
        AppTest.waitFor(() -> G.SearchsArrayList.size() == 1);
        Intent article = tap(main, list, 1, R.id.search_result_layout);
        // An article result opens its web page through ACTION_VIEW, not through a detail activity.
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals("https://www.content-site.example/node/148", article.getDataString());
    }

    static PediaListFragment pedia(activity_main main) {
        // Switches tabs through the activity's static bottom navigation view. The encyclopedia
        // fragment then fills navigation_holder.
        activity_main.navigation.setSelectedItemId(R.id.pedia);
        shadowOf(Looper.getMainLooper()).idle();
        return (PediaListFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder);
    }

    @Test
    public void pediaGridPagesSearchesAndGoesBackToTheList() {
        activity_main main = main();
        PediaListFragment pedia = pedia(main);
        RecyclerView grid = pedia.recyclerView;
        // Two columns under the default configuration.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The grid must use the shared static adapter on G, not one of its own.
        AppTest.waitFor(() -> grid.getAdapter() == G.pedia_list_adapter && G.pediaArrayList.size() == 20);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The header and the footer span the row; terms take one column.
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // The header at 0 and the footer at 21 span both columns, and each term takes one.
        assertEquals(2, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
        assertEquals(2, spans.getSpanSize(21));

        BrowseHomeTest.holderAt(grid, 21).itemView.findViewById(R.id.pedia_load).performClick();
        AppTest.waitFor(() -> G.pediaArrayList.size() > 20);
        // One footer click moves the page number from 0 to 1.
        assertEquals(1, (int) G.pedia_pagenum);

        SearchView search = pedia.getView().findViewById(R.id.search);
        submit(search, "ستون");
        // Visibility is part of the wait, so the grid is checked only after it is showing the
        // search answer.
        AppTest.waitFor(() -> G.pediaArrayList.size() == 1 && grid.getVisibility() == View.VISIBLE);
        assertEquals("ستون", G.pediaArrayList.get(0).name);
        // A search switches the shared adapter to search mode. Clearing the text switches it back
        // to list mode and reloads page 0.
        assertEquals("search", G.pedia_list_adapter.mode);

        search.setQuery("", false);
        AppTest.waitFor(() -> G.pediaArrayList.size() == 20 && grid.getVisibility() == View.VISIBLE);
        assertEquals("list", G.pedia_list_adapter.mode);
        assertEquals(0, (int) G.pedia_pagenum);

        // Position 2 is term index 1, whose tid goes into the intent.
        Intent term = tap(main, grid, 2, R.id.pedia_item_layout);
        assertEquals(activity_pedia_detail.class.getName(), term.getComponent().getClassName());
        assertEquals((int) G.pediaArrayList.get(1).tid, term.getIntExtra("tid", 0));
    }

    @Test
    @Config(qualifiers = "large")
    public void pediaGridHasThreeColumnsOnALargeScreen() {
        // The large qualifier gives three columns, and small keeps two.
        RecyclerView grid = pedia(main()).recyclerView;
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    @Config(qualifiers = "small")
    public void pediaGridHasTwoColumnsOnASmallScreen() {
        RecyclerView grid = pedia(main()).recyclerView;
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void pediaDetailShowsTheTermItsAdvisorsAndShares() {
        // Opens the detail screen directly, with tid 202 as its only input.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), activity_pedia_detail.class).putExtra("tid", 202);
        activity_pedia_detail a = AppTest.start(Robolectric.buildActivity(activity_pedia_detail.class, intent));
        AppTest.waitFor(() -> BrowseDetailTest.title(a).equals("ستون"));
        RecyclerView advisors = a.findViewById(R.id.advisors_list);
        // The term has two advisors, and their heading is shown.
        assertEquals(2, advisors.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.advisors_txt).getVisibility());
        BrowseHomeTest.holderAt(advisors, 0).itemView.findViewById(R.id.advisor_layout).performClick();
        Intent profile = shadowOf(a).getNextStartedActivity();
        assertEquals(activity_user_profile.class.getName(), profile.getComponent().getClassName());
        // An advisor row opens that user's profile, keyed by uid.
        assertEquals(1, profile.getIntExtra("uid", 0));

        a.findViewById(R.id.share).performClick();
        // The share result appears later, so the test polls for the started activity before
        // reading it.
        AppTest.waitTimed(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The started intent wraps the send intent in EXTRA_INTENT, and the test checks that inner
        // intent.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the term's page address, built from tid 202.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://portal.example/taxonomy/term/202"));
    }
}
