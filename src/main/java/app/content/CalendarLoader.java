/*
 * Fills a RecyclerView with calendar events. The constructor either fetches the calendar JSON,
 * saves it under the "calender" preference key and parses it, or parses the saved copy directly.
 * Both paths meet in loadCalendar, which appends CalendarEvent items and sets a CalenderAdapter.
 * The views are kept in fields because the network answer arrives after the constructor has
 * returned.
 */
package app.content;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvavik.G;
import com.lorvavik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import answers.CalenderAdapter;
import answers.CustomToast;
import answers.CalendarEvent;

/**
 * Loads the home page's event calendar, from the network (reload true) or from the copy saved
 * under the "calender" key.
 */
public class CalendarLoader {
    /**
     * The adapter receives this list itself, not a copy, so it shows exactly what was appended.
     */
    public ArrayList<CalendarEvent> items = new ArrayList<>();
    public RecyclerView recyclerView;
    public Activity activity;
    /**
     * Made visible only after a whole calendar has been parsed.
     */
    public TextView statusView;

    public CalendarLoader(final Activity activity, Boolean reload, RecyclerView recyclerView,
                          TextView statusView, final ProgressBar progressBar) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.statusView = statusView;

        // reload is unboxed here, so it must not be null.
        if (reload) {
            RequestQueue requestQueue = Volley.newRequestQueue(G.context);
            // The queue stops after its single request, leaving no idle threads.
            requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
            requestQueue.getCache().clear();
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.GET,
                    "https://portal.example/android/calendar?parameter[hash]=YOUR_CALENDAR_HASH&parameter[source]=android&parameter[version]=" + G.version, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The response is saved before it is parsed, so the offline path reads
                            // whatever the last successful load returned.
                            SharedPreferences.Editor editor = G.calender.edit();
                            editor.putString("calender", response.toString());
                            editor.apply();
                            loadCalendar(response.toString());
                            // The progress bar is hidden on both success and failure.
                            progressBar.setVisibility(View.GONE);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            // On failure no saved copy is loaded; the list stays as it was and a
                            // toast reports the error.
                            new CustomToast(activity.getString(R.string.error_in_connecting));
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    return headers;
                }
            };
            // Sets a 60 s timeout and one retry; with a multiplier of 1.0, the retry gets 120 s.
            request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
            request.setShouldCache(false);
            requestQueue.add(request);
        } else {
            // The progress bar is left as the caller set it, since no request runs.
            loadCalendar(G.calender.getString("calender", ""));
        }
    }

    /**
     * Each event becomes a CalendarEvent with its title, time text and place.
     */
    public final void loadCalendar(String text) {
        try {
            // Expects an object whose "calendar" key holds an array of events, each with string
            // title, time and place values.
            JSONArray events = new JSONObject(text).getJSONArray("calendar");
            for (int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                // The event's array index becomes its id (the third event gets id 2), and the
                // fifth value is always null here.
                items.add(new CalendarEvent(i, event.getString("title"), event.getString("time"), event.getString("place"), null));
            }
            // A missing key in any event throws before this line, so neither the status view nor
            // the adapter is updated. Events read before the failure stay in items.
            statusView.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new CalenderAdapter(items, G.context, activity));
        } catch (JSONException e) {
            // Parse errors are only logged.
            e.printStackTrace();
        }
    }
}
