/*
 * Builds the home screen: a search box that only opens SearchFragment when tapped, and a
 * scrollable TabLayout tied to a ViewPager whose Pager adapter serves the four page fragments held
 * in fields. onCreateView must wire things in a fixed order: placeholder tabs give Pager its
 * count, setupWithViewPager rebuilds the tabs from the adapter, and only then are the custom label
 * views attached by tab index. Tab indexes and Pager.getItem positions must agree, because each
 * label is placed by index and not by page. The pager starts on position 3, and the pager gets a
 * bottom margin when G.bottom_sheet is visible.
 */
package app.screens;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvavik.G;
import com.lorvavik.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Home screen with a search box that opens SearchFragment and four tabs over a ViewPager. The tabs
 * are laid out right to left and it opens on the contents tab.
 */
public class HomeTabsFragment extends Fragment {

    /**
     * Each page fragment is created once, along with this fragment. Pager returns the same
     * instance every time, so a page keeps its state while this fragment lives.
     */
    public HomeContentsFragment contentsFragment = new HomeContentsFragment();
    public EbookListFragment ebookFragment = new EbookListFragment();
    public PodcastFragment podcastFragment = new PodcastFragment();
    public VipPlaylistFragment galleryFragment = new VipPlaylistFragment();


    public HomeTabsFragment() {

        // Required empty public constructor
    }

