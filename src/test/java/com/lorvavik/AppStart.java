/*
 * Starts the app the way a device would, then prints what the screen shows and saves a picture of
 * it. The player service is created first and its binder registered, so the launcher activity's
 * bind gets that binder. After launch, the test hands the service its start command, grants the
 * requested permissions and reports the result back, then waits until the start-up data and every
 * visible list are in. listsFilled and collect each walk the view tree recursively. shownTexts
 * sorts what collect gathers into reading order for the printout, and the decor view is drawn into
 * a bitmap and written as a PNG.
 */
package com.lorvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.activity.activity_main;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start (README "Start"): the host's part of starting the app, and no more. Robolectric launches
 * the manifest's MAIN/LAUNCHER activity with the Application G against the running backend stand-in,
 * does what the device does and Robolectric leaves undone (the Firebase init provider, the user's
 * Allow for storage, the player service started and bound), lets the network's answers arrive, then
 * prints the texts on the screen and writes a picture of it to target/start/screen.png.
 * Not a test that `mvn test` runs: started by name (-Dtest=AppStart).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A phone screen, 411 dp by 731 dp, drawn at xhdpi (the picture is 822 x 1462 pixels).
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTest.startFirebase();

        // The player service, created when activity_main binds it (BIND_AUTO_CREATE); its binder
        // is what that bind hands back.
        Intent playerIntent = new Intent(app, PlayerInService.class);
        // create() runs only onCreate. The binder comes from onBind and is registered with the
        // shadow application before launch, because the activity binds during its start.
        ServiceController<PlayerInService> player = Robolectric.buildService(PlayerInService.class, playerIntent).create();
        IBinder binder = player.get().onBind(playerIntent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(playerIntent,
                new ComponentName(app, PlayerInService.class), binder);

        // As a launcher does: the package's MAIN/LAUNCHER activity, resolved from the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
        // The class comes from the manifest's launch intent, not from a fixed name.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = AppTest.start(Robolectric.buildActivity(launcher, launch));

        // The activity's startService: the service gets its start command.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("activity_main started no service", started);
        assertEquals(PlayerInService.class.getName(), started.getComponent().getClassName());
        player.withIntent(started).startCommand(0, 1);

        // The user taps Allow on the storage request, and the answer goes back to the activity.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertNotNull("activity_main asked for no permission", request);
        // Granting in the shadow makes later permission checks pass. The activity callback is then
        // invoked directly.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One result per requested permission, all set to granted.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        // The network's answers: the server's taxonomy and advisors, and every list on the screen
        // filled; then the pictures that are still on their way.
        AppTest.waitFor(() -> G.messenger != null && G.database != null
                && !G.tax_list.isEmpty() && !G.advisor_list.isEmpty() && listsFilled(main.getWindow().getDecorView()));
        // Gives the images still loading time to arrive before the screen is read.
        AppTest.settle();
        // G.messenger must wrap the same binder that was registered above.
        assertSame("G.messenger does not reach the player service", binder, G.messenger.getBinder());

        View screen = main.getWindow().getDecorView();
        StringBuilder out = new StringBuilder("\n== The screen's texts (top to bottom, right to left) ==\n");
        for (TextView text : shownTexts(screen)) {
            out.append(text.getText()).append('\n');
        }
        out.append("== Bottom navigation ==\n");
        Menu tabs = activity_main.navigation.getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            // The selected tab is marked in the printout.
            out.append(tabs.getItem(i).getTitle())
                    .append(tabs.getItem(i).isChecked() ? "  (selected)" : "").append('\n');
        }

        // The bitmap matches the decor view: 411 by 731 dp at xhdpi's factor of 2 gives 822 by
        // 1462 pixels.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start/screen.png");
        // Creates target/start if it is missing, so the file can be opened.
        file.getParentFile().mkdirs();
        try (OutputStream png = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect. A false return fails
            // the run.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, png));
        }
        out.append("== Picture: ").append(file.getAbsolutePath()).append(" (")
                .append(picture.getWidth()).append('x').append(picture.getHeight()).append(") ==\n");
        System.out.println(out);
    }

    /** Every list that shows on the screen has its items. */
    private static boolean listsFilled(View view) {
        // Hidden lists are skipped, so an empty list in a hidden tab cannot hold up the wait.
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            // A shown list with no adapter, or zero items, returns false, and waitFor keeps
            // polling.
            return adapter != null && adapter.getItemCount() > 0;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!listsFilled(group.getChildAt(i))) {
                    return false;
                }
            }
        }
        // Views that are neither lists nor groups, and groups with all children passing, count as
        // filled.
        return true;
    }

    /**
     * The TextViews with a text that show inside the screen, top to bottom, and right to left
     * within a line (the Persian reading order).
     */
    private static List<TextView> shownTexts(View screen) {
        List<TextView> texts = new ArrayList<>();
        collect(screen, texts);
        // Sorts by top edge, then by right edge from largest to smallest. Two texts with top 100
        // and right edges 800 and 300 print the 800 one first.
        texts.sort((a, b) -> {
            Rect ra = new Rect();
            Rect rb = new Rect();
            a.getGlobalVisibleRect(ra);
            b.getGlobalVisibleRect(rb);
            return ra.top != rb.top ? Integer.compare(ra.top, rb.top) : Integer.compare(rb.right, ra.right);
        });
        return texts;
    }

    private static void collect(View view, List<TextView> texts) {
        // isShown also checks the ancestors, so a hidden subtree is pruned in one step.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, and so are texts whose visible rectangle is fully clipped,
        // because getGlobalVisibleRect returns false for them.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
