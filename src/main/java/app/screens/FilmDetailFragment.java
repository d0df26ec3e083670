/*
 * Shows the detail page of one film, identified by the "nid" argument. onCreate reads the id.
 * onCreateView sizes the photo area to a square of the screen width, applies the shared typefaces
 * to the toolbar and text, and hands every view plus the id to ContentDetail to fill in. The back
 * button goes through the activity's normal back handling.
 */
package app.screens;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.content.ContentDetail;

import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.myvideoview;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class FilmDetailFragment extends Fragment {
    /**
     * Read in onCreate, where getArguments() must be non-null; if the "nid" key is missing, getInt
     * returns 0.
     */
    public Integer nid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nid = getArguments().getInt("nid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_film_detail, container, false);

        CollapsingToolbarLayout collapsingToolbarLayout = view.findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setCollapsedTitleTypeface(G.tf);
        collapsingToolbarLayout.setExpandedTitleTypeface(G.tf);

        ImageView filmPhoto = view.findViewById(R.id.film_photo);
        // Width in pixels of the default display, for example 1080 on a 1080×1920 screen; it is
        // used below as the container's height.
        final int screenWidth;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;

        // Make the photo container as tall as the screen is wide
        ConstraintLayout filmPhotoContainer = view.findViewById(R.id.film_photo_container);
        // The edited params are set again so that the new height takes effect on the next layout.
        ViewGroup.LayoutParams params1 = filmPhotoContainer.getLayoutParams();
        params1.height = screenWidth;
        filmPhotoContainer.setLayoutParams(params1);

        ImageView back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ImageView authorImage = view.findViewById(R.id.author_image);
        WebView aboutFilmBody = view.findViewById(R.id.about_film_body);
        TextView authorName = view.findViewById(R.id.author_name);
        authorName.setTypeface(G.tf_Light);
        TextView date = view.findViewById(R.id.data);
        date.setTypeface(G.tf);

        ImageView play = view.findViewById(R.id.play2);
        myvideoview player = view.findViewById(R.id.player);
        ProgressBar progressBar = view.findViewById(R.id.progressBar);
        ImageView share = view.findViewById(R.id.share);

        ConstraintLayout college_video_container = view.findViewById(R.id.college_video_container);
        TextView seen = view.findViewById(R.id.time);
        seen.setTypeface(G.tf);

        // Receives nid along with every view found above, so the layout ids and this argument list
        // have to match.
        new ContentDetail(getActivity(), true, nid, collapsingToolbarLayout, aboutFilmBody, filmPhoto,
                authorName, authorImage, null, date, player, play, progressBar,
                getActivity().getSupportFragmentManager(), college_video_container, share, seen);

        return view;
    }
}
