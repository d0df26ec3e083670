/*
 * Exercises bookmarking end to end: the detail screens' toggle button and the four bookmark lists
 * under the main screen's library tab. toggle opens a detail screen for a fixed node, reads from
 * the button whether the item was bookmarked, taps it, and waits for the matching toast. library
 * walks the library pager and collects the node ids held by each list's adapter, so a test can
 * compare the lists with what it toggled. The bookmark state lives outside the test and persists
 * between runs, so the first test first brings every item into the bookmarked state.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import answers.BookItem;
import answers.CollegeAdapter;
import answers.EbookListAdapter;
import answers.EducationAdapter;
import answers.EducationItem;
import answers.PriceItem;
import answers.ProductKitAdapter;
import answers.StoreItem;

import com.lorvavik.AppTest;
import com.lorvavik.AppTestRunner;
import com.lorvavik.R;
import com.lorvavik.activity.activity_college_detail;
import com.lorvavik.activity.activity_ebook_detail;
import com.lorvavik.activity.activity_education_detail;
import com.lorvavik.activity.activity_main;
import com.lorvavik.activity.activity_product_kit_detail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Issue 7, job 4: the bookmark toggle of the detail screens and the library's bookmark lists. */
@RunWith(AppTestRunner.class)
public class BrowseBookmarkTest {

    /**
     * One node id per detail screen; these are also the ids the library lists must show.
     */
    static final int COLLEGE = 130, WORKSHOP = 139, KIT = 142, EBOOK = 105;

    /** Opens the detail screen and taps its toggle; true when the screen showed the item bookmarked. */
    static boolean toggle(Class<? extends Activity> screen) {
        // Picks the node for the screen; any class other than the first three gets EBOOK.
        int nid = screen == activity_college_detail.class ? COLLEGE : screen == activity_education_detail.class ? WORKSHOP
                : screen == activity_product_kit_detail.class ? KIT : EBOOK;
        Activity a = BrowseDetailTest.open(screen, nid);
        ToggleButton bookmark = a.findViewById(R.id.bookmark);
        // The toggle only becomes visible once the bookmark state is known, so its state is read
        // after this wait.
        AppTest.waitFor(() -> bookmark.getVisibility() == View.VISIBLE);
        // Unchecked, labelled bookmarked, is the bookmarked state.
        boolean was = !bookmark.isChecked();
        // The label must agree with the state: bookmark_off text while bookmarked, bookmark_on
        // otherwise.
        assertEquals(a.getString(was ? R.string.bookmark_off : R.string.bookmark_on), bookmark.getText().toString());
        // Clears older toasts, so the wait below can only be met by the toast from this click.
        ShadowToast.reset();
        bookmark.performClick();
        AppTest.waitFor(() -> a.getString(was ? R.string.bookmark_removed : R.string.bookmark_added)
                .equals(latestToast()));
        return was;
    }

