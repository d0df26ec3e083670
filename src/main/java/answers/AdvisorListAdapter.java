/*
 * Shows a list of AdvisorItem rows in a RecyclerView, each with a full name, a Picasso-loaded
 * avatar and a slide-in animation. onCreateViewHolder inflates R.layout.advisor and the holder
 * caches its three views once. onBindViewHolder fills them for one position and wires a tap that
 * opens activity_user_profile with that advisor's uid.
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
import com.lorvavik.activity.activity_user_profile;

import java.util.ArrayList;

public class AdvisorListAdapter extends RecyclerView.Adapter<AdvisorListAdapter.AdvisorViewHolder> {

    /**
     * Read by index on every bind and by getItemCount; the adapter keeps the caller's list itself,
     * so later changes to it reach the rows.
     */
    public ArrayList<AdvisorItem> arrayList;
    public Context context;
    public Activity activity;

    public AdvisorListAdapter(ArrayList<AdvisorItem> arrayList, Context context, Activity activity) {
        this.arrayList = arrayList;
        this.context = context;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public void onBindViewHolder(AdvisorViewHolder holder, final int position) {
        final AdvisorItem advisorItem = arrayList.get(position);

        // Bind positions are never negative, so this always loads left_from_right; the animation
        // restarts on every bind, including rebinds of recycled rows.
        Animation animation = AnimationUtils.loadAnimation(context, (position > -1) ? R.anim.left_from_right : R.anim.right_from_left);
        holder.itemView.startAnimation(animation);
        holder.full_name.setText(advisorItem.full_name);
        holder.full_name.setTypeface(G.tf);
        // A fresh listener is set on each bind, so a recycled holder opens the profile of the item
        // it now shows, not the one it showed before.
        holder.advisor_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(activity, activity_user_profile.class);
                i.putExtra("uid", advisorItem.uid);
                activity.startActivity(i);
            }
        });
        // The avatar fades out before loading and both callbacks fade it back in, so it never
        // stays transparent whether the load succeeds or fails.
        holder.avatar.animate().setDuration(400).alpha(0).start();
        // user_placeholder is the drawable shown while the avatar loads
        Picasso.with(G.context).load(advisorItem.image).resize(150,150).noFade().placeholder(R.drawable.user_placeholder).into(holder.avatar, new Callback() {
            @Override
            public void onSuccess() {
                holder.avatar.animate().setDuration(400).alpha(1).start();

            }

            @Override
            public void onError() {
                holder.avatar.animate().setDuration(400).alpha(1).start();
            }
        });
    }

    @Override
    public AdvisorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.
                from(viewGroup.getContext()).
                inflate(R.layout.advisor, viewGroup, false);

        return new AdvisorViewHolder(itemView);
    }

    @Override
    public void onViewDetachedFromWindow(AdvisorViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops the slide-in started on bind, so a row leaving the screen mid-animation does not
        // carry it into reuse.
        holder.itemView.clearAnimation();
    }

    public class AdvisorViewHolder extends RecyclerView.ViewHolder {
        public TextView full_name;
        public ConstraintLayout advisor_layout;
        public ImageView avatar;

        public AdvisorViewHolder(View v) {
            super(v);
            full_name = (TextView) v.findViewById(R.id.full_name);
            advisor_layout = (ConstraintLayout) v.findViewById(R.id.advisor_layout);
            avatar = (ImageView) v.findViewById(R.id.avatar);
        }
    }
}
