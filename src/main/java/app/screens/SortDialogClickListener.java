/*
 * Opens the sort dialog for the college list screen, checks the option matching G.sort_college and
 * attaches SortOptionCheckedListener only after the dialog is shown. The fragment, progress bar
 * and list are public fields so that the listener can build a new loader with them.
 */
package app.screens;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;

public class SortDialogClickListener implements View.OnClickListener {
    public final CollegeListFragment collegeListFragment;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;

    public SortDialogClickListener(CollegeListFragment collegeListFragment, ProgressBar progressBar, RecyclerView recyclerView) {
        this.collegeListFragment = collegeListFragment;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        final Dialog dialog = new Dialog(collegeListFragment.getActivity());
        // Must come before setContentView, because Android rejects a window feature request made
        // after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.sort_dialog);

        RadioButton last_option = dialog.findViewById(R.id.last);
        last_option.setTypeface(G.tf);
        RadioButton cheap_option = dialog.findViewById(R.id.cheap);
        cheap_option.setTypeface(G.tf);
        RadioButton expensive_option = dialog.findViewById(R.id.expensive);
        expensive_option.setTypeface(G.tf);

        RadioGroup sort = dialog.findViewById(R.id.sort_group);

        // 1 is latest, 2 cheap and 3 expensive; any other value leaves no option checked.
        if (G.sort_college == 1) {
            last_option.setChecked(true);
        } else if (G.sort_college == 2) {
            cheap_option.setChecked(true);
        } else if (G.sort_college == 3) {
            expensive_option.setChecked(true);
        }
        dialog.show();

        // Attached after the preselection, so the initial check does not start a reload.
        sort.setOnCheckedChangeListener(new SortOptionCheckedListener(this, dialog));
    }
}
