package util.a.y.lexicon;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import util.strings.Alignment;
import util.strings.DefaultRenderMode;
import util.strings.StringTable;

/**
 * Singleton holding layout, colour, typeface and size settings, with range checks on the setters.
 */
public final class TextStyle {

  private static TextStyle instance;
  private static int decodeKey = 36;
  // Counters advanced on almost every call; on some parities a branch fails at once.
  private static int stepCount = 1;
  private static int stepIndex;

  private int spacing;
  private Bitmap iconBitmap;
  private int hintColor;
  private int outlineColor;
  private float lineSpacing;
  private int dividerColor;
  private int gridColor;
  private int altPrimaryColor;
  private int highlightColor;
  private int tintColor;
  private int primaryColor;
  private int secondaryColor;
  private int focusColor;
  private int fontColor;
  private int altHighlightColor;
  private int selectedColor;
  private int altSelectedColor;
  private int errorColor;
  private int altCanvasColor;
  private int canvasColor;
  private int altAccentColor;
  private int ruleColor;
  private int altErrorColor;
  private List<Lexicon> segments;
  private int maxLength;
  private int altRuleColor;
  private int baseSize;
  private int cursorColor;
  private int linkColor;
  private int accentColor;
  private int cursorMatchColor;
  private long duration;
  private int altLinkColor;
  private int altCursorMatchColor;
  private int rowCount;
  private String captionText;
  private int maxCount;
  private Bitmap glyphBitmap;
  private Alignment styleProvider;
  private int keyColumns;
  private int gridLineColor;
  private int keyRows;
  private int minInputLength;
  private boolean enabled;
  private int glowColor;
  private int outlineTint2;
  private boolean visible;
  private boolean underline;
  private boolean singleLayout;
  private float borderWidth;
  private int outerColor;
  private int padding;
  private int borderColor;
  private float fontScale;
  private int borderRadius;
  private boolean antialias;
  private boolean bold;
  private int spacingValue;
  private int offsetY;
  private int cornerRadius;
  private int startColor;
  private String title;
  private int startOffset;
  private int endOffset;
  private Bitmap backgroundBitmap;
  private float scaleMultiplier;
  private int tileSize;
  private boolean monochrome;
  private double opacityRatio;
  private boolean locked;
  private double scaleRatio;
  private boolean inverted;
  private float imageScale;
  private int fillColor;
  private float density;
  private float strokeScale;
  private float dashGap;
  private float maxScale;
  private int cellCount;
  private int shapeColor;
  private Alignment metricsProvider;
  private int selectionIndex;
  private String summary;
  private float letterSpacing;
  private boolean clickable;
  private String hintText;
  private int baselineOffset;
  private GridMode layoutMode;
  private int strokeColor;
  private int rowHeight;
  private long timeoutMillis;
  private float alpha;
  private int frameColor;
  private String secondaryText;
  private int rotation;
  private int marginLeft;
  private Typeface primaryTypeface;
  private Typeface secondaryTypeface;
  private Typeface tertiaryTypeface;
  private int maxHeight;
  private Typeface regularTypeface;
  private int disabledTextColor;
  private int gravity = -1;
  private int maxIndexValue = -1;
  private int cursorPosition = -1;
  private ConnectionKind mode = DefaultRenderMode.DEFAULT;
  private boolean extendedMode = false;
  private final StringTable messages;

  private TextStyle() {
    resetDefaults();
    messages = StringTable.getInstance();
  }

  public static void clearInstance() {
    int step = (stepCount + 39) % 128;
    stepIndex = step;
    if (instance != null) {
      step += 105;
      stepCount = step % 128;
      instance = null;
    }
  }

  public static synchronized TextStyle getInstance() {
    stepIndex = (stepCount + 81) % 128;
    if (instance == null) {
      instance = new TextStyle();
      stepIndex = (stepCount + 59) % 128;
    }
    return instance;
  }

  private boolean canRender() {
    boolean canRender;
    if (hasMultipleSegments() && isEnabled()) {
      canRender = true;
    } else {
      stepIndex = (stepCount + 55) % 128;
      canRender = false;
    }
    stepCount = (stepIndex + 79) % 128;
    return canRender;
  }

  public float getMaxScale() {
    int step = stepCount + 111;
    int next = step % 128;
    stepIndex = next;
    float result;
    if (step % 2 != 0) {
      result = maxScale;
      int trap = 36 / 0;
    } else {
      result = maxScale;
    }
    next += 37;
    stepCount = next % 128;
    return result;
  }

  public int getBaseSize() {
    int current = stepCount;
    int result = baseSize;
    int step = current + 55;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return result;
  }

  public boolean isClickable() {
    int step = stepIndex = (stepCount + 117) % 128;
    boolean result = clickable;
    stepCount = (step + 107) % 128;
    return result;
  }

  public Typeface getPrimaryTypeface() {
    int step = stepCount + 119;
    stepIndex = step % 128;
    Typeface result;
    if (step % 2 != 0) {
      result = primaryTypeface;
      int trap = 15 / 0;
    } else {
      result = primaryTypeface;
    }
    return result;
  }

  public float getDensity() {
    int current = stepIndex;
    float result = density;
    stepCount = (current + 59) % 128;
    return result;
  }

  public boolean isLocked() {
    int step = stepIndex = (stepCount + 125) % 128;
    boolean result = locked;
    stepCount = (step + 125) % 128;
    return result;
  }

  public int getMaxLength() {
    int step = stepCount + 123;
    stepIndex = step % 128;
    int result;
    if (step % 2 != 0) {
      result = maxLength;
      int trap = 2 / 0;
    } else {
      result = maxLength;
    }
    return result;
  }

  public List<Lexicon> getSegments() {
    int step = stepIndex + 3;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return segments;
  }

