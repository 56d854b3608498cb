/*
 * Hosts a PageGallery inside a dialog and keeps its pixel size in step with a shared TextStyle
 * presenter. The presenter, held weakly, is created in onCreate; the view is built at the
 * presenter's size in onCreateView. One-shot global-layout watchers then call updateLayout, which
 * runs applyLayoutSize to recompute and push the size once the view's measured size changes. The
 * public methods forward taps, drags, page selection and resets to the view after checking the
 * presenter's rules, and static counters shared by every instance pick between equivalent branches
 * by parity.
 */
package util.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

import util.app.ui.callback.Callback2;
import util.a.y.lexicon.ConnectionKind;
import util.a.y.lexicon.TextStyle;
import util.ui.overlay.PageGallery;
import util.strings.StringTable;

/**
 * Built through newInstance so that the callback is stored before the view is created; retained
 * across configuration changes, so size updates come from onConfigurationChanged rather than from
 * a fresh instance.
 */
public class ResizableDialogFragment extends DialogFragment
{
    /**
     * Subtracted from every character in decodeChars; set by initCharShift during static
     * initialisation, before any decode runs.
     */
    private static int    charShift;
    /**
     * Byte table read by decodeBytes at offsets chosen by its callers; filled by initKey.
     */
    private static byte[] keyBytes = null;
    private static int    keySeed;
    /**
     * Together with branchState, a static counter advanced modulo 128 by most methods, whose
     * parity picks between branches; every instance shares it.
     */
    private static int    branchSeed;
    private static int    branchState;
    /**
     * Simple class name, fixed once at class load.
     */
    private static final String TAG;

    /**
     * Last pixel height computed for the content view, from the presenter in onCreateView or from
     * the screen in applyLayoutSize.
     */
    private int                              height;
    /**
     * The dialog's only view; nulled in onDestroy so that the retained fragment does not keep it.
     */
    private PageGallery                      contentView;
    /**
     * Last pixel width, kept in step with height by the same methods.
     */
    private int                              width;
    /**
     * Weak, so this fragment does not keep the shared presenter alive; each use re-reads it and
     * skips work when it has been cleared.
     */
    private WeakReference<TextStyle>         presenterRef;
    /**
     * Callback stored by newInstance and handed to the PageGallery constructor; it stays null if
     * the fragment is built any other way.
     */
    private Callback2                        config;
    /**
     * Activity captured in onCreateView; applyLayoutSize reads it, so that method must not run
     * before the view exists.
     */
    private Context                          context;

    static {
        // The key table must exist before any decodeBytes call, and the shift must be set before
        // decodeChars runs, so both are initialised first.
        initKey();
        branchSeed = 0;
        branchState = 1;
        initCharShift();
        TAG = ResizableDialogFragment.class.getSimpleName();
        branchSeed = (branchState + 17) % 128;
    }


