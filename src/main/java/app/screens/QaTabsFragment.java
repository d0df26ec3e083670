/*
 * Hosts five question lists in a ViewPager with a matching scrollable TabLayout. onCreate reads an
 * optional "index" argument. onCreateView creates the five child fragments, builds the pager
 * adapter over them, labels each tab with a custom TextView and selects the requested page, or
 * page 4 when none is given. QaPagerAdapter maps positions to the child-fragment fields, so those
 * fields are set before the adapter is attached. Taps move the pager through the tab listener, and
 * swipes move the tab indicator through TabLayoutOnPageChangeListener.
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

public class QaTabsFragment extends Fragment {




    public FollowedQuestionsFragment followedFragment;
    public QuestionsFragment newestFragment;
    public MyQuestionsFragment myQuestionsFragment;
    public MyAnswersFragment myAnswersFragment;
    /**
     * The page to open, kept as a string and parsed later; it is null when there are no arguments
     * or no "index" entry.
     */
    public String tab_index;
    public RelatedQuestionsFragment relatedFragment;

    public QaTabsFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

             tab_index = getArguments().getString("index");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_qa, container, false);

        // A new set is created on each onCreateView call; QaPagerAdapter returns these instances
        // by position.
        followedFragment = new FollowedQuestionsFragment();
        myAnswersFragment = new MyAnswersFragment();
        myQuestionsFragment = new MyQuestionsFragment();
        relatedFragment = new RelatedQuestionsFragment();
        newestFragment = new QuestionsFragment();


        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.qa_tabs);
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);




        // The page count is read from the five tabs just added, so the adapter has five pages
        // matching tab positions 0 to 4. Using getChildFragmentManager makes the pages children of
        // this fragment.
        final QaPagerAdapter qaPagerAdapter = new QaPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(qaPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);


        // setLayoutDirection exists only from API 17, so older devices keep the default direction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }


        TextView newestTab = new TextView(getActivity());
        newestTab.setText("جدید ترین");
        newestTab.setTypeface(G.tf);
        newestTab.setTextColor(Color.parseColor("#ffffff"));
        newestTab.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        newestTab.setLayoutParams(params);
        // Each tab's custom label is attached by index after setupWithViewPager has set up the
        // tabs; index 4 is the newest-questions page and uses a literal label rather than a string
        // resource.
        tabLayout.getTabAt(4).setCustomView(newestTab);

        TextView myQuestionsTab = new TextView(getActivity());
        myQuestionsTab.setText(R.string.myquestion);
        myQuestionsTab.setTypeface(G.tf);
        myQuestionsTab.setTextColor(Color.parseColor("#ffffff"));
        myQuestionsTab.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        myQuestionsTab.setLayoutParams(params2);
        tabLayout.getTabAt(3).setCustomView(myQuestionsTab);

        TextView followedTab = new TextView(getActivity());
        followedTab.setText(R.string.followd_question);
        followedTab.setTypeface(G.tf);

        followedTab.setGravity(Gravity.CENTER);
        followedTab.setTextColor(Color.parseColor("#ffffff"));
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        followedTab.setLayoutParams(params3);
        tabLayout.getTabAt(2).setCustomView(followedTab);


        TextView myAnswersTab = new TextView(getActivity());
        myAnswersTab.setText(R.string.my_answers);
        myAnswersTab.setTypeface(G.tf);

        myAnswersTab.setGravity(Gravity.CENTER);
        myAnswersTab.setTextColor(Color.parseColor("#ffffff"));

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        myAnswersTab.setLayoutParams(params4);
        tabLayout.getTabAt(1).setCustomView(myAnswersTab);


        TextView relatedTab = new TextView(getActivity());
        relatedTab.setText(R.string.relative);
        relatedTab.setTypeface(G.tf);

        relatedTab.setGravity(Gravity.CENTER);

        relatedTab.setTextColor(Color.parseColor("#ffffff"));

        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relatedTab.setLayoutParams(params5);
        tabLayout.getTabAt(0).setCustomView(relatedTab);

        // Keeps the tab indicator following the pager when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The tab listener only moves the pager; unselect and reselect events are ignored.
        tabLayout.setOnTabSelectedListener(
                new TabLayout.OnTabSelectedListener() {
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

        // tab_index must be a numeric string from 0 to 4: a non-number makes parseInt throw, and a
        // value outside that range makes getTabAt return null. Both the pager and the tab are set
        // so that they agree from the start.
        if (tab_index!=null){
            TabLayout.Tab tab = tabLayout.getTabAt(Integer.parseInt(tab_index));
            viewPager.setCurrentItem(Integer.parseInt(tab_index));
            tab.select();
        }else {
            TabLayout.Tab tab = tabLayout.getTabAt(4);
            viewPager.setCurrentItem(4);
            tab.select();
        }


        return view;
    }

    /**
     * An inner class, so getItem can return the outer fragment's child-fragment fields. Positions
     * follow the tab labels: 0 related, 1 my answers, 2 followed, 3 my questions, 4 newest.
     */
    public class QaPagerAdapter extends FragmentPagerAdapter {


        public int pageCount;

        public QaPagerAdapter(FragmentManager fragmentManager,int n) {
            super(fragmentManager);
            this.pageCount = n;
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return relatedFragment;
                case 1:
                    return myAnswersFragment;
                case 2:
                    return followedFragment;
                case 3:
                    return myQuestionsFragment;
                case 4:
                    return newestFragment;
            }
            // Positions outside 0 to 4 fall through to null; with a count of five, the pager does
            // not request them.
            return null;
        }
    }
}
