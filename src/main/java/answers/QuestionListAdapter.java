/*
 * Binds a list of QuestionItem rows into a RecyclerView with a blank row at position 0 and a
 * load-more button as the last row, so adapter positions run one ahead of list indexes. Each
 * question row fills its text fields, loads the avatar with Picasso, opens a profile or detail
 * activity on click, and sends a follow or unfollow request from the bookmark toggle. It also
 * fills a nested horizontal list of expert terms through TaxAdapter. The footer button, tapped
 * while online, raises the shared page counter and hands page, category, items and this adapter to
 * QuestionListLoader. Rows slide in from below or above depending on whether the bound position is
 * past the last one bound.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;
import app.content.QuestionListLoader;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorvavik.activity.activity_question_detail;
import com.lorvavik.activity.activity_user_profile;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Shows a question list framed by a blank header row and a load-more footer. It fetches the next
 * page through QuestionListLoader using the shared page and category.
 */
public class QuestionListAdapter extends RecyclerView.Adapter {

    /**
     * Questions shown between header and footer; the question at adapter position p is
     * arrayList.get(p - 1), and its size decides both the row count and whether the footer button
     * shows.
     */
    public ArrayList<QuestionItem> arrayList;
    public Context context;
    public Activity activity;
    /**
     * Only passed on to QuestionListLoader with each load-more click; nothing else in this class
     * reads it.
     */
    public ArrayList<QuestionItem> items;
    public String category;
    /**
     * Incremented on each online load-more click before being passed to QuestionListLoader, so the
     * value there is always the page just requested.
     */
    public Integer page;
    public RecyclerView recyclerView;
    /**
     * Last position bound to a question row, compared against on the next bind to pick the slide
     * direction.
     */
    public Integer previousPosition = -1;

    /**
     * Keeps the given list and view references as they are rather than building its own.
     */
    public QuestionListAdapter(ArrayList<QuestionItem> arrayList,
                               Context context,
                               Activity activity,
                               RecyclerView recyclerView,
                               String category,
                               Integer page,
                               ArrayList<QuestionItem> items,
                               QuestionListAdapter adapter) {

        this.arrayList = arrayList;
        this.context = context;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.category = category;
        this.page = page;
        this.items = items;

    }

    @Override
    public int getItemCount() {
        // Example: 3 questions give 5 rows, with position 0 the blank header, 1 to 3 the questions
        // and 4 the footer.
        return arrayList.size() + 2; // blank + load more
    }

