/*
 * Starts activity_main after Firebase setup and checks that the taxonomy and advisor lists both
 * arrive, that navigation_holder holds HomeTabsFragment and that the bottom navigation has the
 * home item selected.
 */
package com.lorvavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.screens.HomeTabsFragment;

import com.lorvavik.activity.activity_main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void startsWithTheServersTaxonomyAndAdvisorsAndTheHomeTab() {
        AppTest.startFirebase();
        activity_main main = AppTest.start(Robolectric.buildActivity(activity_main.class));

        AppTest.waitFor(() -> !G.tax_list.isEmpty() && !G.advisor_list.isEmpty());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.navigation_holder) instanceof HomeTabsFragment);
        assertEquals(R.id.homefragment, activity_main.navigation.getSelectedItemId());
    }
}
