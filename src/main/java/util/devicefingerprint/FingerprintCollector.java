package util.devicefingerprint;

import com.welrotec.idp.mobile.core.IdpResultCode;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

import java.io.IOException;

import util.errors2.Environment;

/**
 * Implements the abstract class {@link FingerprintBase}. Provides fingerprint data according to
 * the available source types.
 * 
 * 
 */
public class FingerprintCollector extends FingerprintBase {

    private static int counterA;

    private static int counterB = 1;

    private static char[] decodeTable = {};

    private static int decodeOffset = 75;

    private static boolean useByteInput = true;

    private static boolean useCharInput = true;

    /**
     * Default constructor.
     */
    public FingerprintCollector() {

    }

    /**
     * Initiate helper.
     * 
     * @throws IOException if source data cannot be read
     * @throws DeviceFingerprintException Exceptions from DF SDK
     * 
     */
    protected void initialize() throws IOException, DeviceFingerprintException {

        // rolling state counter; an even value aborts
        int next = counterA + 111;
        int state = next % 128;
        counterB = state;
        if (next % 2 == 0) {
            throw null;
        }

        if (fingerprint != null) {

            /*
             * Already collected; keep the existing fingerprint.
             */
            state += 123;
            counterA = state % 128;

        } else {

            /*
             * Collect first time.
             */
            if (Environment.isIdentifierAvailable()) {
                counterB = (counterA + 99) % 128;
                engine.appendHashedIdentifier();
                counterA = (counterB + 93) % 128;
            }

            /*
             * Check for existence of other sources
             */

            checkSoftSource();

            /*
             * Append custom data from the source
             */

            loadCustomData();

            /*
             * get total fingerprint
             */

            fingerprint = engine.getCollectedBytes();
            counterA = (counterB + 27) % 128;

        }

        int last = counterB + 107;
        counterA = last % 128;
        if (last % 2 != 0) {
            int crash = 49 / 0;
        }

    }

    /**
     * Decodes an obfuscated message string.
     */
    private static String decode(int key, int[] codes, String chars, String encoded) {
        try {
            Object raw = chars;
            byte[] bytes = (byte[]) (encoded != null ? encoded.getBytes("") : encoded);
            if (chars != null) {
                counterA = (counterB + 61) % 128;
                raw = chars.toCharArray();
            }
            char[] inChars = (char[]) raw;
            char[] table = decodeTable;
            int offset = decodeOffset;
            int index = 0;

            if (useByteInput) {
                counterB = (counterA + 81) % 128;
                int length = bytes.length;
                char[] result = new char[length];
                for (; index < length; index++) {
                    result[index] = (char) (table[bytes[length - 1 - index] + key] - offset);
                }
                return new String(result);
            }

            if (useCharInput) {
                int base = counterA;
                counterB = (base + 111) % 128;
                int length = inChars.length;
                char[] result = new char[length];
                int step = base + 9;
                while (true) {
                    counterB = step % 128;
                    if (index >= length) {
                        return new String(result);
                    }
                    result[index] = (char) (table[inChars[length - 1 - index] - key] - offset);
                    index++;
                    step = counterA + 97;
                }
            }

            int length = codes.length;
            char[] result = new char[length];
            for (; index < length; index++) {
                result[index] = (char) (table[codes[length - 1 - index] - key] - offset);
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Constructor with a source type for DF source.
     * 
     * @param theSource Type of source type
     * @throws DeviceFingerprintException Any exception obtaining the fingerprint data
     */
    public FingerprintCollector(DeviceFingerprintSource theSource) throws DeviceFingerprintException {

        if (theSource == null) {
            throw new IllegalArgumentException(decode(127, null, null, "").intern());
        } else {
            fingerprintSource = theSource;
        }

        try {
            initialize();
        } catch (IOException ioe) {
            throw new DeviceFingerprintException(IdpResultCode.FINGERPRINT_FAILED_TO_READ_DATA, ioe, decode(127, null, null, "").intern());
        }

    }

    /**
     * Rethrows any throwable without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