    /**
     * Inflates fragment_home without attaching it and returns it; every listener made here
     * captures views from this one inflation, so they belong to this view hierarchy only.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // The inner icon and text views of the SearchView are reached by looking up framework id
        // names at runtime, and both are expected to exist.
        final SearchView searchView = (SearchView) rootView.findViewById(R.id.search);
        // The magnifier icon is shrunk to zero size as well as hidden.
        ImageView magImage = (ImageView) searchView.findViewById(getResources().getIdentifier("android:id/search_mag_icon", null, null));
        magImage.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        magImage.setVisibility(View.GONE);
        // The box must not take focus or raise the keyboard here; a tap opens SearchFragment
        // instead.
        searchView.clearFocus();
        searchView.setFocusable(false);
        // The query text uses the light typeface at 16, which setTextSize reads as scaled sp
        // units.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchPlate = (TextView) searchView.findViewById(searchPlateId);
        searchPlate.setTypeface(G.tf_Light);
        searchPlate.setTextSize(16);

        // The four tabs are added only so getTabCount() gives Pager a count of 4.
        // setupWithViewPager then removes them and builds one tab per adapter page.
        final TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.home_tabs);

        // Add Tabs

        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());


        // The pager needs its adapter before setupWithViewPager runs, since the tabs are rebuilt
        // from the adapter's page count.
        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);

        //Creating our pager adapter
        Pager adapter = new Pager(getChildFragmentManager(), tabLayout.getTabCount());

        //Adding adapter to pager
        viewPager.setAdapter(adapter);

        //Adding onTabSelectedListener to swipe views
        tabLayout.setupWithViewPager(viewPager);

        // setLayoutDirection exists from API 17. With RTL, tab 0 (gallery) is drawn rightmost and
        // tab 3 (contents) leftmost.
        if (Build.VERSION.SDK_INT >= 17) {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // Custom tab views must be set after setupWithViewPager, because it rebuilds the tabs and
        // would drop views set earlier. Each index must match Pager.getItem: 3 contents, 2 ebook,
        // 1 podcast, 0 gallery.
        TextView contents_textview = new TextView(getContext());
        // Every tab label is a white, centred TextView in the light typeface at 13sp; the four
        // blocks differ only in text and in the tab index they go to.
        contents_textview.setText(R.string.contents);
        contents_textview.setTypeface(G.tf_Light);
        contents_textview.setTextColor(Color.parseColor("#ffffff"));
        contents_textview.setGravity(Gravity.CENTER);
        contents_textview.setTextSize(13);
        contents_textview.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // getTabAt(3) finds a tab only because the adapter reports 4 pages; with a smaller count
        // this lookup would find no tab.
        tabLayout.getTabAt(3).setCustomView(contents_textview);


        TextView ebook_textview = new TextView(getContext());
        ebook_textview.setText(R.string.ebook);
        ebook_textview.setTypeface(G.tf_Light);
        ebook_textview.setTextSize(13);
        ebook_textview.setGravity(Gravity.CENTER);
        ebook_textview.setTextColor(Color.parseColor("#ffffff"));
        ebook_textview.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(2).setCustomView(ebook_textview);

        TextView podcast_textview = new TextView(getContext());
        podcast_textview.setText(R.string.podcast);
        podcast_textview.setTypeface(G.tf_Light);
        podcast_textview.setGravity(Gravity.CENTER);
        podcast_textview.setTextSize(13);
        podcast_textview.setTextColor(Color.parseColor("#ffffff"));
        podcast_textview.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(1).setCustomView(podcast_textview);

        TextView gallery_textview = new TextView(getContext());
        // Unlike the other three labels, this text is a literal string and not a string resource,
        // so it is not localized.
        gallery_textview.setText("گالری فیلم");
        gallery_textview.setTypeface(G.tf_Light);
        gallery_textview.setGravity(Gravity.CENTER);
        gallery_textview.setTextSize(13);
        gallery_textview.setTextColor(Color.parseColor("#ffffff"));
        gallery_textview.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Index 0 is the last label set; the order of these four blocks does not matter, only the
        // index each one uses.
        tabLayout.getTabAt(0).setCustomView(gallery_textview);


        //Adding onTabSelectedListener to swipe views
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // In scrollable mode each tab keeps its natural width and the strip scrolls when the
        // labels don't fit, rather than splitting the width evenly.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Tapping a tab moves the pager to the same position; unselecting and reselecting a tab do
        // nothing.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Page 3 is the contents tab.
        viewPager.setCurrentItem(3);

        // The listener goes to the SearchView's descendants and never to the SearchView itself,
        // because setSearchViewOnClickListener sets it only on children.
        setSearchViewOnClickListener(searchView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new SearchFragment is made on every tap and added to R.id.searchholder through
                // the activity's fragment manager, not this fragment's child manager, so it sits
                // outside the home screen's own fragments.
                SearchFragment searchFragment = new SearchFragment();
                // Pressing Back pops this transaction. That removes SearchFragment and shows the
                // hidden navigation fragment again.
                getActivity().getSupportFragmentManager().beginTransaction().add(R.id.searchholder, searchFragment)
                        .hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_holder))
                        .show(searchFragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // Same bottom-sheet margin as the list screens, checked once at creation.
        if(G.bottom_sheet.getVisibility() == View.VISIBLE){
            // Only the bottom margin is set, leaving room for the bottom sheet under the pager; if
            // the sheet appears later, the margin is not added.
            G.setMargins(viewPager, 0, 0, 0, 80);
        }

        return rootView;
    }

    /**
     * Gives every child of the SearchView the same click listener, so a tap on any part of it
     * starts the search. It recurses only into LinearLayout and RelativeLayout children. Other
     * containers get the listener, but their own children do not.
     */
    public void setSearchViewOnClickListener(View view, View.OnClickListener listener) {
        // A view that is not a ViewGroup gets nothing here, and the view passed in never gets the
        // listener itself, only its children do.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                // The method recurses before setting this child's own listener, so a nested
                // layout's children get the listener first and then the layout itself.
                if (child instanceof LinearLayout || child instanceof RelativeLayout) {
                    setSearchViewOnClickListener(child, listener);
                }

                // A focusable text field would take the tap to start editing instead of passing it
                // to the listener.
                if (child instanceof TextView) {
                    TextView txtview = (TextView) child;
                    txtview.setFocusable(false);
                }

                // Every direct child gets the same listener object, so one tap anywhere in the
                // search box runs the same transaction.
                child.setOnClickListener(listener);
            }
        }
    }

    /**
     * Page adapter over the four fragment fields. Its positions must stay in step with the tab
     * custom views above.
     */
    public class Pager extends FragmentPagerAdapter {

        //integer to count number of tabs
        public int tabCount;

        //Constructor to the class
        public Pager(FragmentManager fm, int tabCount) {
            // The adapter runs on the child fragment manager passed in, so the page fragments live
            // and are restored as children of this fragment.
            super(fm);
            //Initializing tab count
            this.tabCount = tabCount;
        }

        //Overriding method getItem
        @Override
        public Fragment getItem(int position) {
            //Returning the current tabs
            switch (position) {
                case 0:
                    return galleryFragment;
                case 1:
                    return podcastFragment;
                case 2:
                    return ebookFragment;
                case 3:
                    return contentsFragment;

                // With tabCount 4 the pager only asks for positions 0 to 3.
                default:
                    return null;
            }
        }

        //Overriden method getCount to get the number of tabs
        @Override
        public int getCount() {
            // The count is fixed when the adapter is built; getItem must return a fragment for
            // every position below it, or the pager is given null.
            return tabCount;
        }
    }

}
