package util.ui.overlay;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import util.a.y.callback.StreamControl;
import util.a.y.lexicon.TextStyle;
import util.strings.Alignment;

/**
 * Custom view that draws up to three lines of wrapped text above a tappable input box, which shows
 * one symbol per entered key. All paint and canvas calls go through reflection, using names
 * rebuilt from the static tables.
 */
public class TextLabelView extends View {
    private static long charKey;
    private static byte[] encodedBytes;
    private static char[] encodedChars;
    private static int nameMask;
    private static final String TAG;
    private static String symbol;
    private static String truncationSuffix;

    private Alignment alignment;
    private int totalHeight;
    private Paint textPaint;
    private int drawY;
    private Paint.FontMetrics symbolFontMetrics;
    private int lineHeight;
    private boolean truncated;
    private int padding;
    private boolean selected;
    private int boxHeight;
    private float inputTextSize;
    private Paint.FontMetrics textFontMetrics;
    private int symbolCount;
    private Paint fillPaint;
    private Rect textBounds;
    private TextPaint symbolPaint;
    private Paint measurePaint;
    private WeakReference<TextStyle> styleRef;
    private Rect boxRect;
    private List<String> lines;
    private float density;
    private boolean drawEnabled;
    private Paint strokePaint;
    private int viewWidth;
    private Context context;
    private StreamControl streamControl;
    // 0 shows the caption text, 1 shows the title
    private int textType;

    static {
        initEncodedBytes();
        initEncodedChars();
        TAG = TextLabelView.class.getSimpleName();
        symbol = decodeChars('\u606a', 1, 0).intern();
        truncationSuffix = decodeChars('\0', 3, 1).intern();
    }

    public TextLabelView(Context context, StreamControl streamControl, int textType) {
        super(context);
        this.context = context;
        this.streamControl = streamControl;
        this.textType = textType;
        init();
    }

