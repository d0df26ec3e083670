/*
 * Extends the Material text-input layout so that each time error display is turned on, the inner
 * error label is fetched by reflection from a private field and restyled: right-aligned, set in
 * the shared typeface G.tf, 15sp text, and given full-width layout params with end gravity.
 */
package com.lorvavik;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.lang.reflect.Field;

public class CustomTextInputLayout extends TextInputLayout {

    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setErrorEnabled(boolean enabled) {

        super.setErrorEnabled(enabled);

        if (!enabled) return;

        try {
            // The field name must match the superclass's private member exactly; if it is absent,
            // the NoSuchFieldException lands in the catch below and the error label keeps its
            // default look.
            Field mErrorViewField = TextInputLayout.class.getDeclaredField("mErrorView");
            mErrorViewField.setAccessible(true);
            TextView mErrorView = (TextView)mErrorViewField.get(this);
            if (mErrorView != null) {
                mErrorView.setGravity(Gravity.RIGHT);
                mErrorView.setTypeface(G.tf);
                mErrorView.setTextSize(15);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.END;
                mErrorView.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
