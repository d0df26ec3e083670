/*
 * Adapts the college detail screen to workshop nodes. It passes its views up to CollegeDetail,
 * with null in two view slots this layout lacks, and overrides two hooks. bindKind fills the
 * webinar line from the node details, and shareText supplies the workshop share message.
 */
package app.content;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lorvavik.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a workshop (education node) as CollegeDetail shows a college; instead of state and date it
 * has the webinar line (how the workshop is held).
 */
public class EducationDetailLoader extends CollegeDetail {
    /**
     * Set only by this constructor, after the super call returns. bindKind writes to it.
     */
    public TextView webinarView;

    public EducationDetailLoader(Activity activity, Boolean getArgs, Integer nid,
                                 CollapsingToolbarLayout toolbarLayout, WebView body, ImageView picture,
                                 TextView authorName, ImageView authorImage, ToggleButton bookmark,
                                 TextView webinar, TextView start, VideoView videoView, ImageView play,
                                 ProgressBar progressBar, FragmentManager fragmentManager,
                                 ConstraintLayout filmLayout, ImageView share) {
        super(activity, getArgs, nid, toolbarLayout, body, picture, null, authorName, authorImage, bookmark,
                null, start, videoView, play, progressBar, fragmentManager, filmLayout, share);
        this.webinarView = webinar;
    }

    @Override
    public void bindKind(JSONObject details) throws JSONException {
        // A missing or JSON-null webinar leaves the text view as laid out instead of showing a
        // placeholder value.
        if (!details.isNull("webinar")) {
            webinarView.setText(details.getString("webinar"));
        }
    }

    @Override
    public String shareText() {
        // Read from resources each time, so it follows the current locale.
        return activity.getString(R.string.share_education_txt);
    }
}