    /**
     * Resizes the content view. In fullscreen mode with a live dialog it derives the pixel size
     * from the screen and the presenter's ratios; otherwise it copies the view's measured size
     * into the presenter.
     */
    private void applyLayoutSize() {
        try {
            TextStyle presenter = presenterRef.get();
            // A cleared presenter leaves the view untouched.
            if (presenter == null)
            { return;
            }

            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            Dialog dialog = getDialog();
            if (presenter.isFullscreen()) {
                branchState = (branchSeed + 81) % 128;
                // A null dialog skips the fullscreen branch and falls through to the measured-size
                // path below.
                if (dialog != null) {
                    Window window = dialog.getWindow();
                    // Existing window attributes are copied so that only the width, height and
                    // gravity change; the dialog then wraps the content view, whose own size is
                    // set below.
                    wmlp.copyFrom(window.getAttributes());
                    wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(wmlp);
                    window.setGravity(Gravity.CENTER);
                    Context ctx = context;
                    // The decoded name is passed to a method looked up reflectively on a class
                    // named by decodeBytes and invoked on the activity; the result is used as a
                    // WindowManager.
                    String serviceName = decodeChars("", 296, 2, 6, false).intern();
                    byte[] key;
                    Object service;
                    try {
                        Object[] args = {serviceName};
                        key = keyBytes;
                        byte first = (byte) (key[52] + 1);
                        byte second = first;
                        service = Class.forName(decodeBytes(first, second, (byte) (second | 0x30)))
                                .getMethod(decodeBytes(key[15], (byte) -key[26], key[43]), String.class)
                                .invoke(ctx, args);
                    } catch (Throwable t) {
                        // Reflection wraps failures in InvocationTargetException; unwrapping
                        // rethrows the invoked method's own exception instead.
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    WindowManager manager = (WindowManager) service;
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    manager.getDefaultDisplay().getMetrics(outMetrics);
                    int maxH = outMetrics.heightPixels;
                    double maxW = outMetrics.widthPixels;
                    // Size is the screen size times the presenter's ratios, truncated: a
                    // 1080-pixel-wide screen with ratio 0.8 gives 864.
                    width = (int) (presenter.getWidthRatio() * maxW);
                    double screenHeight = maxH;
                    height = (int) (screenHeight * presenter.getHeightRatio());
                    Context resourcesContext = context;
                    byte resourcesLength;
                    Resources resources;
                    try {
                        byte first = (byte) (key[52] + 1);
                        byte second = first;
                        Class<?> contextClass = Class.forName(decodeBytes(first, second, (byte) (second | 0x30)));
                        resourcesLength = (byte) 11;
                        byte negated = (byte) -key[26];
                        // Looked up in the same reflective way; the result is used as the
                        // Resources for the density and orientation checks below.
                        resources = (Resources) contextClass.getMethod(decodeBytes(resourcesLength, negated, (byte) (negated + 5)), null)
                                .invoke(resourcesContext, null);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    // Only at density 0.75 in portrait do both ratios give way to a fixed 70%: a
                    // 480 by 800 screen yields 336 by 560.
                    if (resources.getDisplayMetrics().density == .75) {
                        branchState = (branchSeed + 15) % 128;
                        Context orientationContext = context;
                        Resources currentResources;
                        try {
                            byte first = (byte) (key[52] + 1);
                            byte second = first;
                            Class<?> contextClass = Class.forName(decodeBytes(first, second, (byte) (second | 0x30)));
                            byte negated = (byte) -key[26];
                            currentResources = (Resources) contextClass.getMethod(decodeBytes(resourcesLength, negated, (byte) (negated + 5)), null)
                                    .invoke(orientationContext, null);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        if (currentResources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            width = (int) (maxW * .7);
                            height = (int) (screenHeight * .7);
                        }
                    }
                    // The layout params are mutated and set back, so the parent re-lays out the
                    // view at the new size.
                    ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                    lp.width = width;
                    lp.height = height;
                    contentView.setLayoutParams(lp);
                    try {
                        // The presenter may reject a size with IllegalArgumentException; the view
                        // is still resized to the computed values.
                        presenter.setHeight((float) height);
                        presenter.setWidth((float) width);
                        branchState = (branchSeed + 21) % 128;
                    } catch (IllegalArgumentException ide) {
                        // noop
                    }
                    contentView.resize(width, height);
                    // Back is consumed here and finishes the whole host activity, not just this
                    // dialog; other keys go on to default handling.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                      @Override
                      public boolean onKey(DialogInterface dialog_ ,
                                           int keyCode ,
                                           KeyEvent event
                      ) {
                          if (keyCode == KeyEvent.KEYCODE_BACK) {
                              ResizableDialogFragment.this.getActivity().finish();
                              return true;
                          }
                          return false;
                      }
                    });
                    branchSeed = (branchState + 91) % 128;
                    // Clipping is enabled and the view redrawn on both paths so the new bounds
                    // take effect at once.
                    contentView.enableClip();
                    contentView.invalidate();
                    return;
                }
            }
            try {
                // Before the first layout the measured size is 0, so zero values are not copied
                // into the presenter.
                if (contentView.getHeight() > 0) {
                    presenter.setHeight((float) contentView.getHeight());
                }
                if (contentView.getWidth() > 0) {
                    branchState = (branchSeed + 39) % 128;
                    presenter.setWidth((float) contentView.getWidth());
                }
                contentView.resize(contentView.getWidth(), contentView.getHeight());
            } catch (IllegalArgumentException ide) {
                // noop
            }
            contentView.enableClip();
            contentView.invalidate();
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions from the reflective calls leave a method that
            // declares none.
            throw rethrow(thrown);
        }
    }


    // Builds a string from the key table.
    private static String decodeBytes(byte lengthOffset, byte start, byte position) {
        byte[] key = keyBytes;
        int index = 52 - position;
        int value = start + 97;
        byte[] out = new byte[23 - lengthOffset];
        int last = 22 - lengthOffset;
        decode: {
            int step;
            int count;
            // With no key table, the first step equals the last index, so the loop below still
            // fills every byte.
            if (key == null) {
                step = last;
                count = 0;
            } else {
                count = 0;
                out[count] = (byte) value;
                if (count == last) {
                    break decode;
                }
                step = key[index];
                count++;
            }
            while (true) {
                index++;
                value = value + -step - 8;
                out[count] = (byte) value;
                if (count == last) {
                    break;
                }
                step = key[index];
                count++;
            }
        }
        // This String constructor maps each byte to one character with a zero high byte, so no
        // charset is involved.
        return new String(out, 0);
    }


    /**
     * Static accessor used by the global-layout listener; it also advances the shared counters.
     */
    public static PageGallery getContentView(ResizableDialogFragment param) {
        int next = branchState + 1;
        branchSeed = next % 128;
        int parity = next % 2;
        PageGallery view = param.contentView;
        if (parity != 0) {
            throw null;
        }
        return view;
    }


    /**
     * Sets the shift subtracted from each character in decodeChars.
     */
    public static void initCharShift() {
        charShift = 186;
    }


    /**
     * Bridge from the view's layout-change listener; it installs a fresh one-shot size watcher
     * each time the view's dimensions change.
     */
    public static void onLayoutChanged(ResizableDialogFragment param) {
        branchState = (branchSeed + 103) % 128;
        param.watchLayoutChanges();
        branchSeed = (branchState + 5) % 128;
    }


    /**
     * Because the fragment is retained, a rotation arrives here with the old view still attached.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // In non-fullscreen mode a watcher is armed first, so that once the new configuration
            // lays the view out at a different size, updateLayout copies that size into the
            // presenter; both parity branches do the same.
            if (presenterRef.get() != null) {
                int next = branchSeed + 39;
                branchState = next % 128;
                if (next % 2 == 0) {
                    boolean val = presenterRef.get().isFullscreen();
                    try {
                        Class<Object> objectClass = Object.class;
                        byte[] key = keyBytes;
                        ((Integer) objectClass.getMethod(decodeBytes((byte) 15, key[15], (byte) (key[52] + 1)), null)
                                .invoke(null, null)).intValue();
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    if (!val) {
                        branchState = (branchSeed + 19) % 128;
                        watchLayoutChanges();
                    }
                } else if (!presenterRef.get().isFullscreen()) {
                    branchState = (branchSeed + 19) % 128;
                    watchLayoutChanges();
                }
            }
            // Runs at once as well, so the fullscreen size is recomputed against the new screen
            // without waiting for a layout pass.
            applyLayoutSize();
            branchSeed = (branchState + 21) % 128;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is a process-wide instance, referenced weakly here.
        presenterRef = new WeakReference<>(TextStyle.getInstance());
        // Keeps this instance, and its fields, across activity recreation.
        setRetainInstance(true);
        int next = branchSeed + 95;
        branchState = next % 128;
        if (next % 2 == 0) {
            int unused = 56 / 0;
        }
    }


    /**
     * Builds the content view at the presenter's size, asks the dialog for its window feature, and
     * arms the two resize listeners.
     */
    @Override
    @TargetApi(11)
    public View onCreateView(LayoutInflater inflater ,
                             ViewGroup container ,
                             Bundle savedInstanceState
    ) {
        try {
            context = getActivity();
            TextStyle presenter = presenterRef.get();
            if (presenter == null) {
                // Without a presenter no view is created.
                return null;
            }
            // In fullscreen mode the presenter's size is set from the screen and its ratios before
            // it is read back below, so the view starts at the fullscreen size.
            if (presenter.isFullscreen()) {
                Context ctx = context;
                String serviceName = decodeChars("", 296, 2, 6, false).intern();
                Object service;
                try {
                    Object[] args = {serviceName};
                    byte[] key = keyBytes;
                    byte first = (byte) (key[52] + 1);
                    byte second = first;
                    service = Class.forName(decodeBytes(first, second, (byte) (second | 0x30)))
                            .getMethod(decodeBytes(key[15], (byte) -key[26], key[43]), String.class)
                            .invoke(ctx, args);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
                WindowManager manager = (WindowManager) service;
                DisplayMetrics outMetrics = new DisplayMetrics();
                manager.getDefaultDisplay().getMetrics(outMetrics);
                int maxH = outMetrics.heightPixels;
                double maxW = outMetrics.widthPixels;
                try {
                    presenter.setWidth((float) (int) (maxW * presenter.getWidthRatio()));
                    presenter.setHeight((float) (int) (maxH * presenter.getHeightRatio()));
                    branchSeed = (branchState + 33) % 128;
                } catch (IllegalArgumentException ide) {
                    // noop
                }
            }
            // In the other mode the presenter's stored size is used as it is.
            width = (int) presenter.getWidth();
            height = (int) presenter.getHeight();
            // The callback stored by newInstance is passed on here.
            contentView = new PageGallery(getActivity(), config);
            contentView.setOrientation(LinearLayout.VERTICAL);
            contentView.setup(width, height);
            Dialog dl = getDialog();
            // The window feature must be requested before the dialog's content is set, which has
            // not yet happened while onCreateView runs.
            if (dl != null) {
                int next = branchSeed + 61;
                branchState = next % 128;
                if (next % 2 == 0) {
                    dl.getWindow().requestFeature(Window.FEATURE_OPTIONS_PANEL);
                } else {
                    dl.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                }
                branchSeed = (branchState + 23) % 128;
            }
            // First one-shot watcher: the first real layout of the view triggers updateLayout.
            watchLayoutChanges();

            View view = contentView;
            if (view != null) {
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v ,
                                               int left ,
                                               int top ,
                                               int right ,
                                               int bottom ,
                                               int oldLeft ,
                                               int oldTop ,
                                               int oldRight ,
                                               int oldBottom
                    ) {
                        // Only a change in width or height counts. A pure move is ignored: left
                        // going from 0 to 10 and right from 100 to 110 keeps the width at 100.
                        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                            ResizableDialogFragment.onLayoutChanged(ResizableDialogFragment.this);
                        }
                    }
                });
            }
            PageGallery result = contentView;
            branchState = (branchSeed + 53) % 128;
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * Both parity branches release the view and clear the field before the superclass teardown.
     */
    @Override
    public void onDestroy() {
        try {
            int next = branchState + 93;
            branchSeed = next % 128;
            if (next % 2 != 0) {
                if (contentView != null) {
                    contentView.release();
                }
                contentView = null;
                super.onDestroy();
                try {
                    Class<Object> objectClass = Object.class;
                    byte[] key = keyBytes;
                    ((Integer) objectClass.getMethod(decodeBytes((byte) 15, key[15], (byte) (key[52] + 1)), null)
                            .invoke(null, null)).intValue();
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            } else {
                if (contentView != null) {
                    contentView.release();
                }
                contentView = null;
                super.onDestroy();
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * Resets the view's content in place; it does nothing when no view exists.
     */
    public void recycleContent() {
        branchState = (branchSeed + 89) % 128;
        PageGallery view = contentView;
        if (view != null) {
            view.reset();
            branchSeed = (branchState + 111) % 128;
        }
    }


    /**
     * Static entry used by the global-layout watcher to re-run applyLayoutSize after the view's
     * size changed.
     */
    public static void updateLayout(ResizableDialogFragment fragment) {
        try {
            int next = branchState + 81;
            branchSeed = next % 128;
            int parity = next % 2;
            fragment.applyLayoutSize();
            if (parity != 0) {
                throw null;
            }
            int after = branchSeed + 61;
            branchState = after % 128;
            if (after % 2 == 0) {
                try {
                    Class<Object> objectClass = Object.class;
                    byte[] key = keyBytes;
                    ((Integer) objectClass.getMethod(decodeBytes((byte) 15, key[15], (byte) (key[52] + 1)), null)
                            .invoke(null, null)).intValue();
                    return;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * Stores the callback later handed to PageGallery in onCreateView.
     */
    private void setConfig(Callback2 obj) {
        try {
            int next = branchState = (branchSeed + 83) % 128;
            config = obj;
            int after = next + 45;
            branchSeed = after % 128;
            if (after % 2 != 0) {
                try {
                    Class<Object> objectClass = Object.class;
                    byte[] key = keyBytes;
                    ((Integer) objectClass.getMethod(decodeBytes((byte) 15, key[15], (byte) (key[52] + 1)), null)
                            .invoke(null, null)).intValue();
                    return;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * Creates the fragment and stores its callback; use this factory rather than the constructor
     * so that config is set.
     */
    public static ResizableDialogFragment newInstance(Callback2 config) {
        ResizableDialogFragment fragment = new ResizableDialogFragment();
        fragment.setConfig(config);
        branchSeed = (branchState + 9) % 128;
        return fragment;
    }


    /**
     * Captures the view's current size and registers a global-layout listener that fires
     * updateLayout once, on the first layout pass where that size differs.
     */
    @TargetApi(16)
    private void watchLayoutChanges() {
        int next = branchState + 13;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            PageGallery view = contentView;
            int unused = 7 / 0;
            if (view == null) {
                return;
            }
        } else if (contentView == null) {
            return;
        }

        // Captured when the watcher is installed, so the comparison is against the size at that
        // moment, not against the previous pass.
        final int lastHeight = contentView.getHeight();
        final int lastWidth = contentView.getWidth();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // control the layout change within this fragment
                if (getContentView(ResizableDialogFragment.this) != null) {
                    int newHeight = getContentView(ResizableDialogFragment.this).getHeight();
                    int newWidth = getContentView(ResizableDialogFragment.this).getWidth();
                    // The three branches together cover any change to either dimension: both,
                    // height only, or width only. The listener removes itself before resizing, so
                    // its own resize does not retrigger it, and it stays registered while the size
                    // is unchanged.
                    if (newHeight != lastHeight && newWidth != lastWidth) {
                        getContentView(ResizableDialogFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateLayout(ResizableDialogFragment.this);
                    } else if (newHeight != lastHeight && newWidth == lastWidth) {
                        getContentView(ResizableDialogFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateLayout(ResizableDialogFragment.this);
                    } else if (newHeight == lastHeight && newWidth != lastWidth) {
                        getContentView(ResizableDialogFragment.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateLayout(ResizableDialogFragment.this);
                    }
                }
            }
        });
        branchSeed = (branchState + 107) % 128;
    }


    /**
     * Forwards a simulated tap to the view if one exists.
     */
    public void suspendContent() {
        try {
            branchState = (branchSeed + 9) % 128;
            PageGallery view = contentView;
            if (view != null) {
                view.simulateTap();
            }
            int next = branchSeed + 11;
            branchState = next % 128;
            if (next % 2 == 0) {
                try {
                    Class<Object> objectClass = Object.class;
                    byte[] key = keyBytes;
                    ((Integer) objectClass.getMethod(decodeBytes((byte) 15, key[15], (byte) (key[52] + 1)), null)
                            .invoke(null, null)).intValue();
                    return;
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw t;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * Forwards a simulated drag to the view, refusing first when the presenter reports a
     * restricted connection kind.
     */
    public void showContent() throws UnsupportedOperationException {
        try {
            int next = branchSeed + 61;
            branchState = next % 128;
            check: {
                if (next % 2 == 0) {
                    Object presenter = presenterRef.get();
                    try {
                        Class<Object> objectClass = Object.class;
                        byte[] key = keyBytes;
                        ((Integer) objectClass.getMethod(decodeBytes((byte) 15, key[15], (byte) (key[52] + 1)), null)
                                .invoke(null, null)).intValue();
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    // A cleared presenter skips the restriction check, and the drag still goes
                    // through.
                    if (presenter == null) {
                        break check;
                    }
                } else if (presenterRef.get() == null) {
                    break check;
                }
                if (presenterRef.get().getConnectionKind() == ConnectionKind.RESTRICTED) {
                    // The message text comes from the shared string table.
                    throw new UnsupportedOperationException(StringTable.getInstance().getRestrictedMessage());
                }
            }
            PageGallery view = contentView;
            if (view != null) {
                int after = branchState + 27;
                branchSeed = after % 128;
                int parity = after % 2;
                view.simulateDrag();
                if (parity != 0) {
                    int unused = 70 / 0;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    /**
     * Selects page 0 or 1 of the view. Rejects any request while the presenter locks orientation,
     * and accepts 1 only when the presenter allows switching.
     */
    public void setContentOrientation(int orientation) {
        try {
            check: {
                // The lock check needs a live presenter; when it has been cleared, only the range
                // check below applies.
                if (presenterRef.get() != null) {
                    int next = branchState + 117;
                    branchSeed = next % 128;
                    if (next % 2 != 0) {
                        boolean fixedOrientation = presenterRef.get().isOrientationLocked();
                        int unused = 2 / 0;
                        if (!fixedOrientation) {
                            break check;
                        }
                    } else if (!presenterRef.get().isOrientationLocked()) {
                        break check;
                    }
                    throw new IllegalArgumentException(
                            StringTable.getInstance().getOrientationLockedMessage()
                    );
                }
            }
            // With switching allowed, 0 and 1 pass and 2 fails. Without it, or with no presenter,
            // only 0 passes, so 1 fails with the not-supported message.
            if (presenterRef.get() != null && presenterRef.get().isOrientationSwitchAllowed()) {
                if (orientation != 0 && orientation != 1) {
                    throw new IllegalArgumentException(StringTable.getInstance().getInvalidOrientationMessage());
                }
            } else if (orientation != 0) {
                throw new IllegalArgumentException(StringTable.getInstance().getOrientationNotSupportedMessage());
            }
            PageGallery view = contentView;
            if (view != null) {
                int next = branchSeed + 83;
                branchState = next % 128;
                int parity = next % 2;
                // Runs only after every check passed, so an invalid request leaves the view's page
                // unchanged.
                view.selectPage(orientation);
                if (parity == 0) {
                    try {
                        Class<Object> objectClass = Object.class;
                        byte[] key = keyBytes;
                        ((Integer) objectClass.getMethod(decodeBytes((byte) 15, key[15], (byte) (key[52] + 1)), null)
                                .invoke(null, null)).intValue();
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                }
                branchState = (branchSeed + 35) % 128;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }


    // Shifts, rotates and optionally reverses the characters of an encoded string.
    private static String decodeChars(String source, int offset, int rotation, int length, boolean reverse) {
        Object chars = source;
        if (source != null) {
            chars = source.toCharArray();
            branchSeed = (branchState + 103) % 128;
        }
        char[] input = (char[]) chars;
        char[] output = new char[length];
        int j = 0;
        for (int i = 0; i < length; i++) {
            branchState = (branchSeed + 15) % 128;
            output[i] = (char) ((output[i] = (char) (input[i] + offset)) - charShift);
        }
        if (rotation > 0) {
            char[] temp = new char[length];
            System.arraycopy(output, 0, temp, 0, length);
            // The first rotation characters move to the tail and the rest shift to the front,
            // through a copy so the two ranges do not overwrite each other.
            int split = length - rotation;
            System.arraycopy(temp, 0, output, split, rotation);
            System.arraycopy(temp, rotation, output, 0, split);
        }
        if (reverse) {
            char[] reversed = new char[length];
            branchSeed = (branchState + 83) % 128;
            for (; j < length; j++) {
                reversed[j] = output[length - j - 1];
            }
            output = reversed;
        }
        return new String(output);
    }


    /**
     * Assigns the key table and its seed.
     */
    private static void initKey() {
        keyBytes = new byte[]{};
        keySeed = 198;
    }


    /**
     * Generic erasure makes the cast to T unchecked at runtime, so the original throwable, checked
     * or not, propagates unchanged; the RuntimeException return type lets callers write throw
     * rethrow(t) so the compiler treats the path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
