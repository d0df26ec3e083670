/*
 * Binds a list of CalendarEvent objects into RecyclerView rows inflated from R.layout.calender,
 * one row per list element. Each bind fills the title, place and time text, sets the light
 * typeface, and resets the row to collapsed. The row's toggle then calls the static expand or
 * collapse helpers, which animate the height of more_layout frame by frame. The helpers share no
 * state with the adapter and work on any view whose layout params height can be set.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;

import java.util.ArrayList;

/**
 * This adapter shows one row per CalendarEvent, with no header or footer rows. Each row has a toggle
 * that expands or collapses its extra section.
 */
public class CalenderAdapter extends RecyclerView.Adapter<CalenderAdapter.CalenderViewHolder>{

    /**
     * Kept by reference, not copied; getItemCount and onBindViewHolder read it directly, so its
     * size must match the positions the RecyclerView asks for.
     */
    public ArrayList<CalendarEvent> arrayList;

    public CalenderAdapter(ArrayList<CalendarEvent> arrayList, Context context, Activity activity) {
        this.arrayList = arrayList;
    }

    @Override
    public CalenderAdapter.CalenderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.calender, parent, false);

        return new CalenderAdapter.CalenderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CalenderAdapter.CalenderViewHolder holder, int position) {

        // Positions run from 0 to size - 1 with no offset, so position 2 binds arrayList.get(2).
        CalendarEvent item = arrayList.get(position);

        G.Eng2Fa(item.title, holder.title);

        // The event's place fills the company text and its time fills the event time, passed through
        // G.Eng2Fa like the title.
        holder.company.setText(item.place);
        G.Eng2Fa(item.time, holder.eventtime);

        holder.title.setTypeface(G.tf_Light);
        holder.company.setTypeface(G.tf_Light);
        holder.eventtime.setTypeface(G.tf_Light);

        // A reused row starts collapsed, its toggle off.
        holder.more.setChecked(false);
        holder.more_layout.setVisibility(View.GONE);

        holder.calender_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Each bind sets a new listener in place of the previous one, so it closes over the
        // current holder. ToggleButton flips its checked state before the listener runs, so
        // isChecked already holds the new state: checked expands and unchecked collapses.
        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(holder.more.isChecked()){
                    expand(holder.more_layout);
                }else{
                    collapse(holder.more_layout);
                }
            }
        });


    }

    /**
     * Shrinks v from its last measured height to zero, then hides it. Each frame sets the height
     * to initialHeight minus that fraction, e.g. 200px at interpolatedTime 0.25 gives 200 - 50 =
     * 150px. At 1 the view turns GONE and its height param keeps the last frame's value, which
     * expand overwrites before showing it again.
     */
    public static void collapse(final View v) {
        // The duration below is derived from this height, e.g. 300px at density 2.0 gives 300 / 2
        // = 150ms; a height of 0 gives a zero-length animation.
        final int initialHeight = v.getMeasuredHeight();

        Animation anim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            // Returning true declares that this animation changes the view's bounds, which it does
            // on every frame through the height param.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        anim.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(anim);
    }

    /**
     * Shows v and grows its height from 1px to its measured content height, then hands the height
     * back to WRAP_CONTENT so later content changes can resize it. The parent must already be laid
     * out, because its width sets the measuring width.
     */
    public static void expand(final View v) {
        // This measures the height the content wants, at the width its row gives it, before the
        // view is shown; that height becomes the animation target.
        View parent = (View) v.getParent();
        v.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // This target also sets the duration below, with the same pixels-to-dp formula as
        // collapse.
        final int targetHeight = v.getMeasuredHeight();

        // The height is set to 1px before the view becomes visible, so the first drawn frame
        // starts almost closed instead of at full height.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation anim = new Animation() {
            @Override
            public void applyTransformation(float interpolatedTime, Transformation t) {
                // Intermediate frames scale the target, e.g. targetHeight 300 at 0.5 gives 150px.
                // The last frame switches to WRAP_CONTENT rather than a fixed 300.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? RecyclerView.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        anim.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(anim);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Looks up each child view once per inflated row so that every bind reuses these references.
     * The ids and types must match the views in R.layout.calender.
     */
    public class CalenderViewHolder extends RecyclerView.ViewHolder {

        public TextView title, company, eventtime;
        public ConstraintLayout calender_layout, more_layout;
        public ToggleButton more;

        public CalenderViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            company = (TextView) itemView.findViewById(R.id.company);
            eventtime = (TextView) itemView.findViewById(R.id.eventtime);
            calender_layout = (ConstraintLayout) itemView.findViewById(R.id.calender_layout);
            more_layout = (ConstraintLayout) itemView.findViewById(R.id.more_layout);
            more = (ToggleButton) itemView.findViewById(R.id.more);
        }
    }
}
