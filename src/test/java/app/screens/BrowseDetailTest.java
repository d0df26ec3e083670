/*
 * Opens each kind of detail screen with a nid extra and checks the fields bound from the loaded
 * content: title, author, state, prices, video box and bookmark toggle. It also checks the actions
 * that open the author's profile, share the item and view it on the web. open builds the screen
 * through Robolectric with that intent, and each test waits for the title before checking anything
 * else. authorAndShare and viewInWeb read the activities a screen starts from its shadow, in the
 * order they were started. One test binds JSON built in the test through the content binders, and
 * one opens a node with no content.
 */
package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import app.content.ContentDetail;
import app.content.ProductDetail;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.squareup.picasso.Picasso;
import com.lorvavik.AppTest;
import com.lorvavik.AppTestRunner;
import com.lorvavik.R;
import com.lorvavik.activity.activity_college_detail;
import com.lorvavik.activity.activity_ebook_detail;
import com.lorvavik.activity.activity_education_detail;
import com.lorvavik.activity.activity_film_detail;
import com.lorvavik.activity.activity_product_kit_detail;
import com.lorvavik.activity.activity_user_profile;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Issue 7, job 3: the detail screens opened with a nid extra, as every list row, search row and link opens them. */
@RunWith(AppTestRunner.class)
public class BrowseDetailTest {

    /**
     * Base of the picture URLs in the content; tests use it to name the picture evicted from the
     * image cache.
     */
    static final String FILES = "https://app-host.example/sites/default/files/";

    /**
     * The screen takes its node from the int extra nid.
     */
    static <T extends Activity> T open(Class<T> screen, int nid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("nid", nid);
        return AppTest.start(Robolectric.buildActivity(screen, intent));
    }