    /**
     * Returns the text of the latest toast, taken from its view when that is a TextView or from
     * its toast_txt child otherwise; null when there is no toast, view or text view.
     */
    static String latestToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null || t.getView() == null)
            return null;
        TextView text = t.getView() instanceof TextView ? (TextView) t.getView() : t.getView().findViewById(R.id.toast_txt);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Collects node ids from whichever of the four adapter types the list uses; any other adapter,
     * or none, gives an empty list.
     */
    static List<Integer> nids(RecyclerView list) {
        List<Integer> out = new ArrayList<>();
        RecyclerView.Adapter<?> a = list.getAdapter();
        if (a instanceof CollegeAdapter)
            for (StoreItem i : ((CollegeAdapter) a).items)
                out.add(i.nid);
        if (a instanceof EducationAdapter)
            for (EducationItem i : ((EducationAdapter) a).items)
                out.add(i.nid);
        if (a instanceof ProductKitAdapter)
            for (PriceItem i : ((ProductKitAdapter) a).items)
                out.add(i.nid);
        if (a instanceof EbookListAdapter)
            for (BookItem i : ((EbookListAdapter) a).items)
                out.add(i.nid);
        return out;
    }

    /** The library tab's four bookmark lists, each as the app opens it; null where a list got nothing. */
    static List<List<Integer>> library(boolean loggedIn) {
        AppTest.startFirebase();
        activity_main main = AppTest.start(Robolectric.buildActivity(activity_main.class));
        activity_main.navigation.setSelectedItemId(R.id.library);
        shadowOf(Looper.getMainLooper()).idle();
        MyLibraryFragment lib = (MyLibraryFragment) main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder);
        ViewPager pager = lib.getView().findViewById(R.id.viewpager);
        List<List<Integer>> out = new ArrayList<>();
        Fragment[] pages = {lib.collegesFragment, lib.educationFragment, lib.productKitsFragment};
        // Pages run from 4 down to 1, and page p maps to pages[4 - p], so out holds the college,
        // workshop, kit and ebook lists in that order; page 1 is the ebooks tab.
        for (int page = 4; page >= 1; page--) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            View v;
            if (page == 1) {
                // The ebooks tab shows no list itself; tapping its bookmarked entry replaces the
                // fragment in the navigation holder, and the list is read from that new view.
                lib.ebooksFragment.getView().findViewById(R.id.bookmarked_ebook_layout).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                v = main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder).getView();
            } else {
                v = pages[4 - page].getView();
            }
            // Colleges, workshops and kits use college_list, and the ebook screen uses ebook_list.
            RecyclerView list = v.findViewById(R.id.college_list) != null ? v.findViewById(R.id.college_list) : v.findViewById(R.id.ebook_list);
            // Logged in, every list is expected to get an adapter; logged out, one may never come,
            // so the test only waits for pending work to settle.
            if (loggedIn)
                AppTest.waitFor(() -> list.getAdapter() != null);
            else
                AppTest.settle();
            // null records a list that got no adapter.
            out.add(list.getAdapter() == null ? null : nids(list));
        }
        return out;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void togglesAddAndRemoveAndTheLibraryListsShowExactlyTheBookmarks() {
        AppTest.login("mina", "mina-pass");
        Class<?>[] screens = {activity_college_detail.class, activity_education_detail.class,
                activity_product_kit_detail.class, activity_ebook_detail.class};
        // Every item ends bookmarked, whatever an earlier run left.
        for (Class<?> s : screens)
            if (toggle((Class<? extends Activity>) s))
                assertFalse(toggle((Class<? extends Activity>) s));
        List<List<Integer>> lists = library(true);
        assertEquals(List.of(COLLEGE), lists.get(0));
        assertEquals(List.of(WORKSHOP), lists.get(1));
        assertEquals(List.of(KIT), lists.get(2));
        assertEquals(List.of(EBOOK), lists.get(3));

        // Removed again: the college list is empty and says so.
        assertTrue(toggle(activity_college_detail.class));
        activity_main.navigation.setSelectedItemId(R.id.library);
        List<List<Integer>> after = library(true);
        assertEquals(List.of(), after.get(0));
        assertEquals(List.of(WORKSHOP), after.get(1));
    }

    @Test
    public void aLoggedOutUserSeesNoBookmarks() {
        // Logged out, a list may be absent or empty, and either counts as no bookmarks.
        for (List<Integer> list : library(false))
            assertTrue(list == null || list.isEmpty());
        // The detail screens offer no toggle.
        Activity a = BrowseDetailTest.open(activity_college_detail.class, COLLEGE);
        // Waits for the title, so the check below sees a loaded screen rather than one still
        // fetching.
        AppTest.waitFor(() -> BrowseDetailTest.title(a).length() > 0);
        assertTrue(a.findViewById(R.id.bookmark).getVisibility() != View.VISIBLE);
    }
}
