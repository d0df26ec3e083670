/*
 * Applies the college filter. On submit it turns the checked boxes into a comma-terminated key
 * list and stores it in G.college_type. It then closes the dialog, empties the shared lists,
 * zeroes their page counters and requests page 0 of colleges in the saved sort order with that
 * filter. The checkboxes come from FilterDialogClickListener, and so do the progress bar, fragment
 * and list it reuses.
 */
package app.screens;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import app.content.ContentLoader;

import com.lorvavik.G;

public class FilterSubmitClickListener implements View.OnClickListener {
    public final FilterDialogClickListener filterDialogClickListener;
    public final CheckBox architectBox;
    public final CheckBox arshadBox;
    public final CheckBox dadgostariBox;
    public final CheckBox ejraBox;
    public final CheckBox herfeBox;
    public final CheckBox phdBox;
    public final CheckBox softwareBox;
    public final Dialog dialog;

    public FilterSubmitClickListener(FilterDialogClickListener filterDialogClickListener, CheckBox architect,
                                     CheckBox arshad, CheckBox Dadgostari, CheckBox ejra, CheckBox herfe,
                                     CheckBox phd, CheckBox software, Dialog dialog) {
        this.filterDialogClickListener = filterDialogClickListener;
        this.architectBox = architect;
        this.arshadBox = arshad;
        this.dadgostariBox = Dadgostari;
        this.ejraBox = ejra;
        this.herfeBox = herfe;
        this.phdBox = phd;
        this.softwareBox = software;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Keys are added in a fixed order, each followed by a comma. For example, arshad and
        // software checked gives "arshad,software,"; with nothing checked the value is empty, as
        // it is when CollegeListFragment starts.
        StringBuilder college_filter_type = new StringBuilder();
        if (architectBox.isChecked()) {
            college_filter_type.append("architect,");
        }
        if (arshadBox.isChecked()) {
            college_filter_type.append("arshad,");
        }
        if (dadgostariBox.isChecked()) {
            college_filter_type.append("Dadgostari,");
        }
        if (ejraBox.isChecked()) {
            college_filter_type.append("ejra,");
        }
        if (herfeBox.isChecked()) {
            college_filter_type.append("herfe,");
        }
        if (phdBox.isChecked()) {
            college_filter_type.append("phd,");
        }
        if (softwareBox.isChecked()) {
            college_filter_type.append("software,");
        }

        G.college_type = college_filter_type.toString();
        dialog.dismiss();

        // All three lists and counters are reset, not only the college ones, as in
        // CollegeListFragment and SortOptionCheckedListener.
        G.collegeArrayList.clear();
        G.educationArrayList.clear();
        G.product_kitArrayList.clear();
        G.college_pagenum = 0;
        G.education_pagenum = 0;
        G.product_kit_pagenum = 0;
        // Made visible before loading; this progress bar goes in the loader's first slot.
        filterDialogClickListener.progressBar.setVisibility(View.VISIBLE);

        // The order comes from G.sort_college (1 latest, 2 cheap, 3 expensive); any other value
        // sends no request, even though the list has already been cleared.
        if (G.sort_college == 1) {
            // The type is fixed as "college", and the page is G.college_pagenum, which is 0 after
            // the reset above.
            ContentLoader contentLoader = new ContentLoader(filterDialogClickListener.progressBar, null, null,
                    null, null, null,
                    filterDialogClickListener.collegeListFragment.getActivity(),
                    filterDialogClickListener.recyclerView, null, null, null
                    , true,
                    G.generateHashWithHmac256("content", "HMAC_SECRET_PLACEHOLDER"),
                    "college", G.college_pagenum, "2", "last",
                    G.college_type);
        } else if (G.sort_college == 2) {
            ContentLoader contentLoader = new ContentLoader(filterDialogClickListener.progressBar, null, null,
                    null, null, null,
                    filterDialogClickListener.collegeListFragment.getActivity(),
                    filterDialogClickListener.recyclerView, null, null, null
                    , true,
                    G.generateHashWithHmac256("content", "HMAC_SECRET_PLACEHOLDER"),
                    "college", G.college_pagenum, "2",
                    "cheap", G.college_type);
        } else if (G.sort_college == 3) {
            ContentLoader contentLoader = new ContentLoader(filterDialogClickListener.progressBar, null, null,
                    null, null, null,
                    filterDialogClickListener.collegeListFragment.getActivity(),
                    filterDialogClickListener.recyclerView, null, null, null
                    , true,
                    G.generateHashWithHmac256("content", "HMAC_SECRET_PLACEHOLDER"),
                    "college", G.college_pagenum, "2",
                    "expensive", G.college_type);
        }
    }
}
