/*
 * Lists e-books. onCreateView resets the shared e-book sort, page counter and list, builds the
 * RecyclerView and its EbookListAdapter on G, and builds the first ContentLoader for
 * "publication". The sort button opens a dialog through SortButtonListener. Choosing an option in
 * its nested SortOptionListener clears the list, sets the page to 0 and builds a new loader with
 * the chosen order. The current choice lives in G.sort_ebooks (1 latest, 2 cheap, 3 expensive),
 * which the dialog reads to preselect its radio button.
 */
package app.screens;

import answers.EbookListAdapter;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.ContentLoader;

import com.lorvavik.G;
import com.lorvavik.R;

public class EbookListFragment extends Fragment {
    public EbookListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_ebook, container, false);

        // Reset before the adapter and loader are created, so both start from an empty list at
        // page 0 in latest order.
        G.sort_ebooks = 1;
        G.ebooks_pagenum = 0;
        G.ebooksArrayList.clear();

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context);
        RecyclerView recyclerView = (RecyclerView)v.findViewById(R.id.ebook_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);
        recyclerView.setItemViewCacheSize(5000000);
        recyclerView.setDrawingCacheEnabled(true);

        // The adapter is stored on G, not set on recyclerView here; it wraps the same
        // G.ebooksArrayList that the sort options clear.
        G.ebooks_list_adapter = new EbookListAdapter(G.ebooksArrayList, G.context, getActivity(), recyclerView);

        ProgressBar progressBar = v.findViewById(R.id.ProgressbarEbook);

        // The progress bar goes in the second slot (college loaders use the first, podcasts the
        // third), and "1" is passed where the college loaders pass "2".
        ContentLoader contentLoader = new ContentLoader(null,progressBar, null, null, null, null,
                getActivity(), recyclerView, null,null,null,true,
                G.generateHashWithHmac256("content", "HMAC_KEY_PLACEHOLDER"),"publication", G.ebooks_pagenum
                ,"1", "last","");

        ImageView sort = v.findViewById(R.id.sort);
        sort.setOnClickListener(new SortButtonListener(this, progressBar, recyclerView));

        return v;
    }

    /**
     * Opens the sort dialog and keeps the fragment, progress bar and list so that the nested
     * SortOptionListener can build a new loader with them.
     */
    private class SortButtonListener implements View.OnClickListener{
        private final EbookListFragment ebookListFragment;
        private final ProgressBar progressBar;
        private final RecyclerView ebookList;

        SortButtonListener(EbookListFragment ebookListFragment, ProgressBar progressBar, RecyclerView ebookList){
            this.ebookListFragment = ebookListFragment;
            this.progressBar = progressBar;
            this.ebookList = ebookList;
        }


        @Override
        public void onClick(View view) {

            final Dialog dialog = new Dialog(ebookListFragment.getActivity());

            // Must come before setContentView, because Android rejects a window feature request
            // made after content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            dialog.setContentView(R.layout.sort_dialog);

            RadioButton lastEbooks = dialog.findViewById(R.id.last);

            // Relabels the shared sort dialog's first option for e-books; the other two options
            // keep their layout text.
            lastEbooks.setText("آخرین ایبوک ها");
            lastEbooks.setTypeface(G.tf);

            RadioButton cheap = dialog.findViewById(R.id.cheap);
            cheap.setTypeface(G.tf);

            RadioButton expensive = dialog.findViewById(R.id.expensive);
            expensive.setTypeface(G.tf);

            RadioGroup radioGroup = dialog.findViewById(R.id.sort_group);

            // Preselect the saved order; any value other than 1, 2 or 3 leaves no option checked.
            if (G.sort_ebooks == 1){
                lastEbooks.setChecked(true);
            } else if (G.sort_ebooks == 2){
                cheap.setChecked(true);
            } else if (G.sort_ebooks == 3){
                expensive.setChecked(true);
            }

            dialog.show();

            // The listener is attached after the preselection, so setting the initial check does
            // not start a reload.
            radioGroup.setOnCheckedChangeListener(new SortOptionListener(this, dialog));
        }


        /**
         * Handles a choice by reloading from page 0 in the chosen order, then closing the dialog.
         */
        private class SortOptionListener implements RadioGroup.OnCheckedChangeListener{
            private final SortButtonListener buttonListener;
            private final Dialog dialog;

            SortOptionListener(SortButtonListener buttonListener, Dialog dialog){

                this.buttonListener = buttonListener;
                this.dialog = dialog;

            }


            /**
             * i is the id of the newly checked button. Tapping the option that is already checked
             * fires no change, so the dialog stays open.
             */
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Each choice restarts paging; the loader below is given G.ebooks_pagenum, which
                // is now 0.
                G.ebooks_pagenum = 0;

                if (i == R.id.last){

                    // Emptied first so that rows in the new order are not mixed with rows already
                    // listed.
                    G.ebooksArrayList.clear();
                    G.sort_ebooks = 1;

                    ContentLoader contentLoader = new ContentLoader(null,this.buttonListener.progressBar, null, null, null, null,
                         this.buttonListener.ebookListFragment.getActivity(), this.buttonListener.ebookList, null, null,  null,true,
                         G.generateHashWithHmac256("content", "HMAC_KEY_PLACEHOLDER"),"publication", G.ebooks_pagenum
                                ,"1", "last", "");

                    dialog.dismiss();

                } else if (i == R.id.cheap) {
                    G.ebooksArrayList.clear();

                    ContentLoader contentLoader = new ContentLoader(null,this.buttonListener.progressBar, null, null, null, null,
                            this.buttonListener.ebookListFragment.getActivity(), this.buttonListener.ebookList, null, null, null,true,
                            G.generateHashWithHmac256("content", "HMAC_KEY_PLACEHOLDER"),"publication", G.ebooks_pagenum
                                ,"1", "cheap", "");
                    // Remembered so the next dialog opens with cheap checked; the loader itself
                    // gets the order as the "cheap" string.
                    G.sort_ebooks = 2;

                    dialog.dismiss();
                } else if (i == R.id.expensive) {
                    G.ebooksArrayList.clear();

                    ContentLoader contentLoader = new ContentLoader(null,this.buttonListener.progressBar, null, null, null, null,
                            this.buttonListener.ebookListFragment.getActivity(), this.buttonListener.ebookList, null, null,null,true,
                            G.generateHashWithHmac256("content", "HMAC_KEY_PLACEHOLDER"),"publication", G.ebooks_pagenum
                                ,"1","expensive","");
                    G.sort_ebooks = 3;

                    dialog.dismiss();
                }
            }
        }

    }

}
