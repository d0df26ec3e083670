/*
 * Lists podcasts. onCreateView resets the shared podcast page counter and list and sets up the
 * RecyclerView. It then creates the PodcastAdapter on G over that same list and builds the first
 * ContentLoader for "podcast", sorted by latest.
 */
package app.screens;

import answers.PodcastAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.ContentLoader;

import com.lorvavik.G;
import com.lorvavik.R;

public class PodcastFragment extends Fragment {
    /**
     * Set in onCreateView and null until then.
     */
    public RecyclerView podcastList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_podcast, container, false);

        // Reset before the adapter is built, so the adapter starts on an empty list at page 0.
        G.podcast_pagenum = 0;
        G.podcastArrayList.clear();

        LinearLayoutManager linearLayout = new LinearLayoutManager(G.context);
        podcastList = view.findViewById(R.id.podcast_list);
        podcastList.setHasFixedSize(true);
        podcastList.setLayoutManager(linearLayout);
        podcastList.setFocusable(false);
        podcastList.setItemViewCacheSize(90000000);
        podcastList.setDrawingCacheEnabled(true);

        G.recyclerAdapter_podcast = new PodcastAdapter(G.podcastArrayList,G.context, getActivity(),
                podcastList);

        ProgressBar progressBar_podcast = view.findViewById(R.id.ProgressbarPodcast);
        // The progress bar goes in the third slot, unlike the college loaders (first) and the
        // e-book loaders (second).
        ContentLoader contentLoader = new ContentLoader(null, null, progressBar_podcast,
                null, null, null, getActivity(), podcastList,
                null, null, null, true,
                G.generateHashWithHmac256("content", "HMAC_SECRET_PLACEHOLDER"),
                "podcast", G.podcast_pagenum, "1", "last",
                "");

        return view;
    }
}
