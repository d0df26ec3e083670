/*
 * Shows a titled screen with a back arrow above a RecyclerView of the user's purchased ebooks. The
 * list, a message text and a progress bar are handed to PurchasedProductsLoader, which fills the
 * list and updates the other two views. The fragment keeps no state of its own between calls.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.PurchasedProductsLoader;

import com.lorvavik.G;
import com.lorvavik.R;

/**
 * Lists the user's purchased ebooks through PurchasedProductsLoader.
 */
public class PurchasedEbooksFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchased_ebook_list, container, false);

        TextView textView = view.findViewById(R.id.app_bar_title);
        textView.setText(getActivity().getString(R.string.myebooks));
        textView.setTypeface(G.tf);

        ImageView back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through the activity, so the arrow behaves like the system back
                // button.
                getActivity().onBackPressed();
            }
        });

        // The layout manager is built with the context from G and not with this fragment's
        // activity.
        LinearLayoutManager linearLayout = new LinearLayoutManager(G.context);
        RecyclerView ebookList = view.findViewById(R.id.ebook_list);
        ebookList.setHasFixedSize(true);
        // A fixed size lets RecyclerView skip relayout of the list itself when item content
        // changes.
        ebookList.setLayoutManager(linearLayout);
        ebookList.setFocusable(false);
        // A cache size of 5000000 keeps scrolled-off rows bound instead of returning them to the
        // recycled pool.
        ebookList.setItemViewCacheSize(5000000);
        ebookList.setDrawingCacheEnabled(true);

        ProgressBar progressBar = view.findViewById(R.id.Progressbar_purchased_ebooks);
        TextView message = view.findViewById(R.id.Message_purchased_ebooks);
        message.setTypeface(G.tf);

        // uid comes from G.uid preferences and is 0 when none is stored. The loader drives
        // ebookList, message and progressBar, and its instance is not kept.
        PurchasedProductsLoader purchasedProductsLoader = new PurchasedProductsLoader(ebookList,
                G.uid.getInt("uid", 0), getActivity(), message, progressBar,
                true, null);

        // The view is returned while loading may still be under way; the loader updates the views
        // it was given.
        return view;
    }
}
