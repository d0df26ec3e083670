/*
 * Hosts a five-page library screen: a TabLayout with custom white text labels sits over a
 * ViewPager. The pager's TabPagerAdapter hands out the page fragments held in this fragment's
 * fields. Five empty tabs are added first only to supply the adapter's page count.
 * setupWithViewPager then rebuilds the tabs from the adapter, and the labels are attached
 * afterwards. Two listeners keep tab selection and page swipes in step, the tab strip runs right
 * to left where the platform supports it, and the screen opens on the colleges page.
 */
package app.screens;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorvavik.G;
import com.lorvavik.R;
import com.google.android.material.tabs.TabLayout;

public class MyLibraryFragment extends Fragment {


    /**
     * getItem returns these same instances, so each page keeps one fragment object for the life of
     * this fragment. By page: 0 podcasts, 1 ebooks, 2 product kits, 3 education, 4 colleges.
     */
    public MyCollegesFragment collegesFragment=new MyCollegesFragment();
    public EbookLibraryFragment ebooksFragment=new EbookLibraryFragment();
    public DownloadedPodcastsFragment podcastsFragment=new DownloadedPodcastsFragment();
    public BookmarkedEducationFragment educationFragment=new BookmarkedEducationFragment();
    public BookmarkedProductKitsFragment productKitsFragment=new BookmarkedProductKitsFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.fragment_mylibrary, container, false);
        TabLayout tabLayout;
        tabLayout = (TabLayout) rootView.findViewById(R.id.home_tabs);

        // These five tabs make getTabCount() return 5, which becomes the adapter's page count.
        // setupWithViewPager below replaces them with tabs built from the adapter, so only their
        // number matters.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());



        final ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        final TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Binding removes the existing tabs and recreates them from the adapter. Custom views
        // therefore have to be set after this line, or they would be dropped.
        tabLayout.setupWithViewPager(viewPager);
        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        // Labels are set from index 4 down to 0 and must follow getItem: 4 colleges, 3 education,
        // 2 product kits, 1 ebooks, 0 podcasts. getTabAt returns null at or past the tab count.
        TextView college = new TextView(getContext());
        college.setText(R.string.colleges);
        college.setTypeface(G.tf_Light);
        college.setTextColor(Color.parseColor("#ffffff"));
        college.setGravity(Gravity.CENTER);
        college.setTextSize(13);
        college.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(4).setCustomView(college);


        TextView bedari = new TextView(getContext());
        bedari.setText(R.string.workshops);
        bedari.setTypeface(G.tf_Light);
        bedari.setTextColor(Color.parseColor("#ffffff"));
        bedari.setGravity(Gravity.CENTER);
        bedari.setTextSize(13);
        bedari.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(3).setCustomView(bedari);


        TextView product = new TextView(getContext());
        product.setText(R.string.packages);
        product.setTypeface(G.tf_Light);
        product.setTextColor(Color.parseColor("#ffffff"));
        product.setGravity(Gravity.CENTER);
        product.setTextSize(13);
        product.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(2).setCustomView(product);




        TextView ebook= new TextView(getContext());
        ebook.setText(R.string.ebook);
        ebook.setTypeface(G.tf_Light);
        ebook.setTextSize(13);
        ebook.setGravity(Gravity.CENTER);
        ebook.setTextColor(Color.parseColor("#ffffff"));
        ebook.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(1).setCustomView(ebook);




        TextView podcast = new TextView(getContext());
        podcast.setText(R.string.podcast);
        podcast.setTypeface(G.tf_Light);
        podcast.setGravity(Gravity.CENTER);
        podcast.setTextSize(13);
        podcast.setTextColor(Color.parseColor("#ffffff"));
        podcast.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
        tabLayout.getTabAt(0).setCustomView(podcast);





        // Keeps the selected tab and its indicator following swipes of the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);


        // The reverse link: picking a tab moves the pager to that page. Unselect and reselect need
        // no action.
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


        // Open on the colleges tab
        viewPager.setCurrentItem(4);



        return rootView;
    }



    /**
     * A non-static inner class, so getItem can return the outer fragment's page fields.
     * FragmentPagerAdapter keeps each created page in the child fragment manager and calls getItem
     * only for a page it does not already hold.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        /**
         * Number of pages reported to the ViewPager, fixed at construction.
         */
        public int pageCount;

        public TabPagerAdapter(FragmentManager fm, int pageCount) {
            super(fm);
            this.pageCount = pageCount;
        }

        @Override
        public int getCount() {
            // Equals the tab count passed in, 5 here. A count above 5 would reach the null default
            // in getItem.
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Page order must match the tab labels set in onCreateView. Positions outside 0 to 4
            // return null.
            switch (position) {

                case 0:
                    return podcastsFragment;

                case 1:
                    return ebooksFragment;

                case 2:
                    return productKitsFragment;

                case 3:
                    return educationFragment;

                case 4:
                    return collegesFragment;


                default:
                    return null;
            }
        }

    }



}
