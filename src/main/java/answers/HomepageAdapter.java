/*
 * Feeds the homepage RecyclerView from a list of ContentItem, one row per item, with no header or
 * footer. Each bind starts a slide-in animation, sets the title and typeface, loads the picture
 * with Picasso and fades it in. It then sets a tap that picks a detail screen from the item's type
 * and passes the item's nid. onViewDetachedFromWindow clears the animation so a recycled row does
 * not keep it.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorvavik.activity.activity_college_detail;
import com.lorvavik.activity.activity_education_detail;
import com.lorvavik.activity.activity_product_kit_detail;

import java.util.ArrayList;

/**
 * Binds ContentItem rows to the homepage layout. Tapping a row opens a detail screen chosen by the
 * item's type.
 */
public class HomepageAdapter extends RecyclerView.Adapter<HomepageAdapter.HomepageHolder> {

    /**
     * Held by reference. Its size is the row count and positions index it directly, with no
     * offset.
     */
    public ArrayList<ContentItem> arrayList;
    /**
     * Starts the detail screens from the row click.
     */
    public Activity activity;
    /**
     * Used to load the row animations.
     */
    public Context context;

    /**
     * Inner holder that finds the title, image and clickable container once per inflated row.
     */
    public class HomepageHolder extends RecyclerView.ViewHolder {
        public TextView college_title;
        public ImageView college_image;
        public ConstraintLayout item;

        public HomepageHolder(View itemView) {
            super(itemView);
            college_title = (TextView) itemView.findViewById(R.id.title);
            college_image = (ImageView) itemView.findViewById(R.id.college_image);
            item = itemView.findViewById(R.id.item);
        }
    }

    @Override
    public void onViewDetachedFromWindow(HomepageHolder holder){
        super.onViewDetachedFromWindow(holder);
        // Stops a running slide-in animation when the row leaves the screen, so a recycled view
        // does not carry it into its next binding.
        holder.itemView.clearAnimation();
    }
    public HomepageAdapter(ArrayList<ContentItem> arrayList, Context context, Activity activity) {
        this.arrayList = arrayList;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(final HomepageHolder holder, int position) {
        // A fresh animation is loaded for every bind, so rows never share one running animation.
        Animation animation = null;
        Integer newPos = -1;
        // Position is never below 0 and newPos is always -1, so every row uses left_from_right.
        animation = AnimationUtils.loadAnimation(context, (position > newPos)?R.anim.left_from_right:R.anim.right_from_left);
        holder.itemView.startAnimation(animation);
        // The item is final so the click listener below captures the item of this bind.
        final ContentItem item = arrayList.get(position);
        G.Eng2Fa(item.title, holder.college_title);
        holder.college_title.setTypeface(G.tf);

        // Both callbacks bring the image to full opacity, so a failed load still shows the view
        // rather than leaving it faded.
        Picasso.with(G.context).load(item.picture).noFade().into(holder.college_image, new Callback() {
            @Override
            public void onSuccess() {
                holder.college_image.animate().setDuration(400).alpha(1.0F).start();
            }
            @Override
            public void onError() {
                holder.college_image.animate().setDuration(400).alpha(1.0F).start();
            }
        });

        // A new listener is set on each bind, so a recycled row opens the item it shows now rather
        // than an earlier one.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The type must not be null or equals throws. Matching is exact and
                // case-sensitive, and a type outside these three makes the tap do nothing.
                if (item.type.equals("college")) {
                    Intent intent = new Intent(activity, activity_college_detail.class);
                    // Every detail screen reads the item's id from the "nid" extra.
                    intent.putExtra("nid",item.nid);
                    activity.startActivity(intent);
                }
                // The three tests are separate ifs, but since the type strings differ, at most one
                // of them starts a screen per tap.
                if (item.type.equals("education")) {
                    Intent intent = new Intent(activity, activity_education_detail.class);
                    intent.putExtra("nid",item.nid);
                    activity.startActivity(intent);
                }
                if (item.type.equals("product_kit")) {
                    Intent intent = new Intent(activity, activity_product_kit_detail.class);
                    intent.putExtra("nid",item.nid);
                    activity.startActivity(intent);
                }

            }
        });

    }

    @Override
    public HomepageHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parent is passed only for layout params; attachToRoot is false because the
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.homepage, viewGroup, false);
        return new HomepageHolder(view);
    }
}
