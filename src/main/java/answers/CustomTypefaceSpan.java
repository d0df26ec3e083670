/*
 * A span that swaps in its own Typeface for both measuring and drawing, so the width it measures
 * matches the text it draws. apply keeps any bold or italic the old paint asked for and the new
 * typeface lacks.
 */
package answers;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A TypefaceSpan that draws its text in the given Typeface (the app's font for the bottom
 * navigation titles). Without a Typeface it falls back to the family name.
 */
public class CustomTypefaceSpan extends TypefaceSpan {
    public final Typeface typeface;

    public CustomTypefaceSpan(String family, Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (typeface == null) {
            super.updateDrawState(ds);
        } else {
            apply(ds, typeface);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        if (typeface == null) {
            super.updateMeasureState(paint);
        } else {
            apply(paint, typeface);
        }
    }

    /**
     * Keeps a bold or italic style asked of the old typeface that the new one lacks, as fake bold
     * and skew.
     */
    private static void apply(Paint paint, Typeface tf) {
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // Finds the style bits the old typeface had and tf lacks. For example, old BOLD (1) with a
        // regular tf (0) gives 1 & ~0 = 1, so fake bold is turned on.
        int missing = oldStyle & ~tf.getStyle();
        if ((missing & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((missing & Typeface.ITALIC) != 0) {
            // A negative skew slants the glyphs to the right, standing in for the missing italic.
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
