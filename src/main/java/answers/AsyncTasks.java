/*
 * Wraps the question screens' server calls in small classes. url builds each endpoint address, and
 * send hands a Volley request to a queue of its own. headers gives every request the same JSON and
 * session headers, and toastOnError reports any failure. Volley delivers replies on the main
 * thread, where the listeners write into G.AnswersArrayList, the adapter's list or views passed
 * in, so those must still be in place when the reply comes. DownloadTask works on its own: a plain
 * thread copies the file, then posts the outcome back through the main looper.
 */
package answers;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import app.content.FileDownloader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lorvavik.G;
import com.lorvavik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The requests of the question screens (answers, votes, proofs, follows) and the file download of
 * answers' attachments and podcasts. Each starts in its constructor.
 */
public class AsyncTasks {

    /**
     * https://portal.example/android/<resource>?parameter[hash]=..&parameter[source]=android&parameter[version]=..
     */
    static String url(String resource) {
        // G.version is appended as the last parameter. Callers add more query parameters with &,
        // as LoadAnswersTask does for the page.
        return "https://portal.example/android/" + resource + "?parameter[hash]=HASH_PLACEHOLDER&parameter[source]=android&parameter[version]=" + G.version;
    }

    /**
     * Sends the request with the session headers (the user's own data), no cache, 60 s timeout.
     */
    static void send(Request<?> request) {
        // Each request gets a fresh queue, and the finished listener stops it once that one
        // request ends, so no queue outlives its request.
        RequestQueue queue = Volley.newRequestQueue(G.context);
        queue.addRequestFinishedListener(finished -> queue.stop());
        // Allows 60000 ms for the first try plus one retry; with backoff multiplier 1.0, Volley
        // gives the retry 120000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // Replies are never served from Volley's cache, so votes and answer lists always come from
        // the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    /**
     * Builds the map every request here returns from getHeaders: a JSON body type, then the values
     * read with getString from G.token and G.cookie, each empty text when absent.
     */
    static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("X-CSRF-Token", G.token.getString("token", ""));
        headers.put("Cookie", G.cookie.getString("cookie", ""));
        return headers;
    }

