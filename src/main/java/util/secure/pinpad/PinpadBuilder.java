package util.secure.pinpad;

import androidx.fragment.app.DialogFragment;

import com.welrotec.idp.mobile.core.ActivationException;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputBuilder;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputException;
import com.welrotec.idp.mobile.ui.secureinput.SecurePinpadListener;

import java.util.ArrayList;
import java.util.List;

import util.mobile.secure.callback.Callback2;
import util.codec4.NumericCodec;
import util.dialog.ResizableDialogFragment;
import util.entropy.SecureRandomSource;
import util.errors2.Environment;
import util.errors3.FormattedRuntimeException;
import util.a.y.lexicon.ConnectionKind;
import util.a.y.lexicon.TextStyle;
import util.a.y.license.ActivationFeature;
import util.pin.PinAuthenticator;
import util.store.MethodMarker;
import util.strings.StringTable;

@Deprecated
public class PinpadBuilder
implements SecureInputBuilder, Cloneable, Callback2 {
    private SecurePinpadListener pinpadListener;
    private String characterArray;
    private String encoding;
    private boolean automaticOkEnabled;
    private boolean automaticEnabled;
    private TextStyle pinpadView;
    private DialogFragment dialog;
    private StringTable errorMessages;
    private List<Integer> firstIndexes;
    private List<Integer> secondIndexes;
    // Counters mixed into the opaque control-flow checks below.
    private static int stateA;
    private static int stateB;
    private static PinpadBuilder instance;
    private static int byteOffset;
    private static byte[] decodeBytes = null;
    private static char[] decodeChars;
    private static long seed;

    public PinpadBuilder() {
        this.encoding = PinpadBuilder.decryptString(0, 5, '\u0000').intern();
        this.automaticOkEnabled = false;
        this.automaticEnabled = true;
        if (!Environment.getActivator().hasFeature(ActivationFeature.PINPAD)) {
            String string = PinpadBuilder.decryptString(5, 60, '\u1e9c').intern();
            throw new ActivationException(string);
        }
        TextStyle.clearInstance();
        this.pinpadView = TextStyle.getInstance();
        this.errorMessages = StringTable.getInstance();
        this.applyDefaultStyle();
    }

    @Override
    public DialogFragment buildPinpad(boolean bl, boolean bl2, boolean bl3, SecurePinpadListener securePinpadListener) {
        int n = stateB;
        int n2 = n & 0x3D;
        int n3 = -(-(n | 0x3D));
        int n4 = (n2 & n3) + (n2 | n3);
        stateA = n4 % 128;
        if (n4 % 2 != 0) {
            throw null;
        }
        if (securePinpadListener == null) {
            String string = PinpadBuilder.decryptString(121, 23, '\u0000').intern();
            throw new NullPointerException(string);
        }
        this.pinpadListener = securePinpadListener;
        String string = this.characterArray;
        if (string != null) {
            int n5 = n & 7;
            int n6 = n | 7;
            stateA = ((n5 & n6) + (n6 | n5)) % 128;
            this.pinpadView.setCharacters(NumericCodec.toCharList(string));
            int n7 = stateA;
            int n8 = n7 & 3;
            stateB = (((n7 ^ 3 | n8) << 1) - ~-((n7 | 3) & ~n8) - 1) % 128;
        } else {
            this.pinpadView.setCharacters(NumericCodec.toCharList(PinpadBuilder.decryptString(65, 10, '\u0000').intern()));
            int n5 = stateB;
            int n6 = (n5 ^ 0x11 | n5 & 0x11) << 1;
            int n7 = -(~n5 & 0x11 | n5 & ~0x11);
            stateA = (((n6 | n7) << 1) - (n7 ^ n6)) % 128;
        }
        this.pinpadView.setLocked(bl3);
        this.pinpadView.setMonochrome(bl);
        SecureRandomSource secureRandomSource = new SecureRandomSource();
        this.pinpadView.setDuration(Math.abs(secureRandomSource.nextLong() % 10000L));
        this.pinpadView.setAntialias(bl2);
        this.firstIndexes = new ArrayList<>();
        this.secondIndexes = new ArrayList<>();
        this.dialog = ResizableDialogFragment.newInstance(this);
        DialogFragment dialogFragment = this.dialog;
        int n5 = stateA;
        int n6 = n5 & 0x65;
        int n7 = n6 - ~(n5 ^ 0x65 | n6) - 1;
        stateB = n7 % 128;
        if (n7 % 2 == 0) {
            int n8 = 39 / 0;
        }
        return dialogFragment;
    }

    @Override
    public void setAutomaticEnabledOk(boolean bl2) {
        int n = stateB;
        int n2 = n | 0xF;
        int n3 = n2 << 1;
        int n4 = -(~(n & 0xF) & n2);
        stateA = (((n3 | n4) << 1) - (n4 ^ n3)) % 128;
        this.automaticEnabled = bl2;
        this.refreshAutomaticMode();
        int n5 = stateA;
        stateB = (((n5 ^ 0xB | n5 & 0xB) << 1) - (~n5 & 0xB | n5 & ~0xB)) % 128;
    }

    @Override
    public void setAutomaticOk(boolean bl2) {
        int n = stateA;
        int n2 = n & ~0x15 | ~n & 0x15;
        int n3 = -(-((n & 0x15) << 1));
        stateB = ((n2 ^ n3) + ((n3 & n2) << 1)) % 128;
        this.automaticOkEnabled = bl2;
        this.refreshAutomaticMode();
        int n4 = stateB;
        stateA = ((n4 ^ 0x5A) + ((n4 & 0x5A) << 1) - 1) % 128;
    }

    @Override
    public void setButtonCharacterColorDisabled(int n) {
        int n2 = stateA;
        int n3 = n2 & 0xD;
        int n4 = n2 ^ 0xD | n3;
        int n5 = (n3 & n4) + (n4 | n3);
        stateB = n5 % 128;
        if (n5 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void setButtonCharacterColorNormal(int n) {
        int n2 = stateA;
        int n3 = (n2 ^ 0x49) + ((n2 & 0x49) << 1);
        stateB = n3 % 128;
        int n4 = n3 % 2;
        this.pinpadView.setFontColor(n);
        if (n4 == 0) {
            throw null;
        }
    }

    @Override
    public void setButtonCharacterColorSelected(int n) {
        int n2 = stateB;
        int n3 = (n2 ^ 0x25 | n2 & 0x25) << 1;
        int n4 = -(~n2 & 0x25 | n2 & ~0x25);
        int n5 = ((n3 | n4) << 1) - (n4 ^ n3);
        stateA = n5 % 128;
        int n6 = n5 % 2;
        this.pinpadView.setCanvasColor(n);
        if (n6 != 0) {
            throw null;
        }
        int n7 = stateA;
        stateB = ((n7 & ~0x67 | ~n7 & 0x67) + ((n7 & 0x67) << 1)) % 128;
    }

    @Override
    public void setButtonGradientDisabledEnd(int n) {
        int n2 = stateA;
        int n3 = n2 & 0x2B;
        stateB = (n3 + (n2 ^ 0x2B | n3)) % 128;
        this.pinpadView.setLinkColors(this.pinpadView.getLinkColor(), n);
        int n4 = stateA;
        int n5 = ((n4 | 0x3B) << 1) - (n4 ^ 0x3B);
        stateB = n5 % 128;
        if (n5 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void setButtonGradientDisabledStart(int n) {
        stateB = (stateA + 91) % 128;
        this.pinpadView.setLinkColors(n, this.pinpadView.getHighlightColor());
        int n2 = stateB;
        int n3 = n2 ^ 0x7D;
        int n4 = (n2 & 0x7D) << 1;
        int n5 = (n3 ^ n4) + ((n4 & n3) << 1);
        stateA = n5 % 128;
        if (n5 % 2 != 0) {
            int n6 = 48 / 0;
        }
    }

    @Override
    public void setButtonGradientNormalEnd(int n) {
        int n2 = stateB;
        int n3 = -2 - ~(((n2 | 0x50) << 1) - (n2 ^ 0x50));
        stateA = n3 % 128;
        if (n3 % 2 != 0) {
            this.pinpadView.setSelectedColors(this.pinpadView.getSelectedColor(), n);
            throw null;
        }
        this.pinpadView.setSelectedColors(this.pinpadView.getSelectedColor(), n);
    }

    @Override
    public void setButtonGradientNormalStart(int n) {
        int n2 = stateA;
        stateB = (((n2 | 0x36) << 1) - (n2 ^ 0x36) - 1) % 128;
        this.pinpadView.setSelectedColors(n, this.pinpadView.getSelectedEndColor());
        int n3 = stateA + 123;
        stateB = n3 % 128;
        if (n3 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void setButtonGradientSelectedEnd(int n) {
        stateA = (-2 - ~(stateB + 104)) % 128;
        this.pinpadView.setCursorMatchColors(this.pinpadView.getCursorMatchStartColor(), n);
        int n2 = stateA;
        int n3 = n2 | 1;
        int n4 = n3 << 1;
        int n5 = -(~(n2 & 1) & n3);
        stateB = ((n4 ^ n5) + ((n5 & n4) << 1)) % 128;
    }

    @Override
    public void setButtonGradientSelectedStart(int n) {
        int n2 = stateA;
        stateB = ((n2 & ~0x45 | ~n2 & 0x45) - ~((n2 & 0x45) << 1) - 1) % 128;
        this.pinpadView.setCursorMatchColors(n, this.pinpadView.getCursorMatchColor());
        int n3 = stateA;
        int n4 = n3 & 0x5F;
        int n5 = n3 ^ 0x5F | n4;
        int n6 = ((n4 | n5) << 1) - (n5 ^ n4);
        stateB = n6 % 128;
        if (n6 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void setButtonSpacing(int n) {
        int n2 = stateB;
        int n3 = (n2 & 9) + (n2 | 9);
        stateA = n3 % 128;
        if (n3 % 2 != 0) {
            throw null;
        }
        if (n > 0) {
            stateA = ((n2 ^ 0x61) + ((n2 & 0x61) << 1)) % 128;
            if (n <= 10) {
                int n4 = ((n2 | 0x15) << 1) - (n2 ^ 0x15);
                stateA = n4 % 128;
                if (n4 % 2 != 0) {
                    this.pinpadView.setCellCount(n);
                    int n5 = 51 / 0;
                } else {
                    this.pinpadView.setCellCount(n);
                }
                int n5 = stateB;
                int n6 = n5 & 0x2B;
                int n7 = -(-(n5 ^ 0x2B | n6));
                int n8 = (n6 & n7) + (n7 | n6);
                stateA = n8 % 128;
                if (n8 % 2 != 0) {
                    throw null;
                }
                return;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void setCharacterArray(String string) {
        int n = stateA;
        int n2 = n | 0x31;
        int n3 = (n2 << 1) - ~-(~(n & 0x31) & n2) - 1;
        stateB = n3 % 128;
        if (n3 % 2 == 0) {
            NumericCodec.isAlphanumeric(string);
            throw null;
        }
        if (!NumericCodec.isAlphanumeric(string)) {
            throw new IllegalArgumentException(PinpadBuilder.decryptString(144, 53, '\uf1c3').intern());
        }
        int n4 = stateA;
        int n5 = n4 & 0x73;
        int n6 = (n4 | 0x73) & ~n5;
        int n7 = -(-(n5 << 1));
        int n8 = (((n6 | n7) << 1) - (n6 ^ n7)) % 128;
        stateB = n8;
        this.characterArray = string;
        int n9 = n8 | 0x17;
        int n10 = n9 << 1;
        int n11 = -(n9 & ~(n8 & 0x17));
        stateA = ((n10 & n11) + (n11 | n10)) % 128;
    }

    @Override
    public void setDialogHeightToScreenRatio(double d) {
        int n = stateA;
        int n2 = (n ^ 0x2F) + ((n & 0x2F) << 1);
        stateB = n2 % 128;
        if (n2 % 2 == 0 ? !(d > 1.0) : !(d > 0.0)) {
            throw new IllegalArgumentException();
        }
        this.pinpadView.setScaleRatio(d);
        int n3 = (stateB + 59) % 128;
        stateA = n3;
        int n4 = n3 & 0xD;
        int n5 = n4 - ~-(-(n3 ^ 0xD | n4)) - 1;
        stateB = n5 % 128;
        if (n5 % 2 == 0) {
            int n6 = 95 / 0;
        }
    }

    @Override
    public void setDialogWidthToScreenRatio(double d) {
        int n = stateB;
        int n2 = (n ^ 0x3D) - ~-(-((n & 0x3D) << 1)) - 1;
        stateA = n2 % 128;
        if (n2 % 2 != 0 ? !(d > 0.0) : !(d > 0.0)) {
            throw new IllegalArgumentException();
        }
        this.pinpadView.setOpacityRatio(d);
        int n3 = stateB;
        int n4 = (n3 | 0x49) << 1;
        int n5 = -(~n3 & 0x49 | n3 & ~0x49);
        int n6 = (n4 ^ n5) + ((n5 & n4) << 1);
        stateA = n6 % 128;
        if (n6 % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void setEncoding(String string) {
        int n = stateB;
        int n2 = n & 0x59;
        int n3 = (n | 0x59) & ~n2;
        int n4 = -(-(n2 << 1));
        int n5 = (n3 ^ n4) + ((n3 & n4) << 1);
        stateA = n5 % 128;
        int n6 = n5 % 2;
        this.encoding = string;
        if (n6 != 0) {
            throw null;
        }
    }

    @Override
    public void setKeypadHeight(int n) {
        int n2 = stateB;
        int n3 = (n2 & 0x61) + (n2 | 0x61);
        stateA = n3 % 128;
        if (n3 % 2 != 0) {
            throw null;
        }
        if (n <= 0) {
            throw new IllegalArgumentException();
        }
        n2 += 117;
        stateA = n2 % 128;
        if (n2 % 2 != 0) {
            this.pinpadView.setStrokeScale((float) n);
            int n4 = 22 / 0;
        } else {
            this.pinpadView.setStrokeScale((float) n);
        }
        int n4 = stateB;
        int n5 = n4 & 0x3F;
        int n6 = ((n4 | 0x3F) & ~n5) + (n5 << 1);
        stateA = n6 % 128;
        if (n6 % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void setKeypadWidth(int n) {
        int n2 = stateA;
        stateB = ((n2 & ~0x47 | ~n2 & 0x47) - ~((n2 & 0x47) << 1) - 1) % 128;
        if (n <= 0) {
            throw new IllegalArgumentException();
        }
        stateB = ((n2 & 0x79) + (n2 | 0x79)) % 128;
        this.pinpadView.setDashLength((float) n);
        int n3 = stateB;
        int n4 = n3 & 0x27;
        int n5 = (((n3 | 0x27) & ~n4) - ~(n4 << 1) - 1) % 128;
        stateA = n5;
        int n6 = n5 & 0x2F;
        int n7 = -(-(n5 | 0x2F));
        stateB = (((n6 | n7) << 1) - (n7 ^ n6)) % 128;
    }

    @Override
    public void setLabelTextColor(int n) {
        int n2 = stateA;
        int n3 = n2 & 0x6F;
        int n4 = (n2 | 0x6F) & ~n3;
        int n5 = n3 << 1;
        stateB = ((n4 ^ n5) + ((n4 & n5) << 1)) % 128;
        this.pinpadView.setCursorColor(n);
        int n6 = stateA;
        int n7 = (n6 & ~0x53 | ~n6 & 0x53) + ((n6 & 0x53) << 1);
        stateB = n7 % 128;
        if (n7 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void setMaximumInputLength(int n) {
        int n2 = stateB;
        int n3 = n2 | 0x1B;
        int n4 = n3 << 1;
        int n5 = -(n3 & ~(n2 & 0x1B));
        stateA = (((n4 | n5) << 1) - (n5 ^ n4)) % 128;
        rejected: {
            Exception error;
            if (n > 0) {
                int n6 = n2 & 0x1B;
                int n7 = -(-(n2 ^ 0x1B | n6));
                int n8 = (((n6 | n7) << 1) - (n7 ^ n6)) % 128;
                stateA = n8;
                if (n <= 16) {
                    int n9 = n8 & ~0x4B | ~n8 & 0x4B;
                    int n10 = -(-((n8 & 0x4B) << 1));
                    int n11 = (n9 ^ n10) + ((n9 & n10) << 1);
                    stateB = n11 % 128;
                    int n12 = n11 % 2;
                    applied: {
                        try {
                            if (n12 != 0) {
                                this.pinpadView.setPadding(n);
                                break applied;
                            }
                            this.pinpadView.setPadding(n);
                        } catch (Exception exception) {
                            error = exception;
                            break rejected;
                        }
                        try {
                            try {
                                int n13 = 53 / 0;
                            } catch (Exception exception) {
                                error = exception;
                                break rejected;
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    int n13 = stateA;
                    int n14 = n13 & 0x27;
                    int n15 = n13 ^ 0x27 | n14;
                    stateB = ((n14 & n15) + (n15 | n14)) % 128;
                    return;
                }
            }
            try {
                throw new IllegalArgumentException();
            } catch (Exception exception) {
                error = exception;
            }
        }
        throw new IllegalArgumentException(this.errorMessages.getText07());
    }

    @Override
    public void setMinimumInputLength(int n) {
        int n2 = stateB;
        int n3 = (n2 & 0x4D) + (n2 | 0x4D);
        stateA = n3 % 128;
        rejected: {
            Exception error;
            outOfRange: {
                if (n3 % 2 != 0) {
                    try {
                        try {
                            int n4 = 88 / 0;
                        } catch (Exception exception) {
                            error = exception;
                            break rejected;
                        }
                    } catch (Throwable throwable) {
                        throw throwable;
                    }
                    if (n < 0) {
                        break outOfRange;
                    }
                } else if (n < 0) {
                    break outOfRange;
                }
                if (n <= 16) {
                    stateA = (((n2 | 9) << 1) - (n2 ^ 9)) % 128;
                    try {
                        this.pinpadView.setAlignment(n);
                    } catch (Exception exception) {
                        error = exception;
                        break rejected;
                    }
                    int n4 = stateA;
                    int n5 = n4 & 0x53;
                    int n6 = n4 ^ 0x53 | n5;
                    int n7 = ((n5 ^ n6) + ((n6 & n5) << 1)) % 128;
                    stateB = n7;
                    int n8 = n7 & 0x6F;
                    stateA = (n8 - ~(n7 ^ 0x6F | n8) - 1) % 128;
                    return;
                }
            }
            try {
                throw new IllegalArgumentException();
            } catch (Exception exception) {
                error = exception;
            }
        }
        throw new IllegalArgumentException(this.errorMessages.getText07());
    }

    @Override
    public void setNumberOfColumns(int n) {
        int n2 = stateB;
        int n3 = (n2 & 0x2F) + (n2 | 0x2F);
        stateA = n3 % 128;
        if (n3 % 2 != 0) {
            throw null;
        }
        if (n <= 0) {
            throw new IllegalArgumentException(this.errorMessages.getText09());
        }
        this.pinpadView.setSegmentSize(n);
        int n4 = stateA;
        int n5 = n4 & 9;
        int n6 = (n4 | 9) & ~n5;
        int n7 = -(-(n5 << 1));
        int n8 = ((n6 & n7) + (n6 | n7)) % 128;
        stateB = n8;
        int n9 = n8 ^ 0xB;
        int n10 = -(-((n8 & 0xB) << 1));
        int n11 = (n9 & n10) + (n9 | n10);
        stateA = n11 % 128;
        if (n11 % 2 != 0) {
            int n12 = 87 / 0;
        }
    }

    @Override
    public void setNumberOfRows(int n) {
        int n2 = stateB;
        int n3 = n2 & 0x31;
        int n4 = ~n3 & (n2 | 0x31);
        int n5 = -(-(n3 << 1));
        int n6 = (n4 ^ n5) + ((n5 & n4) << 1);
        stateA = n6 % 128;
        if (n6 % 2 != 0) {
            throw null;
        }
        if (n <= 0) {
            throw new IllegalArgumentException(this.errorMessages.getText10());
        }
        stateA = ((n2 & ~0x1D | ~n2 & 0x1D) - ~((n2 & 0x1D) << 1) - 1) % 128;
        this.pinpadView.setMaxLines(n);
        int n7 = stateA;
        int n8 = (n7 ^ 0x15 | n7 & 0x15) << 1;
        int n9 = -(~n7 & 0x15 | n7 & ~0x15);
        int n10 = ((n8 & n9) + (n9 | n8)) % 128;
        stateB = n10;
        int n11 = n10 & 0x1D;
        int n12 = n11 - ~(n10 ^ 0x1D | n11) - 1;
        stateA = n12 % 128;
        if (n12 % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void setScreenBackGroundColor(int n) {
        int n2 = stateA + 116;
        int n3 = ~n2 + (n2 << 1);
        stateB = n3 % 128;
        int n4 = n3 % 2;
        this.pinpadView.setPrimaryColor(n);
        if (n4 == 0) {
            throw null;
        }
        int n5 = stateA;
        stateB = (((n5 | 0x6E) << 1) - (n5 ^ 0x6E) - 1) % 128;
    }

    @Override
    public void setSecondTextLabel(String string) {
        int n = stateB;
        int n2 = n & 0x67;
        int n3 = -(-(n | 0x67));
        int n4 = ((n2 | n3) << 1) - (n3 ^ n2);
        stateA = n4 % 128;
        if (n4 % 2 != 0) {
            throw null;
        }
        if (string == null) {
            throw new IllegalArgumentException();
        }
        this.pinpadView.setTitle(string);
        int n5 = stateB;
        int n6 = n5 & 0x15;
        int n7 = (n5 ^ 0x15 | n6) << 1;
        int n8 = -((n5 | 0x15) & ~n6);
        int n9 = (((n7 | n8) << 1) - (n8 ^ n7)) % 128;
        stateA = n9;
        int n10 = n9 & 0x17;
        int n11 = -(-(n9 ^ 0x17 | n10));
        int n12 = (n10 & n11) + (n10 | n11);
        stateB = n12 % 128;
        if (n12 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void setTextBorderFocusColor(int n) {
        int n2 = stateB;
        stateA = ((n2 & 9) + (n2 | 9)) % 128;
        this.pinpadView.setStartColor(n);
        int n3 = stateA;
        int n4 = ((n3 ^ 0x65 | n3 & 0x65) << 1) - ~-(~n3 & 0x65 | n3 & ~0x65) - 1;
        stateB = n4 % 128;
        if (n4 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void setTextBorderUnfocusColor(int n) {
        int n2 = stateA;
        int n3 = n2 ^ 0x43;
        int n4 = (n2 & 0x43 | n3) << 1;
        int n5 = -n3;
        stateB = (((n4 | n5) << 1) - (n4 ^ n5)) % 128;
        this.pinpadView.setOffsetY(n);
        int n6 = stateB;
        int n7 = n6 & 0x6B;
        int n8 = ((n6 | 0x6B) & ~n7) + (n7 << 1);
        stateA = n8 % 128;
        if (n8 % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void setTextLabel(String string) {
        int n = stateB;
        int n2 = n & 0x45;
        int n3 = -(-(n ^ 0x45 | n2));
        int n4 = (n2 & n3) + (n3 | n2);
        stateA = n4 % 128;
        if (n4 % 2 != 0) {
            throw null;
        }
        if (string == null) {
            throw new IllegalArgumentException();
        }
        this.pinpadView.setCaptionText(string);
        int n5 = stateA;
        int n6 = (-2 - ~(((n5 | 0x2C) << 1) - (n5 ^ 0x2C))) % 128;
        stateB = n6;
        int n7 = ((n6 ^ 0x4B | n6 & 0x4B) << 1) - (~n6 & 0x4B | n6 & ~0x4B);
        stateA = n7 % 128;
        if (n7 % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void setVisibleButtonPress(boolean bl2) {
        int n = stateB;
        int n2 = n & 5;
        int n3 = ((n | 5) & ~n2) + (n2 << 1);
        stateA = n3 % 128;
        if (n3 % 2 != 0) {
            this.pinpadView.setVisible(bl2);
            throw null;
        }
        this.pinpadView.setVisible(bl2);
    }

    @Override
    public void wipe() {
        int n = stateA;
        int n2 = ((n | 0x79) << 1) - (n ^ 0x79);
        stateB = n2 % 128;
        firstCleared: {
            if (n2 % 2 == 0) {
                this.pinpadView.setMonochrome(true);
                this.pinpadView.getLeadingCharacters().clear();
                if (this.firstIndexes == null) {
                    break firstCleared;
                }
            } else {
                this.pinpadView.setMonochrome(false);
                this.pinpadView.getLeadingCharacters().clear();
                if (this.firstIndexes == null) {
                    break firstCleared;
                }
            }
            int n3 = stateB + 81;
            stateA = n3 % 128;
            if (n3 % 2 != 0) {
                this.firstIndexes.isEmpty();
                throw null;
            }
            if (!this.firstIndexes.isEmpty()) {
                int n4 = stateA;
                int n5 = ((n4 | 0x61) << 1) - (n4 ^ 0x61);
                stateB = n5 % 128;
                if (n5 % 2 == 0) {
                    this.firstIndexes.clear();
                    this.firstIndexes = null;
                    int n6 = 32 / 0;
                } else {
                    this.firstIndexes.clear();
                    this.firstIndexes = null;
                }
            }
        }
        List<Integer> list = this.secondIndexes;
        if (list != null) {
            int n3 = stateB;
            stateA = ((n3 ^ 0x42) + ((n3 & 0x42) << 1) - 1) % 128;
            if (!list.isEmpty()) {
                int n4 = stateA;
                stateB = ((n4 & ~0x71 | ~n4 & 0x71) - ~((n4 & 0x71) << 1) - 1) % 128;
                this.secondIndexes.clear();
                this.secondIndexes = null;
                stateA = (stateB + 53) % 128;
            }
        }
        int n3 = stateA;
        int n4 = (n3 ^ 0x5F | n3 & 0x5F) << 1;
        int n5 = -(~n3 & 0x5F | n3 & ~0x5F);
        int n6 = (n4 ^ n5) + ((n5 & n4) << 1);
        stateB = n6 % 128;
        if (n6 % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void reset() {
        int n = stateA;
        stateB = ((n & 0x21) + (n | 0x21)) % 128;
    }

    @Override
    public void onClose() {
        stateB = (-2 - ~(stateA + 96)) % 128;
    }

    @Override
    public void onLayoutChanged(int n, int n2) {
        int n3 = stateB;
        stateA = ((n3 & 0x10) + (n3 | 0x10) - 1) % 128;
    }

    // Decodes a string from the character table.
    private static String decryptString(int n, int n2, char c) {
        stateA = (stateB + 15) % 128;
        char[] cArray = new char[n2];
        int n3 = 0;
        while (n3 < n2) {
            int n4 = stateB + 55;
            stateA = n4 % 128;
            if (n4 % 2 != 0) {
                cArray[n3] = (char) (int) ((decodeChars[n * n3] | n3 - seed) * c);
                n3 += 89;
                continue;
            }
            cArray[n3] = (char) (int) (decodeChars[n + n3] ^ n3 * seed ^ c);
            ++n3;
        }
        return new String(cArray);
    }

    @Override
    public void onStatus(int n) {
        int n2 = stateB;
        int n3 = (n2 & 0x54) + (n2 | 0x54) - 1;
        stateA = n3 % 128;
        if (n3 % 2 != 0) {
            throw null;
        }
    }

    @Override
    @MethodMarker
    public void onKeyEvent(int n, int n2, int n3) {
        try {
            int n4 = stateB;
            stateA = (((n4 | 0x3F) << 1) - ~-(n4 ^ 0x3F) - 1) % 128;
            if (Environment.getChainProvider().isDebuggerAttached()) {
                String string = PinpadBuilder.decryptString(197, 17, '\u0000').intern();
                Object[] arguments = new Object[0];
                throw new FormattedRuntimeException(string, arguments);
            }
            handled: {
                if (n == -10) {
                    int n5 = stateB;
                    int n6 = n5 & 0x61;
                    int n7 = (n5 | 0x61) & ~n6;
                    int n8 = -(-(n6 << 1));
                    int n9 = (n7 & n8) + (n7 | n8);
                    stateA = n9 % 128;
                    Exception error;
                    failed: {
                        if (n9 % 2 == 0) {
                            PinAuthenticator firstPin = this.createPinData(NumericCodec.toBytes(this.firstIndexes));
                            finished: {
                                secondInput: {
                                    try {
                                        if (this.pinpadView.isDoubleInput()) {
                                            break secondInput;
                                        }
                                        this.wipe();
                                        this.pinpadListener.onFinish(firstPin, null);
                                    } catch (Exception exception) {
                                        error = exception;
                                        break failed;
                                    }
                                    stateA = (stateB + 1) % 128;
                                    break finished;
                                }
                                int n10 = stateA;
                                int n11 = (n10 | 0xB) << 1;
                                int n12 = -(~n10 & 0xB | n10 & ~0xB);
                                stateB = (((n11 | n12) << 1) - (n12 ^ n11)) % 128;
                                try {
                                    PinAuthenticator secondPin = this.createPinData(NumericCodec.toBytes(this.secondIndexes));
                                    this.wipe();
                                    this.pinpadListener.onFinish(firstPin, secondPin);
                                } catch (Exception exception) {
                                    error = exception;
                                    break failed;
                                }
                                int n13 = stateA;
                                stateB = ((n13 & 0x17) + (n13 | 0x17)) % 128;
                            }
                            int n10 = stateA;
                            int n11 = n10 & 0x67;
                            int n12 = n10 ^ 0x67 | n11;
                            stateB = ((n11 & n12) + (n12 | n11)) % 128;
                            break handled;
                        }
                        this.createPinData(NumericCodec.toBytes(this.firstIndexes));
                        try {
                            this.pinpadView.isDoubleInput();
                        } catch (Exception exception) {
                            error = exception;
                            break failed;
                        }
                        try {
                            try {
                                throw null;
                            } catch (Exception exception) {
                                error = exception;
                            }
                        } catch (Throwable throwable) {
                            throw throwable;
                        }
                    }
                    Throwable reflectedThrowable;
                    try {
                        Class<Exception> exceptionClass = Exception.class;
                        byte by = (byte) (byteOffset - 5);
                        byte by2 = (byte) by;
                        reflectedThrowable = (Throwable) exceptionClass.getMethod(PinpadBuilder.decodeString(by, by2, (byte) (by2 | 8)), null).invoke(error, null);
                    } catch (Throwable throwable) {
                        Throwable cause = throwable.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw throwable;
                    }
                    String reflectedText;
                    try {
                        Class exceptionClass = Exception.class;
                        byte by = (byte) (byteOffset - 4);
                        byte by2 = (byte) (by - 1);
                        reflectedText = (String) exceptionClass.getMethod(PinpadBuilder.decodeString(by, by2, (byte) (by2 - 1)), null).invoke(error, null);
                    } catch (Throwable throwable) {
                        Throwable cause = throwable.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw throwable;
                    }
                    throw new SecureInputException(reflectedThrowable, reflectedText);
                }
                if (n == -20) {
                    int n5 = stateB;
                    int n6 = n5 & 0x37;
                    int n7 = n6 + (n5 ^ 0x37 | n6);
                    stateA = n7 % 128;
                    if (n7 % 2 != 0) {
                        throw null;
                    }
                    if (n2 == 0) {
                        n5 += 111;
                        stateA = n5 % 128;
                        if (n5 % 2 != 0) {
                            List<Integer> list = this.firstIndexes;
                            list.remove(list.size());
                        } else {
                            List<Integer> list = this.firstIndexes;
                            int size = list.size();
                            int n8 = ~size | size;
                            list.remove((size & n8) + (size | n8));
                        }
                    } else {
                        List<Integer> list = this.secondIndexes;
                        int size = list.size();
                        list.remove((size << 1) - size - 1);
                        stateB = (stateA + 93) % 128;
                    }
                } else if (n2 == 0) {
                    int n5 = stateB;
                    int n6 = n5 & 0x27;
                    int n7 = n5 ^ 0x27 | n6;
                    int n8 = (n6 & n7) + (n7 | n6);
                    stateA = n8 % 128;
                    if (n8 % 2 != 0) {
                        this.firstIndexes.add(Integer.valueOf(n));
                        throw null;
                    }
                    this.firstIndexes.add(Integer.valueOf(n));
                } else {
                    this.secondIndexes.add(Integer.valueOf(n));
                    int n5 = stateB;
                    int n6 = n5 & ~0x35 | ~n5 & 0x35;
                    int n7 = (n5 & 0x35) << 1;
                    stateA = ((n6 & n7) + (n7 | n6)) % 128;
                }
            }
            int n5 = stateA;
            int n6 = (n5 & 0x7E) + (n5 | 0x7E) - 1;
            stateB = n6 % 128;
            if (n6 % 2 == 0) {
                throw null;
            }
        } catch (Throwable throwable) {
            throw PinpadBuilder.rethrow(throwable);
        }
    }

    @Override
    public void onError(String string) {
        throw new SecureInputException(string);
    }

    @MethodMarker
    public PinAuthenticator createPinData(byte[] byArray) {
        int n = stateB;
        int n2 = (n & 0x2B) + (n | 0x2B);
        stateA = n2 % 128;
        if (n2 % 2 != 0) {
            short[] sArray = new short[this.pinpadView.getLeadingCharacters().size()];
            throw null;
        }
        List<Character> list = this.pinpadView.getLeadingCharacters();
        short[] sArray = new short[list.size()];
        int n3 = 0;
        if (byArray == null) {
            String string = PinpadBuilder.decryptString(214, 11, '\u0000').intern();
            throw new SecureInputException(string);
        }
        if (list.size() <= 0) {
            String string = PinpadBuilder.decryptString(225, 33, '\u0000').intern();
            throw new SecureInputException(string);
        }
        int n4 = stateA;
        int n5 = n4 & 0x59;
        int n6 = n4 ^ 0x59 | n5;
        stateB = (((n5 | n6) << 1) - (n6 ^ n5)) % 128;
        while (n3 < list.size()) {
            int n7 = stateB;
            int n8 = n7 & 0x11;
            stateA = (((n7 ^ 0x11 | n8) << 1) - ~-((n7 | 0x11) & ~n8) - 1) % 128;
            sArray[n3] = (short) list.get(n3).charValue();
            n3++;
            stateA = (stateB + 93) % 128;
        }
        if (byArray.length >= this.pinpadView.getMarginLeft()) {
            int n7 = stateA;
            int n8 = n7 & 0x75;
            int n9 = (n7 | 0x75) & ~n8;
            int n10 = -(-(n8 << 1));
            stateB = (((n9 | n10) << 1) - (n9 ^ n10)) % 128;
            if (byArray.length <= this.pinpadView.getSegmentSize()) {
                PinAuthenticator pinAuthenticator = new PinAuthenticator(byArray, sArray);
                int n11 = stateB;
                int n12 = n11 & 9;
                int n13 = n11 ^ 9 | n12;
                int n14 = ((n12 & n13) + (n13 | n12)) % 128;
                stateA = n14;
                int n15 = ((n14 | 0x27) << 1) - ~-(n14 & ~0x27 | ~n14 & 0x27) - 1;
                int n16 = n15 % 128;
                stateB = n16;
                if (n15 % 2 == 0) {
                    throw null;
                }
                int n17 = (n16 & 0xB) - ~(n16 | 0xB) - 1;
                stateA = n17 % 128;
                if (n17 % 2 != 0) {
                    throw null;
                }
                return pinAuthenticator;
            }
        }
        String string = PinpadBuilder.decryptString(258, 19, '\u0dc7').intern();
        throw new SecureInputException(string);
    }

    public void applyDefaultStyle() {
        int n = stateA;
        int n2 = (n ^ 0x1A) + ((n & 0x1A) << 1);
        stateB = (~n2 + (n2 << 1)) % 128;
        this.pinpadView.setCharacters(NumericCodec.toCharList(PinpadBuilder.decryptString(65, 10, '\u0000').intern()));
        this.pinpadView.setCellCount(3);
        this.pinpadView.setPrimaryColor(-16777216);
        this.pinpadView.setFontColor(-16777216);
        this.pinpadView.setCanvasColor(-1);
        this.pinpadView.setSelectedColors(-2697511, -2697511);
        this.pinpadView.setCursorMatchColors(-2697511, -487662);
        this.pinpadView.setLinkColors(-12303292, -12303292);
        this.pinpadView.setVisible(true);
        this.pinpadView.setCursorColor(-1);
        this.pinpadView.setCaptionText(PinpadBuilder.decryptString(75, 24, '\u0000').intern());
        this.pinpadView.setTitle(PinpadBuilder.decryptString(99, 22, '\ua477').intern());
        this.pinpadView.setMaxLines(4);
        this.pinpadView.setSegmentSize(4);
        this.pinpadView.setPadding(8);
        this.pinpadView.setAlignment(4);
        this.setAutomaticEnabledOk(true);
        this.setAutomaticOk(false);
        this.pinpadView.setStartColor(-16750900);
        this.pinpadView.setOffsetY(-5658199);
        int n3 = stateB;
        int n4 = (n3 ^ 1) + ((n3 & 1) << 1);
        stateA = n4 % 128;
        if (n4 % 2 != 0) {
            throw null;
        }
    }

    // Chooses the confirm mode from the automatic-ok flags.
    private void refreshAutomaticMode() {
        int n = stateA;
        int n2 = n + 109;
        stateB = n2 % 128;
        if (n2 % 2 == 0) {
            throw null;
        }
        if (this.automaticOkEnabled) {
            if (!this.automaticEnabled) {
                this.pinpadView.setMode(ConnectionKind.AUTOMATIC);
                int n3 = stateA;
                stateB = ((n3 & 0x1F) + (n3 | 0x1F)) % 128;
            } else {
                int n3 = n & 0x11;
                int n4 = (n ^ 0x11 | n3) << 1;
                int n5 = -((n | 0x11) & ~n3);
                stateB = ((n4 ^ n5) + ((n5 & n4) << 1)) % 128;
                this.pinpadView.setMode(ConnectionKind.AUTOMATIC);
                stateB = (stateA + 33) % 128;
            }
        } else if (!this.automaticEnabled) {
            this.pinpadView.setMode(ConnectionKind.MANUAL);
            int n3 = stateB;
            int n4 = n3 & 0x5F;
            stateA = (n4 + (n3 ^ 0x5F | n4)) % 128;
        } else {
            int n3 = (n ^ 0x3E) + ((n & 0x3E) << 1);
            stateB = (~n3 + (n3 << 1)) % 128;
            this.pinpadView.setMode(ConnectionKind.AUTOMATIC_ENABLED);
            int n4 = stateA;
            int n5 = (n4 ^ 0x25 | n4 & 0x25) << 1;
            int n6 = -(~n4 & 0x25 | n4 & ~0x25);
            stateB = (((n5 | n6) << 1) - (n6 ^ n5)) % 128;
        }
        int n3 = stateA;
        int n4 = n3 ^ 0x4F;
        int n5 = (n3 & 0x4F | n4) << 1;
        int n6 = -n4;
        stateB = (((n5 | n6) << 1) - (n5 ^ n6)) % 128;
    }

    static {
        PinpadBuilder.initByteTable();
        stateA = 0;
        stateB = 1;
        PinpadBuilder.initDecodeTables();
        instance = null;
        int n = stateA;
        int n2 = (n & 0x32) + (n | 0x32);
        stateB = (~n2 + (n2 << 1)) % 128;
    }

    // Builds a string from the byte table; used for the reflective lookups in onKeyEvent.
    private static String decodeString(byte by, short s, int n) {
        int n2 = n + 4;
        int n3 = by * 2;
        int n4 = 103 - s * 3;
        byte[] byArray = decodeBytes;
        byte[] byArray2 = new byte[n3 + 8];
        int n5 = n3 + 7;
        int n6;
        if (byArray == null) {
            n4 = n5 + -n2 - 9;
            n6 = 0;
        } else {
            n6 = 0;
        }
        while (true) {
            byArray2[n6] = (byte) n4;
            if (n6 == n5) {
                return new String(byArray2, 0);
            }
            n2++;
            n6++;
            n4 = n4 + -byArray[n2] - 9;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    public static void initDecodeTables() {
        PinpadBuilder.seed = -1469319623943918587L;
        PinpadBuilder.decodeChars = new char[]{};
    }

    private static void initByteTable() {
        decodeBytes = new byte[]{};
        byteOffset = 5;
    }
}
