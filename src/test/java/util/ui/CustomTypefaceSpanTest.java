package util.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import eu.quamera.netsid.internal.R;

/** A layout from the app's resource package, with the app's typeface span on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomTypefaceSpanTest {

    @Test
    public void spanOnInflatedViewSetsTheTypefaceAndFakesTheItalicItLacks() {
        Context context = RuntimeEnvironment.getApplication();
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.support_simple_spinner_dropdown_item, null);
        CustomTypefaceSpan span = new CustomTypefaceSpan("sans-serif", Typeface.DEFAULT);
        SpannableString text = new SpannableString("123456");
        text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);

        view.getPaint().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
        span.updateDrawState(view.getPaint());

        assertEquals(Typeface.NORMAL, view.getPaint().getTypeface().getStyle());
        assertEquals(-0.25f, view.getPaint().getTextSkewX(), 0f);
    }

    @Test
    public void spanFakesNothingWhenThePaintHadNoStyle() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        view.getPaint().setTypeface(null);
        new CustomTypefaceSpan("sans-serif", Typeface.DEFAULT_BOLD).updateMeasureState(view.getPaint());
        assertFalse(view.getPaint().isFakeBoldText());
        assertEquals(0f, view.getPaint().getTextSkewX(), 0f);
    }
}
