/*
 * Binds a list of ProductItem objects to RecyclerView rows. onCreateViewHolder inflates the
 * product layout into a ProductViewHolder that caches its child views, and onBindViewHolder fills
 * them from the item at the given position and loads its picture with Picasso. The list is read by
 * reference, so after it changes the matching notify method must be called for rows to update.
 */
package answers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvavik.G;
import com.lorvavik.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {

    /**
     * Looks up the row's child views once at inflation, so binding a recycled row needs no further
     * findViewById calls.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder{

        public ImageView picture;
        public ConstraintLayout productLayout;
        public TextView titleView, priceView;


        public ProductViewHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.picture);
            productLayout = view.findViewById(R.id.product_layout);
            titleView = view.findViewById(R.id.title);
            priceView = view.findViewById(R.id.product_price);
        }

    }

    public Activity activity;
    /**
     * Read on every count and bind; a null list makes getItemCount throw.
     */
    public ArrayList<ProductItem> items;

    public ProductAdapter(ArrayList<ProductItem> items, Context context, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, int position) {

        ProductItem productItem = items.get(position);
        holder.titleView.setText(productItem.title);
        holder.titleView.setTypeface(G.tf_Light);
        // A null sell_price (ProductItem allows it) leaves the price empty; the currency label goes
        // on a second line.
        holder.priceView.setText(productItem.sell_price == null ? "" : G.Eng2FaForString(productItem.sell_price.toString()) + "\n" + activity.getString(R.string.toman));
        holder.priceView.setTypeface(G.tf);

        // noFade turns off Picasso's own fade, so the 400 ms alpha animation is the only
        // transition; running it on error too brings the view to full opacity even when the load
        // fails.
        Picasso.with(G.context)
                .load(productItem.picture)
                .noFade()
                .into(holder.picture, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.picture.animate().setDuration(400).alpha(1).start();
                    }

                    @Override
                    public void onError() {
                        holder.picture.animate().setDuration(400).alpha(1).start();
                    }
                });

        holder.productLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //todo: fill here
            }
        });
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout params resolve.
        View productView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product, parent, false);
        return new ProductViewHolder(productView);
    }


}
