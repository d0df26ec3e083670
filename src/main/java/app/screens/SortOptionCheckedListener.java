/*
 * Reloads the list when a sort option is chosen. Each branch empties all three shared lists,
 * zeroes their page counters, shows the progress bar and builds a ContentLoader for page 0 in the
 * chosen order, using the fragment's type and the current filter. It also records the order in
 * G.sort_college and closes the dialog.
 */
package app.screens;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

import app.content.ContentLoader;

import com.lorvavik.G;
import com.lorvavik.R;

public class SortOptionCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final SortDialogClickListener sortDialogClickListener;
    public final Dialog dialog;

    public SortOptionCheckedListener(SortDialogClickListener sortDialogClickListener, Dialog dialog) {
        this.sortDialogClickListener = sortDialogClickListener;
        this.dialog = dialog;
    }

    /**
     * i is the id of the newly checked radio button. Tapping the option that is already checked
     * fires no change, so the dialog then stays open.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Lists and counters are reset first because the loader is given G.college_pagenum as its
        // page, which is 0 here.
        if (i == R.id.last) {
            G.collegeArrayList.clear();
            G.educationArrayList.clear();
            G.product_kitArrayList.clear();
            G.college_pagenum = 0;
            G.education_pagenum = 0;
            G.product_kit_pagenum = 0;
            sortDialogClickListener.progressBar.setVisibility(View.VISIBLE);
            // Recorded so that a later filter submit and the next sort dialog both use latest; the
            // loader itself gets the order as the "last" string.
            G.sort_college = 1;
            // The type comes from the fragment, so workshops and packages reload with their own
            // type, and G.college_type keeps any filter applied earlier.
            ContentLoader contentLoader = new ContentLoader(sortDialogClickListener.progressBar,
                    null, null, null, null,
                    null, sortDialogClickListener.collegeListFragment.getActivity(),
                    sortDialogClickListener.recyclerView, null, null, null
                    , true,
                    G.generateHashWithHmac256("content", "HMAC_SECRET_PLACEHOLDER"),
                    sortDialogClickListener.collegeListFragment.type, G.college_pagenum, "2", "last",
                    G.college_type);

            dialog.dismiss();

        } else if (i == R.id.cheap) {
            G.collegeArrayList.clear();
            G.educationArrayList.clear();
            G.product_kitArrayList.clear();
            G.college_pagenum = 0;
            G.education_pagenum = 0;
            G.product_kit_pagenum = 0;
            sortDialogClickListener.progressBar.setVisibility(View.VISIBLE);
            ContentLoader contentLoader = new ContentLoader(sortDialogClickListener.progressBar, null, null,null, null,
                    null, sortDialogClickListener.collegeListFragment.getActivity(),
                    sortDialogClickListener.recyclerView, null, null, null
                    , true,
                    G.generateHashWithHmac256("content", "HMAC_SECRET_PLACEHOLDER"),
                    sortDialogClickListener.collegeListFragment.type, G.college_pagenum, "2", "cheap",
                    G.college_type);
            // Recorded after the loader is built, so a later filter submit and the next sort
            // dialog use cheap.
            G.sort_college = 2;
            dialog.dismiss();
        } else if (i == R.id.expensive) {
            G.collegeArrayList.clear();
            G.educationArrayList.clear();
            G.product_kitArrayList.clear();
            G.college_pagenum = 0;
            G.education_pagenum = 0;
            G.product_kit_pagenum = 0;
            sortDialogClickListener.progressBar.setVisibility(View.VISIBLE);
            ContentLoader contentLoader = new ContentLoader(sortDialogClickListener.progressBar, null,
                    null,null, null, null,
                    sortDialogClickListener.collegeListFragment.getActivity(),
                    sortDialogClickListener.recyclerView, null, null, null
                    , true,
                    G.generateHashWithHmac256("content", "HMAC_SECRET_PLACEHOLDER"),
                    sortDialogClickListener.collegeListFragment.type, G.college_pagenum, "2", "expensive",
                    G.college_type);
            // Recorded so that later reloads and the next dialog use expensive.
            G.sort_college = 3;
            dialog.dismiss();
        }

    }
}
