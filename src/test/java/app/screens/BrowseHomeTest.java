/*
 * Drives the main activity's home tab under Robolectric and checks the calendar, news and three
 * course rails, the search entry, and the college, workshop and package lists with their paging,
 * sort and filter. startHome runs before every test: it starts the activity, pins the tab pager's
 * four pages, and stores the contents fragment's view in home once that view exists. holderAt
 * forces a scroll, a main-looper drain and a fixed layout, so a row's view holder exists before a
 * test clicks inside it. The loaders fill the static lists and counters on G asynchronously, so
 * the tests poll them with AppTest.waitFor instead of asserting at once.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import answers.HomepageAdapter;
import answers.ContentItem;
import answers.StoreItem;

import app.content.ContentLoader;

import com.lorvavik.AppTest;
import com.lorvavik.AppTestRunner;
import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_college_detail;
import com.lorvavik.activity.activity_education_detail;
import com.lorvavik.activity.activity_main;
import com.lorvavik.activity.activity_product_kit_detail;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Issue 7, jobs 1 and 2: the home tab and the course lists with their sort and filter. */
@RunWith(AppTestRunner.class)
public class BrowseHomeTest {

    /**
     * A new activity for each test, built in startHome.
     */
    activity_main main;
    /**
     * Set only after the wait in startHome, so the tests can read it without a null check.
     */
    View home;

    @Before
    public void startHome() {
        AppTest.startFirebase();
        main = AppTest.start(Robolectric.buildActivity(activity_main.class));
        HomeTabsFragment tabs = (HomeTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder);
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        // The pager opens on index 3, the last page. The loop below checks that this page is the
        // home contents page.
        assertEquals(3, pager.getCurrentItem());
        Class<?>[] pages = {VipPlaylistFragment.class, PodcastFragment.class, EbookListFragment.class, HomeContentsFragment.class};
        for (int i = 0; i < 4; i++)
            assertEquals(pages[i], ((HomeTabsFragment.Pager) pager.getAdapter()).getItem(i).getClass());
        // The pager creates the page's view later, not during start, so the test waits for it
        // rather than reading it at once.
        AppTest.waitFor(() -> tabs.contentsFragment.getView() != null);
        home = tabs.contentsFragment.getView();
    }

    /**
     * Stays null until a loader has set the list's adapter, which is why the waitFor conditions
     * test it against null first.
     */
    static RecyclerView.Adapter<?> adapter(View root, int id) {
        return ((RecyclerView) root.findViewById(id)).getAdapter();
    }

