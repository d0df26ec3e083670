/*
 * Shows one product kit picked by the "nid" argument. onCreate reads that id. onCreateView
 * inflates the layout, makes the header square, applies the shared G typefaces, prepares a
 * vertical product list and wires the back, bookmark and web-page actions. It then passes these
 * views and the nid to ProductDetail, which receives every view it fills. The click handlers read
 * the nid field, so onCreate must have run before any click.
 */
package app.screens;

import android.graphics.Point;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.BookmarkRequest;
import app.content.ProductDetail;

import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.myvideoview;
import com.google.android.material.appbar.CollapsingToolbarLayout;

public class ProductKitDetailFragment extends Fragment {

    /**
     * Node id of the shown kit. The bookmark and web-page handlers read it, and it is passed to
     * ProductDetail.
     */
    public Integer nid;


    @Override
    public  void onCreate(Bundle savedInstate) {
        super.onCreate(savedInstate);

        // Requires an arguments Bundle, since getArguments() is dereferenced directly. A missing
        // "nid" key yields 0.
        nid = getArguments().getInt("nid");



    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_product_kit_detail, container, false);


        final CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
        toolbarLayout.setCollapsedTitleTypeface(G.tf);
        toolbarLayout.setExpandedTitleTypeface(G.tf);


        final ImageView picture = (ImageView) rootView.findViewById(R.id.product_kit_photo);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        // Square header image at full screen width
        final ConstraintLayout picture_container = (ConstraintLayout) rootView.findViewById(R.id.product_kit_photo_container);
        ViewGroup.LayoutParams params3 = picture_container.getLayoutParams();
        // Height equals screen width, so a 1080-pixel-wide display gives a 1080-pixel-tall header.
        params3.height = screenWidth;
        picture_container.setLayoutParams(params3);

        ImageView back = (ImageView) rootView.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Defers to the activity's back handling instead of removing this fragment itself.
                getActivity().onBackPressed();
            }
        });

        ImageView authorImage = (ImageView) rootView.findViewById(R.id.autor_photo);
        final TextView writer_name = (TextView) rootView.findViewById(R.id.writer_name);
        writer_name.setTypeface(G.tf_Light);
        final TextView writer_body = (TextView) rootView.findViewById(R.id.writer_body);
        writer_body.setTypeface(G.tf_Light);


        TextView modelLabel = (TextView) rootView.findViewById(R.id.model_txt);
        modelLabel.setTypeface(G.tf_bold);
        TextView priceLabel = (TextView) rootView.findViewById(R.id.price_txt);
        priceLabel.setTypeface(G.tf_bold);
        TextView messageLabel = (TextView) rootView.findViewById(R.id.mesage_txt);
        messageLabel.setTypeface(G.tf_bold);
        TextView productsLabel = (TextView) rootView.findViewById(R.id.products_txt);
        productsLabel.setTypeface(G.tf_bold);


        TextView model = (TextView) rootView.findViewById(R.id.model);
        model.setTypeface(G.tf);
        TextView sell_price = (TextView) rootView.findViewById(R.id.sell_price);
        sell_price.setTypeface(G.tf);
        TextView message = (TextView) rootView.findViewById(R.id.message);
        message.setTypeface(G.tf);


        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.products_list);
        // A vertical, non-reversed list built on G.context rather than this fragment's context.
        // The list is filled by ProductDetail, which receives it below.
        LinearLayoutManager layollm = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layollm);
        recyclerView.setItemViewCacheSize(10000000);
        // Nested scrolling stays on, so the list passes its scroll to a nested-scrolling parent.
        recyclerView.setNestedScrollingEnabled(true);


        ImageView play2=(ImageView) rootView.findViewById(R.id.play2);
        myvideoview player=(myvideoview) rootView.findViewById(R.id.player);
        ProgressBar progressBar=(ProgressBar) rootView.findViewById(R.id.progressBar);
        ImageView share=(ImageView) rootView.findViewById(R.id.share);
        final ConstraintLayout player_container=(ConstraintLayout) rootView.findViewById(R.id.product_kit_video_container);

        final ToggleButton bookmark=(ToggleButton) rootView.findViewById(R.id.bookmark);
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked() is read after the toggle has already flipped for this click. False
                // builds a "bookmark" BookmarkRequest for nid; true builds an "unbookmark" one.
                if (!bookmark.isChecked())
                {
                    BookmarkRequest bookmarkRequest =new BookmarkRequest(getActivity(),nid,"bookmark");
                }
                else{
                    BookmarkRequest bookmarkRequest =new BookmarkRequest(getActivity(),nid,"unbookmark");
                }
            }});

        // ProductDetail gets the nid, the activity's fragment manager and every view prepared
        // above, including the product list. All of these lookups must therefore come before this
        // call.
        ProductDetail productDetail=new ProductDetail(getActivity(),model,sell_price,message,recyclerView,true,nid,toolbarLayout,picture,writer_name,authorImage,writer_body,bookmark,player,play2,progressBar,getActivity().getSupportFragmentManager(),player_container,share);

        ConstraintLayout goto_webpage=(ConstraintLayout) rootView.findViewById(R.id.ViewinWeb);
        goto_webpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the node page for nid through ACTION_VIEW. nid 42, for instance, gives a
                // path ending /node/42.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example/node/" + nid)));
            }
        });

        // Sets the label typeface only; no click handling is attached to it here.
        TextView getEbookLabel = (TextView) rootView.findViewById(R.id.get_ebook_txt);
        getEbookLabel.setTypeface(G.tf);

        return rootView;
    }
}
