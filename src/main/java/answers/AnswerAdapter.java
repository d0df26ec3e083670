/*
 * Feeds a question's answers and replies into a RecyclerView, with a blank row at position 0
 * before them and a load-more row after the last one. getItemCount, getItemViewType and the
 * isHeader/isFooter checks fix that layout, onCreateViewHolder inflates the matching row, and
 * onBindViewHolder fills each answer row. An answer row gets its avatar, author, date, badges,
 * votes and attached files, plus its own popup of edit and proof actions. Clicks start other
 * activities or AsyncTasks jobs, which receive this adapter's Activity, its RecyclerView or the
 * adapter itself. The Activity passed in must be an activity_question_detail, because binding
 * casts it to read askerUid.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorvavik.activity.activity_add_comment;
import com.lorvavik.activity.activity_edit_comment;
import com.lorvavik.activity.activity_question_detail;
import com.lorvavik.activity.activity_user_profile;

import java.util.ArrayList;

import org.json.JSONException;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, read at every bind: answer i is shown at position i + 1, and its size also
     * decides whether the load-more button shows.
     */
    public ArrayList<Answer> answers;
    public Activity act;
    public RecyclerView recyclerView;
    /**
     * Question id, sent as nid when replying and passed to LoadAnswersTask when more answers are
     * requested.
     */
    public Integer qid;

    public static final int TYPE_ANSWER = 1;  //Answer type
    public static final int TYPE_FOOTER = 2;  //Type for the load-more row at the end

    /**
     * The Context argument is not kept; image loading and popup inflation use G.context, and
     * intents use act.
     */
    public AnswerAdapter(ArrayList<Answer> answers, Context context, Activity act, RecyclerView recyclerView, Integer questionId) {
        this.answers = answers;
        this.act = act;
        this.recyclerView = recyclerView;
        this.qid = questionId;
    }

    @Override
    public int getItemCount() {
        // Two rows beyond the answers, the blank at position 0 and the footer: with 3 answers this
        // gives 5 positions, answers at 1 to 3 and the footer at 4.
        return (answers.size() + 2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // getItemViewType only produces 0, TYPE_ANSWER and TYPE_FOOTER, and the holder class
        // chosen here is what onBindViewHolder dispatches on.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == TYPE_ANSWER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.answer, viewGroup, false);
            viewHolder = new AnswerViewHolder(view);
        } else if (viewType == 0) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.blank, viewGroup, false);
            viewHolder = new BlankViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.progressbar, viewGroup, false);
            viewHolder = new LoadMoreViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof BlankViewHolder) {
            //Nothing needed
        } else if (holder instanceof AnswerViewHolder) {
            // Shifted by one because position 0 is the blank row.
            final Answer answer = answers.get(position - 1);
            Boolean hasProvedByAdvisor=false, hasProvedByAsker=false;
            // The flags are computed over every entry of G.AnswersArrayList, not this adapter's
            // answers, and turn true if any entry has a proof value of 1; they later hide the
            // proof options in the popup.
            for(int i=0;i< G.AnswersArrayList.size();i++){
                if(G.AnswersArrayList.get(i).prove_by_advisor!=null){
                    if(G.AnswersArrayList.get(i).prove_by_advisor==1){
                        hasProvedByAdvisor = true;
                    }
                }
                if(G.AnswersArrayList.get(i).prove_by_asker!=null){
                    if(G.AnswersArrayList.get(i).prove_by_asker==1){
                        hasProvedByAsker = true;
                    }
                }
            }
            if (!answer.author_pic.isEmpty()) {
                ((AnswerViewHolder) holder).author_pic.animate().setDuration(400).alpha(0).start();
                // The avatar fades out first and fades back in on success or on error, so a failed
                // load still ends fully visible. With an empty URL no load starts: the row's last
                // load is cancelled and the placeholder shows, fully visible.
                Picasso.with(G.context).load(answer.author_pic).resize(150,150)
                        .noFade().placeholder(R.drawable.empty_face_placeholder).into(((AnswerViewHolder) holder).author_pic, new Callback() {
                    @Override
                    public void onError() {
                        ((AnswerViewHolder) holder).author_pic.animate().setDuration(400).alpha(1).start();
                    }

                    @Override
                    public void onSuccess() {
                        ((AnswerViewHolder) holder).author_pic.animate().setDuration(400).alpha(1).start();
                    }
                });
            } else {
                Picasso.with(G.context).cancelRequest(((AnswerViewHolder) holder).author_pic);
                ((AnswerViewHolder) holder).author_pic.setImageResource(R.drawable.empty_face_placeholder);
                ((AnswerViewHolder) holder).author_pic.animate().setDuration(400).alpha(1).start();
            }
            ((AnswerViewHolder) holder).author_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, activity_user_profile.class);
                    intent.putExtra("uid", answer.uid);
                    act.startActivity(intent);
                }
            });
            ((AnswerViewHolder) holder).author_name.setText(answer.author_name);
            ((AnswerViewHolder) holder).author_name.setTypeface(G.tf);
            ((AnswerViewHolder) holder).created.setText(G.Eng2FaForString(DateFormatter.getDate(Long.parseLong("" + answer.created))));
            ((AnswerViewHolder) holder).created.setTypeface(G.tf_Light);
            // A proof on this answer also sets the flag, so its own popup never offers the asker
            // proof.
            Integer prove_by_asker = answer.prove_by_asker;
            if (prove_by_asker != null) {
                if (prove_by_asker == 1) {
                    ((AnswerViewHolder) holder).prove_by_asker.setVisibility(View.VISIBLE);
                    hasProvedByAsker = true;
                } else {
                    ((AnswerViewHolder) holder).prove_by_asker.setVisibility(View.INVISIBLE);
                }
            } else {
                ((AnswerViewHolder) holder).prove_by_asker.setVisibility(View.INVISIBLE);
            }

            Integer prove_advisor = answer.prove_by_advisor;
            if (prove_advisor != null) {
                // With a non-null prove_by_advisor, the badge also shows when G.getKeyFromValue
                // returns a key for the author's uid in G.advisor_list, even if the value is 0; a
                // null value hides the badge either way.
                if (prove_advisor == 1 || G.getKeyFromValue(G.advisor_list, "" + answer.uid) != null) {
                    hasProvedByAdvisor = true;
                    ((AnswerViewHolder) holder).prove_by_advisor.setVisibility(View.VISIBLE);
                } else {
                    ((AnswerViewHolder) holder).prove_by_advisor.setVisibility(View.INVISIBLE);
                }
            } else {
                ((AnswerViewHolder) holder).prove_by_advisor.setVisibility(View.INVISIBLE);
            }
            ((AnswerViewHolder) holder).body.setHtml(answer.body);
            ((AnswerViewHolder) holder).body.setTypeface(G.tf_Light);

            // The score text goes through G.Eng2FaForString, as the date does; a null score hides
            // the view but keeps its space.
            if (answer.vote_points != null) {
                ((AnswerViewHolder) holder).vote_points.setText(G.Eng2FaForString(answer.vote_points + ""));
                ((AnswerViewHolder) holder).vote_points.setTypeface(G.tf);
                ((AnswerViewHolder) holder).vote_points.setVisibility(View.VISIBLE);
            } else {
                ((AnswerViewHolder) holder).vote_points.setVisibility(View.INVISIBLE);
            }

            // 1 hides the up arrow and -1 hides the down arrow. Null hides both, so voting is not
            // offered. Both are shown first, as a recycled row may have hidden them.
            ((AnswerViewHolder) holder).vote_up.setVisibility(View.VISIBLE);
            ((AnswerViewHolder) holder).vote_down.setVisibility(View.VISIBLE);
            if (answer.user_vote != null) {
                if (answer.user_vote == 1) {
                    ((AnswerViewHolder) holder).vote_up.setVisibility(View.INVISIBLE);
                } else if (answer.user_vote == -1) {
                    ((AnswerViewHolder) holder).vote_down.setVisibility(View.INVISIBLE);
                }
            } else {
                ((AnswerViewHolder) holder).vote_down.setVisibility(View.INVISIBLE);
                ((AnswerViewHolder) holder).vote_up.setVisibility(View.INVISIBLE);
            }

            ((AnswerViewHolder) holder).vote_up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The task receives this row's score view and both arrows along with the
                        // vote direction; a JSONException from its constructor is only logged.
                        new AsyncTasks.VoteTask("" + answer.cid, act, ((AnswerViewHolder) holder).vote_points, "up",
                                ((AnswerViewHolder) holder).vote_up, ((AnswerViewHolder) holder).vote_down);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            ((AnswerViewHolder) holder).vote_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        new AsyncTasks.VoteTask("" + answer.cid, act, ((AnswerViewHolder) holder).vote_points, "down",
                                ((AnswerViewHolder) holder).vote_up, ((AnswerViewHolder) holder).vote_down);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // A fresh popup view and PopupWindow are built on every bind, so the options are
            // worked out again each time a row is recycled.
            LayoutInflater inflater = (LayoutInflater) G.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popupmenu, null);
            ((ImageView) popupView.findViewById(R.id.prove_by_asker_icon)).setImageResource(R.drawable.prove_asker);
            ((TextView) popupView.findViewById(R.id.share_txt)).setTypeface(G.tf);
            ((ImageView) popupView.findViewById(R.id.prove_by_advisor_icon)).setImageResource(R.drawable.prove_advisor);
            ((TextView) popupView.findViewById(R.id.prove_by_advisor)).setTypeface(G.tf);

            LinearLayout editCommentLayout = (LinearLayout) popupView.findViewById(R.id.edit_layout);
            LinearLayout proveAskerLayout = (LinearLayout) popupView.findViewById(R.id.prove_by_asker_layout);
            LinearLayout proveAdvisorLayout = (LinearLayout) popupView.findViewById(R.id.prove_by_advisor_layout);
            ((TextView) popupView.findViewById(R.id.edit_comment)).setTypeface(G.tf);
            ((ImageView) popupView.findViewById(R.id.edit_img)).setImageResource(R.drawable.edit);
            // The advisor option is hidden when the author's uid is found in G.advisor_list, when
            // any answer already has an advisor proof, when the current uid (0 if unset) is not
            // found there, or when the item is a reply.
            if(G.getKeyFromValue(G.advisor_list, "" + answer.uid) != null || hasProvedByAdvisor || G.getKeyFromValue(G.advisor_list, "" + G.uid.getInt("uid", 0))==null || answer.pid!=0){
                proveAdvisorLayout.setVisibility(View.GONE);
            }
            // The asker-prove option stays only on a top-level answer to the current user's own
            // question, and only while no answer has an asker proof.
            if(((activity_question_detail) act).askerUid!=G.uid.getInt("uid", 0) || hasProvedByAsker || answer.pid!=0){
                proveAskerLayout.setVisibility(View.GONE);
            }
            // Edit is offered only on items written by the current uid.
            if(answer.uid!=G.uid.getInt("uid", 0)){
                editCommentLayout.setVisibility(View.GONE);
            }
            editCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(act, activity_edit_comment.class);
                    intent.putExtra("answer", answer.body);
                    intent.putExtra("cid", answer.cid);
                    // Attachments travel as JSON text; a null list is sent as an empty array "[]".
                    intent.putExtra("files", answer.files != null ? answer.files.toString() : "[]");
                    act.startActivity(intent);

                }
            });
            // With all three options hidden, the more button turns INVISIBLE, which keeps its
            // space in the row.
            if(proveAdvisorLayout.getVisibility()==View.GONE&&proveAskerLayout.getVisibility()==View.GONE&&editCommentLayout.getVisibility()==View.GONE){
                ((AnswerViewHolder) holder).more.setVisibility(View.INVISIBLE);
            } else {
                ((AnswerViewHolder) holder).more.setVisibility(View.VISIBLE);
            }
            // WRAP_CONTENT in both directions lets the popup size itself to whichever options
            // stayed visible.
            final PopupWindow window = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            // Elevation is set only on API 22 and up; older devices get a flat popup.
            if (Build.VERSION.SDK_INT >= 22) {
                window.setElevation(10);
            }
            window.setOutsideTouchable(true);
            window.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    window.dismiss();
                }
            });
            ((AnswerViewHolder) holder).more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.showAsDropDown(v);
                }
            });
            proveAdvisorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The popup is closed before the task starts; the task gets this answer's
                        // index in answers (position - 1) and the adapter itself.
                        window.dismiss();
                        new AsyncTasks.ProveTask("" + answer.cid, act, "advisor", position - 1, AnswerAdapter.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            proveAskerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        window.dismiss();
                        // Same as the advisor action, with "asker" as the proof kind.
                        new AsyncTasks.ProveTask("" + answer.cid, act, "asker", position - 1, AnswerAdapter.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // A non-zero pid marks a reply. It is shifted by a 15 px right margin and loses its
            // voting and reply controls. An answer gets the layout's 4dp margins and its reply
            // control back, as its row may have shown a reply before.
            if (answer.pid != 0) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ((AnswerViewHolder) holder).constraintLayout.getLayoutParams();
                // 15 is raw pixels, not dp, and the other three sides go to 0.
                params.setMargins(0, 0, 15, 0);
                ((AnswerViewHolder) holder).constraintLayout.setLayoutParams(params);
                ((AnswerViewHolder) holder).vote_up.setVisibility(View.GONE);
                ((AnswerViewHolder) holder).vote_down.setVisibility(View.GONE);
                ((AnswerViewHolder) holder).reply.setVisibility(View.GONE);
                ((AnswerViewHolder) holder).vote_points.setVisibility(View.GONE);
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ((AnswerViewHolder) holder).constraintLayout.getLayoutParams();
                // 4dp converted to pixels: at density 2.0 this is 8 px on each side.
                int margin = (int) (4 * act.getResources().getDisplayMetrics().density);
                params.setMargins(margin, margin, margin, margin);
                ((AnswerViewHolder) holder).constraintLayout.setLayoutParams(params);
                ((AnswerViewHolder) holder).reply.setVisibility(View.VISIBLE);
            }
            ((AnswerViewHolder) holder).reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new comment targets this answer: its cid is sent as pid, along with the
                    // question id and the quoted body and author name.
                    Intent intent = new Intent(act, activity_add_comment.class);
                    intent.putExtra("nid", qid);
                    intent.putExtra("body", answer.body);
                    intent.putExtra("pid", answer.cid);
                    intent.putExtra("name", answer.author_name);
                    act.startActivity(intent);

                }
            });

            try {
                // Null files clear the nested list's adapter, so a recycled row does not keep
                // another answer's attachments.
                if (answer.files != null) {
                    ArrayList<FileInfo> files = new ArrayList<FileInfo>();
                    for (int x = 0; x < answer.files.length(); x++) {
                        String url = answer.files.getJSONObject(x).getString("uri");
                        // One FileInfo per element, named by G.getFileName from that element's uri
                        // field.
                        FileInfo fileInfo = new FileInfo(G.getFileName(url), 0, 0);
                        files.add(fileInfo);
                    }
                    // Each bind gives the nested list a new horizontal layout manager and a new
                    // adapter, and makes the list non-focusable.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(G.context, LinearLayoutManager.HORIZONTAL, false);
                    ((AnswerViewHolder) holder).files_list.setHasFixedSize(true);
                    ((AnswerViewHolder) holder).files_list.setLayoutManager(layoutManager);
                    ((AnswerViewHolder) holder).files_list.setFocusable(false);
                    ((AnswerViewHolder) holder).files_list.setAdapter(new FileListAdapter(files, G.context, act));
                } else {
                    ((AnswerViewHolder) holder).files_list.setAdapter(null);
                }
            } catch (JSONException e) {
                // A malformed element stops the loop before any adapter is set and is only logged,
                // so the nested list is left as it was.
                e.printStackTrace();
            }
        } else if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).load.setTypeface(G.tf);
            // Shown only when the count is a nonzero multiple of 20: 40 shows it, while 45 or 0
            // hide it.
            if (answers.size() % 20 == 0&&answers.size()!=0) {
                ((LoadMoreViewHolder) holder).load.setText(R.string.more_answer);
                ((LoadMoreViewHolder) holder).load.setVisibility(View.VISIBLE);
            }else{
                ((LoadMoreViewHolder) holder).load.setVisibility(View.GONE);
            }
            ((LoadMoreViewHolder) holder).load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The page counter goes up only when a network is found, and LoadAnswersTask
                    // is then given that page number and this question's id.
                    if (NetworkUtils.isOnline(G.context)) {
                        G.answer_pagenum ++;
                        new AsyncTasks.LoadAnswersTask(qid, recyclerView, act, true, G.answer_pagenum);
                    } else {
                        new CustomToast(act.getString(R.string.please_connect));
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is type 0, positions past the last answer are the footer, and every position
        // in between is an answer.
        if (isHeader(position)) {
            return 0;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ANSWER;
    }

    public final boolean isHeader(int position) {
        return position == 0;
    }

    public final boolean isFooter(int position) {
        // Within getItemCount's range this is true only for answers.size() + 1, the last position.
        return position > answers.size();
    }

    /**
     * Looks up each view of an answer row once, when the row is inflated, so binding only sets
     * values and listeners.
     */
    public class AnswerViewHolder extends RecyclerView.ViewHolder {
        public TextView author_name, created, vote_points;
        public HtmlTextView body;
        public ImageView author_pic, prove_by_asker, prove_by_advisor;
        public ImageView vote_up, vote_down, reply, more;
        public RecyclerView files_list;
        public ConstraintLayout constraintLayout;

        public AnswerViewHolder(View view) {
            super(view);
            author_name = (TextView) view.findViewById(R.id.author_name);
            prove_by_asker = (ImageView) view.findViewById(R.id.share_txt);
            prove_by_advisor = (ImageView) view.findViewById(R.id.prove_by_advisor);
            reply = (ImageView) view.findViewById(R.id.reply);
            more = (ImageView) view.findViewById(R.id.more);
            vote_up = (ImageView) view.findViewById(R.id.vote_up);
            vote_down = (ImageView) view.findViewById(R.id.vote_down);
            author_name = (TextView) view.findViewById(R.id.author_name);
            created = (TextView) view.findViewById(R.id.created);
            vote_points = (TextView) view.findViewById(R.id.vote_points);
            body = (HtmlTextView) view.findViewById(R.id.body);
            author_pic = (ImageView) view.findViewById(R.id.author_pic);
            constraintLayout = (ConstraintLayout) view.findViewById(R.id.constraintLayout);
            files_list = view.findViewById(R.id.files_list);
        }
    }

    /**
     * Holds the position-0 row, which binding leaves untouched.
     */
    public static class BlankViewHolder extends RecyclerView.ViewHolder {
        public BlankViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the footer row; its load button's text, visibility and listener are set again on every
     * bind.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public Button load;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);

            load = (Button) itemView.findViewById(R.id.load);
        }
    }
}