    /** The view holder at the position, scrolled into view. */
    static RecyclerView.ViewHolder holderAt(RecyclerView list, int position) {
        // Robolectric lays out nothing on its own. Without the scroll, the idle and the explicit
        // measure and layout, findViewHolderForAdapterPosition would return null for rows that
        // were never bound.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The layout uses a fixed 1080 by 1920 pixel window, so only rows that the scroll placed
        // inside it get holders.
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void homeShowsCalendarNewsAndTheThreeCourseRails() throws JSONException {
        // Three of the lists are polled because their adapters arrive from separate asynchronous
        // loads.
        AppTest.waitFor(() -> adapter(home, R.id.calender_list) != null && adapter(home, R.id.news_list) != null
                && adapter(home, R.id.ejra_list) != null);
        // Each list shows every entry of the server's answer, which is also saved for offline use.
        int events = new JSONObject(G.calender.getString("calender", "")).getJSONArray("calendar").length();
        // G.calender and G.news are preferences holding the saved JSON answers, under the
        // "calendar" and "content" arrays.
        int news = new JSONObject(G.news.getString("news", "")).getJSONArray("content").length();
        // Without this check, an empty answer would pass both counts below as 0 equals 0.
        assertTrue(events > 0 && news > 0);
        assertEquals(events, adapter(home, R.id.calender_list).getItemCount());
        assertEquals(news, adapter(home, R.id.news_list).getItemCount());
        // An event's toggle opens its section, grown at 1dp per ms to the height it then has.
        RecyclerView calendar = home.findViewById(R.id.calender_list);
        View event = holderAt(calendar, 0).itemView;
        View section = event.findViewById(R.id.more_layout);
        event.findViewById(R.id.more).performClick();
        // Read straight after the click, because the click is what sets the section's animation
        // and gives it this duration.
        long duration = section.getAnimation().getDuration();
        // Two seconds lets the animation run to its end before the height is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A second layout pass, so the section's final height is measured.
        holderAt(calendar, 0);
        assertEquals(View.VISIBLE, section.getVisibility());
        assertTrue(section.getHeight() > 0);
        // The height in pixels is divided by density to give dp, then truncated. For example, 300
        // px at density 2.0 gives 150, which must equal a 150 ms duration.
        assertEquals((long) (section.getHeight() / event.getResources().getDisplayMetrics().density), duration);
        // rails and types are matched by index, so each rail may hold only items of its own type.
        int[] rails = {R.id.arshad_list, R.id.herfe_list, R.id.ejra_list};
        String[] types = {"college", "education", "product_kit"};
        for (int i = 0; i < 3; i++) {
            ArrayList<ContentItem> items = ((HomepageAdapter) adapter(home, rails[i])).arrayList;
            assertTrue(types[i], !items.isEmpty());
            for (ContentItem item : items)
                assertEquals(types[i], item.type);
        }
        // The herfe progress bar must be hidden once the rails have loaded.
        assertEquals(View.GONE, home.findViewById(R.id.ProgressbarHerfe).getVisibility());

        // A rail's row opens its detail screen.
        RecyclerView colleges = home.findViewById(R.id.arshad_list);
        // The click goes to the inner "item" view, not to the row's itemView.
        holderAt(colleges, 0).itemView.findViewById(R.id.item).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_college_detail.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the first row's nid. getIntExtra falls back to 0 if the extra
        // is missing.
        assertEquals((int) ((HomepageAdapter) colleges.getAdapter()).arrayList.get(0).nid, detail.getIntExtra("nid", 0));

        // Offline, a new home page shows the news and events that the last load saved.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The active network was just cleared, so this fresh fragment can fill its lists only from
        // the saved preferences. commitNow makes its view exist before the next lines.
        HomeContentsFragment offline = new HomeContentsFragment();
        main.getSupportFragmentManager().beginTransaction().add(R.id.searchholder, offline).commitNow();
        // Matching the online counts shows the saved answers were kept whole.
        assertEquals(news, adapter(offline.getView(), R.id.news_list).getItemCount());
        assertEquals(events, adapter(offline.getView(), R.id.calender_list).getItemCount());

        // The "more" links open the site's pages through an intent's data string, and they still
        // work with no network.
        home.findViewById(R.id.more_news).performClick();
        assertEquals("https://portal.example/article", shadowOf(main).getNextStartedActivity().getDataString());
        home.findViewById(R.id.more_calender).performClick();
        assertEquals("https://portal.example/calendar", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeSearchBoxOpensTheSearchScreen() {
        // The same tabs fragment that startHome found in navigation_holder.
        HomeTabsFragment tabs = (HomeTabsFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder);
        View search = tabs.getView().findViewById(R.id.search);
        ((android.view.ViewGroup) search).getChildAt(0).performClick();
        // Runs the fragment transaction that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The tabs fragment is hidden, not replaced, while the search fragment fills searchholder.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.searchholder) instanceof SearchFragment);
        assertTrue(tabs.isHidden());
    }

    /**
     * Every "more" button puts a CollegeListFragment into navigation_holder. The cast throws if a
     * different fragment is there.
     */
    CollegeListFragment openList(int more) {
        home.findViewById(more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder);
        return (CollegeListFragment) f;
    }

    /**
     * Gives the assertion messages below each item's title.
     */
    static List<String> titles(List<StoreItem> items) {
        List<String> out = new ArrayList<>();
        for (StoreItem item : items)
            out.add(item.title);
        return out;
    }

    @Test
    public void moreButtonsOpenTheThreeListsWithTheirOwnControls() {
        // These four arrays line up by index: type, button, title and detail activity for each
        // list.
        String[] types = {"college", "education", "product_kit"};
        int[] buttons = {R.id.more_colleges, R.id.more_education, R.id.more_ejra};
        int[] titles = {R.string.colleges, R.string.workshops, R.string.packages};
        Class<?>[] details = {activity_college_detail.class, activity_education_detail.class, activity_product_kit_detail.class};
        for (int i = 0; i < 3; i++) {
            CollegeListFragment list = openList(buttons[i]);
            assertEquals(types[i], list.type);
            View v = list.getView();
            assertEquals(main.getString(titles[i]), ((TextView) v.findViewById(R.id.app_bar_title)).getText().toString());
            // Only the college list shows the filter, and only the workshop list hides the sort.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, v.findViewById(R.id.filter).getVisibility());
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, v.findViewById(R.id.sort).getVisibility());
            AppTest.waitFor(() -> adapter(v, R.id.college_list) != null);
            // The count includes a header and a footer, so more than 2 means at least one real
            // row.
            assertTrue(adapter(v, R.id.college_list).getItemCount() > 2);
            // A row opens its detail screen.
            holderAt(v.findViewById(R.id.college_list), 1).itemView.findViewById(R.id.item_layout).performClick();
            // Position 1 is the first row, because position 0 is the header.
            assertEquals(details[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            // Returns to home, so the next loop pass can find its button in the home view.
            main.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void collegeListPagesSortsAndFilters() {
        View v = openList(R.id.more_colleges).getView();
        RecyclerView list = v.findViewById(R.id.college_list);
        // A first page holds 20 items.
        AppTest.waitFor(() -> list.getAdapter() != null && G.collegeArrayList.size() == 20);

        // The "more" footer loads the next page of 20.
        TextView more = holderAt(list, 21).itemView.findViewById(R.id.load);
        // The footer sits at position 21: the header is at 0 and the 20 rows are at 1 through 20.
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        AppTest.waitFor(() -> G.collegeArrayList.size() > 20);
        // Pages count from 0, so one "more" click moves the page number to 1.
        assertEquals(1, (int) G.college_pagenum);
        // The size after two pages. The filter check later requires fewer than this.
        int all = G.collegeArrayList.size();

        // Sort: cheapest first, then dearest first, each from page 0 again.
        v.findViewById(R.id.sort).performClick();
        // Robolectric keeps the latest dialog shown, which here is the sort dialog the click
        // opened.
        Dialog sort = ShadowDialog.getLatestDialog();
        ((RadioButton) sort.findViewById(R.id.cheap)).setChecked(true);
        // Checking the radio button alone starts the reload from page 0. No submit click is
        // needed.
        AppTest.waitFor(() -> G.collegeArrayList.size() == 20);
        // The cheap option sets sort code 2, and the expensive option below sets 3.
        assertEquals(2, (int) G.sort_college);
        assertEquals(0, (int) G.college_pagenum);
        for (int i = 1; i < 20; i++)
            assertTrue(G.collegeArrayList.get(i - 1).sell_price <= G.collegeArrayList.get(i).sell_price);
        v.findViewById(R.id.sort).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.expensive)).setChecked(true);
        // The list is already 20 long from the cheap sort, so the wait also checks the code and
        // the order of the ends. Otherwise the old list would pass.
        AppTest.waitFor(() -> G.collegeArrayList.size() == 20 && G.sort_college == 3
                && G.collegeArrayList.get(0).sell_price >= G.collegeArrayList.get(19).sell_price);
        for (int i = 1; i < 20; i++)
            assertTrue(G.collegeArrayList.get(i - 1).sell_price >= G.collegeArrayList.get(i).sell_price);

        // Filter: two of the seven college types, kept in the dearest-first order.
        v.findViewById(R.id.filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.phd)).setChecked(true);
        ((CheckBox) filter.findViewById(R.id.herfe)).setChecked(true);
        // The checkboxes take effect only on submit.
        filter.findViewById(R.id.submit).performClick();
        // The type string is comma-terminated and lists herfe before phd, even though phd was
        // checked first.
        assertEquals("herfe,phd,", G.college_type);
        // The filtered list must be non-empty and smaller than the two pages counted in all.
        AppTest.waitFor(() -> !G.collegeArrayList.isEmpty() && G.collegeArrayList.size() < all);
        for (String title : titles(G.collegeArrayList))
            assertTrue(title, title.contains("phd") || title.contains("herfe"));
        for (int i = 1; i < G.collegeArrayList.size(); i++)
            assertTrue(G.collegeArrayList.get(i - 1).sell_price >= G.collegeArrayList.get(i).sell_price);
        // The adapter count is the rows plus a header and a footer.
        assertEquals(G.collegeArrayList.size() + 2, list.getAdapter().getItemCount());

        // The dialog opens again with the chosen types checked.
        v.findViewById(R.id.filter).performClick();
        // The dialog rebuilds its checks from the saved type string.
        assertTrue(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.phd)).isChecked());
        assertTrue(!((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.arshad)).isChecked());
    }

    @Test
    public void anEmptyResultShowsAnEmptyList() {
        View v = openList(R.id.more_colleges).getView();
        RecyclerView list = v.findViewById(R.id.college_list);
        AppTest.waitFor(() -> G.collegeArrayList.size() == 20);
        // Kept so the wait can spot the adapter the new load puts in place.
        RecyclerView.Adapter<?> full = list.getAdapter();
        // Cleared first, so an empty list can come only from the loader's answer.
        G.collegeArrayList.clear();
        // The test calls nothing on the loader. Constructing it is what leads to the new adapter
        // the next line waits for.
        new ContentLoader(v.findViewById(R.id.ProgressbarCollegeList), null, null, null, null, null, main, list, null, null,
                null, true, "h", "college", 0, "2", "last", "none,");
        AppTest.waitFor(() -> list.getAdapter() != full);
        // Only the header and the footer remain.
        assertEquals(2, list.getAdapter().getItemCount());
        // The footer still binds when there are no rows.
        assertNotNull(holderAt(list, 1));
        assertTrue(G.collegeArrayList.isEmpty());
    }
}