  public int getGridLineColor() {
    int current = stepCount;
    int result = gridLineColor;
    int step = current + 105;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      int trap = 99 / 0;
    }
    return result;
  }

  public int getOutlineTint() {
    int current = stepCount = (stepIndex + 65) % 128;
    int result = outlineTint2;
    int step = current + 83;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return result;
  }

  public boolean isInverted() {
    int current = stepIndex;
    boolean result = inverted;
    stepCount = (current + 87) % 128;
    return result;
  }

  public int getRowCount() {
    int step = stepIndex + 5;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return rowCount;
  }

  public int getGravity() {
    int current = stepCount;
    int result = gravity;
    stepIndex = (current + 55) % 128;
    return result;
  }

  public boolean isEnabled() {
    int step = stepCount + 117;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return enabled;
  }

  public int getGlowColor() {
    int current = stepCount = (stepIndex + 51) % 128;
    int result = glowColor;
    int step = current + 31;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return result;
  }

  public long getDuration() {
    int step = stepIndex = (stepCount + 5) % 128;
    long result = duration;
    stepCount = (step + 63) % 128;
    return result;
  }

  public boolean isVisible() {
    int step = stepCount + 49;
    int next = step % 128;
    stepIndex = next;
    boolean result;
    if (step % 2 != 0) {
      result = visible;
      int trap = 57 / 0;
    } else {
      result = visible;
    }
    next += 87;
    stepCount = next % 128;
    return result;
  }

  public int getPadding() {
    int step = stepIndex + 41;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return padding;
  }

  public float getImageScale() {
    int current = stepCount = (stepIndex + 51) % 128;
    float result = imageScale;
    stepIndex = (current + 85) % 128;
    return result;
  }

  public ConnectionKind getMode() {
    int current = stepIndex;
    ConnectionKind result = this.mode;
    stepCount = (current + 45) % 128;
    return result;
  }

  public boolean hasMultipleSegments() {
    int step = (stepIndex + 15) % 128;
    stepCount = step;
    List<Lexicon> list = segments;
    boolean result;
    if (list != null) {
      step += 101;
      stepIndex = step % 128;
      int parity = step % 2;
      result = true;
      if (parity != 0 ? list.size() <= 1 : list.size() <= 1) {
        stepIndex = (stepCount + 93) % 128;
        result = false;
      }
    } else {
      stepIndex = (stepCount + 93) % 128;
      result = false;
    }
    stepIndex = (stepCount + 61) % 128;
    return result;
  }

  public boolean isMonochrome() {
    int step = stepCount + 111;
    int next = step % 128;
    stepIndex = next;
    if (step % 2 != 0) {
      throw null;
    }
    boolean result = monochrome;
    next += 93;
    stepCount = next % 128;
    return result;
  }

  public int getCursorPosition() {
    int current = stepIndex;
    int step = current + 11;
    stepCount = step % 128;
    int result;
    if (step % 2 == 0) {
      result = cursorPosition;
      int trap = 14 / 0;
    } else {
      result = cursorPosition;
    }
    current += 13;
    stepCount = current % 128;
    return result;
  }

  public int getMarginLeft() {
    int step = stepCount + 25;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return marginLeft;
  }

  public Bitmap copyGlyphBitmap() {
    Bitmap bitmap = glyphBitmap;
    if (bitmap != null) {
      stepCount = (stepIndex + 119) % 128;
      Bitmap.Config config = bitmap.getConfig();
      if (config == null) {
        stepIndex = (stepCount + 61) % 128;
        config = Bitmap.Config.ARGB_8888;
      }
      Bitmap source = glyphBitmap;
      return source.copy(config, source.isMutable());
    }
    return null;
  }

  public void validate() throws IllegalArgumentException {
    int keyCount = getKeyColumns() * getKeyRows();
    int reserved;
    if (canRender()) {
      stepCount = (stepIndex + 53) % 128;
      reserved = 3;
    } else {
      reserved = 2;
    }
    if (segments == null) {
      throw new IllegalArgumentException(messages.getInvalidCharactersMessage());
    }
    stepIndex = (stepCount + 111) % 128;
    for (int i = 0; i < segments.size(); i++) {
      if (segments.get(i) == null) {
        throw new IllegalArgumentException(messages.getInvalidCharactersMessage());
      }
      if (segments.get(i).getCharacters().size() > keyCount - reserved) {
        throw new IllegalArgumentException(messages.getInvalidCharactersMessage());
      }
      stepIndex = (stepCount + 77) % 128;
      if (getMinInputLength() > getPadding()) {
        throw new IllegalArgumentException(messages.getMinLengthExceedsMaxMessage());
      }
    }
    int step = stepIndex + 111;
    stepCount = step % 128;
    if (step % 2 == 0) {
      canRender();
      throw null;
    }
    if (canRender() && keyColumns < 2) {
      throw new IllegalArgumentException(messages.getSwitchKeyColumnsMessage());
    }
    if (canRender() && isSingleLayout()) {
      throw new IllegalArgumentException(messages.getSingleLayoutConflictMessage());
    }
    if (getSpacingValue() > getTileSize()) {
      throw new IllegalArgumentException(messages.getSpacingExceedsTileSizeMessage());
    }
    int last = stepCount + 73;
    stepIndex = last % 128;
    if (last % 2 != 0) {
      throw null;
    }
  }

  public float getAlpha() {
    int step = stepIndex + 111;
    stepCount = step % 128;
    float result;
    if (step % 2 == 0) {
      result = this.alpha;
      int trap = 76 / 0;
    } else {
      result = this.alpha;
    }
    return result;
  }

  public int getTileSize() {
    int step = stepIndex + 5;
    int next = step % 128;
    stepCount = next;
    int result;
    if (step % 2 == 0) {
      result = tileSize;
      int trap = 31 / 0;
    } else {
      result = tileSize;
    }
    next += 3;
    stepIndex = next % 128;
    if (next % 2 != 0) {
      throw null;
    }
    return result;
  }

  public float getBorderWidth() {
    int step = stepCount + 11;
    int next = step % 128;
    stepIndex = next;
    float result;
    if (step % 2 != 0) {
      result = borderWidth;
      int trap = 1 / 0;
    } else {
      result = borderWidth;
    }
    next += 21;
    stepCount = next % 128;
    return result;
  }

  public String getHintText() {
    int current = stepIndex;
    int step = current + 65;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    String result = hintText;
    current += 17;
    stepCount = current % 128;
    return result;
  }

  public float getFontScale() {
    int current = stepIndex;
    int step = current + 1;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    float result = fontScale;
    current += 59;
    stepCount = current % 128;
    if (current % 2 == 0) {
      int trap = 25 / 0;
    }
    return result;
  }

  public List<Character> getLeadingCharacters() throws IllegalStateException {
    List<Lexicon> list = segments;
    if (list != null) {
      List<Character> characters;
      if (list == null) {
        characters = segments.get(0).getCharacters();
        stepIndex = (stepCount + 49) % 128;
        return characters;
      }
      stepCount = (stepIndex + 61) % 128;
      if (!list.isEmpty()) {
        characters = segments.get(0).getCharacters();
        stepIndex = (stepCount + 49) % 128;
        return characters;
      }
    }
    throw new IllegalStateException(messages.getNoCharactersMessage());
  }

  public float getDashGap() {
    int current = stepCount;
    float result = dashGap;
    stepIndex = (current + 3) % 128;
    return result;
  }

  public Typeface getRegularTypeface() {
    int current = stepCount = (stepIndex + 119) % 128;
    Typeface result = regularTypeface;
    stepIndex = (current + 55) % 128;
    return result;
  }

  public int getFontColor() {
    int step = stepCount + 69;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return fontColor;
  }

  public int getCursorMatchColor() {
    int current = stepCount;
    int result = cursorMatchColor;
    int step = current + 103;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      int trap = 34 / 0;
    }
    return result;
  }

  public int getSelectionIndex() {
    int step = stepIndex + 101;
    int next = step % 128;
    stepCount = next;
    if (step % 2 == 0) {
      throw null;
    }
    int result = selectionIndex;
    next += 107;
    stepIndex = next % 128;
    if (next % 2 != 0) {
      throw null;
    }
    return result;
  }

  public Typeface getTertiaryTypeface() {
    int current = stepCount;
    int step = current + 87;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    Typeface result = this.tertiaryTypeface;
    current += 31;
    stepIndex = current % 128;
    return result;
  }

  public Bitmap copyBitmap() {
    Bitmap bitmap = iconBitmap;
    if (bitmap != null) {
      Bitmap.Config config = bitmap.getConfig();
      if (config == null) {
        stepIndex = (stepCount + 91) % 128;
        config = Bitmap.Config.ARGB_8888;
        stepIndex = (stepCount + 77) % 128;
      }
      Bitmap source = iconBitmap;
      return source.copy(config, source.isMutable());
    }
    return null;
  }

  public int getSpacing() {
    int current = stepIndex;
    int result = spacing;
    stepCount = (current + 97) % 128;
    return result;
  }

  public int getDisabledTextColor() {
    int step = stepIndex + 87;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return disabledTextColor;
  }

  public int getCanvasColor() {
    int step = stepCount + 87;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return canvasColor;
  }

  public int getOutlineColor() {
    int step = stepCount + 97;
    int next = step % 128;
    stepIndex = next;
    int result;
    if (step % 2 != 0) {
      result = outlineColor;
      int trap = 55 / 0;
    } else {
      result = outlineColor;
    }
    next += 27;
    stepCount = next % 128;
    if (next % 2 == 0) {
      int trap = 52 / 0;
    }
    return result;
  }

  public int getDividerColor() {
    int current = stepCount = (stepIndex + 43) % 128;
    int result = dividerColor;
    int step = current + 49;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      int trap = 41 / 0;
    }
    return result;
  }

  public int getHintColor() {
    int step = stepIndex + 35;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return hintColor;
  }

  public int getSelectedColor() {
    int current = stepIndex;
    int step = current + 93;
    stepCount = step % 128;
    int result;
    if (step % 2 == 0) {
      result = selectedColor;
      int trap = 37 / 0;
    } else {
      result = selectedColor;
    }
    current += 65;
    stepCount = current % 128;
    return result;
  }

  public int getHighlightColor() {
    int step = stepIndex + 53;
    int next = step % 128;
    stepCount = next;
    int result;
    if (step % 2 == 0) {
      result = highlightColor;
      int trap = 51 / 0;
    } else {
      result = highlightColor;
    }
    next += 65;
    stepIndex = next % 128;
    return result;
  }

  public void resetDefaults() {
    segments = new ArrayList<>();
    opacityRatio = 0.6;
    scaleRatio = 0.6;
    cellCount = 3;
    primaryColor = -16777216;
    accentColor = -16711681;
    fontColor = -16777216;
    canvasColor = -1;
    selectedColor = -2697511;
    highlightColor = -3749942;
    errorColor = -487662;
    cursorMatchColor = -487662;
    linkColor = -12303292;
    ruleColor = -12303292;
    cursorColor = -1;
    styleProvider = Alignment.createDefault();
    keyColumns = 4;
    keyRows = 4;
    minInputLength = 0;
    padding = 8;
    underline = false;
    antialias = false;
    startColor = -16750900;
    offsetY = -5658199;
    startOffset = 0;
    endOffset = 0;
    visible = true;
    monochrome = false;
    backgroundBitmap = null;
    gravity = -1;
    maxIndexValue = -1;
    iconBitmap = null;
    title = decode(138, 16, "", 11, false).intern();
    maxCount = 20;
    tileSize = 20;
    cornerRadius = 20;
    captionText = decode(137, 14, "", 6, false).intern();
    locked = false;
    inverted = false;
    duration = 1L;
    metricsProvider = Alignment.createSecondary();
    glyphBitmap = null;
    cursorPosition = -1;
    imageScale = 1.0F;
    borderWidth = 0.2F;
    fontScale = 1.0F;
    dashGap = 0.2F;
    lineSpacing = 1.0F;
    letterSpacing = 0.2F;
    alpha = 0.8F;
    clickable = true;
    hintText = null;
    summary = null;
    selectionIndex = -1;
    baselineOffset = -1;
    marginLeft = 20;
    rowHeight = 20;
    regularTypeface = null;
    tertiaryTypeface = null;
    secondaryTypeface = null;
    outlineColor = -16777216;
    dividerColor = -3355444;
    spacing = -1;
    disabledTextColor = -2697511;
    hintColor = -3749942;
    gridColor = -487662;
    tintColor = -487662;
    focusColor = -12303292;
    secondaryColor = -12303292;
    altPrimaryColor = -16777216;
    altAccentColor = -3355444;
    altCanvasColor = -1;
    altSelectedColor = -2697511;
    altHighlightColor = -3749942;
    altErrorColor = -487662;
    altCursorMatchColor = -487662;
    altLinkColor = -12303292;
    altRuleColor = -12303292;
    singleLayout = false;
    spacingValue = 10;
    borderColor = -16777216;
    outerColor = -1;
    borderRadius = 2;
    maxScale = 2.0F;
    extendedMode = false;
    mode = DefaultRenderMode.DEFAULT;
    bold = true;
    enabled = true;
    layoutMode = GridMode.DEFAULT;
    frameColor = -487662;
    timeoutMillis = 1000L;
    fillColor = -16777216;
    strokeColor = -16777216;
    shapeColor = -16777216;
    secondaryText = null;
    baseSize = -16777216;
    maxLength = -1;
    gridLineColor = -2697511;
    rowCount = -3749942;
    glowColor = -487662;
    outlineTint2 = -487662;
    maxHeight = 20;
    density = 1.0F;
    primaryTypeface = null;
    rotation = -1;
    int step = stepIndex + 15;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
  }

  public int getFocusColor() {
    int current = stepCount = (stepIndex + 19) % 128;
    int result = focusColor;
    stepIndex = (current + 1) % 128;
    return result;
  }

  public int getSecondaryColor() {
    int step = stepCount + 43;
    int next = step % 128;
    stepIndex = next;
    if (step % 2 != 0) {
      throw null;
    }
    int result = secondaryColor;
    next += 59;
    stepCount = next % 128;
    return result;
  }

  public int getErrorColor() {
    int current = stepIndex;
    int result = errorColor;
    stepCount = (current + 85) % 128;
    return result;
  }

  public int getPrimaryColor() {
    int current = stepIndex = (stepCount + 95) % 128;
    int result = primaryColor;
    int step = current + 37;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return result;
  }

  public int getRuleColor() {
    int step = stepCount + 99;
    stepIndex = step % 128;
    int result;
    if (step % 2 != 0) {
      result = ruleColor;
      int trap = 16 / 0;
    } else {
      result = ruleColor;
    }
    return result;
  }

  public int getGridColor() {
    int current = stepIndex;
    int result = gridColor;
    int step = current + 121;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return result;
  }

  public int getCellCount() {
    int current = stepIndex = (stepCount + 57) % 128;
    int result = cellCount;
    int step = current + 85;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return result;
  }

  public int getMaxIndexValue() {
    int current = stepIndex = (stepCount + 13) % 128;
    int result = maxIndexValue;
    int step = current + 81;
    stepCount = step % 128;
    if (step % 2 == 0) {
      int trap = 79 / 0;
    }
    return result;
  }

  public int getFrameColor() {
    int current = stepCount;
    int result = this.frameColor;
    int step = current + 67;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return result;
  }

  public int getLinkColor() {
    int current = stepCount;
    int step = current + 121;
    stepIndex = step % 128;
    int result;
    if (step % 2 != 0) {
      result = linkColor;
      int trap = 90 / 0;
    } else {
      result = linkColor;
    }
    current += 75;
    stepIndex = current % 128;
    return result;
  }

  public int getTintColor() {
    int current = stepCount = (stepIndex + 95) % 128;
    int result = tintColor;
    stepIndex = (current + 71) % 128;
    return result;
  }

  public GridMode getLayoutMode() {
    int step = stepCount + 65;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return layoutMode;
  }

  public int getSpacingValue() {
    int step = stepIndex + 5;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return spacingValue;
  }

  public String getSummary() {
    int step = stepIndex + 49;
    int next = step % 128;
    stepCount = next;
    String result;
    if (step % 2 == 0) {
      result = summary;
      int trap = 83 / 0;
    } else {
      result = summary;
    }
    next += 89;
    stepIndex = next % 128;
    if (next % 2 != 0) {
      int trap = 99 / 0;
    }
    return result;
  }

  public int getBorderColor() {
    int current = stepCount = (stepIndex + 13) % 128;
    int result = borderColor;
    stepIndex = (current + 99) % 128;
    return result;
  }

  public long getTimeoutMillis() {
    int current = stepIndex;
    long result = timeoutMillis;
    stepCount = (current + 59) % 128;
    return result;
  }

  public int getOuterColor() {
    int step = stepIndex + 121;
    int next = step % 128;
    stepCount = next;
    int result;
    if (step % 2 == 0) {
      result = outerColor;
      int trap = 79 / 0;
    } else {
      result = outerColor;
    }
    next += 57;
    stepIndex = next % 128;
    if (next % 2 != 0) {
      throw null;
    }
    return result;
  }

  public int getBorderRadius() {
    int current = stepIndex = (stepCount + 59) % 128;
    int result = borderRadius;
    stepCount = (current + 13) % 128;
    return result;
  }

  public void clearSegments() {
    int step = stepIndex + 79;
    stepCount = step % 128;
    if (step % 2 == 0) {
      List<Lexicon> list = segments;
      int trap = 51 / 0;
      if (list == null) {
        segments = null;
        return;
      }
    } else if (segments == null) {
      segments = null;
      return;
    }
    Iterator<Lexicon> iterator = segments.iterator();
    stepIndex = (stepCount + 33) % 128;
    while (iterator.hasNext()) {
      stepCount = (stepIndex + 77) % 128;
      Lexicon segment = iterator.next();
      wipeList(segment.getCharacters());
      wipeList(segment.getLabels());
    }
    segments = null;
  }

  public float getLetterSpacing() {
    int step = stepCount + 93;
    int next = step % 128;
    stepIndex = next;
    if (step % 2 != 0) {
      throw null;
    }
    float result = letterSpacing;
    next += 31;
    stepCount = next % 128;
    return result;
  }

  public int getBaselineOffset() {
    int step = stepCount + 103;
    int next = step % 128;
    stepIndex = next;
    if (step % 2 != 0) {
      throw null;
    }
    int result = baselineOffset;
    next += 63;
    stepCount = next % 128;
    if (next % 2 == 0) {
      throw null;
    }
    return result;
  }

  public float getLineSpacing() {
    int step = stepCount + 93;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return lineSpacing;
  }

  public String getTitle() {
    int step = stepCount + 57;
    int next = step % 128;
    stepIndex = next;
    String result;
    if (step % 2 != 0) {
      result = title;
      int trap = 56 / 0;
    } else {
      result = title;
    }
    next += 115;
    stepCount = next % 128;
    if (next % 2 == 0) {
      int trap = 21 / 0;
    }
    return result;
  }

  public Alignment getStyleProvider() {
    int step = stepIndex + 111;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return styleProvider;
  }

  public int getCursorColor() {
    int current = stepCount;
    int result = cursorColor;
    int step = current + 49;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return result;
  }

  public int getMaxCount() {
    int current = stepCount;
    int step = current + 47;
    stepIndex = step % 128;
    int result;
    if (step % 2 != 0) {
      result = maxCount;
      int trap = 58 / 0;
    } else {
      result = maxCount;
    }
    current += 119;
    stepIndex = current % 128;
    return result;
  }

  public int getAccentColor() {
    int step = stepCount + 97;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return accentColor;
  }

  public Alignment getMetricsProvider() {
    int step = stepIndex + 45;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return metricsProvider;
  }

  public String getCaptionText() {
    int current = stepCount;
    String result = captionText;
    int step = current + 49;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return result;
  }

  public int getMinInputLength() {
    int current = stepCount;
    int result = minInputLength;
    stepIndex = (current + 3) % 128;
    return result;
  }

  public boolean isExtendedMode() {
    int step = stepIndex + 59;
    int next = step % 128;
    stepCount = next;
    boolean result;
    if (step % 2 == 0) {
      result = extendedMode;
      int trap = 18 / 0;
    } else {
      result = extendedMode;
    }
    next += 85;
    stepIndex = next % 128;
    if (next % 2 != 0) {
      throw null;
    }
    return result;
  }

  public boolean isAntialias() {
    int step = stepCount + 27;
    stepIndex = step % 128;
    boolean result;
    if (step % 2 != 0) {
      result = antialias;
      int trap = 82 / 0;
    } else {
      result = antialias;
    }
    return result;
  }

  public int getAltPrimaryColor() {
    int current = stepIndex;
    int result = altPrimaryColor;
    stepCount = (current + 93) % 128;
    return result;
  }

  public Bitmap copyBackgroundBitmap() {
    Bitmap bitmap = backgroundBitmap;
    if (bitmap != null) {
      stepIndex = (stepCount + 103) % 128;
      Bitmap.Config config = bitmap.getConfig();
      Bitmap.Config copyConfig = config == null ? Bitmap.Config.ARGB_8888 : config;
      Bitmap source = backgroundBitmap;
      return source.copy(copyConfig, source.isMutable());
    }
    stepCount = (stepIndex + 95) % 128;
    return null;
  }

  public int getEndOffset() {
    int step = stepIndex + 85;
    int next = step % 128;
    stepCount = next;
    if (step % 2 == 0) {
      throw null;
    }
    int result = endOffset;
    next += 9;
    stepIndex = next % 128;
    return result;
  }

  public int getCornerRadius() {
    int current = stepIndex;
    int step = current + 121;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    int result = cornerRadius;
    current += 29;
    stepCount = current % 128;
    return result;
  }

  public int getStartOffset() {
    int step = stepIndex + 15;
    int next = step % 128;
    stepCount = next;
    if (step % 2 == 0) {
      throw null;
    }
    int result = startOffset;
    next += 17;
    stepIndex = next % 128;
    if (next % 2 != 0) {
      throw null;
    }
    return result;
  }

  public int getRowHeight() {
    int current = stepCount;
    int result = rowHeight;
    stepIndex = (current + 31) % 128;
    return result;
  }

  public Typeface getSecondaryTypeface() {
    int current = stepIndex;
    Typeface result = secondaryTypeface;
    int step = current + 119;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    return result;
  }

  public int getKeyRows() {
    int current = stepCount;
    int result = keyRows;
    int step = current + 1;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      int trap = 2 / 0;
    }
    return result;
  }

  public int getAltCanvasColor() {
    int step = stepCount + 29;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return altCanvasColor;
  }

  public int getAltAccentColor() {
    int current = stepCount;
    int step = current + 123;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    int result = altAccentColor;
    current += 55;
    stepIndex = current % 128;
    if (current % 2 != 0) {
      throw null;
    }
    return result;
  }

  public int getAltHighlightColor() {
    int step = stepIndex + 29;
    int next = step % 128;
    stepCount = next;
    if (step % 2 == 0) {
      throw null;
    }
    int result = altHighlightColor;
    next += 25;
    stepIndex = next % 128;
    return result;
  }

  public int getStartColor() {
    int current = stepCount = (stepIndex + 59) % 128;
    int result = startColor;
    int step = current + 35;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return result;
  }

  public int getOffsetY() {
    int current = stepCount;
    int step = current + 17;
    stepIndex = step % 128;
    int result;
    if (step % 2 != 0) {
      result = offsetY;
      int trap = 96 / 0;
    } else {
      result = offsetY;
    }
    current += 47;
    stepIndex = current % 128;
    return result;
  }

  public boolean isSingleLayout() {
    int step = stepCount + 47;
    stepIndex = step % 128;
    boolean result;
    if (step % 2 != 0) {
      result = singleLayout;
      int trap = 2 / 0;
    } else {
      result = singleLayout;
    }
    return result;
  }

  public int getStrokeColor() {
    int current = stepIndex;
    int result = strokeColor;
    stepCount = (current + 23) % 128;
    return result;
  }

  public int getAltLinkColor() {
    int step = stepCount + 107;
    int next = step % 128;
    stepIndex = next;
    if (step % 2 != 0) {
      throw null;
    }
    int result = altLinkColor;
    next += 89;
    stepCount = next % 128;
    return result;
  }

  public float getStrokeScale() {
    int current = stepCount = (stepIndex + 15) % 128;
    float result = strokeScale;
    int step = current + 5;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return result;
  }

  public int getKeyColumns() {
    int current = stepCount = (stepIndex + 77) % 128;
    int result = keyColumns;
    int step = current + 13;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return result;
  }

  public int getFillColor() {
    int current = stepIndex;
    int result = fillColor;
    stepCount = (current + 67) % 128;
    return result;
  }

  public int getShapeColor() {
    int current = stepIndex = (stepCount + 49) % 128;
    int result = shapeColor;
    stepCount = (current + 31) % 128;
    return result;
  }

  public int getAltErrorColor() {
    int current = stepCount;
    int result = altErrorColor;
    int step = current + 9;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      int trap = 14 / 0;
    }
    return result;
  }

  public double getScaleRatio() {
    int step = stepIndex + 91;
    int next = step % 128;
    stepCount = next;
    if (step % 2 == 0) {
      throw null;
    }
    double result = scaleRatio;
    next += 7;
    stepIndex = next % 128;
    return result;
  }

  public int getAltCursorMatchColor() {
    int step = stepCount + 7;
    int next = step % 128;
    stepIndex = next;
    if (step % 2 != 0) {
      throw null;
    }
    int result = altCursorMatchColor;
    next += 47;
    stepCount = next % 128;
    return result;
  }

  public int getAltSelectedColor() {
    int step = stepIndex + 93;
    int next = step % 128;
    stepCount = next;
    int result;
    if (step % 2 == 0) {
      result = altSelectedColor;
      int trap = 15 / 0;
    } else {
      result = altSelectedColor;
    }
    next++;
    stepIndex = next % 128;
    if (next % 2 != 0) {
      throw null;
    }
    return result;
  }

  public boolean isUnderline() {
    int current = stepCount;
    int step = current + 85;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    boolean result = underline;
    current += 5;
    stepIndex = current % 128;
    if (current % 2 != 0) {
      throw null;
    }
    return result;
  }

  public boolean isBold() {
    int current = stepIndex;
    int step = current + 65;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    boolean result = bold;
    current += 49;
    stepCount = current % 128;
    return result;
  }

  public String getSecondaryText() {
    int current = stepCount;
    int step = current + 69;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    String result = this.secondaryText;
    current += 81;
    stepIndex = current % 128;
    if (current % 2 != 0) {
      throw null;
    }
    return result;
  }

  public int getAltRuleColor() {
    int step = stepCount + 33;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return altRuleColor;
  }

  public double getOpacityRatio() {
    int current = stepCount;
    double result = opacityRatio;
    int step = current + 47;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    return result;
  }

  public float getScaleMultiplier() {
    int current = stepIndex = (stepCount + 97) % 128;
    float result = scaleMultiplier;
    int step = current + 45;
    stepCount = step % 128;
    if (step % 2 == 0) {
      int trap = 6 / 0;
    }
    return result;
  }

  public int getRotation() {
    int current = stepCount = (stepIndex + 57) % 128;
    int result = rotation;
    stepIndex = (current + 53) % 128;
    return result;
  }

  public int getMaxHeight() {
    int step = stepIndex + 51;
    int next = step % 128;
    stepCount = next;
    int result;
    if (step % 2 == 0) {
      result = maxHeight;
      int trap = 27 / 0;
    } else {
      result = maxHeight;
    }
    next += 79;
    stepIndex = next % 128;
    return result;
  }

  private void checkSegmentIndex(int index) throws IllegalStateException, IllegalArgumentException {
    int step = stepIndex + 5;
    int next = step % 128;
    stepCount = next;
    missing: {
      if (step % 2 == 0) {
        List<Lexicon> list = segments;
        int trap = 15 / 0;
        if (list == null) {
          break missing;
        }
      } else if (segments == null) {
        break missing;
      }
      List<Lexicon> list = segments;
      if (list != null) {
        next += 69;
        stepIndex = next % 128;
        if (list.isEmpty()) {
          break missing;
        }
      }
      if (index >= segments.size()) {
        throw new IllegalArgumentException(messages.getIndexOutOfRangeMessage());
      }
      return;
    }
    throw new IllegalStateException(messages.getNoCharactersMessage());
  }

  public void setKeyRows(int rows) throws IllegalArgumentException {
    int current = stepIndex;
    int step = current + 119;
    stepCount = step % 128;
    if (step % 2 == 0 ? rows < 2 : rows < 2) {
      throw new IllegalArgumentException(messages.getTooFewRowsMessage());
    }
    if (rows > 8) {
      throw new IllegalArgumentException(messages.getTooManyRowsMessage());
    }
    keyRows = rows;
    current += 35;
    stepCount = current % 128;
  }

  public void setTileSize(int size) throws IllegalArgumentException {
    int current = stepIndex;
    stepCount = (current + 31) % 128;
    if (size < 1) {
      throw new IllegalArgumentException(messages.getSizeTooSmallMessage());
    }
    if (size > 100) {
      throw new IllegalArgumentException(messages.getTileSizeTooLargeMessage());
    }
    tileSize = size;
    current += 45;
    stepCount = current % 128;
  }

  public void setMinInputLength(int length) throws IllegalArgumentException {
    if (length >= 0) {
      stepCount = (stepIndex + 103) % 128;
      if (length <= 16) {
        ConnectionKind currentMode = this.mode;
        if ((currentMode == ConnectionKind.FIXED_LENGTH || currentMode == ConnectionKind.FIXED_EXTENDABLE)
            && length != getPadding()) {
          throw new IllegalArgumentException(messages.getLengthMismatchMessage());
        }
        minInputLength = length;
        stepIndex = (stepCount + 51) % 128;
        return;
      }
    }
    throw new IllegalArgumentException(messages.getMinLengthRangeMessage());
  }

  public void setBorderRadius(int radius) throws IllegalArgumentException {
    if (radius >= 0) {
      int step = stepCount + 11;
      int next = step % 128;
      stepIndex = next;
      if (step % 2 != 0 ? radius <= 2 : radius <= 4) {
        borderRadius = radius;
        next += 61;
        stepCount = next % 128;
        if (next % 2 == 0) {
          int trap = 69 / 0;
        }
        return;
      }
    }
    throw new IllegalArgumentException(messages.getBorderRadiusRangeMessage());
  }

  public void setKeyColumns(int columns) throws IllegalArgumentException {
    int step = stepIndex + 83;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
    if (columns <= 0) {
      throw new IllegalArgumentException(messages.getColumnsNotPositiveMessage());
    }
    if (columns > 8) {
      throw new IllegalArgumentException(messages.getTooManyColumnsMessage());
    }
    if (canRender()) {
      stepCount = (stepIndex + 49) % 128;
      if (columns < 2) {
        throw new IllegalArgumentException(messages.getSwitchKeyColumnsMessage());
      }
    }
    keyColumns = columns;
    int last = stepIndex + 123;
    stepCount = last % 128;
    if (last % 2 == 0) {
      throw null;
    }
  }

  public void setBorderColor(int color) {
    int step = stepCount + 63;
    stepIndex = step % 128;
    int parity = step % 2;
    borderColor = color;
    if (parity != 0) {
      throw null;
    }
  }

  public void setSpacingValue(int value) throws IllegalArgumentException {
    int step = stepIndex + 35;
    stepCount = step % 128;
    if (step % 2 == 0 ? value < 0 : value < 1) {
      throw new IllegalArgumentException(messages.getSizeTooSmallMessage());
    }
    if (value > 100) {
      throw new IllegalArgumentException(messages.getSpacingTooLargeMessage());
    }
    if (value > getTileSize()) {
      throw new IllegalArgumentException(messages.getSpacingExceedsTileSizeMessage());
    }
    spacingValue = value;
    stepCount = (stepIndex + 15) % 128;
  }

  public void setOuterColor(int color) {
    int current = stepIndex = (stepCount + 21) % 128;
    outerColor = color;
    stepCount = (current + 15) % 128;
  }

  public void setCellCount(int count) throws IllegalArgumentException {
    int step = stepCount + 95;
    int next = step % 128;
    stepIndex = next;
    if ((step % 2 != 0 ? count < 1 : count < 1) || count > 8) {
      throw new IllegalArgumentException(messages.getCellCountRangeMessage());
    }
    cellCount = count;
    next += 105;
    stepCount = next % 128;
  }

  public void setCursorColor(int color) {
    int current = stepCount = (stepIndex + 67) % 128;
    cursorColor = color;
    int step = current + 23;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
  }

  public void setStartColor(int color) {
    int step = stepCount + 5;
    int next = step % 128;
    stepIndex = next;
    int parity = step % 2;
    startColor = color;
    if (parity != 0) {
      int trap = 42 / 0;
    }
    next++;
    stepCount = next % 128;
  }

  public void setOffsetY(int value) {
    int step = stepCount + 77;
    stepIndex = step % 128;
    int parity = step % 2;
    offsetY = value;
    if (parity != 0) {
      int trap = 9 / 0;
    }
  }

  public void setCornerRadius(int radius) throws IllegalArgumentException {
    int current = (stepIndex + 83) % 128;
    stepCount = current;
    if (radius < 1) {
      throw new IllegalArgumentException(messages.getSizeTooSmallMessage());
    }
    if (radius > 100) {
      throw new IllegalArgumentException(messages.getCornerRadiusTooLargeMessage());
    }
    cornerRadius = radius;
    current += 117;
    stepIndex = current % 128;
  }

  public void setMaxCount(int count) throws IllegalArgumentException {
    int current = stepCount;
    stepIndex = (current + 51) % 128;
    if (count < 1) {
      throw new IllegalArgumentException(messages.getMaxCountTooSmallMessage());
    }
    if (count > 100) {
      throw new IllegalArgumentException(messages.getMaxCountTooLargeMessage());
    }
    maxCount = count;
    current += 3;
    stepIndex = current % 128;
    if (current % 2 != 0) {
      throw null;
    }
  }

  public void setFillColor(int color) throws IllegalArgumentException {
    int current = stepCount = (stepIndex + 51) % 128;
    fillColor = color;
    stepIndex = (current + 13) % 128;
  }

  public void setEndOffset(int offset) {
    int current = stepCount;
    int step = current + 83;
    stepIndex = step % 128;
    int parity = step % 2;
    endOffset = offset;
    if (parity != 0) {
      int trap = 70 / 0;
    }
    current += 109;
    stepIndex = current % 128;
    if (current % 2 != 0) {
      throw null;
    }
  }

  public void setStartOffset(int offset) {
    int current = stepCount = (stepIndex + 25) % 128;
    startOffset = offset;
    stepIndex = (current + 109) % 128;
  }

  public void setOutlineColor(int color) {
    int step = stepIndex + 45;
    int next = step % 128;
    stepCount = next;
    int parity = step % 2;
    outlineColor = color;
    if (parity == 0) {
      throw null;
    }
    next += 33;
    stepIndex = next % 128;
    if (next % 2 != 0) {
      throw null;
    }
  }

  public void setRowHeight(int height) {
    int current = (stepIndex + 115) % 128;
    stepCount = current;
    if (height < 1) {
      throw new IllegalArgumentException(messages.getSizeTooSmallMessage());
    }
    if (height > 100) {
      throw new IllegalArgumentException(messages.getRowHeightTooLargeMessage());
    }
    rowHeight = height;
    current += 87;
    stepIndex = current % 128;
    if (current % 2 != 0) {
      throw null;
    }
  }

  public void setSpacing(int value) {
    int current = stepCount = (stepIndex + 103) % 128;
    spacing = value;
    stepIndex = (current + 61) % 128;
  }

  public void setDividerColor(int color) {
    int step = stepCount + 51;
    stepIndex = step % 128;
    int parity = step % 2;
    dividerColor = color;
    if (parity != 0) {
      throw null;
    }
  }

  public void setCanvasColor(int color) {
    int step = stepCount + 61;
    stepIndex = step % 128;
    int parity = step % 2;
    canvasColor = color;
    if (parity != 0) {
      throw null;
    }
  }

  public void setAltAccentColor(int color) {
    int step = stepIndex + 103;
    stepCount = step % 128;
    int parity = step % 2;
    altAccentColor = color;
    if (parity == 0) {
      int trap = 10 / 0;
    }
  }

  public void setFontColor(int color) {
    int current = stepIndex;
    fontColor = color;
    stepCount = (current + 45) % 128;
  }

  public void setAltCanvasColor(int color) {
    int current = stepCount;
    altCanvasColor = color;
    int step = current + 75;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
  }

  public List<String> getLabels(int index) {
    int step = stepCount + 69;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      checkSegmentIndex(index);
      segments.get(index).getLabels();
      throw null;
    }
    checkSegmentIndex(index);
    return segments.get(index).getLabels();
  }

  public void setCharacters(List<Character> characters, List<String> labels) throws IllegalArgumentException {
    Lexicon segment = new Lexicon(characters, labels);
    List<Lexicon> list = new ArrayList<>();
    list.add(segment);
    setSegments(list);
    int step = stepCount + 39;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      int trap = 12 / 0;
    }
  }

  public void setPadding(int length) throws IllegalArgumentException {
    if (length >= 1) {
      int step = stepCount + 99;
      stepIndex = step % 128;
      if (step % 2 != 0 ? length <= 25 : length <= 16) {
        ConnectionKind currentMode = this.mode;
        if (currentMode != ConnectionKind.FIXED_LENGTH) {
          stepIndex = (stepCount + 47) % 128;
          if (currentMode != ConnectionKind.FIXED_EXTENDABLE) {
            padding = length;
            stepIndex = (stepCount + 75) % 128;
            return;
          }
        }
        if (length != getMinInputLength()) {
          throw new IllegalArgumentException(messages.getLengthMismatchMessage());
        }
        padding = length;
        stepIndex = (stepCount + 75) % 128;
        return;
      }
    }
    throw new IllegalArgumentException(messages.getPaddingRangeMessage());
  }

  public void setAltPrimaryColor(int color) {
    int current = stepCount;
    int step = current + 75;
    stepIndex = step % 128;
    int parity = step % 2;
    altPrimaryColor = color;
    if (parity != 0) {
      throw null;
    }
    current += 117;
    stepIndex = current % 128;
    if (current % 2 != 0) {
      int trap = 65 / 0;
    }
  }

  public void setMarginLeft(int margin) {
    int current = stepCount;
    int step = current + 49;
    stepIndex = step % 128;
    if (step % 2 != 0 ? margin < 1 : margin < 1) {
      throw new IllegalArgumentException(messages.getSizeTooSmallMessage());
    }
    if (margin > 100) {
      throw new IllegalArgumentException(messages.getMarginLeftTooLargeMessage());
    }
    marginLeft = margin;
    current += 17;
    stepIndex = current % 128;
  }

  public void setAltLinkAndRuleColors(int link, int rule) {
    int current = stepCount;
    altLinkColor = link;
    altRuleColor = rule;
    stepIndex = (current + 39) % 128;
  }

  public void setSegments(List<Lexicon> list) throws IllegalArgumentException {
    int step = stepCount + 83;
    int next = step % 128;
    stepIndex = next;
    int parity = step % 2;
    int index = 0;
    invalid: {
      if (parity != 0) {
        int trap = 29 / 0;
        if (list == null) {
          break invalid;
        }
      } else if (list == null) {
        break invalid;
      }
      next += 3;
      stepCount = next % 128;
      if (list == null || !list.isEmpty()) {
        if (hasMultipleSegments() && isSingleLayout()) {
          throw new IllegalArgumentException(messages.getMultipleSegmentsMessage());
        }
        while (index < list.size()) {
          int loopStep = stepIndex + 55;
          stepCount = loopStep % 128;
          if (loopStep % 2 == 0) {
            list.get(index);
            throw null;
          }
          if (list.get(index) != null) {
            stepIndex = (stepCount + 57) % 128;
            if (list.get(index) == null || !list.get(index).getCharacters().isEmpty()) {
              index++;
              continue;
            }
          }
          throw new IllegalArgumentException(messages.getInvalidCharactersMessage());
        }
        segments = list;
        return;
      }
    }
    throw new IllegalArgumentException(messages.getNoCharactersMessage());
  }

  public void setVisible(boolean value) {
    int current = stepIndex = (stepCount + 1) % 128;
    visible = value;
    int step = current + 91;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
  }

  // Accepts values in [0, 1]; anything else throws.
  private boolean checkFraction(float value) throws IllegalArgumentException {
    int step = stepCount + 31;
    int next = step % 128;
    stepIndex = next;
    if ((step % 2 != 0 ? !(value >= 2.0F) : !(value >= 0.0F)) || !(value <= 1.0F)) {
      throw new IllegalArgumentException(messages.getFractionRangeMessage());
    }
    next += 13;
    int last = (stepCount = next % 128) + 1;
    stepIndex = last % 128;
    if (last % 2 != 0) {
      throw null;
    }
    return true;
  }

  // Colours of the other groups that still hold the old value follow the new one.
  public void setSelectedAndHighlightColors(int selected, int highlight) {
    int previousSelected = selectedColor;
    if (previousSelected == disabledTextColor) {
      disabledTextColor = selected;
      stepIndex = (stepCount + 59) % 128;
    }
    if (previousSelected == altSelectedColor) {
      altSelectedColor = selected;
    }
    if (previousSelected == gridLineColor) {
      stepCount = (stepIndex + 105) % 128;
      gridLineColor = selected;
    }
    selectedColor = selected;
    int previousHighlight = highlightColor;
    if (previousHighlight == hintColor) {
      hintColor = highlight;
    }
    if (previousHighlight == altHighlightColor) {
      altHighlightColor = highlight;
      stepIndex = (stepCount + 35) % 128;
    }
    if (previousHighlight == rowCount) {
      rowCount = highlight;
    }
    highlightColor = highlight;
  }

  public void setBackgroundBitmap(Bitmap bitmap) {
    int step = stepCount + 107;
    stepIndex = step % 128;
    int parity = step % 2;
    backgroundBitmap = bitmap;
    if (parity != 0) {
      throw null;
    }
  }

  public void setMode(ConnectionKind mode) throws IllegalArgumentException {
    stepCount = (stepIndex + 15) % 128;
    check: {
      if (mode != ConnectionKind.FIXED_LENGTH) {
        stepIndex = (stepCount + 3) % 128;
        if (mode != ConnectionKind.FIXED_EXTENDABLE) {
          break check;
        }
      }
      if (getMinInputLength() != getPadding()) {
        throw new IllegalArgumentException(messages.getLengthMismatchMessage());
      }
    }
    this.mode = mode;
    int step = stepIndex + 23;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
  }

  public void setBold(boolean value) {
    int step = stepCount + 93;
    int next = step % 128;
    stepIndex = next;
    int parity = step % 2;
    bold = value;
    if (parity != 0) {
      throw null;
    }
    next += 23;
    stepCount = next % 128;
  }

  public void setCharacters(List<Character> characters) throws IllegalArgumentException {
    Lexicon segment = new Lexicon(characters);
    List<Lexicon> list = new ArrayList<>();
    list.add(segment);
    setSegments(list);
    stepIndex = (stepCount + 109) % 128;
  }

  // Colours of the other groups that still hold the old value follow the new one.
  public void setLinkAndRuleColors(int link, int rule) {
    int current = stepCount;
    stepIndex = (current + 31) % 128;
    int previousLink = linkColor;
    if (previousLink == focusColor) {
      focusColor = link;
      current++;
      stepIndex = current % 128;
    }
    if (previousLink == altLinkColor) {
      altLinkColor = link;
    }
    linkColor = link;
    int previousRule = ruleColor;
    if (previousRule == secondaryColor) {
      secondaryColor = rule;
    }
    if (previousRule == altRuleColor) {
      altRuleColor = rule;
    }
    ruleColor = rule;
  }

  public void setSingleLayout(boolean value) throws IllegalArgumentException {
    int step = stepCount + 7;
    int next = step % 128;
    stepIndex = next;
    int parity = step % 2;
    singleLayout = value;
    if (parity != 0) {
      throw null;
    }
    next += 99;
    stepCount = next % 128;
    if (next % 2 == 0) {
      throw null;
    }
  }

  public void setStrokeAndShapeColors(int stroke, int shape) throws IllegalArgumentException {
    int current = stepCount;
    int step = current + 109;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      strokeColor = stroke;
      shapeColor = shape;
      throw null;
    }
    strokeColor = stroke;
    shapeColor = shape;
    current += 29;
    stepIndex = current % 128;
  }

  public void setUnderline(boolean value) {
    int current = stepIndex = (stepCount + 97) % 128;
    underline = value;
    stepCount = (current + 23) % 128;
  }

  public List<Character> getCharacters(int index) throws IllegalStateException, IllegalArgumentException {
    int step = stepCount + 105;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      checkSegmentIndex(index);
      segments.get(index).getCharacters();
      throw null;
    }
    checkSegmentIndex(index);
    List<Character> characters = segments.get(index).getCharacters();
    int last = stepCount + 57;
    stepIndex = last % 128;
    if (last % 2 != 0) {
      throw null;
    }
    return characters;
  }

  // Colours of the other groups that still hold the old value follow the new one.
  public void setErrorAndCursorMatchColors(int error, int match) {
    int previousError = errorColor;
    if (previousError == gridColor) {
      gridColor = error;
    }
    if (previousError == altErrorColor) {
      int step = stepIndex + 117;
      stepCount = step % 128;
      if (step % 2 == 0) {
        altErrorColor = error;
        throw null;
      }
      altErrorColor = error;
    }
    if (previousError == glowColor) {
      glowColor = error;
    }
    errorColor = error;
    int previousMatch = cursorMatchColor;
    if (previousMatch == tintColor) {
      stepCount = (stepIndex + 23) % 128;
      tintColor = match;
    }
    if (previousMatch == altCursorMatchColor) {
      stepCount = (stepIndex + 19) % 128;
      altCursorMatchColor = match;
    }
    if (previousMatch == outlineTint2) {
      outlineTint2 = match;
    }
    cursorMatchColor = match;
    stepIndex = (stepCount + 51) % 128;
  }

  public void setScaleMultiplier(float value) throws IllegalArgumentException {
    int current = (stepCount + 49) % 128;
    stepIndex = current;
    if (value <= 0.0F) {
      throw new IllegalArgumentException(messages.getScaleMultiplierMessage());
    }
    scaleMultiplier = value;
    current += 11;
    stepCount = current % 128;
  }

  public void setDashGap(float value) throws IllegalArgumentException {
    stepCount = (stepIndex + 37) % 128;
    if (checkFraction(value)) {
      int step = stepIndex + 69;
      stepCount = step % 128;
      int parity = step % 2;
      dashGap = value;
      if (parity == 0) {
        throw null;
      }
    }
    int last = stepCount + 69;
    stepIndex = last % 128;
    if (last % 2 != 0) {
      int trap = 70 / 0;
    }
  }

  public void setExtendedMode(boolean value) {
    stepIndex = (stepCount + 95) % 128;
    if (getMode() != ConnectionKind.EXTENDABLE) {
      stepIndex = (stepCount + 21) % 128;
      if (getMode() != ConnectionKind.FIXED_EXTENDABLE) {
        throw new IllegalArgumentException(messages.getModeUnsupportedMessage());
      }
    }
    extendedMode = value;
    stepCount = (stepIndex + 121) % 128;
  }

  public void setIconBitmap(Bitmap bitmap) {
    int current = stepIndex = (stepCount + 125) % 128;
    iconBitmap = bitmap;
    stepCount = (current + 27) % 128;
  }

  public void setAntialias(boolean value) {
    int current = stepCount = (stepIndex + 23) % 128;
    antialias = value;
    stepIndex = (current + 103) % 128;
  }

  public void setGridAndTintColors(int grid, int tint) {
    int step = stepIndex + 21;
    stepCount = step % 128;
    if (step % 2 == 0) {
      gridColor = grid;
      tintColor = tint;
      throw null;
    }
    gridColor = grid;
    tintColor = tint;
  }

  public void setGravity(int value) {
    int current = stepCount;
    gravity = value;
    int step = current + 83;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
  }

  public void setLocked(boolean value) {
    int current = stepIndex;
    stepCount = (current + 117) % 128;
    if (value) {
      current += 19;
      stepCount = current % 128;
      if (!isClickable()) {
        throw new IllegalArgumentException(messages.getLockedRequiresClickableMessage());
      }
    }
    locked = value;
  }

  public void setClickable(boolean value) {
    if (!value) {
      int step = stepIndex + 69;
      stepCount = step % 128;
      if (step % 2 == 0) {
        isLocked();
        throw null;
      }
      if (isLocked()) {
        throw new IllegalArgumentException(messages.getLockedRequiresClickableMessage());
      }
    }
    clickable = value;
    int last = stepIndex + 89;
    stepCount = last % 128;
    if (last % 2 == 0) {
      int trap = 90 / 0;
    }
  }

  public void setAltErrorAndCursorMatchColors(int error, int match) {
    int current = stepIndex;
    int step = current + 19;
    stepCount = step % 128;
    if (step % 2 == 0) {
      altErrorColor = error;
      altCursorMatchColor = match;
      throw null;
    }
    altErrorColor = error;
    altCursorMatchColor = match;
    current += 103;
    stepCount = current % 128;
    if (current % 2 == 0) {
      throw null;
    }
  }

  public void setSummary(String text) throws IllegalArgumentException {
    int step = stepCount + 61;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      throw null;
    }
    if (text != null && text.length() > 14) {
      throw new IllegalArgumentException(messages.getSummaryTooLongMessage());
    }
    summary = text;
    stepCount = (stepIndex + 97) % 128;
  }

  public void setHintText(String text) {
    int current = (stepIndex + 99) % 128;
    stepCount = current;
    if (text != null) {
      current += 81;
      stepIndex = current % 128;
      if (text.length() > 14) {
        throw new IllegalArgumentException(messages.getHintTooLongMessage());
      }
    }
    hintText = text;
    int step = stepIndex + 27;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
  }

  public void setMetricsProvider(Alignment provider) {
    int current = stepIndex;
    metricsProvider = provider;
    stepCount = (current + 3) % 128;
  }

  public void setMaxScale(float scale) throws IllegalArgumentException {
    int current = stepCount;
    stepIndex = (current + 23) % 128;
    if (!(scale < 2.0F)) {
      current += 81;
      stepIndex = current % 128;
      if (!(scale > 4.0F)) {
        maxScale = scale;
        return;
      }
    }
    throw new IllegalArgumentException(messages.getMaxScaleRangeMessage());
  }

  public void setGlyphBitmap(Bitmap bitmap, float scale) {
    stepCount = (stepIndex + 33) % 128;
    if (checkFraction(scale)) {
      stepIndex = (stepCount + 115) % 128;
      imageScale = scale;
    }
    glyphBitmap = bitmap;
  }

  public void setPrimaryColor(int color) {
    int current = stepIndex;
    primaryColor = color;
    int step = current + 51;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
  }

  public void setBorderWidth(float width) {
    stepCount = (stepIndex + 43) % 128;
    if (checkFraction(width)) {
      stepCount = (stepIndex + 35) % 128;
      borderWidth = width;
    }
  }

  public void setDuration(long value) throws IllegalArgumentException {
    int current = stepIndex;
    int step = current + 51;
    stepCount = step % 128;
    if ((step % 2 == 0 ? value < 0L : value < 0L) || value > 9999L) {
      throw new IllegalArgumentException(messages.getDurationRangeMessage());
    }
    duration = value;
    current += 87;
    stepCount = current % 128;
  }

  public void setSelectionIndex(int index, float scale) {
    int step = stepIndex + 19;
    stepCount = step % 128;
    if (step % 2 == 0) {
      checkFraction(scale);
      throw null;
    }
    if (checkFraction(scale)) {
      fontScale = scale;
      stepCount = (stepIndex + 93) % 128;
    }
    selectionIndex = index;
  }

  public void setRegularTypeface(Typeface typeface) {
    int step = stepCount + 53;
    int next = step % 128;
    stepIndex = next;
    int parity = step % 2;
    regularTypeface = typeface;
    if (parity != 0) {
      throw null;
    }
    next += 89;
    stepCount = next % 128;
    if (next % 2 == 0) {
      throw null;
    }
  }

  public void setTitle(String text) throws IllegalArgumentException {
    int step = stepIndex + 47;
    stepCount = step % 128;
    missing: {
      if (step % 2 == 0) {
        int trap = 38 / 0;
        if (text == null) {
          break missing;
        }
      } else if (text == null) {
        break missing;
      }
      title = text.trim();
      int last = stepIndex + 47;
      stepCount = last % 128;
      if (last % 2 == 0) {
        throw null;
      }
      return;
    }
    throw new IllegalArgumentException(messages.getNullTextMessage());
  }

  public void setFrameColor(int frameColor, long timeoutMillis) throws IllegalArgumentException {
    int current = (stepCount + 53) % 128;
    stepIndex = current;
    if (frameColor == 0) {
      throw new IllegalArgumentException(messages.getFrameColorZeroMessage());
    }
    this.frameColor = frameColor;
    if (timeoutMillis < 1L || timeoutMillis > 5000L) {
      throw new IllegalArgumentException(messages.getTimeoutRangeMessage());
    }
    this.timeoutMillis = timeoutMillis;
    current += 19;
    stepCount = current % 128;
    if (current % 2 == 0) {
      throw null;
    }
  }

  public void setTertiaryTypeface(Typeface tertiaryTypeface) {
    int current = stepCount = (stepIndex + 91) % 128;
    this.tertiaryTypeface = tertiaryTypeface;
    int step = current + 117;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      int trap = 50 / 0;
    }
  }

  public void setDisabledTextAndHintColors(int disabledText, int hint) {
    int step = stepIndex + 53;
    stepCount = step % 128;
    if (step % 2 == 0) {
      disabledTextColor = disabledText;
      hintColor = hint;
      int trap = 27 / 0;
    } else {
      disabledTextColor = disabledText;
      hintColor = hint;
    }
  }

  public void setLetterSpacing(float value) throws IllegalArgumentException {
    stepCount = (stepIndex + 23) % 128;
    if (checkFraction(value)) {
      letterSpacing = value;
    }
    stepIndex = (stepCount + 19) % 128;
  }

  // Builds a zero-filled list of the same size, then empties it again.
  private List<? extends Object> wipeList(List<? extends Object> list) {
    if (list != null && !list.isEmpty()) {
      ArrayList<Object> blank = new ArrayList<>();
      for (int i = 0; i < list.size(); i++) {
        stepIndex = (stepCount + 49) % 128;
        blank.add(i, Character.valueOf('\0'));
      }
      blank.clear();
      blank.trimToSize();
      blank.clear();
      stepIndex = (stepCount + 43) % 128;
      blank.trimToSize();
      stepCount = (stepIndex + 33) % 128;
      list = blank;
    }
    return list;
  }

  public void setBaselineOffset(int offset, float value) {
    int step = stepIndex + 79;
    stepCount = step % 128;
    if (step % 2 == 0) {
      checkFraction(value);
      throw null;
    }
    if (checkFraction(value)) {
      lineSpacing = value;
    }
    baselineOffset = offset;
    int last = stepIndex + 3;
    stepCount = last % 128;
    if (last % 2 == 0) {
      throw null;
    }
  }

  public void setSecondaryTypeface(Typeface typeface) {
    int step = stepCount + 9;
    stepIndex = step % 128;
    int parity = step % 2;
    secondaryTypeface = typeface;
    if (parity != 0) {
      throw null;
    }
  }

  public void setScaleRatio(double ratio) throws IllegalArgumentException {
    int current = stepIndex;
    int step = current + 23;
    stepCount = step % 128;
    if (step % 2 == 0 ? ratio <= 1.0 : ratio <= 0.0) {
      throw new IllegalArgumentException(messages.getScaleRatioMessage());
    }
    scaleRatio = ratio;
    current++;
    stepCount = current % 128;
  }

  public void setAltSelectedAndHighlightColors(int selected, int highlight) {
    int current = stepCount;
    altSelectedColor = selected;
    altHighlightColor = highlight;
    stepIndex = (current + 101) % 128;
  }

  // Shifts each char, optionally rotates the result by split places and reverses it.
  private static String decode(int shift, int length, String source, int split, boolean reverse) {
    Object chars = source;
    if (source != null) {
      stepIndex = (stepCount + 97) % 128;
      chars = source.toCharArray();
      stepIndex = (stepCount + 75) % 128;
    }
    char[] input = (char[]) chars;
    char[] output = new char[length];
    int index = 0;
    for (int i = 0; i < length; i++) {
      output[i] = (char) ((output[i] = (char) (input[i] + shift)) - decodeKey);
    }
    if (split > 0) {
      stepIndex = (stepCount + 37) % 128;
      char[] copy = new char[length];
      System.arraycopy(output, 0, copy, 0, length);
      int tail = length - split;
      System.arraycopy(copy, 0, output, tail, split);
      System.arraycopy(copy, split, output, 0, tail);
    }
    if (reverse) {
      int step = stepCount + 23;
      stepIndex = step % 128;
      int parity = step % 2;
      char[] reversed = new char[length];
      for (; index < length; index++) {
        stepCount = (stepIndex + 5) % 128;
        reversed[index] = output[length - index - 1];
      }
      output = reversed;
    }
    return new String(output);
  }

  public void setLayoutMode(GridMode layoutMode) throws IllegalArgumentException {
    int current = stepIndex;
    stepCount = (current + 37) % 128;
    if (layoutMode == null) {
      throw new IllegalArgumentException(messages.getNullLayoutModeMessage());
    }
    this.layoutMode = layoutMode;
    current += 57;
    stepCount = current % 128;
    if (current % 2 == 0) {
      throw null;
    }
  }

  public void setCaptionText(String text) throws IllegalArgumentException {
    stepCount = (stepIndex + 99) % 128;
    if (text == null) {
      throw new IllegalArgumentException(messages.getNullTextMessage());
    }
    captionText = text.trim();
    stepCount = (stepIndex + 105) % 128;
  }

  public void setStyleProvider(Alignment provider) {
    int step = stepIndex + 61;
    int next = step % 128;
    stepCount = next;
    int parity = step % 2;
    styleProvider = provider;
    if (parity == 0) {
      throw null;
    }
    next += 53;
    stepIndex = next % 128;
    if (next % 2 != 0) {
      throw null;
    }
  }

  public void setStrokeScale(float scale) throws IllegalArgumentException {
    int current = stepIndex;
    stepCount = (current + 85) % 128;
    if (scale <= 0.0F) {
      throw new IllegalArgumentException(messages.getStrokeScaleMessage());
    }
    strokeScale = scale;
    current++;
    stepCount = current % 128;
  }

  public void setAccentColor(int color) {
    int current = stepIndex;
    accentColor = color;
    int step = current + 95;
    stepCount = step % 128;
    if (step % 2 == 0) {
      throw null;
    }
  }

  public void setMonochrome(boolean value) {
    int step = stepIndex + 31;
    int next = step % 128;
    stepCount = next;
    int parity = step % 2;
    monochrome = value;
    if (parity == 0) {
      throw null;
    }
    next += 11;
    stepIndex = next % 128;
  }

  public void setFocusAndSecondaryColors(int focus, int secondary) {
    int current = stepCount;
    int step = current + 63;
    stepIndex = step % 128;
    if (step % 2 != 0) {
      focusColor = focus;
      secondaryColor = secondary;
      throw null;
    }
    focusColor = focus;
    secondaryColor = secondary;
    current += 85;
    stepIndex = current % 128;
    if (current % 2 != 0) {
      throw null;
    }
  }

  public void setCursorPosition(int position, float scale) {
    stepCount = (stepIndex + 101) % 128;
    if (checkFraction(scale)) {
      int step = stepIndex + 55;
      stepCount = step % 128;
      if (step % 2 == 0) {
        imageScale = scale;
        throw null;
      }
      imageScale = scale;
    }
    cursorPosition = position;
  }

  public void setAlpha(float alpha) throws IllegalArgumentException {
    stepIndex = (stepCount + 107) % 128;
    if (checkFraction(alpha)) {
      int step = stepIndex + 57;
      stepCount = step % 128;
      int parity = step % 2;
      this.alpha = alpha;
      if (parity == 0) {
        int trap = 42 / 0;
      }
    }
  }

  public void setOpacityRatio(double ratio) throws IllegalArgumentException {
    int step = stepIndex + 87;
    int next = step % 128;
    stepCount = next;
    if (step % 2 == 0 ? ratio <= 1.0 : ratio <= 0.0) {
      throw new IllegalArgumentException(messages.getOpacityRatioMessage());
    }
    opacityRatio = ratio;
    next += 5;
    stepIndex = next % 128;
    if (next % 2 != 0) {
      throw null;
    }
  }
}