    @Override
    public int getItemViewType(int position) {

        // Type 0 is the header, 2 the footer and 1 every question row; onCreateViewHolder picks
        // layouts by these same numbers.
        return isFirstPosition(position)
                ? 0
                : isLoadMorePosition(position) ? 2 : 1;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof QuestionViewHolder) {

            // animator
            Integer dir = position > previousPosition ? R.anim.up_from_bottom : R.anim.down_from_top;
            Animation animation = AnimationUtils.loadAnimation(context, dir);
            holder.itemView.startAnimation(animation);
            // Storing the position makes the next bind compare against this one; because the field
            // starts at -1, the first question row bound always uses the up_from_bottom animation.
            previousPosition = position;

            // Example: with 3 questions, positions 1 to 3 read indexes 0 to 2; positions 0 and 4
            // never reach here since their holders are other types.
            QuestionItem question = arrayList.get(position-1); // position - 1 (for the blank view holder)
            final QuestionViewHolder questionHolder = (QuestionViewHolder) holder;

            questionHolder.title.setText(question.title);
            questionHolder.title.setTypeface(G.tf);
            questionHolder.commentCount.setText(G.Eng2FaForString(question.comment_count.toString() + " پاسخ"));
            questionHolder.commentCount.setTypeface(G.tf_Light);
            questionHolder.expertAnswers.setText(G.Eng2FaForString("" + question.expert_answers));
            questionHolder.expertAnswers.setTypeface(G.tf_Light);
            questionHolder.authorName.setText(question.name);
            questionHolder.authorName.setTypeface(G.tf);

            // Both branches are needed because holders are recycled; INVISIBLE rather than GONE
            // keeps the icon's space so the row layout stays the same either way.
            if(question.prove_by_asker != 0) {
                questionHolder.proveAsker.setVisibility(View.VISIBLE);
            } else {
                questionHolder.proveAsker.setVisibility(View.INVISIBLE);
            }

            // created is turned into text and parsed as a long before formatting; a value that is
            // not a plain number would throw NumberFormatException here and stop this bind.
            questionHolder.date.setText(G.Eng2FaForString(DateFormatter.getDate(Long.parseLong(String.valueOf(question.created)))));
            questionHolder.date.setTypeface(G.tf_Light);
            questionHolder.voteCount.setText(G.Eng2FaForString("" + question.vote_points));
            questionHolder.voteCount.setTypeface(G.tf);

            // The avatar fades to transparent and fades back in on both success and error, so it
            // never stays hidden after a finished load. Without an address the row's last load is
            // cancelled and the placeholder shows.
            if(!question.avatar_url.isEmpty()) {
                questionHolder.authorPic.animate()
                        .setDuration(400)
                        .alpha(0)
                        .start();
                // The image is resized to 150 by 150, and noFade turns off Picasso's own fade so
                // only the alpha animations above and in the callback run.
                Picasso.with(G.context)
                        .load(question.avatar_url)
                        .resize(150, 150)
                        .noFade()
                        .placeholder(R.drawable.avatar)
                        .into(questionHolder.authorPic, new Callback() {
                            @Override
                            public void onSuccess() {
                                ((QuestionViewHolder) holder)
                                        .authorPic
                                        .animate()
                                        .setDuration(400)
                                        .alpha(1)
                                        .start();
                            }

                            @Override
                            public void onError() {
                                ((QuestionViewHolder) holder)
                                        .authorPic
                                        .animate()
                                        .setDuration(400)
                                        .alpha(1)
                                        .start();
                            }
                        });
            } else {
                // Cancelling matters on recycled rows: a request started when this holder showed
                // another question could otherwise finish later and replace the placeholder.
                Picasso.with(G.context).cancelRequest(questionHolder.authorPic);
                questionHolder.authorPic.setImageResource(R.drawable.avatar);
                questionHolder.authorPic.animate()
                        .setDuration(400)
                        .alpha(1)
                        .start();
            }

            // The listener captures this bind's question, so a recycled row opens the profile of
            // the question it currently shows.
            questionHolder.authorPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, activity_user_profile.class);
                    intent.putExtra("uid", question.uid);
                    activity.startActivity(intent);

                }
            });

            // The whole detail area opens the question by its nid, replacing any listener set for
            // an earlier question in this holder.
            questionHolder.questionDetail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(activity, activity_question_detail.class);
                    intent.putExtra("nid", question.nid);
                    activity.startActivity(intent);

                }
            });

            // The state is set before the click listener is attached, and setChecked does not fire
            // an OnClickListener, so binding never sends a follow request.
            if(question.user_follow) {
                questionHolder.bookmark.setChecked(true);
            } else {
                questionHolder.bookmark.setChecked(false);
            }

            questionHolder.bookmark.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // ToggleButton flips its checked state before the click listener runs, so
                    // isChecked() here is the state the user just chose; the row keeps it on redraws.
                    question.user_follow = ((QuestionViewHolder) holder).bookmark.isChecked();
                    // The action string sent follows the new state: "follow" when now checked,
                    // "unfollow" when now unchecked.
                    if( ((QuestionViewHolder) holder).bookmark.isChecked() ) {
                        new AsyncTasks.QuestionFollowRequest(activity, question.nid, "follow");
                    }
                    else {
                        new AsyncTasks.QuestionFollowRequest(activity, question.nid, "unfollow");
                    }
                }
            });

            ArrayList<TaxonomyTerm> experts = new ArrayList<>();
            // A JSONException only skips that one entry; the loop carries on, so a bad term leaves
            // the others in place.
            for(int j=0; j < question.Experts.length(); j++) {
                try {
                    experts.add(new TaxonomyTerm(question.Experts.getJSONObject(j).getString("name"),
                            question.Experts.getJSONObject(j).getInt("tid")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The true flag reverses the layout, so the first expert term sits at the far end of
            // the horizontal strip.
            LinearLayoutManager tagReverseLayout = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, true);
            questionHolder.expertList.setHasFixedSize(true);
            questionHolder.expertList.setLayoutManager(tagReverseLayout);
            questionHolder.expertList.setFocusable(false);
            // A new TaxAdapter is set on each bind, so a recycled row never keeps the terms of its
            // previous question.
            questionHolder.expertList.setAdapter(new TaxAdapter(experts, G.context, activity));

        }

        // A separate if rather than else-if is harmless because a holder is only ever one of these
        // types.
        if(holder instanceof LoadMoreViewHolder) {

            final LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;

            loadMoreViewHolder.load.setTypeface(G.tf);

            // The button shows only for a nonzero multiple of 20 questions: 40 shows it, while 35
            // or 0 hide it.
            if(arrayList.size() % 20 == 0 && arrayList.size() > 0) {

                loadMoreViewHolder.load.setVisibility(View.VISIBLE);
                loadMoreViewHolder.load.setText("ادامه سوالات");
                loadMoreViewHolder.load.setTypeface(G.tf);
            }
            else {
                loadMoreViewHolder.load.setVisibility(View.GONE);
            }

            loadMoreViewHolder.load.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Offline taps show a toast and leave page unchanged, so a later tap asks for
                    // the same next page.
                    if(NetworkUtils.isOnline(G.context)){

                        // The counter is raised before the request is built, so the loader
                        // receives the next page, for example 2 after starting at 1.
                        page += 1;

                        new QuestionListLoader(true,
                                activity,
                                recyclerView,
                                null,
                                null,
                                page,
                                category,
                                items,
                                QuestionListAdapter.this,
                                null);
                    } else {

                        new CustomToast(activity.getString(R.string.please_connect));

                    }
                }
            });

        }

    }

    public final boolean isFirstPosition(int position) {
        return position == 0;
    }

    /**
     * The footer sits just past the last question, at arrayList.size() + 1, which is also
     * getItemCount() - 1.
     */
    public final boolean isLoadMorePosition(int position) {
        return position == arrayList.size() + 1; // last position
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only view types 0, 1 and 2 are handled; since getItemViewType returns nothing else,
        // every call gets a holder.
        RecyclerView.ViewHolder viewHolder = null;

        if(viewType == 1) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.question, parent, false);
            viewHolder = new QuestionViewHolder(item);
        }

        else if(viewType == 0) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.blank, parent, false);
            viewHolder = new BlankViewHolder(item);
        }

        else if(viewType == 2) {
            View item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.progressbar, parent, false);
            viewHolder = new LoadMoreViewHolder(item);
        }

        return viewHolder;
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clearing the slide animation stops a detached view from carrying it on when it is
        // recycled and reattached.
        holder.itemView.clearAnimation();
    }

    public static class BlankViewHolder extends RecyclerView.ViewHolder{

        public BlankViewHolder(View itemView) {

            super(itemView);
        }
    }

    /**
     * Footer row whose button both shows the load-more text and triggers the next page request.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {

        public Button load;

        public LoadMoreViewHolder(View itemView) {

            super(itemView);

            load = itemView.findViewById(R.id.load);
        }


    }

    /**
     * Holds the views of one question row, looked up once here so each bind only sets values and
     * listeners.
     */
    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ToggleButton bookmark;
        public CircleImageView authorPic;
        public TextView authorName;
        public TextView date;
        public TextView commentCount;
        public TextView expertAnswers;
        public ImageView proveAsker;
        public RecyclerView expertList;
        public ConstraintLayout questionDetail;
        public TextView voteCount;

        public QuestionViewHolder(View itemView) {
            super(itemView);

            this.title = (TextView) itemView.findViewById(R.id.title);
            this.bookmark = (ToggleButton) itemView.findViewById(R.id.bookmark);
            this.authorPic = (CircleImageView) itemView.findViewById(R.id.author_pic);
            this.authorName = (TextView) itemView.findViewById(R.id.author_name);
            this.date = (TextView) itemView.findViewById(R.id.data);
            this.commentCount = (TextView) itemView.findViewById(R.id.comment_count);
            this.expertAnswers = (TextView) itemView.findViewById(R.id.expert_answers);
            this.proveAsker = (ImageView) itemView.findViewById(R.id.prove_asker);
            this.expertList = (RecyclerView) itemView.findViewById(R.id.expert_list);
            this.questionDetail = (ConstraintLayout) itemView.findViewById(R.id.question_detail);
            // The date field is looked up by the id data, not date.
            this.voteCount = itemView.findViewById(R.id.vote_count);
        }
    }
}
