/*
 * Shows string suggestions in a list, using a row layout passed in by the caller. That layout must
 * contain a TextView with the id suggest, or the bind throws. Each row's text is set in the app
 * typeface at size 12.
 */
package answers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lorvavik.G;
import com.lorvavik.R;

import java.util.ArrayList;

public class SuggestAdapter extends ArrayAdapter<String> {

    public int resource;
    public ArrayList<String> data;
    public Context context;

    public SuggestAdapter(Context context, int resource, ArrayList<String> data) {
        super(context, resource, data);
        this.resource = resource;
        this.context = context;
        this.data = data;
    }

    /**
     * Every call inflates a fresh row from resource, and convertView is not reused. The row text
     * comes from getItem, which reads the list given to the superclass.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(resource, parent, false);
        TextView tvSuggest = rowView.findViewById(R.id.suggest);
        tvSuggest.setText(getItem(position));
        tvSuggest.setTypeface(G.tf);
        // This setTextSize overload takes the value in scaled pixels (sp).
        tvSuggest.setTextSize(12f);
        return rowView;
    }
}