    // Splits the text into lines that fit the view width.
    private void splitLines() {
        // Clearing first means a missing style or empty text leaves no lines, and the content
        // height becomes zero.
        lines.clear();
        TextStyle style = styleRef.get();
        String text;
        if (textType == 0 && style != null) {
            text = style.getCaptionText();
        } else if (textType == 1) {
            if (style != null) {
                text = style.getTitle();
            } else {
                text = "";
            }
        } else {
            text = "";
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int length = text.length();
        String line = "";
        // Each character is appended and the line re-measured. The character that pushes the width
        // past the limit stays on the line it overflowed, so a line can be slightly wider than the
        // limit.
        for (int i = 0; i < length; i++) {
            // A newline always ends the current line, even an empty one, so consecutive newlines
            // produce blank lines.
            if (text.charAt(i) == '\n') {
                lines.add(line);
                line = "";
            } else {
                line = line + text.charAt(i);
                // The limit keeps two paddings of margin on each side. With width 300 and padding
                // 10, lines break once wider than 260 pixels.
                if (measureWidth(line) > viewWidth - padding * 4) {
                    lines.add(line);
                    line = "";
                }
            }
        }
        if (line.length() > 0) {
            lines.add(line);
        }
        // The flag is reset here and set again by drawLines only when more than three lines exist.
        truncated = false;
    }

    // At most three lines are counted.
    private void updateContentHeight() {
        splitLines();
        int size = lines.size();
        // Each counted line takes its height plus one padding. With lineHeight 20 and padding 10,
        // two lines need 60 and five or more lines are capped at 90.
        if (size < 3) {
            totalHeight = size * (lineHeight + padding);
            return;
        }
        totalHeight = (lineHeight + padding) * 3;
    }

    private void applyTextAlign() {
        byte[] data = encodedBytes;
        switch (alignment) {
            case RIGHT:
                invoke(paintType(), decode(141, data[9], data[55]), new Class<?>[]{Paint.Align.class}, textPaint,
                        Paint.Align.RIGHT);
                break;
            case CENTER:
                invoke(paintType(), decode(141, data[9], data[55]), new Class<?>[]{Paint.Align.class}, textPaint,
                        Paint.Align.CENTER);
                break;
            case LEFT:
                invoke(paintType(), decode(141, data[9], data[55]), new Class<?>[]{Paint.Align.class}, textPaint,
                        Paint.Align.LEFT);
                break;
            default:
                break;
        }
    }

    // Rebuilds a name from the encoded byte table.
    @SuppressWarnings("deprecation")
    private static String decode(int offset, int seed, short count) {
        // The table byte at each step is added to the running value less 6, so every output byte
        // depends on all the bytes before it.
        int value = 116 - seed;
        int index = offset + 4;
        byte[] data = encodedBytes;
        int length = 23 - count;
        byte[] out = new byte[length];
        int pos;
        if (data == null) {
            pos = 0;
            index++;
            value = value + length - 6;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            if (++pos == length) {
                return new String(out, 0);
            }
            byte b = data[index];
            index++;
            value = value + b - 6;
        }
    }

    private void init() {
        // The style is dereferenced right away, so TextStyle.getInstance() must return non-null
        // when the view is built. Later code only holds it weakly and null-checks it.
        TextStyle style = (styleRef = new WeakReference<>(TextStyle.getInstance())).get();
        setWillNotDraw(false);
        lines = new ArrayList<>();
        textBounds = new Rect();
        byte[] data = encodedBytes;
        measurePaint = (Paint) newInstance(paintType());
        boxRect = new Rect();
        textFontMetrics = new Paint.FontMetrics();
        symbolFontMetrics = new Paint.FontMetrics();
        // Density must be loaded before any size below is scaled by it.
        loadDensity();
        float textSize = style.getCharWidth() * density;
        inputTextSize = style.getCornerRadius() * density;
        invoke(paintType(), decode(152, data[9], data[14]), new Class<?>[]{float.class}, measurePaint, textSize);
        invoke(paintType(), decode(141, data[9], data[55]), new Class<?>[]{Paint.Align.class}, measurePaint,
                Paint.Align.CENTER);
        alignment = style.getStyleProvider();
        textPaint = (Paint) newInstance(paintType());
        alignment = style.getStyleProvider();
        applyTextAlign();
        ((Float) invoke(paintType(), decode(56, data[155], data[136]), new Class<?>[]{Paint.FontMetrics.class},
                textPaint, textFontMetrics)).floatValue();
        invoke(paintType(), decode(197, data[9], data[16]), new Class<?>[]{int.class}, textPaint, 1);
        int textColor = style.getCursorColor();
        invoke(paintType(), decode(162, data[9], data[16]), new Class<?>[]{int.class}, textPaint, textColor);
        invoke(paintType(), decode(152, data[9], data[14]), new Class<?>[]{float.class}, textPaint, textSize);

        strokePaint = (Paint) newInstance(paintType());
        int strokeColor = style.getOffsetY();
        invoke(paintType(), decode(162, data[9], data[16]), new Class<?>[]{int.class}, strokePaint, strokeColor);
        // The stroke width is two density units. The inset in drawInputBox is half of it, so the
        // outline stays inside the view.
        float strokeWidth = density * 2.0F;
        invoke(paintType(), decode((short) (nameMask & 0x38), data[9], data[136]), new Class<?>[]{float.class},
                strokePaint, strokeWidth);
        invoke(paintType(), decode(87, data[9], data[16]), new Class<?>[]{Paint.Style.class}, strokePaint,
                Paint.Style.STROKE);
        invoke(paintType(), decode(141, data[9], data[55]), new Class<?>[]{Paint.Align.class}, strokePaint,
                Paint.Align.CENTER);
        invoke(paintType(), decode(197, data[9], data[16]), new Class<?>[]{int.class}, strokePaint, 1);
        invoke(paintType(), decode(152, data[9], data[14]), new Class<?>[]{float.class}, strokePaint,
                inputTextSize);

        symbolPaint = new TextPaint();
        int symbolColor = style.getCursorColor();
        invoke(TextPaint.class, decode(162, data[9], data[16]), new Class<?>[]{int.class}, symbolPaint,
                symbolColor);
        invoke(TextPaint.class, decode(152, data[9], data[14]), new Class<?>[]{float.class}, symbolPaint,
                inputTextSize);
        float symbolStrokeWidth = density * 2.0F;
        invoke(TextPaint.class, decode((short) (nameMask & 0x38), data[9], data[136]), new Class<?>[]{float.class},
                symbolPaint, symbolStrokeWidth);
        invoke(TextPaint.class, decode(141, data[9], data[55]), new Class<?>[]{Paint.Align.class}, symbolPaint,
                Paint.Align.CENTER);
        invoke(TextPaint.class, decode(197, data[9], data[16]), new Class<?>[]{int.class}, symbolPaint, 1);
        ((Float) invoke(TextPaint.class, decode(56, data[155], data[136]), new Class<?>[]{Paint.FontMetrics.class},
                symbolPaint, symbolFontMetrics)).floatValue();

        Paint paint = (Paint) newInstance(paintType());
        fillPaint = paint;
        invoke(paintType(), decode(87, data[9], data[16]), new Class<?>[]{Paint.Style.class}, paint,
                Paint.Style.FILL);
        int fillColor = style.getStartOffset();
        invoke(paintType(), decode(162, data[9], data[16]), new Class<?>[]{int.class}, fillPaint, fillColor);
    }

    /**
     * Shares textBounds with measureWidth, so each call overwrites the bounds the other left.
     */
    private int measureHeight(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        byte[] data = encodedBytes;
        Class<?> owner = paintType();
        byte b = data[155];
        invoke(owner, decode(116, b, (byte) (b - 3)),
                new Class<?>[]{String.class, int.class, int.class, Rect.class}, measurePaint, text, 0,
                text.length(), textBounds);
        return textBounds.height();
    }

    /**
     * textBounds holds whatever string was measured last, not necessarily this one. When the
     * aligned x falls left of those bounds, x is moved one padding right of them.
     */
    private int getTextX(String text) {
        int x;
        switch (alignment) {
            case RIGHT:
                x = viewWidth;
                break;
            case CENTER:
                x = viewWidth / 2;
                break;
            case LEFT:
                x = textBounds.left;
                break;
            default:
                x = 0;
                break;
        }
        int left = textBounds.left;
        if (x < left) {
            x = left + padding;
        }
        return x;
    }

    private void loadDensity() {
        byte[] data = encodedBytes;
        byte b = data[8];
        Resources resources = (Resources) invoke(loadClass(decode(b, data[4], b)), decode(69, data[155], data[55]),
                new Class<?>[0], context);
        density = resources.getDisplayMetrics().density;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawEnabled) {
            return;
        }
        drawLines(canvas);
        drawInputBox(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a down press inside the input box is consumed. Every other event returns false and
        // passes on.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if (boxRect.contains(x, y)) {
                streamControl.onLabelTouched(textType, true);
                invalidate();
                return true;
            }
        }
        return false;
    }

    public void show() {
        drawEnabled = true;
        invalidate();
    }

    public void clearSymbols() {
        symbolCount = 0;
        invalidate();
    }

    private int measureWidth(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        byte[] data = encodedBytes;
        Class<?> owner = paintType();
        byte b = data[155];
        invoke(owner, decode(116, b, (byte) (b - 3)),
                new Class<?>[]{String.class, int.class, int.class, Rect.class}, measurePaint, text, 0,
                text.length(), textBounds);
        return textBounds.width();
    }

    // Draws up to three lines; when more lines exist the third one is cut and ends with the suffix.
    private void drawLines(Canvas canvas) {
        // drawY starts at one line height because text is drawn at its baseline. After the loop it
        // marks where the input box begins.
        drawY = lineHeight;
        List<String> list = lines;
        if (list != null && !list.isEmpty()) {
            int size = lines.size();
            // Lines past the third are never drawn. The flag makes the third line end with the
            // suffix.
            if (size > 3) {
                truncated = true;
                size = 3;
            }
            for (int i = 0; i < size; i++) {
                if (truncated && i == 2) {
                    String line = lines.get(i);
                    if (line != null && line.length() > 0) {
                        String text;
                        // A third line shorter than the suffix keeps all its characters. Otherwise
                        // as many trailing characters are dropped as the suffix has, so the line
                        // width barely grows.
                        if (line.length() < truncationSuffix.length()) {
                            text = line.substring(0, line.length()) + truncationSuffix;
                        } else {
                            text = line.substring(0, line.length() - truncationSuffix.length()) + truncationSuffix;
                        }
                        drawText(canvas, text, getTextX(text), drawY, textPaint);
                    }
                } else {
                    String line = lines.get(i);
                    float x = getTextX(lines.get(i));
                    drawText(canvas, line, x, drawY, textPaint);
                }
                // Only padding follows the last line, which matches the spacing that
                // updateContentHeight counts.
                if (i == size - 1) {
                    drawY = drawY + padding;
                } else {
                    drawY = drawY + lineHeight + padding;
                }
            }
        }
    }

    public void hide() {
        drawEnabled = false;
    }

    /**
     * Only the colors change, and only while the style is still reachable. The view is redrawn
     * either way.
     */
    public void updateSelection(boolean selected) {
        this.selected = selected;
        TextStyle style = styleRef.get();
        if (style != null) {
            byte[] data = encodedBytes;
            if (!selected) {
                int strokeColor = style.getOffsetY();
                invoke(paintType(), decode(162, data[9], data[16]), new Class<?>[]{int.class}, strokePaint,
                        strokeColor);
                int fillColor = style.getNormalFillColor();
                invoke(paintType(), decode(162, data[9], data[16]), new Class<?>[]{int.class}, fillPaint,
                        fillColor);
            } else {
                int strokeColor = style.getSelectedStrokeColor();
                invoke(paintType(), decode(162, data[9], data[16]), new Class<?>[]{int.class}, strokePaint,
                        strokeColor);
                int fillColor = style.getStartOffset();
                invoke(paintType(), decode(162, data[9], data[16]), new Class<?>[]{int.class}, fillPaint,
                        fillColor);
            }
        }
        invalidate();
    }

    // Lays the text out for the given width and returns the height the view needs.
    public int prepareLayout(int width) {
        // At density 2, padding is 10 and the box is 120 high. Three lines of height 20 then give
        // 90 + 120 + 30 = 240.
        padding = Math.round(density * 5.0F);
        viewWidth = width;
        totalHeight = 0;
        TextStyle style = styleRef.get();
        String text;
        if (textType == 0) {
            if (style != null) {
                text = style.getCaptionText();
            } else {
                text = "";
            }
        } else {
            text = "";
        }
        if (textType == 1) {
            if (style != null) {
                text = style.getTitle();
            }
        }
        // The whole text is measured once for the line height. When the text is empty the height
        // is 0, no lines are split, and only the box and padding are counted.
        if ((lineHeight = measureHeight(text)) > 0) {
            updateContentHeight();
        }
        boxHeight = Math.round(density * 60.0F);
        totalHeight = totalHeight + boxHeight + padding * 3;
        return totalHeight;
    }

    // Draws the input box below the text and the entered symbols inside it.
    private void drawInputBox(Canvas canvas) {
        // The box begins two paddings below the last text line.
        int top = drawY + padding * 2;
        // Rounds to about one density unit, which is half the stroke width, so the outline is not
        // clipped at the view edges.
        int inset = Math.round(density * 2.0F / 2.0F);
        float left = inset;
        float boxTop = top;
        float right = viewWidth - inset;
        float bottom = top + boxHeight;
        drawRect(canvas, left, boxTop, right, bottom, fillPaint);
        // The touch area spans the full width and ignores the inset, so presses on the outline
        // still count.
        boxRect.set(0, top, viewWidth, top + boxHeight);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < symbolCount; i++) {
            builder.append(symbol);
        }
        String symbols = builder.toString();
        float x = viewWidth / 2;
        // Ascent is negative, so subtracting half of it lowers the baseline and roughly centers
        // the symbols vertically.
        float y = boxRect.centerY() - symbolFontMetrics.ascent / 2.0F;
        drawText(canvas, symbols, x, y, symbolPaint);
        float strokeLeft = inset;
        float strokeRight = viewWidth - inset;
        float strokeBottom = top + boxHeight;
        drawRect(canvas, strokeLeft, boxTop, strokeRight, strokeBottom, strokePaint);
    }

    // -20 removes one symbol, -10 keeps the count, any other code adds one.
    public void updateSymbolCount(int keyCode) {
        // The count never drops below zero and has no upper limit.
        if (keyCode != -20) {
            if (keyCode != -10) {
                symbolCount++;
            }
        } else {
            if (symbolCount > 0) {
                symbolCount--;
            }
        }
        invalidate();
    }

    /**
     * The paints and rects are null afterwards, so the view must not be drawn or touched again.
     */
    public void release() {
        textFontMetrics = null;
        symbolFontMetrics = null;
        textPaint = null;
        strokePaint = null;
        boxRect = null;
        textBounds = null;
        measurePaint = null;
        fillPaint = null;
        List<String> list = lines;
        if (list != null) {
            if (!list.isEmpty()) {
                lines.clear();
            }
        }
    }

    public int getSymbolCount() {
        return symbolCount;
    }

    // Rebuilds a string from the encoded char table.
    private static String decodeChars(char key, int length, int offset) {
        char[] out = new char[length];
        for (int i = 0; i < length; i++) {
            // Each character is XORed with its index times the key and with the per-call key, so
            // the same stored character decodes differently at each position.
            out[i] = (char) (int) (encodedChars[offset + i] ^ i * charKey ^ key);
        }
        return new String(out);
    }

    private static void initEncodedBytes() {
        encodedBytes = new byte[]{92, 125, 84, 75, 19, -4, 20, 3, 0, 1, -48, 59, 18, 5, 12, -9, 15, 12, -64, 27, 50,
                5, 12, -9, 25, 2, 4, 21, -26, 23, 25, 2, -27, 28, 23, -15, -8, 21, -27, 39, 4, 3, 2, 0, -8, 24, 1, 22,
                -6, -12, 27, -11, 4, -11, 19, 11, -1, -5, 25, -9, 4, 21, -40, 47, 5, 12, -33, 30, 21, 4, -3, 0, 22, 4,
                21, -28, 25, 20, 2, 12, 3, -9, 8, 20, -1, 24, -5, -31, 50, -5, 7, -8, 21, -27, 39, 11, -7, -1, 19, -4,
                20, 3, 0, 1, -48, 63, 17, -11, 21, -2, 7, 0, 22, -63, 27, 36, 19, 14, -15, 24, 4, 21, -26, 23, 25, 2,
                -44, 51, 12, -1, -4, 21, -7, 20, 7, 1, 9, -7, 20, -11, 28, -29, 23, 25, 2, -8, 21, -26, 23, 25, 2, -45,
                49, 3, 4, 13, -8, 21, -26, 23, 25, 2, -27, 28, 23, -15, -8, 21, -43, 50, 3, 9, 9, 19, -4, 20, 3, 0, 1,
                -48, 63, 17, -11, 21, -2, 7, 0, 22, -63, 40, 23, 14, 11, 12, 20, -11, 28, -31, 25, 4, 23, -8, 21, -40,
                44, -5, 12, 18};
        nameMask = 228;
    }

    public static void initEncodedChars() {
        charKey = -6974592514063763621L;
        encodedChars = new char[]{'\u6040', '.', '\u7775', '\uee98'};
    }

    // Class of the paints used in this view, resolved by its encoded name.
    private static Class<?> paintType() {
        byte[] data = encodedBytes;
        return loadClass(decode(169, data[4], data[9]));
    }

    // Class of the canvas passed to the draw calls, resolved by its encoded name.
    private static Class<?> canvasType() {
        byte[] data = encodedBytes;
        return loadClass(decode(94, data[4], data[8]));
    }

    private static void drawText(Canvas canvas, String text, float x, float y, Paint paint) {
        byte[] data = encodedBytes;
        Class<?> owner = canvasType();
        String methodName = decode(134, (byte) (data[106] - 1), data[16]);
        invoke(owner, methodName, new Class<?>[]{String.class, float.class, float.class, paintType()}, canvas, text,
                x, y, paint);
    }

    private static void drawRect(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        byte[] data = encodedBytes;
        Class<?> owner = canvasType();
        String methodName = decode(190, (byte) (190 & 0x50), data[16]);
        invoke(owner, methodName,
                new Class<?>[]{float.class, float.class, float.class, float.class, paintType()}, canvas, left, top,
                right, bottom, paint);
    }

    private static Class<?> loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (Throwable e) {
            throw unwrap(e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            throw unwrap(e);
        }
    }

    private static Object invoke(Class<?> owner, String methodName, Class<?>[] types, Object target,
                                 Object... args) {
        // Each call looks the method up again by name, and only public methods are found.
        try {
            return owner.getMethod(methodName, types).invoke(target, args);
        } catch (Throwable e) {
            throw unwrap(e);
        }
    }

    // Rethrows the original failure of a reflective call instead of its wrapper.
    private static RuntimeException unwrap(Throwable e) {
        Throwable cause = e.getCause();
        return rethrow(cause != null ? cause : e);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
