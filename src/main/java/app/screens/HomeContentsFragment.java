/*
 * Builds the home screen. Headings and "more" labels get their typefaces, two vertical lists go to
 * CalendarLoader and NewsList, and three reversed horizontal rails and their progress bars go to
 * one ContentLoader. Five "more" buttons navigate. The college, education and product-kit buttons
 * add a CollegeListFragment over the fragment currently in navigation_holder, differing only in
 * the "type" argument. The news and calendar buttons pass a fixed address to another app through
 * an ACTION_VIEW intent. No loader reference is kept once the view is returned.
 */
package app.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import answers.NetworkUtils;

import app.content.CalendarLoader;
import app.content.ContentLoader;
import app.content.NewsList;

import com.lorvavik.G;
import com.lorvavik.R;

/**
 * Home screen that sets up the calendar and news lists, three horizontal rails, and the "more"
 * buttons.
 */
public class HomeContentsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; attaching
        // here as well would give the child two parents.
        View view = inflater.inflate(R.layout.fragment_film, parent, false);
        getActivity().getSupportFragmentManager();

        TextView arshad_course_txt = (TextView) view.findViewById(R.id.arshad_course_txt);
        arshad_course_txt.setTypeface(G.tf);
        TextView herfe_txt = (TextView) view.findViewById(R.id.herfe_txt);
        herfe_txt.setTypeface(G.tf);
        TextView ejra_txt = (TextView) view.findViewById(R.id.ejra_txt);
        ejra_txt.setTypeface(G.tf);
        // event_txt is handed to both CalendarLoader and NewsList below, while new_content_txt
        // only gets a typeface.
        TextView event_txt = (TextView) view.findViewById(R.id.event_txt);
        event_txt.setTypeface(G.tf);
        TextView new_content_txt = (TextView) view.findViewById(R.id.new_content_txt);
        new_content_txt.setTypeface(G.tf);

        TextView more_course_txt = (TextView) view.findViewById(R.id.more_course_txt);
        more_course_txt.setTypeface(G.tf_UltraLight);
        TextView more_herfe_txt = (TextView) view.findViewById(R.id.more_herfe_txt);
        more_herfe_txt.setTypeface(G.tf_UltraLight);
        TextView more_ejra_txt = (TextView) view.findViewById(R.id.more_ejra_txt);
        more_ejra_txt.setTypeface(G.tf_UltraLight);
        // calender_txt is styled with the lighter typeface of the "more" labels, not the heading
        // typeface.
        TextView calender_txt = (TextView) view.findViewById(R.id.calender_txt);
        calender_txt.setTypeface(G.tf_UltraLight);
        TextView more_content_txt = (TextView) view.findViewById(R.id.more_content_txt);
        more_content_txt.setTypeface(G.tf_UltraLight);

        RecyclerView calendarlistRecyclerView = (RecyclerView) view.findViewById(R.id.calender_list);
        // The calendar and news lists are vertical and not reversed, unlike the three rails
        // further down.
        RecyclerView.LayoutManager calendarlayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        // Fixed size lets the RecyclerView skip measuring itself again when adapter contents
        // change.
        calendarlistRecyclerView.setHasFixedSize(true);
        calendarlistRecyclerView.setLayoutManager(calendarlayoutManager);
        // Nested scrolling lets these lists scroll together with an enclosing scrolling parent.
        calendarlistRecyclerView.setNestedScrollingEnabled(true);
        // Not focusable, so the list does not take focus on layout.
        calendarlistRecyclerView.setFocusable(false);
        calendarlistRecyclerView.setItemViewCacheSize(10000000);

        ProgressBar ProgressbarCalender = (ProgressBar) view.findViewById(R.id.ProgressbarCalender);
        // The online check runs once, here. The loader receives a plain boolean and cannot see
        // later changes in connectivity.
        final CalendarLoader calendarLoader = new CalendarLoader(getActivity(), NetworkUtils.isOnline(G.context), calendarlistRecyclerView, event_txt, ProgressbarCalender);

        RecyclerView newslistRecyclerView = (RecyclerView) view.findViewById(R.id.news_list);
        RecyclerView.LayoutManager newslayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.VERTICAL, false);
        newslistRecyclerView.setHasFixedSize(true);
        newslistRecyclerView.setLayoutManager(newslayoutManager);
        newslistRecyclerView.setNestedScrollingEnabled(true);
        newslistRecyclerView.setFocusable(false);
        newslistRecyclerView.setItemViewCacheSize(10000000);

        ProgressBar ProgressbarNews = (ProgressBar) view.findViewById(R.id.ProgressbarNews);
        // NewsList is built the same way as CalendarLoader, with its own list and progress bar,
        // the same event_txt and a second online check.
        final NewsList newsLoader = new NewsList(getActivity(), NetworkUtils.isOnline(G.context), newslistRecyclerView, event_txt, ProgressbarNews);

        RecyclerView arshad_course_list = (RecyclerView) view.findViewById(R.id.arshad_list);
        LinearLayoutManager arshadlayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        // Reverse layout puts item 0 at the right end, so the rail scrolls leftward; the other two
        // rails match.
        arshadlayoutManager.setReverseLayout(true);
        // Unlike the vertical lists, the rails are not given a fixed size and are not made
        // non-focusable.
        arshad_course_list.setLayoutManager(arshadlayoutManager);
        arshad_course_list.setNestedScrollingEnabled(true);
        arshad_course_list.setItemViewCacheSize(10000000);

        RecyclerView herfe_list = (RecyclerView) view.findViewById(R.id.herfe_list);
        LinearLayoutManager herfelayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        herfelayoutManager.setReverseLayout(true);
        herfe_list.setLayoutManager(herfelayoutManager);
        herfe_list.setNestedScrollingEnabled(true);
        herfe_list.setItemViewCacheSize(10000000);

        RecyclerView ejra_list = (RecyclerView) view.findViewById(R.id.ejra_list);
        LinearLayoutManager ejralayoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
        ejralayoutManager.setReverseLayout(true);
        ejra_list.setLayoutManager(ejralayoutManager);
        ejra_list.setNestedScrollingEnabled(true);
        ejra_list.setItemViewCacheSize(10000000);

        // getActivity() is called at click time, so these handlers need the fragment to be
        // attached to an activity when clicked.
        ConstraintLayout more_college_layoutbtn = (ConstraintLayout) view.findViewById(R.id.more_colleges);
        more_college_layoutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create new fragment and transaction
                Bundle bundle = new Bundle();
                // Only the "type" argument differs between the three "more" buttons; all of them
                // open CollegeListFragment.
                bundle.putString("type", "college");
                // A new CollegeListFragment is made on every click, so two clicks before going
                // back stack two copies, and each Back removes one.
                Fragment newFragment = new CollegeListFragment();
                // Arguments are set before the transaction adds the fragment. setArguments throws
                // once the fragment's state has been saved.
                newFragment.setArguments(bundle);
                // The activity's fragment manager is used rather than a child manager, so the new
                // fragment goes into the activity's navigation_holder.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                // Add the new fragment on top, hide the current one,
                // and add the transaction to the back stack
                transaction.add(R.id.navigation_holder, newFragment);
                // The add is not applied until commit, so findFragmentById still returns the
                // fragment that is currently shown, not newFragment. Hiding rather than replacing
                // keeps that fragment's view and loaded lists alive.
                transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_holder));
                // Back reverses both the add and the hide in one step, so the hidden screen is
                // shown again.
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });

        ConstraintLayout more_education_layoutbtn = (ConstraintLayout) view.findViewById(R.id.more_education);
        more_education_layoutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create new fragment and transaction
                Bundle bundle = new Bundle();
                bundle.putString("type", "education");
                Fragment newFragment = new CollegeListFragment();
                newFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                // Add the new fragment on top, hide the current one,
                // and add the transaction to the back stack
                transaction.add(R.id.navigation_holder, newFragment);
                transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_holder));
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });

        ConstraintLayout more_ejra_layoutbtn = (ConstraintLayout) view.findViewById(R.id.more_ejra);
        more_ejra_layoutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create new fragment and transaction
                Bundle bundle = new Bundle();
                // The ejra button passes "product_kit", not a value named after ejra.
                bundle.putString("type", "product_kit");
                Fragment newFragment = new CollegeListFragment();
                newFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                // Add the new fragment on top, hide the current one,
                // and add the transaction to the back stack
                transaction.add(R.id.navigation_holder, newFragment);
                transaction.hide(getActivity().getSupportFragmentManager().findFragmentById(R.id.navigation_holder));
                transaction.addToBackStack(null);

                // Commit the transaction
                transaction.commit();
            }
        });

        ConstraintLayout more_news_layoutbtn = (ConstraintLayout) view.findViewById(R.id.more_news);
        more_news_layoutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW hands the link to any app that handles it. startActivity throws
                // ActivityNotFoundException if no app does.
                Intent newsintent = new Intent(Intent.ACTION_VIEW);
                newsintent.setData(Uri.parse("https://portal.example/article"));
                startActivity(newsintent);
            }
        });

        ConstraintLayout more_calender_layoutbtn = (ConstraintLayout) view.findViewById(R.id.more_calender);
        more_calender_layoutbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-off as the news button. Only the target differs.
                Intent calendarintent = new Intent(Intent.ACTION_VIEW);
                calendarintent.setData(Uri.parse("https://portal.example/calendar"));
                startActivity(calendarintent);
            }
        });

        // The bars are looked up in arshad, ejra, herfe order and passed to ContentLoader in that
        // order, while the rails are passed as arshad, herfe, ejra. Reordering either group
        // changes which bar and which rail share a position.
        ProgressBar ProgressbarArshad = (ProgressBar) view.findViewById(R.id.ProgressbarArshad);
        ProgressBar ProgressbarEjra = (ProgressBar) view.findViewById(R.id.ProgressbarEjra);
        ProgressBar ProgressbarHerfe = (ProgressBar) view.findViewById(R.id.ProgressbarHerfe);

        // cmnt is computed on every onCreateView and passed to ContentLoader with the other fixed
        // arguments.
        String cmnt = G.generateHashWithHmac256("content", "HMAC_KEY_PLACEHOLDER");
        // Of the eighteen arguments, the first three and the eleventh are null, and the rest are
        // the bars, the activity, the three rails, a flag, cmnt and literals. Their meaning is
        // decided inside ContentLoader, so keep every position as it is.
        ContentLoader contentLoader = new ContentLoader(null, null, null, ProgressbarArshad, ProgressbarEjra, ProgressbarHerfe,
                getActivity(), arshad_course_list, herfe_list, ejra_list, null, true, cmnt, "homepage", 0, "2", "last", "");

        return view;
    }
}
