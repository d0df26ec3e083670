/*
 * Shows a paged list of StoreItem entries in a RecyclerView, framed by an empty header row at
 * position 0 and a footer row after the last item. getItemViewType picks the row kind from the
 * position, onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * each kind. The footer button asks ContentLoader for the next page, passing the activity and
 * recyclerView held here, the incremented G.college_pagenum and a sort keyword chosen from
 * G.sort_college. Item rows open activity_college_detail with the item's nid.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;
import com.lorvavik.activity.activity_college_detail;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import app.content.ContentLoader;

public class CollegeAdapter extends RecyclerView.Adapter {

    /**
     * Items occupy adapter positions 1 to size; the list is read directly, not copied.
     */
    public ArrayList<StoreItem> items;
    public Context context;
    public Activity activity;
    public RecyclerView recyclerView;

    /**
     * getItemViewType returns only these three codes, so onCreateViewHolder always matches one
     * branch and never returns its initial null.
     */
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_FOOTER = 2;

    public CollegeAdapter(ArrayList<StoreItem> items, Context context, Activity activity, RecyclerView recyclerView) {
        this.context = context;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.items = items;
    }

    /**
     * Static accessors for the adapter's fields; the item click listener uses getActivity to reach
     * the activity given to the constructor.
     */
    public static RecyclerView getRecyclerView(CollegeAdapter adapter) {
        return adapter.recyclerView;
    }

    public static Activity getActivity(CollegeAdapter adapter) {
        return adapter.activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {
            // Inflate the layout according to the view type
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.college, parent, false);
            viewHolder = new CollegeItemViewHolder(view);
        } else if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.blank, parent, false);
            viewHolder = new CollegeHeaderViewHolder(v);
        } else if (viewType == TYPE_FOOTER) {
            View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);
            viewHolder = new CollegeFooterViewHolder(v1);
        }

        return viewHolder;

    }

    @Override
    public int getItemViewType(int position) {
        // The header is checked before the footer. With 3 items, position 0 is the header, 1 to 3
        // are items and 4 is the footer; with an empty list, position 1 is the footer.
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof CollegeHeaderViewHolder) {

        } else if(holder instanceof CollegeFooterViewHolder) {
            CollegeFooterViewHolder vh = (CollegeFooterViewHolder) holder;

            vh.load.setTypeface(G.tf);

            // The button shows when the item count is a multiple of 20, including zero, and hides
            // otherwise, e.g. 40 items show it and 37 hide it.
            if(items.size()%20 == 0){
                vh.load.setVisibility(View.VISIBLE);
                vh.load.setText(R.string.more_college);
            }else{
                vh.load.setVisibility(View.GONE);
            }

            vh.load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Offline taps show a toast and leave the page number unchanged. Online taps
                    // increment the page number first, then pass it to ContentLoader with the
                    // keyword for G.sort_college: 1 gives last, 2 cheap and 3 expensive; other
                    // values start no loader.
                    if (NetworkUtils.isOnline(G.context)) {
                        G.college_pagenum++;
                        if(G.sort_college == 1){
                            new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "YOUR_HMAC_KEY"), "college", G.college_pagenum, "2", "last", G.college_type);
                        }else if(G.sort_college == 2){
                            new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "YOUR_HMAC_KEY"), "college", G.college_pagenum, "2", "cheap", G.college_type);
                        }else if(G.sort_college == 3){
                            new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "YOUR_HMAC_KEY"), "college", G.college_pagenum, "2", "expensive", G.college_type);
                        }
                    } else {
                        new CustomToast(activity.getString(R.string.please_connect));
                    }
                }
            });

        } else if(holder instanceof CollegeItemViewHolder){
            // Item rows sit one position after their list index because of the header, e.g.
            // position 1 binds items.get(0).
            final StoreItem item = items.get(position-1);

            CollegeItemViewHolder vh = (CollegeItemViewHolder) holder;

            // The image fades out over 400ms while Picasso loads, and noFade stops Picasso's own
            // fade. Both onSuccess and onError fade it back in, so a failed load never leaves the
            // view transparent.
            vh.picture.animate().setDuration(400).alpha(0).start();

            Picasso
                    .with(G.context)
                    .load(item.picture)
                    .noFade()
                    .into(vh.picture, new Callback() {
                        @Override
                        public void onSuccess() {
                            ((CollegeItemViewHolder) holder).picture.animate().setDuration(400).alpha(1).start();
                        }

                        @Override
                        public void onError() {
                            ((CollegeItemViewHolder) holder).picture.animate().setDuration(400).alpha(1).start();
                        }
                    });

            vh.college_title.setText(G.Eng2FaForString(item.title));
            vh.college_title.setTypeface(G.tf_Light);

            vh.author_name.setTypeface(G.tf_Light);
            vh.author_name.setText(item.author_name);
            // A sell_price of 0 shows the free string. Any other price shows the value passed
            // through G.Eng2FaForString, a line break and the toman string.
            if(item.sell_price == 0){
                vh.college_price.setText(R.string.free);
            }else {
                if(item.sell_price < item.list_price){
                    vh.college_price.setText(G.Eng2FaForString(String.valueOf(item.sell_price)) + "\n" + context.getString(R.string.toman));
                }else{
                    vh.college_price.setText(G.Eng2FaForString(String.valueOf(item.sell_price)) + "\n" + context.getString(R.string.toman));
                }
            }
            vh.college_price.setTypeface(G.tf);
            vh.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen receives the item's nid under the key "nid".
                    Intent intent = new Intent(getActivity(CollegeAdapter.this), activity_college_detail.class);
                    intent.putExtra("nid", item.nid);
                    getActivity(CollegeAdapter.this).startActivity(intent);
                }
            });

            // Each of the states 0, 1 and 2 sets its own status background colour and a fixed
            // label, with the light typeface.
            switch (item.state){
                case 0: vh.statusLayout.setBackgroundColor(Color.parseColor("#27922B")); vh.statusText.setText("درحال ثبت نام"); vh.statusText.setTypeface(G.tf_Light); break;
                case 1: vh.statusLayout.setBackgroundColor(Color.parseColor("#92278F")); vh.statusText.setText("درحال برگزاری"); vh.statusText.setTypeface(G.tf_Light); break;
                case 2: vh.statusLayout.setBackgroundColor(Color.parseColor("#323232")); vh.statusText.setText("برگزار شده"); vh.statusText.setTypeface(G.tf_Light); break;
            }

            // item.changed goes through String.valueOf and Long.parseLong before
            // DateFormatter.getDate, so its text form must be a whole number or parsing throws
            // NumberFormatException.
            vh.date.setText(G.Eng2FaForString(DateFormatter.getDate(Long.parseLong(String.valueOf(item.changed)))));
            vh.date.setTypeface(G.tf_Light);

            // A null color hides the discount badge with INVISIBLE, so the badge keeps its space
            // in the row. Color 2 uses the background of state 1; 3 and every other value use that
            // of state 0.
            if(item.color != null) {
                vh.discountLayout.setVisibility(View.VISIBLE);
                vh.discountText.setText(G.Eng2FaForString(item.message));
                vh.discountText.setTypeface(G.tf_Light);
                if (item.color == 3)
                    vh.discountLayout.setBackgroundColor(Color.parseColor("#27922B"));
                else if (item.color == 2)
                    vh.discountLayout.setBackgroundColor(Color.parseColor("#92278F"));
                else
                    vh.discountLayout.setBackgroundColor(Color.parseColor("#27922B"));
            }else{
                vh.discountLayout.setVisibility(View.INVISIBLE);
            }

        }
    }

    public final boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * The footer sits right after the last item at size + 1, which is always the final position
     * because getItemCount returns size + 2.
     */
    public final boolean isFooterPosition(int position) {
        return position == items.size()+1;
    }

    @Override
    public int getItemCount() {
        // Two extra rows for the header and footer, so an empty list still shows 2 rows.
        return items.size()+2;
    }

    /**
     * Finds the item row's child views once per inflated view. The ids and types must match the
     * views in R.layout.college.
     */
    public class CollegeItemViewHolder extends RecyclerView.ViewHolder{

        public ConstraintLayout itemLayout, statusLayout, discountLayout;
        public TextView college_title, college_price, author_name, statusText, date, discountText;
        public ImageView picture;

        public CollegeItemViewHolder(View itemView) {
            super(itemView);
            college_title = (TextView) itemView.findViewById(R.id.title);
            college_price = (TextView) itemView.findViewById(R.id.college_price);
            author_name = (TextView) itemView.findViewById(R.id.author_name);
            itemLayout = (ConstraintLayout) itemView.findViewById(R.id.item_layout);
            picture = (ImageView) itemView.findViewById(R.id.college_picture);
            statusLayout = (ConstraintLayout) itemView.findViewById(R.id.status_layout);
            statusText = (TextView) itemView.findViewById(R.id.status_txt);
            date = (TextView) itemView.findViewById(R.id.date);
            discountLayout = (ConstraintLayout) itemView.findViewById(R.id.discount_layout);
            discountText = (TextView) itemView.findViewById(R.id.discount_txt);
        }
    }

    public static class CollegeHeaderViewHolder extends RecyclerView.ViewHolder{
        public CollegeHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the load button from R.layout.progressbar; its visibility, text and click listener are
     * set on every bind.
     */
    public static class CollegeFooterViewHolder extends RecyclerView.ViewHolder{
        public Button load;
        public CollegeFooterViewHolder(View itemView) {
            super(itemView);
            load = (Button) itemView.findViewById(R.id.load);
        }
    }
}
