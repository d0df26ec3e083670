// Stand-in for org.sufficientlysecure.htmltextview.HtmlTextView (html-textview, not served by
// Maven Central): a TextView that shows an HTML string, with only the member the app calls.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the HTML as styled text (the one-argument form runs from API 21 on); null shows nothing. */
    public void setHtml(String html) {
        // Uses plain Html.fromHtml, without the library's own tag handler for lists, tables and
        // code.
        setText(html == null ? "" : Html.fromHtml(html));
    }
}
