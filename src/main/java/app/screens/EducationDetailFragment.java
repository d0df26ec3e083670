/*
 * Shows one education item picked by the "nid" argument. onCreate reads that id. onCreateView
 * inflates the layout, sizes the header, applies the shared G typefaces and wires the back,
 * bookmark and web-page actions. It then hands the id and every view to be filled to
 * EducationDetailLoader. The click handlers read the nid field, so onCreate must have run before
 * any of them fires.
 */
package app.screens;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.content.BookmarkRequest;
import app.content.EducationDetailLoader;

import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.myvideoview;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class EducationDetailFragment extends Fragment {

    /**
     * Node id of the shown item. It is set in onCreate and read by the bookmark and web-page
     * handlers and by the loader.
     */
    public Integer nid;


    @Override
    public  void onCreate(Bundle savedInstate) {
        super.onCreate(savedInstate);

        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle. A missing "nid" key gives 0 through Bundle.getInt.
        nid = getArguments().getInt("nid");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_education_detail, container, false);

        final CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
        toolbarLayout.setCollapsedTitleTypeface(G.tf);
        toolbarLayout.setExpandedTitleTypeface(G.tf);


        final ImageView picture = (ImageView) rootView.findViewById(R.id.education_photo);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width of the default display in pixels; the header height below is derived from it.
        int screenWidth = size.x;

        // Header image keeps a 1280x500 aspect ratio at full screen width
        final ConstraintLayout picture_container = (ConstraintLayout) rootView.findViewById(R.id.education_photo_container);
        ViewGroup.LayoutParams params3 = picture_container.getLayoutParams();
        // Multiplying before dividing keeps the integer ratio from collapsing to 0. A 1080-pixel
        // width gives 1080*500 = 540000, and 540000/1280 = 421 after truncation.
        params3.height = screenWidth*500/1280;

        picture_container.setLayoutParams(params3);


        ImageView back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The back icon defers to the activity's own back handling instead of removing
                // this fragment itself.
                getActivity().onBackPressed();
            }
        });

        ImageView authorImage = (ImageView) rootView.findViewById(R.id.author_image);
        final WebView body = (WebView) rootView.findViewById(R.id.about_education_body);


        TextView productsLabel = (TextView) rootView.findViewById(R.id.products_txt);
        productsLabel.setTypeface(G.tf_Medium);
        TextView authorName = (TextView) rootView.findViewById(R.id.author_name);
        authorName.setTypeface(G.tf_Light);
        TextView modelLabel = (TextView) rootView.findViewById(R.id.model_txt);
        modelLabel.setTypeface(G.tf_bold);
        TextView messageLabel = (TextView) rootView.findViewById(R.id.mesage_txt);
        messageLabel.setTypeface(G.tf_bold);

        TextView webinar = (TextView) rootView.findViewById(R.id.webinar);
        webinar.setTypeface(G.tf);
        TextView start = (TextView) rootView.findViewById(R.id.start);
        start.setTypeface(G.tf);


        ImageView play2 = (ImageView) rootView.findViewById(R.id.play2);
        myvideoview player = (myvideoview) rootView.findViewById(R.id.player);
        ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        ImageView share = (ImageView) rootView.findViewById(R.id.share);
        final ConstraintLayout player_container = (ConstraintLayout) rootView.findViewById(R.id.education_video_container);


        final ToggleButton bookmark = (ToggleButton) rootView.findViewById(R.id.bookmark);
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked() is read after the toggle has already flipped for this click. When it
                // reads false, a BookmarkRequest with "bookmark" is built for nid; when it reads
                // true, one with "unbookmark" is built.
                if (!bookmark.isChecked())
                {
                    BookmarkRequest bookmarkRequest =new BookmarkRequest(getActivity(),nid,"bookmark");
                }
                else{
                    BookmarkRequest bookmarkRequest =new BookmarkRequest(getActivity(),nid,"unbookmark");
                }
            }});

        // The loader receives the nid, the activity's fragment manager and every view it may fill.
        // That is why all those views are looked up and styled above before this call.
        EducationDetailLoader educationDetailLoader = new EducationDetailLoader(getActivity(), true, nid, toolbarLayout, body, picture, authorName, authorImage, bookmark, webinar, start, player, play2, progressBar, getActivity().getSupportFragmentManager(), player_container, share);

        ConstraintLayout goto_webpage = (ConstraintLayout) rootView.findViewById(R.id.ViewinWeb);
        goto_webpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Builds the node page address from nid; nid 42, for instance, ends the path with
                // /node/42. The Intent then goes to whatever app handles ACTION_VIEW for that Uri.
                String url = "https://portal.example/node/" + nid;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);


            }
        });
        TextView getEbookLabel = (TextView) rootView.findViewById(R.id.get_ebook_txt);
        getEbookLabel.setTypeface(G.tf);


        return rootView;

    }
}
