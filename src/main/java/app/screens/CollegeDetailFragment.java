/*
 * Shows one college's detail screen for the id passed in as the "nid" argument. onCreate must run
 * first to read nid, because onCreateView uses it for the bookmark requests, the CollegeDetail
 * loader and the browser link. onCreateView sizes the photo header to the screen width and applies
 * the shared G typefaces. It then wires the back, bookmark and web buttons and hands the views to
 * CollegeDetail to fill.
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
import app.content.CollegeDetail;

import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.myvideoview;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class CollegeDetailFragment extends Fragment{



    /**
     * Node id of the college, set once in onCreate and read by each click handler created in
     * onCreateView.
     */
    public Integer nid;

    public CollegeDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

         // Requires arguments to be supplied when the fragment is created: a missing bundle makes
         // this call throw, while a bundle without "nid" yields Bundle.getInt's default of 0.
         nid = getArguments().getInt("nid");

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_college_detail, container, false);

        // The collapsing toolbar uses G.tf both collapsed and expanded, so the title font stays
        // the same while the header scrolls.
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setCollapsedTitleTypeface(G.tf);
        collapsingToolbarLayout.setExpandedTitleTypeface(G.tf);

        final ImageView image = (ImageView) view.findViewById(R.id.college_photo);
        // The display width in pixels drives the header height computed below.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;
        ConstraintLayout post_image_layout = (ConstraintLayout) view.findViewById(R.id.college_photo_container);
        ViewGroup.LayoutParams all_params = post_image_layout.getLayoutParams();
        // Keeps the photo container at a 1280:500 aspect ratio with integer math, multiplying
        // before dividing so little precision is lost; for example, a 1080-pixel-wide screen gives
        // 1080*500/1280 = 421 pixels.
        all_params.height = screenWidth*500/1280;
        post_image_layout.setLayoutParams(all_params);

        final ImageView back = (ImageView) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                // Delegates to the host activity so the back arrow behaves like the system back
                // button.
                getActivity().onBackPressed();
            }
        });

        ImageView author_image = (ImageView) view.findViewById(R.id.author_image);

        final WebView body = (WebView) view.findViewById(R.id.about_college_body);

        TextView about_college_txt = (TextView) view.findViewById(R.id.about_college_txt);
        about_college_txt.setTypeface(G.tf_Medium);
        TextView author_name = (TextView) view.findViewById(R.id.author_name);
        author_name.setTypeface(G.tf_Light);
        TextView state = (TextView) view.findViewById(R.id.state);
        state.setTypeface(G.tf_Light);
        TextView date_txt = (TextView) view.findViewById(R.id.date_txt);
        date_txt.setTypeface(G.tf_bold);
        TextView mesage_txt = (TextView) view.findViewById(R.id.mesage_txt);
        mesage_txt.setTypeface(G.tf_bold);
        TextView date = (TextView) view.findViewById(R.id.date);
        date.setTypeface(G.tf);
        final TextView start = (TextView) view.findViewById(R.id.start);
        start.setTypeface(G.tf);

        ImageView play = (ImageView) view.findViewById(R.id.play2);
        myvideoview college_player = (myvideoview) view.findViewById(R.id.player);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        ImageView share = (ImageView) view.findViewById(R.id.share);
        ConstraintLayout video_container = (ConstraintLayout) view.findViewById(R.id.college_video_container);

        final ToggleButton bookmark = (ToggleButton) view.findViewById(R.id.bookmark);
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request kind, "bookmark" or "unbookmark", is picked from the toggle's
                // checked state as read inside the click. Only the constructor is called, with the
                // activity and nid, and no reference is kept.
                if (!bookmark.isChecked()) {
                    BookmarkRequest bookmarkrequest = new BookmarkRequest(getActivity(), nid, "bookmark");
                }else {
                    BookmarkRequest bookmarkrequest = new BookmarkRequest(getActivity(), nid, "unbookmark");
                }
            }
        });

        // CollegeDetail receives nid, the activity, its fragment manager and each view it must
        // populate, so this fragment sets no content itself beyond typefaces and listeners.
        CollegeDetail collegedetail = new CollegeDetail(getActivity(),true,nid ,collapsingToolbarLayout,body,image,state,author_name,author_image,bookmark,date,start,college_player,play,progressBar,getActivity().getSupportFragmentManager(),video_container,share);

        ConstraintLayout ViewinWeb = (ConstraintLayout) view.findViewById(R.id.ViewinWeb);
        ViewinWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the college's web address by appending nid to the site's node path and
                // passes it to whichever app handles ACTION_VIEW.
                String url = "https://site.example/node/"+nid;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);

            }
        });

        TextView get_ebook_txt = (TextView) view.findViewById(R.id.get_ebook_txt);
        get_ebook_txt.setTypeface(G.tf);


        return view;
    }

}