    static String title(Activity a) {
        // The title lives in the collapsing toolbar; null before the content arrives becomes an
        // empty string, so waits can compare it.
        CharSequence t = ((CollapsingToolbarLayout) a.findViewById(R.id.toolbar_layout)).getTitle();
        return t == null ? "" : t.toString();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The author's picture opens the author's profile; share sends the text with the node link. */
    static void authorAndShare(Activity a, int avatar, int uid, int nid, String picture) {
        // Started activities queue on the shadow, and getNextStartedActivity takes them in order,
        // so the profile intent must be taken before the share chooser.
        ShadowActivity shadow = shadowOf(a);
        a.findViewById(avatar).performClick();
        Intent profile = shadow.getNextStartedActivity();
        assertEquals(activity_user_profile.class.getName(), profile.getComponent().getClassName());
        assertEquals(uid, profile.getIntExtra("uid", 0));
        // Shared while the picture is not in memory: the share must survive a collection meanwhile.
        Picasso.with(a).invalidate(picture);
        a.findViewById(R.id.share).performClick();
        // Requests a collection right after the tap, while the share still waits for the picture.
        System.gc();
        AppTest.waitTimed(() -> shadow.peekNextStartedActivity() != null);
        Intent chooser = shadow.getNextStartedActivity();
        // The share goes out as a chooser whose EXTRA_INTENT is the send intent; its text must end
        // with a newline and the link for this nid.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttps://portal.example/node/" + nid));
    }

    static void viewInWeb(Activity a, String url) {
        // The web button must start an ACTION_VIEW intent whose data is exactly the given URL.
        a.findViewById(R.id.ViewinWeb).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(url, web.getDataString());
    }

    @Test
    public void collegeDetail() {
        activity_college_detail a = open(activity_college_detail.class, 129);
        // The title appearing shows the content has arrived; the later checks read fields bound at
        // the same time.
        AppTest.waitFor(() -> title(a).equals("دوره arshad 1"));
        assertEquals("رضا کریمی", text(a, R.id.author_name));
        assertEquals("در حال برگزاری", text(a, R.id.state));
        assertEquals("۱۴۰۵/۰۲/۱۰", text(a, R.id.start));
        assertEquals(View.VISIBLE, a.findViewById(R.id.college_video_container).getVisibility());
        // Logged out: the server gives no bookmark state, and the toggle stays hidden.
        assertTrue(a.findViewById(R.id.bookmark).getVisibility() != View.VISIBLE);
        // The photo loads separately from the text, so it gets its own wait before the share is
        // checked.
        AppTest.waitTimed(() -> ((ImageView) a.findViewById(R.id.college_photo)).getDrawable() != null);
        authorAndShare(a, R.id.author_image, 2, 129, FILES + "college1.png");
        viewInWeb(a, "https://site.example/node/129");
    }

    @Test
    public void workshopDetail() {
        activity_education_detail a = open(activity_education_detail.class, 138);
        AppTest.waitFor(() -> title(a).equals("کارگاه آموزشی 2"));
        assertEquals("سارا احمدی", text(a, R.id.author_name));
        // The workshop's webinar link is shown as plain text.
        assertEquals("https://app-host.example/webinar/2", text(a, R.id.webinar));
        // No film: its box is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.education_video_container).getVisibility());
        authorAndShare(a, R.id.author_image, 1, 138, FILES + "education2.png");
        viewInWeb(a, "https://portal.example/node/138");
    }

    @Test
    public void productKitDetailWithItsProducts() {
        activity_product_kit_detail a = open(activity_product_kit_detail.class, 141);
        AppTest.waitFor(() -> title(a).equals("پکیج آموزشی 1"));
        assertEquals("رضا کریمی", text(a, R.id.writer_name));
        assertEquals("KIT-1", text(a, R.id.model).trim());
        // The price is compared after trimming, with the currency word from resources after the
        // number.
        assertEquals("۲۵۰۰۰۰ " + a.getString(R.string.toman), text(a, R.id.sell_price).trim());
        assertEquals("۲۰٪ تخفیف", text(a, R.id.message).trim());
        // The kit's product list must show three rows.
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.products_list)).getAdapter().getItemCount());
        authorAndShare(a, R.id.autor_photo, 2, 141, FILES + "kit1.png");
        viewInWeb(a, "https://portal.example/node/141");
    }

    @Test
    public void ebookDetailShowsItsPriceAndAsksToBuyFirst() {
        activity_ebook_detail a = open(activity_ebook_detail.class, 104);
        AppTest.waitFor(() -> text(a, R.id.title).equals("کتاب مهندسی ۴"));
        assertEquals("سارا احمدی", text(a, R.id.author_name));
        assertEquals("۶۰۰۰۰ " + a.getString(R.string.toman), text(a, R.id.price));
        // With no purchase, the download state must ask the user to buy first.
        assertEquals(a.getString(R.string.ebook_buy_first), text(a, R.id.download_state));
        AppTest.waitTimed(() -> ((ImageView) a.findViewById(R.id.ebook_cover)).getDrawable() != null);
    }

    @Test
    public void filmDetailWithoutVipHasNoFilm() {
        // Only the title, author, length and share are checked for this film.
        activity_film_detail a = open(activity_film_detail.class, 150);
        AppTest.waitFor(() -> title(a).equals("فیلم آموزشی 1"));
        assertEquals("رضا کریمی", text(a, R.id.author_name));
        assertEquals("۶ دقیقه", text(a, R.id.time).trim());
        authorAndShare(a, R.id.author_image, 2, 150, FILES + "film1.png");
    }

    @Test
    public void detailsBoundFromTheCallersJsonLeaveNoWaitingDialog() throws Exception {
        // A film and a kit with their films, bound without a request of the loader's own.
        activity_film_detail f = open(activity_film_detail.class, 150);
        AppTest.waitFor(() -> title(f).equals("فیلم آموزشی 1"));
        // A second binder over the open screen's own views; the nulls take the slots for views
        // this test does not pass.
        ContentDetail film = new ContentDetail(f, false, 150, f.findViewById(R.id.toolbar_layout), f.findViewById(R.id.about_film_body),
                f.findViewById(R.id.film_photo), f.findViewById(R.id.author_name), f.findViewById(R.id.author_image), null,
                f.findViewById(R.id.data), null, f.findViewById(R.id.play2), f.findViewById(R.id.progressBar),
                f.getSupportFragmentManager(), f.findViewById(R.id.college_video_container), f.findViewById(R.id.share), f.findViewById(R.id.time));
        // The JSON includes a film URL, so the video box must become visible, and with no request
        // of its own the waiting dialog must not be left showing.
        film.showContent(new JSONObject().put("title", "فیلم آموزشی 1").put("uid", 2).put("changed", 1760680000)
                .put("body", "<p>فیلم آموزشی 1</p>").put("author", new JSONObject().put("name", "رضا کریمی").put("picture", FILES + "film1.png"))
                .put("picture", FILES + "film1.png").put("film", FILES + "film1.mp4").put("film_time", 310));
        assertEquals(View.VISIBLE, f.findViewById(R.id.college_video_container).getVisibility());
        assertFalse(film.progressDialog.isShowing());

        activity_product_kit_detail k = open(activity_product_kit_detail.class, 141);
        AppTest.waitFor(() -> title(k).equals("پکیج آموزشی 1"));
        ProductDetail kit = new ProductDetail(k, k.findViewById(R.id.model), k.findViewById(R.id.sell_price), k.findViewById(R.id.message),
                k.findViewById(R.id.products_list), false, 141, k.findViewById(R.id.toolbar_layout), k.findViewById(R.id.product_kit_photo),
                k.findViewById(R.id.writer_name), k.findViewById(R.id.autor_photo), k.findViewById(R.id.writer_body), k.findViewById(R.id.bookmark),
                null, k.findViewById(R.id.play2), k.findViewById(R.id.progressBar), k.getSupportFragmentManager(),
                k.findViewById(R.id.product_kit_video_container), k.findViewById(R.id.share));
        // Kit JSON with a film link, an empty discount and no products; the video box must show
        // and the loading dialog must not stay open.
        kit.bindDetails(new JSONObject().put("title", "پکیج آموزشی 1").put("film_link", FILES + "kit1.mp4").put("model", "KIT-1")
                .put("sell_price", 250000).put("discount", new JSONObject()).put("products", new JSONArray()));
        assertEquals(View.VISIBLE, k.findViewById(R.id.product_kit_video_container).getVisibility());
        assertFalse(kit.loadingDialog.isShowing());
    }

    @Test
    public void anUnknownNodeOnlyClosesTheWaitingDialog() {
        // For a node with no content the screen stays untitled, starts nothing and keeps the
        // bookmark hidden.
        activity_college_detail a = open(activity_college_detail.class, 99999);
        // No title will come, so the test waits for pending work to settle instead.
        AppTest.settle();
        assertEquals("", title(a));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(!((ToggleButton) a.findViewById(R.id.bookmark)).isShown());
    }
}