    /**
     * Shared by all the Volley requests here; any failure, network or HTTP status alike, shows the
     * same connection-error toast.
     */
    static Response.ErrorListener toastOnError(final Activity activity) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                new CustomToast(activity.getString(R.string.error_in_connecting));
            }
        };
    }

    /**
     * Keeps a JSON null or a missing key apart from 0. isNull is true for both and gives null;
     * otherwise optInt converts, so the text "5" gives 5.
     */
    static Integer optInteger(JSONObject obj, String name) {
        return obj.isNull(name) ? null : obj.optInt(name);
    }

    /**
     * Votes an answer up or down, then shows the new points and offers only the other arrow.
     */
    public static class VoteTask {
        /**
         * Posts {"vote": direction} to the answer's vote endpoint. The listener runs on the main
         * thread, so it can change the views directly.
         */
        public VoteTask(final String cid, final Activity activity, final TextView points, String direction,
                        final ImageView up, final ImageView down) throws JSONException {
            JSONObject body = new JSONObject();
            body.put("vote", direction);
            send(new JsonObjectRequest(Request.Method.POST, url("comment/" + cid + "/vote"), body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Integer votePoints = optInteger(response, "vote_points");
                            Integer userVote = optInteger(response, "user_vote");
                            // A null vote_points leaves the old number shown rather than blanking
                            // it.
                            if (votePoints != null) {
                                points.setText(G.Eng2FaForString("" + votePoints));
                                points.setVisibility(View.VISIBLE);
                            }
                            // As AnswerAdapter shows them: null offers no vote, 1 hides up, -1 hides down.
                            up.setVisibility(userVote == null || userVote == 1 ? View.INVISIBLE : View.VISIBLE);
                            down.setVisibility(userVote == null || userVote == -1 ? View.INVISIBLE : View.VISIBLE);
                            // The list keeps the new values, so a rebind shows them too.
                            for (Answer answer : G.AnswersArrayList) {
                                // cid is text here and an Integer in the list, so both are
                                // compared as text: answer.cid 42 matches "42". Every matching
                                // entry is updated.
                                if (cid.equals("" + answer.cid)) {
                                    answer.vote_points = votePoints;
                                    answer.user_vote = userVote;
                                }
                            }
                        }
                    }, toastOnError(activity)) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers();
                }
            });
        }
    }

    /**
     * Proves an answer, kind "advisor" (by an advisor) or "asker" (by the question's author), and
     * marks it in the adapter's list.
     */
    public static class ProveTask {
        /**
         * Posts {"type": kind}. index must still name the same answer in adapter.answers when the
         * reply arrives, because the reply is applied by position.
         */
        public ProveTask(String cid, final Activity activity, final String kind, final int index, final AnswerAdapter adapter) throws JSONException {
            JSONObject body = new JSONObject();
            body.put("type", kind);
            send(new JsonObjectRequest(Request.Method.POST, url("comment/" + cid + "/prove"), body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Answer answer = adapter.answers.get(index);
                            if ("advisor".equals(kind)) {
                                // A reply without the field still counts as proved, since optInt
                                // falls back to 1.
                                answer.prove_by_advisor = response.optInt("prove_by_advisor", 1);
                            } else {
                                answer.prove_by_asker = response.optInt("prove_by_asker", 1);
                            }
                            // Redraws every row so the new proof mark appears wherever that answer
                            // is shown.
                            adapter.notifyDataSetChanged();
                            new CustomToast(activity.getString(R.string.answer_proved));
                        }
                    }, toastOnError(activity)) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers();
                }
            });
        }
    }

    /**
     * Loads one page (20) of a question's answers and replies into G.AnswersArrayList. Page 0
     * starts the list over and sets a new G.answer_list_adapter on the RecyclerView; later pages
     * append and notify. getArgs false sends nothing.
     */
    public static class LoadAnswersTask {
        public LoadAnswersTask(final Integer qid, final RecyclerView recyclerView, final Activity activity, boolean getArgs, final Integer page) {
            if (!getArgs) {
                return;
            }
            // The page parameter follows url's own query, so page 2 ends the address with
            // &parameter[page]=2.
            send(new JsonArrayRequest(Request.Method.GET, url("question/" + qid + "/answers") + "&parameter[page]=" + page, null,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            // The list is cleared only when page 0's reply arrives, so the old
                            // answers stay visible until then.
                            if (page == 0) {
                                G.AnswersArrayList.clear();
                            }
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject obj = response.getJSONObject(i);
                                    // cid, uid, author_name, created and body are required: a
                                    // missing one throws and ends the loop, keeping earlier
                                    // entries. pid defaults to 0, a null author_pic becomes empty
                                    // text, and files stays null when absent.
                                    G.AnswersArrayList.add(new Answer(obj.getInt("cid"), obj.optInt("pid", 0), obj.getInt("uid"),
                                            obj.getString("author_name"), obj.isNull("author_pic") ? "" : obj.getString("author_pic"),
                                            obj.getLong("created"), obj.getString("body"), optInteger(obj, "vote_points"),
                                            optInteger(obj, "user_vote"), optInteger(obj, "prove_by_advisor"),
                                            optInteger(obj, "prove_by_asker"), obj.optJSONArray("files")));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // A later page also builds a new adapter when none exists, so the
                            // appended entries still reach the RecyclerView.
                            if (page == 0 || G.answer_list_adapter == null) {
                                G.answer_list_adapter = new AnswerAdapter(G.AnswersArrayList, G.context, activity, recyclerView, qid);
                                recyclerView.setAdapter(G.answer_list_adapter);
                            } else {
                                G.answer_list_adapter.notifyDataSetChanged();
                            }
                        }
                    }, toastOnError(activity)) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers();
                }
            });
        }
    }

    /**
     * Follows or unfollows a question (action "follow" or "unfollow").
     */
    public static class QuestionFollowRequest {
        public QuestionFollowRequest(final Activity activity, Integer nid, String action) {
            JSONObject body = new JSONObject();
            try {
                body.put("action", action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            send(new JsonObjectRequest(Request.Method.POST, url("question/" + nid + "/follow"), body,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The message follows the server's user_follow, not the action sent. A
                            // reply without that field reads as false and shows the unfollowed
                            // message.
                            new CustomToast(activity.getString(response.optBoolean("user_follow")
                                    ? R.string.question_followed : R.string.question_unfollowed));
                        }
                    }, toastOnError(activity)) {
                @Override
                public Map<String, String> getHeaders() {
                    return headers();
                }
            });
        }
    }

    /**
     * Downloads url into external storage: folder "podcast" to mediaapp/podcast/ (and a
     * Downloaded_podcast row, which the downloaded-podcasts list reads), any other folder
     * ("files") to the app folder's files/, where answers' attachments and ebooks are read; a
     * downloaded attachment is opened. The file appears under its name only when complete. The
     * podcast's toggle stays disabled meanwhile.
     */
    public static class DownloadTask {
        public File target;

        public DownloadTask(final String url, final Activity activity, String fileName, final String folder, final String title,
                            final String picture, final ToggleButton toggle, Integer position) {
            // Only the exact text "podcast" selects the podcast path; any other value, null
            // included, goes to FileDownloader.target.
            target = "podcast".equals(folder)
                    ? new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "mediaapp/podcast/" + fileName)
                    : FileDownloader.target(folder, fileName);
            File parent = target.getParentFile();
            parent.mkdirs();
            // The part file sits beside target, so renameTo stays within one folder, and it holds
            // the bytes until all are written.
            final File part = new File(parent, fileName + ".part");
            if (toggle != null) {
                toggle.setEnabled(false);
            }
            new CustomToast(activity.getString(R.string.download_started));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean saved;
                    try {
                        save(url, part);
                        // A failed rename counts as a failed download and leads to the failure
                        // toast.
                        saved = part.renameTo(target);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed or partial transfer removes the part file, so a later try
                        // starts empty.
                        part.delete();
                        saved = false;
                    }
                    final boolean done = saved;
                    // The toggle, toasts, database insert and file opening are posted to the main
                    // looper because this code runs on the worker thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (toggle != null) {
                                toggle.setEnabled(true);
                            }
                            if (!done) {
                                new CustomToast(activity.getString(R.string.download_failed));
                                return;
                            }
                            new CustomToast(activity.getString(R.string.download_finished));
                            if ("podcast".equals(folder)) {
                                if (G.database != null) {
                                    ContentValues values = new ContentValues();
                                    // The row records the source url together with the title and
                                    // picture, not the saved path.
                                    values.put("uri", url);
                                    values.put("title", title);
                                    values.put("picture", picture);
                                    G.database.insert("Downloaded_podcast", null, values);
                                }
                            } else {
                                G.openFile(activity, target);
                            }
                        }
                    });
                }
            }).start();
        }

        /**
         * Copies the body of a GET to out in 8 KB chunks. Any status other than 200 throws before
         * out is opened.
         */
        static void save(String url, File out) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                }
                try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // read returns -1 at the end of the body, and it never returns 0 for a
                    // non-empty buffer, so the loop ends only at the end.
                    while ((n = input.read(buffer)) > 0) {
                        output.write(buffer, 0, n);
                    }
                }
            } finally {
                // Runs after the streams have closed, on success and on failure alike.
                connection.disconnect();
            }
        }
    }
}
