/*
 * Draws and measures spanned text with a supplied Typeface object instead of the family-name
 * lookup of TypefaceSpan. The draw and measure callbacks both go through one shared static
 * applier, so text is measured with the same typeface and faked styles it is drawn with.
 */
package util.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class CustomTypefaceSpan extends TypefaceSpan {
    public final Typeface newTypeface;

    public static final TypefaceApplier applier = new TypefaceApplier();

    public static final class TypefaceApplier {

        public TypefaceApplier() {
        }

        public static final void applyStyle(TypefaceApplier obj, Paint paint, Typeface typeface) {
            obj.applyTypefaceStyle(paint, typeface);
        }

        // Fakes bold/italic when the new typeface lacks a style the paint's current typeface had.
        public final void applyTypefaceStyle(Paint paint, Typeface newType) {
            Typeface tf = paint.getTypeface();
            // A paint with no typeface counts as NORMAL (0), so nothing is faked.
            int oldStyle = tf != null ? tf.getStyle() : 0;
            // These are the style bits the old typeface had and the new one lacks. For example,
            // old BOLD_ITALIC (3) and new ITALIC (2) give 3 & ~2 = 1, so only fake bold is set.
            int need = oldStyle & ~newType.getStyle();
            if ((need & 1) != 0) {
                paint.setFakeBoldText(true);
            }
            if ((need & 2) != 0) {
                // A negative skew slants the glyphs to the right to imitate italics.
                paint.setTextSkewX(-0.25f);
            }
            paint.setTypeface(newType);
        }
    }

    public CustomTypefaceSpan(String family, Typeface newType) {
        super(family);
        this.newTypeface = newType;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        TypefaceApplier.applyStyle(applier, ds, this.newTypeface);
    }


    @Override
    public void updateMeasureState(TextPaint paint) {
        TypefaceApplier.applyStyle(applier, paint, this.newTypeface);
    }
}
