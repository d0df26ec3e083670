/*
 * Tests how an answer's attachment is downloaded and handed to another app. The question detail's
 * answers list is laid out to find the first answer with files, and a tap downloads the file. The
 * view intent started is then checked for its type, for a content URI from the app's FileProvider
 * with read permission, and for what that provider serves. A second test calls G.openFile on empty
 * files to check the MIME type chosen from each name.
 */
package com.lorvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.content.FileDownloader;

import com.lorvavik.activity.activity_question_detail;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MediaFileTest {

    static RecyclerView laidOut(RecyclerView list) {
        // Robolectric does not lay lists out on its own, so without this the answer rows and their
        // nested file lists would have no children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        return list;
    }

    static RecyclerView attachments(ViewGroup answers) {
        for (int i = 0; i < answers.getChildCount(); i++) {
            RecyclerView files = answers.getChildAt(i).findViewById(R.id.files_list);
            // The first answer whose nested list holds at least one file is returned; null keeps
            // waitFor polling.
            if (files != null && files.getAdapter() != null && files.getAdapter().getItemCount() > 0)
                return laidOut(files);
        }
        return null;
    }

    static Intent viewed(Activity a) {
        Intent[] found = {null};
        AppTest.waitFor(() -> {
            // Intents that are not ACTION_VIEW, such as permission requests, are popped and
            // dropped.
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** FileProvider keeps each authority's roots in a static cache, which would outlive this test's folders in this JVM. */
    @Before
    public void forgetEarlierTestsFolders() throws Exception {
        // sCache is private, so reflection reaches it; once it is cleared the provider reads its
        // roots again against this test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void anAnswersAttachmentDownloadsAndOpensInAnotherAppThroughTheFileProvider() throws Exception {
        AppTest.grantStorage();
        AppTest.login("ali", "ali-pass");
        activity_question_detail detail = AppTest.start(Robolectric.buildActivity(activity_question_detail.class,
                new Intent().putExtra("nid", 301)));
        AppTest.waitFor(() -> detail.answersList.getAdapter() != null && attachments(laidOut(detail.answersList)) != null);
        File file = FileDownloader.target("files", "plan501.pdf");
        // Deleting the file first makes the tap below download it, whatever an earlier run left.
        file.delete();

        // The tap downloads the file and then opens it, and viewed waits until the view intent is
        // started.
        attachments(detail.answersList).getChildAt(0).findViewById(R.id.file_item).performClick();
        Intent open = viewed(detail);
        assertTrue(file.exists());
        assertEquals("application/pdf", open.getType());
        assertEquals("content", open.getData().getScheme());
        assertEquals("com.lorvavik", open.getData().getAuthority());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the content URI runs FileProvider's query, which serves the name and size of
        // the file on disk.
        try (Cursor served = detail.getContentResolver().query(open.getData(), null, null, null, null)) {
            served.moveToFirst();
            assertEquals("plan501.pdf", served.getString(served.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), served.getLong(served.getColumnIndex(OpenableColumns.SIZE)));
        }

        // A second tap, with the file already present, opens the same URI.
        attachments(detail.answersList).getChildAt(0).findViewById(R.id.file_item).performClick();
        assertEquals(open.getData(), viewed(detail).getData());
    }

    @Test
    public void theOpenedFilesTypeComesFromItsName() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] cases = {{"a.docx", "application/msword"}, {"b.xlsx", "application/vnd.ms-excel"},
                {"c.mp4", "video/*"}, {"d.png", "image/jpeg"}, {"e.bin", "*/*"}, {"f.zip", "application/zip"},
                {"g.rar", "application/vnd.rar"}};
        for (String[] c : cases) {
            File file = FileDownloader.target("files", c[0]);
            file.getParentFile().mkdirs();
            // An empty file is enough, because the type comes from the name alone.
            file.createNewFile();
            G.openFile(activity, file);
            assertEquals(c[0], c[1], viewed(activity).getType());
        }
    }
}
