/*
 * Binds a list of TaxonomyTerm objects to a RecyclerView, inflating one item_tax view per term and
 * setting its text to the term's taxname. The adapter keeps the list it was given rather than a
 * copy, so a caller that changes the list must notify the adapter before the view shows the
 * change.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;

import java.util.ArrayList;

/**
 * Term chips: the subjects of a question's experts or of a profile, one chip per term name.
 */
public class TaxAdapter extends RecyclerView.Adapter<TaxAdapter.TaxHolder> {
    public ArrayList<TaxonomyTerm> terms;
    public Activity activity;

    public TaxAdapter(ArrayList<TaxonomyTerm> terms, Context context, Activity activity) {
        this.terms = terms;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // The terms list must not be null. Its size is the item count, so an empty list shows
        // nothing.
        return terms.size();
    }

    @Override
    public TaxHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView attaches the item view itself.
        return new TaxHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_tax, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(TaxHolder holder, int position) {
        holder.name.setText(terms.get(position).taxname);
        // The typeface is set on every bind, since a recycled holder may be reused for any
        // position.
        holder.name.setTypeface(G.tf_Light);
    }

    public static class TaxHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public TaxHolder(View view) {
            super(view);
            // The TextView is looked up once per holder, so binding does no view search.
            name = (TextView) view.findViewById(R.id.tax_name);
        }
    }
}
