/*
 * Sets up a vertical list for the VIP playlist screen and hands it, together with the progress bar
 * and the activity, to a PlaylistLoader. The fragment keeps only the RecyclerView. It does no
 * loading or item handling itself.
 */
package app.screens;

import app.content.PlaylistLoader;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;

public class VipPlaylistFragment extends Fragment {
    public RecyclerView recyclerView;

    public VipPlaylistFragment() {

        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_vip, container, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(G.context);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.play_list_list);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setFocusable(false);
        // A very large cache size keeps item views that have scrolled off the screen, instead of
        // rebinding them on return. Drawing cache is also turned on for the list.
        recyclerView.setItemViewCacheSize(90000000);
        recyclerView.setDrawingCacheEnabled(true);

        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.ProgressbarPlaylist);

        PlaylistLoader playlistLoader = new PlaylistLoader(progressBar, getActivity(), recyclerView);


        return rootView;
    }
}
