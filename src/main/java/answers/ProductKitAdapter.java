/*
 * Feeds a RecyclerView with PriceItem products, framed by a blank header row at position 0 and a
 * load-more footer after the last item. getItemViewType classifies each position with
 * isHeaderPosition and isFooterPosition, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills item rows from items at position minus one. Item rows load a picture with
 * Picasso and show title, price, author, date and an optional discount banner; a tap opens the
 * detail activity. The footer button raises G.product_kit_pagenum and constructs a ContentLoader
 * for the next page, using the sort chosen by G.sort_college.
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
import com.lorvavik.activity.activity_product_kit_detail;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import app.content.ContentLoader;

import java.util.ArrayList;

public class ProductKitAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    /**
     * Stored as passed, not copied. The header and footer arithmetic reads its size on every call,
     * so rows added to this list appear once the adapter is notified.
     */
    public ArrayList<PriceItem> items;
    public Context context;
    public Activity activity;
    public RecyclerView recyclerView;

    public ProductKitAdapter(ArrayList<PriceItem> items, Context context, Activity activity, RecyclerView recyclerView) {
        this.context = context;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.items = items;
    }

    // One blank header row and one load-more footer row around the items
    @Override
    public int getItemCount() {
        // For example, 3 items give 5 rows: header 0, items 1 to 3, footer 4. An empty list still
        // gives 2 rows.
        return items.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof HeaderViewHolder)) {
            if (holder instanceof ItemViewHolder) {
                // Shifted by one for the header row, so position 1 reads items[0].
                final PriceItem item = items.get(position - 1);
                ((ItemViewHolder) holder).collegePicture.animate().setDuration(400).alpha(0).start();
                Picasso
                        .with(G.context)
                        .load(item.picture)
                        .noFade()
                        .into(((ItemViewHolder) holder).collegePicture, new Callback() {

                            @Override
                            public void onSuccess() {
                                ((ItemViewHolder) holder).collegePicture.animate().setDuration(400).alpha(1).start();
                            }

                            @Override
                            public void onError() {
                                ((ItemViewHolder) holder).collegePicture.animate().setDuration(400).alpha(1).start();
                            }
                        });

                ((ItemViewHolder) holder).college_title.setText(G.Eng2FaForString(item.title));
                ((ItemViewHolder) holder).college_title.setTypeface(G.tf_Light);
                ((ItemViewHolder) holder).author_name.setTypeface(G.tf_Light);
                ((ItemViewHolder) holder).author_name.setText(item.author_name);

                // A sell price of zero shows the free label instead of a number. Any other price
                // shows the number on the first line and the toman string on the second, whichever
                // inner branch runs.
                if (item.sell_price == 0) {
                    ((ItemViewHolder) holder).college_price.setText(R.string.free);
                } else {
                    if (item.sell_price < item.list_price) {
                        ((ItemViewHolder) holder).college_price.setText(G.Eng2FaForString(String.valueOf(item.sell_price)) + "\n" + context.getString(R.string.toman));
                    } else {
                        ((ItemViewHolder) holder).college_price.setText(G.Eng2FaForString(String.valueOf(item.sell_price)) + "\n" + context.getString(R.string.toman));
                    }
                }
                ((ItemViewHolder) holder).college_price.setTypeface(G.tf);

                ((ItemViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Captures the item bound at this moment; its nid is the only extra passed
                        // to the detail screen.
                        Intent intent = new Intent(activity, activity_product_kit_detail.class);
                        intent.putExtra("nid", item.nid);
                        activity.startActivity(intent);
                    }
                });

                ((ItemViewHolder) holder).date.setText(G.Eng2FaForString(DateFormatter.getDate(Long.parseLong(String.valueOf(item.changed)))));
                ((ItemViewHolder) holder).date.setTypeface(G.tf_Light);

                // A null color hides the banner with INVISIBLE, which keeps its space in the row.
                // Any non-null color shows item.message on the banner.
                if (item.color != null) {
                    ((ItemViewHolder) holder).discountLayout.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).discountText.setText(G.Eng2FaForString(item.message));
                    ((ItemViewHolder) holder).discountText.setTypeface(G.tf_Light);
                    // Color 2 gets its own background; 3 and every other value share the other
                    // one.
                    if (item.color == 3) {
                        ((ItemViewHolder) holder).discountLayout.setBackgroundColor(Color.parseColor("#27922B"));
                    } else if (item.color == 2) {
                        ((ItemViewHolder) holder).discountLayout.setBackgroundColor(Color.parseColor("#92278F"));
                    } else {
                        ((ItemViewHolder) holder).discountLayout.setBackgroundColor(Color.parseColor("#27922B"));
                    }
                } else {
                    ((ItemViewHolder) holder).discountLayout.setVisibility(View.INVISIBLE);
                }

            } else {
                // The footer's typeface, visibility and click listener are set again on every
                // bind, so a recycled footer keeps nothing from its previous binding.
                if (holder instanceof FooterViewHolder) {
                    ((FooterViewHolder) holder).load.setTypeface(G.tf);
                    // Visibility depends on the item count alone: the button shows when the count
                    // is a multiple of 20. For example, 40 shows it and 37 hides it, and an empty
                    // list (0) shows it too.
                    if (items.size() % 20 == 0) {
                        ((FooterViewHolder) holder).load.setVisibility(View.VISIBLE);
                        ((FooterViewHolder) holder).load.setText("ادامه پکیج ها");
                    } else {
                        ((FooterViewHolder) holder).load.setVisibility(View.GONE);
                    }

                    ((FooterViewHolder) holder).load.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An offline tap only shows a CustomToast, and the page counter stays
                            // as it was.
                            if (NetworkUtils.isOnline(G.context)) {
                                // Raised before the sort check, so the loader receives the next
                                // page number; for example, 1 becomes 2.
                                G.product_kit_pagenum++;
                                // G.sort_college picks the sort keyword: 1 gives last, 2 gives
                                // cheap, 3 gives expensive, and any other value constructs no
                                // loader. Each loader gets product_kit, the page number, this
                                // activity and recyclerView. The new instance is not kept in any
                                // field.
                                if (G.sort_college == 1) {
                                    new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "HMAC_SECRET_KEY"), "product_kit", G.product_kit_pagenum, "2", "last", "");
                                } else if (G.sort_college == 2) {
                                    new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "HMAC_SECRET_KEY"), "product_kit", G.product_kit_pagenum, "2", "cheap", "");
                                } else if (G.sort_college == 3) {
                                    new ContentLoader(null, null, null, null, null, null, activity, recyclerView, null, null, null, true, G.generateHashWithHmac256("content", "HMAC_SECRET_KEY"), "product_kit", G.product_kit_pagenum, "2", "expensive", "");
                                }
                            } else {
                                new CustomToast(activity.getString(R.string.please_connect));
                            }
                        }
                    });

                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Stays null for a view type other than the three constants.
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // and leaves attaching the row to the RecyclerView.
            View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_kit, parent, false);
            viewHolder = new ItemViewHolder(viewItem);
        } else if (viewType == TYPE_HEADER) {
            View viewHeader = LayoutInflater.from(parent.getContext()).inflate(R.layout.blank, parent, false);
            viewHolder = new HeaderViewHolder(viewHeader);
        } else if (viewType == TYPE_FOOTER) {
            View viewFooter = LayoutInflater.from(parent.getContext()).inflate(R.layout.progressbar, parent, false);
            viewHolder = new FooterViewHolder(viewFooter);
        }
        return viewHolder;
    }

    public final boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * The footer sits at index size + 1, the last index that getItemCount allows.
     */
    public final boolean isFooterPosition(int position) {
        return position == items.size() + 1;
    }

    /**
     * Holds only the load button of the progressbar layout.
     */
    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public Button load;

        public FooterViewHolder(View view) {
            super(view);
            this.load = view.findViewById(R.id.load);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Looks up the item row's views once per holder, so each bind reuses them. Unlike the other
     * holders, this class is non-static.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView college_title, college_price, author_name, date, discountText;
        public ConstraintLayout itemLayout, discountLayout;
        public ImageView collegePicture;

        public ItemViewHolder(View view) {
            super(view);
            this.college_title = view.findViewById(R.id.title);
            this.college_price = view.findViewById(R.id.college_price);
            this.author_name = view.findViewById(R.id.author_name);
            this.itemLayout = view.findViewById(R.id.item_layout);
            this.collegePicture = view.findViewById(R.id.college_picture);
            this.date = view.findViewById(R.id.date);
            this.discountLayout=view.findViewById(R.id.discount_layout);
            this.discountText=view.findViewById(R.id.discount_txt);
        }
    }
}
