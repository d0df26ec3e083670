/*
 * Tests the ebook flow against the shared backend. It covers the store list and its sort, the
 * detail screen's price and download offer, downloading a bought book, reading it in
 * activity_PDFviewer, and the library pages for purchased, downloaded and partly read books. It
 * also covers the library's message when storage is refused. The helpers lay out a RecyclerView to
 * reach a row, wait for a given activity to be started, open a detail and wait for its progress
 * bar to go, and count rows in the app's SQLite tables by nid, which is how downloads and saved
 * pages are checked.
 */
package com.lorvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import answers.BookItem;

import app.content.FileDownloader;
import app.screens.EbookLibraryFragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.lorvavik.activity.activity_PDFviewer;
import com.lorvavik.activity.activity_ebook_detail;
import com.lorvavik.activity.activity_main;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class MediaEbookTest {

    static View row(RecyclerView list, int position) {
        // Robolectric lays nothing out by itself, and without a measure and layout at this size
        // findViewHolderForAdapterPosition would find no holder for the wanted position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the start of an activity of the given class (other starts, such as permission requests, are passed over). */
    static Intent started(Activity a, Class<?> c) {
        Intent[] found = {null};
        AppTest.waitFor(() -> {
            // Each call pops one started intent, so intents of other classes are dropped and not
            // seen by later calls.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                // Implicit intents such as permission requests carry no component and are skipped.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static activity_ebook_detail detail(int nid) {
        activity_ebook_detail detail = AppTest.start(Robolectric.buildActivity(activity_ebook_detail.class,
                new Intent().putExtra("nid", nid)));
        // A GONE progress bar is taken as the sign that the detail's data has arrived, so fields
        // read after this hold the server's values.
        AppTest.waitFor(() -> detail.progressBar.getVisibility() == View.GONE);
        return detail;
    }

    static activity_main startMain(boolean allow) {
        AppTest.startFirebase();
        activity_main main = AppTest.start(Robolectric.buildActivity(activity_main.class));
        // The user's answer is delivered by hand: allow picks granted or denied for the storage
        // request.
        main.onRequestPermissionsResult(G.WRITE_EXTERNAL_STORAGE_PERMISSION_CODE, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return main;
    }

    /** The library's ebook page. */
    static View ebookLibrary(activity_main main) {
        // Selecting the library tab replaces the fragment in navigation_holder, and the idle lets
        // that transaction run before its pager is looked up.
        activity_main.navigation.setSelectedItemId(R.id.library);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.navigation_holder).findViewById(R.id.viewpager);
        // Page 1 of the library pager is the page that holds EbookLibraryFragment.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's pages are child fragments of the fragment in navigation_holder; get() fails
        // the test if no EbookLibraryFragment is among them.
        return main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder).getChildFragmentManager()
                .getFragments().stream().filter(f -> f instanceof EbookLibraryFragment).findFirst().get().getView();
    }

    static long rows(String table, int nid) {
        // The nid is passed as a string bind argument, and queryNumEntries counts the rows that
        // match it.
        return DatabaseUtils.queryNumEntries(G.database, table, "nid=?", new String[]{"" + nid});
    }

    /** Opens the viewer that was started, turns to the page, and leaves it with Back; returns the viewer's intent. */
    static Intent readTo(Activity from, int openedAt, int page) throws Exception {
        Intent opened = started(from, activity_PDFviewer.class);
        ActivityController<activity_PDFviewer> c = Robolectric.buildActivity(activity_PDFviewer.class, opened);
        activity_PDFviewer viewer = c.setup().get();
        // Pages count from 0, so this five-page book's last page is 4.
        assertEquals(5, viewer.pdfView.getPageCount());
        assertEquals(openedAt, viewer.pdfView.getCurrentPage());
        Field current = PDFView.class.getDeclaredField("currentPage");
        current.setAccessible(true);
        // currentPage is private in PDFView, so reflection sets it to stand for the reader turning
        // to that page before Back.
        current.setInt(viewer.pdfView, page);
        viewer.onBackPressed();
        // The viewer's end-of-life callbacks run here, after which the tests read what was saved
        // in the database.
        c.pause().stop().destroy();
        return opened;
    }

    @Test
    public void theStoreSortsItsEbooksAndADetailOffersOnlyAFreeOrBoughtFile() {
        AppTest.login("ali", "ali-pass");
        activity_main main = startMain(true);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The wait ends when six ebooks have come from the backend; the row after them shows no
        // load control.
        AppTest.waitFor(() -> G.ebooksArrayList.size() == 6);
        RecyclerView list = main.findViewById(R.id.ebook_list);
        assertEquals(View.GONE, row(list, 7).findViewById(R.id.load).getVisibility());

        main.findViewById(R.id.sort).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.expensive)).setChecked(true);
        AppTest.waitFor(() -> G.ebooksArrayList.size() == 6);
        for (int i = 1; i < 6; i++)
            assertTrue(G.ebooksArrayList.get(i - 1).price >= G.ebooksArrayList.get(i).price);
        BookItem dearest = G.ebooksArrayList.get(0);
        // Adapter position 1 holds list index 0, the dearest book, as the nid check below shows.
        row(list, 1).findViewById(R.id.ebook_layout).performClick();
        assertEquals(dearest.nid, (Integer) started(main, activity_ebook_detail.class).getExtras().getInt("nid"));

        activity_ebook_detail paid = detail(dearest.nid);
        // The price is shown in Persian digits followed by the currency string, and the expected
        // text is built the same way.
        assertEquals(G.Eng2FaForString("" + dearest.price) + " " + paid.getString(R.string.toman), paid.price.getText().toString());
        assertEquals(paid.getString(R.string.ebook_buy_first), paid.state.getText().toString());
        // Any state other than VISIBLE passes, so GONE and INVISIBLE both count as not offered.
        assertTrue(paid.download.getVisibility() != View.VISIBLE);

        activity_ebook_detail free = detail(101);
        assertEquals(free.getString(R.string.free), free.price.getText().toString());
        assertEquals(View.VISIBLE, free.download.getVisibility());
    }

    @Test
    public void aBoughtEbookDownloadsOpensAndShowsOnceInEachLibraryList() throws Exception {
        // The purchase is recorded before login, so book 102 comes back as bought.
        AppTest.backend().recordPurchase(3, 102);
        AppTest.login("ali", "ali-pass");
        activity_main main = startMain(true);
        // target gives the path the downloader writes to, so the test can wait for the file to
        // exist.
        File book = FileDownloader.target("files", "ebook2.pdf");

        activity_ebook_detail bought = detail(102);
        bought.download.performClick();
        // The button takes clicks again once the download ends, so the second click opens the
        // viewer with the file in place.
        AppTest.waitFor(() -> book.exists() && bought.download.isClickable());
        bought.download.performClick();
        // The book opens at page 0 and is left at page 2, which reading_ebooks keeps.
        Intent opened = readTo(bought, 0, 2);
        assertEquals(1, rows("downloaded_ebooks", 102));
        assertEquals(1, rows("reading_ebooks", 102));
        // The viewer made again (as on turning the device) after its pause removed the file: it shows
        // nothing, closes, and the saved page stays.
        ActivityController<activity_PDFviewer> turned = Robolectric.buildActivity(activity_PDFviewer.class, opened).setup();
        turned.get().onBackPressed();
        turned.pause().stop().destroy();
        assertEquals(2, DatabaseUtils.longForQuery(G.database, "SELECT current_page FROM reading_ebooks WHERE nid=102", null));

        View library = ebookLibrary(main);
        // The purchased list replaces the library fragment in navigation_holder.
        library.findViewById(R.id.purchased_ebooks_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment purchased = main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder);
        RecyclerView mine = purchased.getView().findViewById(R.id.ebook_list);
        AppTest.waitFor(() -> mine.getAdapter() != null);
        // Titles are shown with their digits made Persian, so the expected title goes through
        // Eng2FaForString.
        assertEquals(G.Eng2FaForString("کتاب مهندسی 2"), ((TextView) row(mine, 1).findViewById(R.id.title)).getText().toString());
        row(mine, 1).findViewById(R.id.ebook_layout).performClick();
        // Opened from the purchased list, the book starts at page 0 rather than the saved 2, and
        // is left at page 3.
        readTo(main, 0, 3);
        // Opening the same book again adds no second row to either table.
        assertEquals(1, rows("downloaded_ebooks", 102));
        assertEquals(1, rows("reading_ebooks", 102));
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        library.findViewById(R.id.downloaded_ebooks_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView downloaded = main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder).getView().findViewById(R.id.ebook_list);
        assertEquals(3, downloaded.getAdapter().getItemCount());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Going home and back rebuilds the ebook page, so its reading list is read afresh.
        activity_main.navigation.setSelectedItemId(R.id.homefragment);
        RecyclerView reading = ebookLibrary(main).findViewById(R.id.reading_ebooks_list);
        assertEquals(1, reading.getAdapter().getItemCount());
        row(reading, 0).findViewById(R.id.reading_layout).performClick();
        // From the reading list the viewer opens at the saved page 3; leaving on the last page 4
        // removes the book from reading_ebooks and keeps it downloaded.
        readTo(main, 3, 4);
        assertEquals(0, rows("reading_ebooks", 102));
        assertEquals(1, rows("downloaded_ebooks", 102));
    }

    @Test
    public void withStorageRefusedTheLibrarySaysSo() {
        // With storage denied, the library shows a fixed message instead of its reading list.
        activity_main main = startMain(false);
        View library = ebookLibrary(main);
        TextView message = library.findViewById(R.id.Reading_ebook_msg);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("به دلیل عدم دسترسی به حافظه قابلیت استفاده این بخش وجود ندارد.", message.getText().toString());
        library.findViewById(R.id.downloaded_ebooks_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View downloaded = main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder).getView();
        // The downloaded page shows the same message in its own text view.
        assertEquals("به دلیل عدم دسترسی به حافظه قابلیت استفاده این بخش وجود ندارد.",
                ((TextView) downloaded.findViewById(R.id.Message_downloaded_ebooks)).getText().toString());
    }
}
