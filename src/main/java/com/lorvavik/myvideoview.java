/*
 * A VideoView whose measuring keeps the aspect ratio set in the public videoWidth and videoHeight
 * fields, shrinking one side of the default measured size to fit.
 */
package com.lorvavik;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

//For Aspect Ratio

public class myvideoview extends VideoView {
    public int videoHeight;
    public int videoWidth;

    public myvideoview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);

        // Until both fields are positive, the default size is used unchanged.
        if (videoWidth > 0 && videoHeight > 0) {
            // Compares the ratios by cross-multiplying, e.g. a 1920×1080 video in 1000×1000:
            // 1920·1000 > 1000·1080, so height becomes 1000·1080/1920 = 562 (integer division).
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
    }

    public myvideoview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public myvideoview(Context context) {
        super(context);
    }
}
