/*
 * Sets the toolbar title fonts and the back button, then hands the term id and the layout's views
 * to PediaDetailView, which does all the loading and filling.
 */
package com.lorvavik.activity;

import app.content.PediaDetailView;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Hosts one encyclopedia term: PediaDetailView loads the term given by the Integer extra "tid"
 * and fills the views of this layout.
 */
public class activity_pedia_detail extends AppCompatActivity {

    public Integer tid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedia_detail);

        // getInt's result is boxed into the Integer field; an absent "tid" gives 0, and a missing
        // extras bundle can't be read at all.
        tid = getIntent().getExtras().getInt("tid");

        CollapsingToolbarLayout toolbarLayout = findViewById(R.id.toolbar_layout);
        // Both the collapsed and expanded titles use G.tf, so the font stays the same while the
        // toolbar collapses.
        toolbarLayout.setCollapsedTitleTypeface(G.tf);
        toolbarLayout.setExpandedTitleTypeface(G.tf);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView advisorsHeader = findViewById(R.id.advisors_txt);
        advisorsHeader.setTypeface(G.tf_Medium);

        // The new PediaDetailView isn't kept in a field; after handing over its views this
        // activity does nothing more for the term.
        new PediaDetailView(this, tid,
                (ImageView) findViewById(R.id.pedia_image),
                toolbarLayout,
                (WebView) findViewById(R.id.pedia_body),
                advisorsHeader,
                (RecyclerView) findViewById(R.id.advisors_list),
                (ImageButton) findViewById(R.id.share));
    }
}
