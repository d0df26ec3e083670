/*
 * Shows education entries in a RecyclerView between a blank header row at position 0 and a
 * load-more footer row after the last entry, so adapter positions are one ahead of indexes in
 * items. getItemViewType picks the row kind from the position, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder fills it. Tapping an entry opens the detail
 * screen with the entry's nid. Tapping the footer button bumps the shared page counter in G and
 * starts a ContentLoader for the next page, using the sort order held in G.sort_college.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.content.ContentLoader;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_education_detail;

import java.util.ArrayList;

public class EducationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Activity activity;
    public RecyclerView recyclerView;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;

    /**
     * Kept as the same list object the caller passed in, so the row count always follows that
     * list's current size.
     */
    public ArrayList<EducationItem> items;

    public EducationAdapter(ArrayList<EducationItem> items, Context context, Activity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked first. With an empty list, position 0 is the header and position 1
        // is the footer, because items.size() + 1 is 1.
        if (isHeader(position))
            return TYPE_HEADER;
        if (isFooter(position))
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Two extra rows for header and footer. For example, 20 items give 22 rows: the header at
        // 0, items at 1 to 20 and the footer at 21.
        return items.size() + 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BlankHolder) {

        } else if (holder instanceof EducationHolder) {
            // Subtracting one skips the header, so position 1 reads items index 0.
            final EducationItem item = items.get(position - 1);
            final EducationHolder educationHolder = (EducationHolder) holder;
            // The image fades out before loading so a recycled row does not keep showing its old
            // picture at full opacity. Both callbacks fade it back in, so the view becomes visible
            // again even when loading fails.
            educationHolder.coverImage.animate().setDuration(400).alpha(0).start();
            Picasso.with(G.context).load(item.picture).noFade().into(educationHolder.coverImage, new Callback() {
                @Override
                public void onSuccess() {
                    educationHolder.coverImage.animate().setDuration(400).alpha(1).start();
                }

                @Override
                public void onError() {
                    educationHolder.coverImage.animate().setDuration(400).alpha(1).start();
                }
            });
            educationHolder.title.setText(G.Eng2FaForString(item.title));
            educationHolder.title.setTypeface(G.tf_Light);
            educationHolder.author_name.setTypeface(G.tf_Light);
            educationHolder.author_name.setText(item.author_name);
            educationHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, activity_education_detail.class);
                    intent.putExtra("nid", item.nid);
                    activity.startActivity(intent);
                }
            });
            // changed goes through its string form into a long. A null changed becomes the text
            // "null", and parseLong then throws.
            educationHolder.dateView.setText(G.Eng2FaForString(DateFormatter.getDate(Long.parseLong(String.valueOf(item.changed)))));
            educationHolder.dateView.setTypeface(G.tf_Light);
        } else if (holder instanceof LoadMoreHolder) {
            final LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
            loadMoreHolder.load.setTypeface(G.tf);
            // The button shows only when the count is a multiple of 20. For example, 40 items show
            // it and 35 hide it; an empty list also shows it, since 0 % 20 is 0.
            if (items.size() % 20 == 0) {
                loadMoreHolder.load.setVisibility(View.VISIBLE);
                loadMoreHolder.load.setText(R.string.more_workshops);
            } else {
                loadMoreHolder.load.setVisibility(View.GONE);
            }
            loadMoreHolder.load.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (NetworkUtils.isOnline(G.context)) {
                        // The counter lives in G and is bumped before the request, so the loader
                        // asks for the following page. It is bumped even when sort_college is not
                        // 1, 2 or 3, in which case no request is made.
                        G.education_pagenum++;
                        // Sort values 1, 2 and 3 map to the keys "last", "cheap" and "expensive".
                        // The three calls differ only in that argument.
                        if (G.sort_college == 1) {
                            new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "HMAC_KEY_PLACEHOLDER"), "education", G.education_pagenum, "2", "last", "");
                        } else if (G.sort_college == 2) {
                            new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "HMAC_KEY_PLACEHOLDER"), "education", G.education_pagenum, "2", "cheap", "");
                        } else if (G.sort_college == 3) {
                            new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "HMAC_KEY_PLACEHOLDER"), "education", G.education_pagenum, "2", "expensive", "");
                        }
                    } else {
                        // When offline, only a toast appears and the page counter is left
                        // unchanged.
                        new CustomToast(activity.getString(R.string.please_connect));
                    }
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder stays null for a viewType other than the three constants, though
        // getItemViewType returns only those.
        RecyclerView.ViewHolder holder = null;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.education, parent, false);
            holder = new EducationHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.blank, parent, false);
            holder = new BlankHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);
            holder = new LoadMoreHolder(view);
        }
        return holder;
    }

    /**
     * The footer sits one past the last item; with 3 items it is at position 4.
     */
    public final boolean isFooter(int position) {
        return position == items.size() + 1;
    }

    public final boolean isHeader(int position) {
        return position == 0;
    }

    /**
     * Looks up the education layout's views once, so each bind only sets values on them.
     */
    public class EducationHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView author_name;
        public TextView dateView;
        public ConstraintLayout itemLayout;
        public ImageView coverImage;

        public EducationHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            author_name = view.findViewById(R.id.author_name);
            itemLayout = view.findViewById(R.id.item_layout);
            coverImage = view.findViewById(R.id.college_picture);
            dateView = view.findViewById(R.id.date);
        }
    }

    public static class BlankHolder extends RecyclerView.ViewHolder {
        public BlankHolder(View view) {
            super(view);
        }
    }

    public static class LoadMoreHolder extends RecyclerView.ViewHolder {

        public Button load;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            load = itemView.findViewById(R.id.load);
        }
    }
}
