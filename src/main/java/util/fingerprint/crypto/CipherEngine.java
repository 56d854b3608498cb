/*
 * Runs the second argument through CipherHelper.cipherChunks under the stored key, then passes
 * that output, the message and an IV to CipherUtil.computeMac and returns the resulting tag.
 * process hands its two arrays to transform with no IV. transform calls data for the cipher step,
 * then pads or copies the message and supplies a zero IV when none is given. Both intermediate
 * arrays are scrubbed with SecureCodec.shuffleBytes whether the MAC succeeds or fails. The static
 * counters flowCounter and flowMarker are shared by all instances and are rewritten on each call;
 * their parity selects some branches.
 */
package util.fingerprint.crypto;

import util.cipher.BlockCipher;
import util.codec4.CipherHelper;
import util.codec4.CipherUtil;
import util.device.SecureCodec;
import util.entropy.SecureRandomSource;
import util.errors2.NativeCallException;
import util.provisioning2.ProvisionerFactory;

public class CipherEngine implements Transformer2 {
    private static int flowCounter = 1;
    /**
     * Fallback cipher used by data whenever CIPHER is null.
     */
    private static final BlockCipher INSTANCE = BlockCipher.DEFAULT;
    private static int flowMarker;
    /**
     * Nothing in this class assigns it, so data falls back to INSTANCE while it stays null.
     */
    private BlockCipher CIPHER = null;
    private SecureRandomSource data;
    /**
     * Target length for padding in transform; a value that is a multiple of out means the message
     * is copied unpadded.
     */
    private final int input;
    private final byte[] key;
    /**
     * A value of -1 or 0 makes data choose the mode itself.
     */
    private int MODE = -1;
    /**
     * Block size from ProvisionerFactory.resolveMode, used as the padding unit and as the IV
     * length; a zero value would make the remainder in transform throw ArithmeticException.
     */
    private final byte out;

    static {
        // (x ^ 92) + ((x & 92) << 1) equals x + 92, so with flowCounter at 1 INPUT is 92 and
        // flowMarker starts at 92; the even value skips the throw.
        int INPUT = ((flowCounter ^ 92) + ((flowCounter & 92) << 1)) - 1;
        flowMarker = INPUT % 128;
        if (INPUT % 2 != 0) {
            throw null;
        }
    }

    public CipherEngine(byte[] RESULT, SecureRandomSource OUT, int INDEX, int MODE2) {
        this.key = RESULT;
        this.data = OUT;
        this.out = ProvisionerFactory.resolveMode((byte) INDEX);
        this.input = MODE2;
    }

    /**
     * Produces the cipher output that transform later passes to computeMac as the second argument,
     * using this.key, the chosen mode and block size out.
     */
    private byte[] data(byte[] TEMP) {
        int counter = flowCounter;
        int common = counter & 109;
        int step = (~common & (counter | 109)) + (common << 1);
        flowMarker = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        int result = this.MODE;
        // low & high equals low and high | low equals high, so sum is counter + 71; an odd sum
        // picks mode 4 and an even one picks 3, e.g. counter 1 gives 72 and mode 3.
        if (result <= 0) {
            int low = counter & 71;
            int high = counter | 71;
            int sum = (low & high) + (high | low);
            int marker = sum % 128;
            flowMarker = marker;
            if (sum % 2 != 0) {
                result = 4;
            } else {
                result = 3;
            }
            flowCounter = ((marker & 17) + (marker | 17)) % 128;
        }
        BlockCipher cipher = this.CIPHER;
        if (cipher == null) {
            int marker = flowMarker;
            int next = (marker ^ 65) + ((marker & 65) << 1);
            flowCounter = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            cipher = INSTANCE;
        }
        // The input array TEMP is not modified here; transform scrubs the returned array after
        // use.
        byte[] RES = CipherHelper.cipherChunks(cipher, TEMP, this.key, result, this.out);
        int VAL = flowMarker;
        int next = (VAL & ~85 | ~VAL & 85) - ~-(-((VAL & 85) << 1)) - 1;
        flowCounter = next % 128;
        if (next % 2 == 0) {
            int unused = 35 / 0;
        }
        return RES;
    }

    /**
     * Same as transform with a null IV, so an all-zero IV of length out is always used.
     */
    @Override // util.fingerprint.crypto.Transformer2
    public byte[] process(byte[] INDEX, byte[] KEY) throws NativeCallException {
        int marker = flowMarker;
        flowCounter = ((marker & 71) + (marker | 71)) % 128;
        byte[] VALUE = transform(INDEX, KEY, null);
        int current = flowMarker;
        int common = current & 115;
        int mixed = current ^ 115 | common;
        int next = ((common | mixed) << 1) - (mixed ^ common);
        flowCounter = next % 128;
        if (next % 2 == 0) {
            int unused = 60 / 0;
        }
        return VALUE;
    }

    /**
     * Exceptions, including checked ones from the helpers, leave unwrapped through rethrow.
     */
    public byte[] transform(byte[] VALUE, byte[] PARAM, byte[] VARS) throws NativeCallException {
        try {
            flowMarker = (flowCounter + 57) % 128;
            byte[] NAME = data(PARAM);
            byte[] DATA = null;
            byte[] TAG;
            try {
                // With input 20 and out 16 the remainder is 4, so 20 + 16 - 4 = 32 random bytes
                // are drawn and the message overwrites the start; a message longer than that
                // length makes arraycopy throw IndexOutOfBoundsException.
                if (this.input % this.out != 0) {
                    // pad up to the next multiple of the block size with random bytes
                    DATA = this.data.randomBytes(this.input + this.out - this.input % this.out);
                    System.arraycopy(VALUE, 0, DATA, 0, VALUE.length);
                    int counter = flowCounter;
                    int common = counter & 45;
                    flowMarker = (common + (counter ^ 45 | common)) % 128;
                } else {
                    int counter = flowCounter;
                    int diff = counter ^ 73;
                    int doubled = (counter & 73 | diff) << 1;
                    int negated = -diff;
                    int step = (doubled ^ negated) + ((doubled & negated) << 1);
                    flowMarker = step % 128;
                    // A copy is taken so that scrubbing DATA afterwards leaves the caller's array
                    // intact.
                    DATA = VALUE.clone();
                    if (step % 2 != 0) {
                        throw null;
                    }
                    int current = flowCounter;
                    flowMarker = (-2 - ~((current ^ 94) + ((current & 94) << 1))) % 128;
                }
                // A caller-supplied IV is used as given and is not scrubbed.
                if (VARS == null) {
                    int marker = flowMarker;
                    int next = ((marker ^ 93) + ((marker & 93) << 1)) % 128;
                    flowCounter = next;
                    // all-zero block when no IV is given
                    byte[] iv = new byte[this.out];
                    flowMarker = ((next & 15) + (next | 15)) % 128;
                    VARS = iv;
                }
                TAG = CipherUtil.computeMac(DATA, NAME, VARS);
            } catch (Throwable th) {
                // Scrubs both intermediates before the failure propagates.
                SecureCodec.shuffleBytes(DATA);
                SecureCodec.shuffleBytes(NAME);
                throw th;
            }
            // The returned TAG is not scrubbed; only the message copy and the cipher output are.
            SecureCodec.shuffleBytes(DATA);
            SecureCodec.shuffleBytes(NAME);
            flowMarker = (flowCounter + 103) % 128;
            return TAG;
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    /**
     * The cast to T is erased at run time, so any Throwable, checked or not, is thrown unchanged;
     * the RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable bar) throws T {
        throw (T) bar;
    }
}
