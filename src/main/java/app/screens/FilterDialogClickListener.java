/*
 * Opens the college filter dialog: seven checkboxes with their labels, each checked in advance
 * when its key appears in G.college_type, and a submit button wired to FilterSubmitClickListener.
 * The fragment, progress bar and list are kept in public fields because the submit listener reads
 * them to reload the college list.
 */
package app.screens;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;

public class FilterDialogClickListener implements View.OnClickListener {
    public final CollegeListFragment collegeListFragment;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;

    public FilterDialogClickListener(CollegeListFragment collegeListFragment, ProgressBar progressBar, RecyclerView recyclerView) {
        this.collegeListFragment = collegeListFragment;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View view) {
        final Dialog dialog = new Dialog(collegeListFragment.getActivity());
        // Must come before setContentView, because Android rejects a window feature request made
        // after content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.college_filter_dialog);

        TextView architect_txt = dialog.findViewById(R.id.architect_txt);
        architect_txt.setTypeface(G.tf);
        TextView arshad_txt = dialog.findViewById(R.id.arshad_txt);
        arshad_txt.setTypeface(G.tf);
        TextView Dadgostari_txt = dialog.findViewById(R.id.Dadgostari_txt);
        Dadgostari_txt.setTypeface(G.tf);
        TextView ejra_txt = dialog.findViewById(R.id.ejra_txt);
        ejra_txt.setTypeface(G.tf);
        TextView herfe_txt = dialog.findViewById(R.id.herfe_txt);
        herfe_txt.setTypeface(G.tf);
        TextView phd_txt = dialog.findViewById(R.id.phd_txt);
        phd_txt.setTypeface(G.tf);
        TextView software_txt = dialog.findViewById(R.id.software_txt);
        software_txt.setTypeface(G.tf);

        CheckBox architect = dialog.findViewById(R.id.architect);
        CheckBox arshad = dialog.findViewById(R.id.arshad);
        CheckBox Dadgostari = dialog.findViewById(R.id.Dadgostari);
        CheckBox ejra = dialog.findViewById(R.id.ejra);
        CheckBox herfe = dialog.findViewById(R.id.herfe);
        CheckBox phd = dialog.findViewById(R.id.phd);
        CheckBox software = dialog.findViewById(R.id.software);

        // Preselection matches substrings of the comma list that FilterSubmitClickListener writes.
        // For example, "arshad,phd," checks arshad and phd, and the empty reset value checks
        // nothing.
        if (G.college_type.contains("architect")) {
            architect.setChecked(true);
        }
        if (G.college_type.contains("arshad")) {
            arshad.setChecked(true);
        }
        if (G.college_type.contains("Dadgostari")) {
            Dadgostari.setChecked(true);
        }
        if (G.college_type.contains("ejra")) {
            ejra.setChecked(true);
        }
        if (G.college_type.contains("herfe")) {
            herfe.setChecked(true);
        }
        if (G.college_type.contains("phd")) {
            phd.setChecked(true);
        }
        if (G.college_type.contains("software")) {
            software.setChecked(true);
        }

        Button Submit = dialog.findViewById(R.id.submit);
        Submit.setTypeface(G.tf);
        // The dialog is passed along so that submit can close it after reading the boxes.
        Submit.setOnClickListener(new FilterSubmitClickListener(this, architect, arshad, Dadgostari, ejra, herfe, phd, software, dialog));

        dialog.show();
    }
}
