/*
 * Binds news entries one to one onto rows of the news layout, with no header or footer rows. Each
 * row shows the title and a type label, which is chosen by the first of several keywords found in
 * the title, checked in a fixed order. A fallback label is used when none of the keywords matches.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsHolder> {

    /**
     * The empty list given here is replaced by the constructor argument.
     */
    public ArrayList<NewsItem> arrayList = new ArrayList<>();

    public NewsAdapter(ArrayList<NewsItem> arrayList, Context context, Activity activity) {
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public NewsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.news, parent, false);
        return new NewsHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsHolder holder, int position) {
        // Positions map directly to list indexes, because there are no extra rows.
        NewsItem item = arrayList.get(position);
        holder.title.setText(item.title);
        holder.title.setTypeface(G.tf_Light);
        holder.type.setTypeface(G.tf_Light);
        // The checks run in order, so a title containing two keywords gets the label of the
        // earlier check. A null title would throw here.
        if (item.title.contains("ایبوک")) {
            holder.type.setText(R.string.ebook);
        } else if (item.title.contains("یادداشت")) {
            holder.type.setText("یادداشت تحلیلی");
        } else if (item.title.contains("مقاله")) {
            holder.type.setText("مقاله تحلیلی");
        } else if (item.title.contains("رپورتاژ")) {
            holder.type.setText("رپورتاژ آگهی");
        } else {
            holder.type.setText("گوناگون");
        }
        // The count text is always the digit zero, passed through Eng2FaForString like the other
        // numbers shown.
        holder.comments.setText(G.Eng2FaForString("0"));
        holder.comments.setTypeface(G.tf_Light);
        holder.news_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up the news layout's views once, so each bind only sets values on them.
     */
    public class NewsHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout news_layout;
        public TextView title, type, comments;

        public NewsHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            type = itemView.findViewById(R.id.type);
            comments = itemView.findViewById(R.id.comments);
            news_layout = itemView.findViewById(R.id.news_layout);
        }
    }
}
