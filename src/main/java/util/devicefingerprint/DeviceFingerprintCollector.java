package util.devicefingerprint;

import com.welrotec.idp.mobile.core.IdpResultCode;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;

import java.io.IOException;

import util.device.SecureCodec;
import util.crypto.block.CharMath;
import util.errors2.Environment;

@SuppressWarnings("ALL")
@Deprecated
public class DeviceFingerprintCollector extends FingerprintBase {

    private static int keyLength;
    private static byte[] keyarray = null;
    // control-flow counters, updated by every method of this class
    private static int flowCounter;
    private static int branchCounter;
    private static char cipherKey;
    private static char[] cipherAlphabet;

    static {
        initKeys();
        flowCounter = 0;
        branchCounter = 1;
        cipherKey = '\u0005';
        cipherAlphabet = new char[]{};
    }

    // decodes a message using a digraph substitution over cipherAlphabet
    private static String decode(String text, byte shift, int length) {
        char[] input = null;
        int counter = branchCounter;
        flowCounter = (counter + 7) % 128;
        if (text != null) {
            counter += 9;
            flowCounter = counter % 128;
            input = text.toCharArray();
        }
        char[] alphabet = cipherAlphabet;
        char key = cipherKey;
        char[] output = new char[length];
        if (length % 2 != 0) {
            int current = branchCounter;
            length--;
            output[length] = (char) (input[length] - shift);
            flowCounter = (current + 59) % 128;
        }
        int index = 1;
        if (length > 1) {
            int step = branchCounter + 81;
            flowCounter = step % 128;
            if (step % 2 == 0) {
                index = 0;
            }
            for (; index < length; index += 2) {
                char first = input[index];
                int pair = index + 1;
                char second = input[pair];
                if (first == second) {
                    int check = branchCounter + 107;
                    flowCounter = check % 128;
                    if (check % 2 != 0) {
                        output[index] = (char) (first >> shift);
                        output[index] = (char) (second * shift);
                    } else {
                        output[index] = (char) (first - shift);
                        output[pair] = (char) (second - shift);
                    }
                } else {
                    int firstRow = CharMath.divide(first, key);
                    int firstColumn = CharMath.remainder(first, key);
                    int secondRow = CharMath.divide(second, key);
                    int secondColumn = CharMath.remainder(second, key);
                    if (firstColumn == secondColumn) {
                        int shiftedFirst = CharMath.previousIndex(firstRow, key);
                        int shiftedSecond = CharMath.previousIndex(secondRow, key);
                        int firstCell = CharMath.multiplyAdd(shiftedFirst, firstColumn, key);
                        int secondCell = CharMath.multiplyAdd(shiftedSecond, secondColumn, key);
                        output[index] = alphabet[firstCell];
                        output[pair] = alphabet[secondCell];
                        branchCounter = (flowCounter + 93) % 128;
                    } else if (firstRow == secondRow) {
                        int shiftedFirst = CharMath.previousIndex(firstColumn, key);
                        int shiftedSecond = CharMath.previousIndex(secondColumn, key);
                        int firstCell = CharMath.multiplyAdd(firstRow, shiftedFirst, key);
                        int secondCell = CharMath.multiplyAdd(secondRow, shiftedSecond, key);
                        output[index] = alphabet[firstCell];
                        output[pair] = alphabet[secondCell];
                    } else {
                        int firstCell = CharMath.multiplyAdd(firstRow, secondColumn, key);
                        int secondCell = CharMath.multiplyAdd(secondRow, firstColumn, key);
                        output[index] = alphabet[firstCell];
                        output[pair] = alphabet[secondCell];
                    }
                }
            }
        }
        return new String(output);
    }

    public DeviceFingerprintCollector() {}

    /**
     * <p>
     * Construct the DeviceFingerprintCollector and run the initial collection.
     * 
     * @param fingerprintSource
     *            The {@link DeviceFingerprintSource} used to retrieve the device fingerprint. Not
     *            null.
     * 
     * @throws DeviceFingerprintException
     *             Thrown in case of errors while collecting device fingerprint.
     */
    public DeviceFingerprintCollector(DeviceFingerprintSource fingerprintSource) throws DeviceFingerprintException {
        this(fingerprintSource, null);
    }

    /**
     * <p>
     * Construct the DeviceFingerprintCollector and run the initial collection.
     * 
     * @param fingerprintSource
     *            The {@link DeviceFingerprintSource} used to retrieve the device fingerprint. Not
     *            null.
     * 
     * @param engine The engine to use or null if the default should be used.
     * 
     * @throws DeviceFingerprintException
     *             Thrown in case of errors while collecting device fingerprint.
     */
    public DeviceFingerprintCollector(DeviceFingerprintSource fingerprintSource, FingerprintEngine engine) throws DeviceFingerprintException {
        if (fingerprintSource == null) {
            throw new IllegalArgumentException(decode("", (byte) 82, 23).intern());
        }

        if (engine != null) {
            this.engine = engine;
        }
        this.fingerprintSource = fingerprintSource;

        // run initial collection
        try {
            run(false, 0);
            
        } catch (IOException e) {
            throw new DeviceFingerprintException(IdpResultCode.FINGERPRINT_FAILED_TO_READ_DATA, e, decode("", (byte) 0, 37).intern());
        }
    }

    /**
     * <p>
     * Construct the DeviceFingerprintCollector and run the initial collection, optionally building a full device
     * fingerprint.
     * 
     * @param fingerprintSource
     *            The {@link DeviceFingerprintSource} used to retrieve the device fingerprint. Not
     *            null.
     * 
     * @param buildFullDeviceFingerprint
     *            If true, any existing fingerprint is wiped and a full collection is run.
     * 
     * @param proximitySensorStrength The collection step run when a full fingerprint is requested.
     * 
     * @throws DeviceFingerprintException
     *             Thrown in case of errors while collecting device fingerprint.
     */
    public DeviceFingerprintCollector(DeviceFingerprintSource fingerprintSource, boolean buildFullDeviceFingerprint, int proximitySensorStrength) throws DeviceFingerprintException {
        this(fingerprintSource, buildFullDeviceFingerprint, proximitySensorStrength, null);
    }

    /**
     * <p>
     * Construct the DeviceFingerprintCollector and run the initial collection, optionally building a full device
     * fingerprint.
     * 
     * @param fingerprintSource
     *            The {@link DeviceFingerprintSource} used to retrieve the device fingerprint. Not
     *            null.
     * 
     * @param buildFullDeviceFingerprint
     *            If true, collect the full DeviceFingerprint
     * @param proximitySensorStrength The collection step run when a full fingerprint is requested.
     * @param engine The engine to use or null if the default should be used.
     * 
     * @throws DeviceFingerprintException
     *             Thrown in case of errors while collecting device fingerprint.
     */
    public DeviceFingerprintCollector(DeviceFingerprintSource fingerprintSource, boolean buildFullDeviceFingerprint, int proximitySensorStrength, FingerprintEngine engine) throws DeviceFingerprintException {
        if (fingerprintSource == null) {
            throw new IllegalArgumentException(decode("", (byte) 82, 23).intern());
        }

        if (engine != null) {
            this.engine = engine;
        }
        this.fingerprintSource = fingerprintSource;
        
        // run initial collection
        try {
            run(buildFullDeviceFingerprint, proximitySensorStrength);
            
        } catch (IOException e) {
            throw new DeviceFingerprintException(IdpResultCode.FINGERPRINT_FAILED_TO_READ_DATA, e, decode("", (byte) 0, 37).intern());
        }
    }

    /**
     * Runs one step (1 to 4) of the fingerprint collection process. Other values do nothing.
     *
     * @param state The step
     * @throws IOException In case of IO errors
     * @throws DeviceFingerprintException
     */
    public void runStep(int state)
            throws IOException, DeviceFingerprintException {
        int counter = flowCounter;
        int shared = counter & 0x11;
        int merged = -(-(counter ^ 0x11 | shared));
        int next = ((shared & merged) + (shared | merged)) % 128;
        branchCounter = next;
        done: {
            SecurityException failure;
            failed: {
                if (state == 1) {
                    int low = next & 0x15;
                    int high = -(-(next | 0x15));
                    flowCounter = ((low ^ high) + ((low & high) << 1)) % 128;
                    try {
                        engine.prepare();
                    } catch (SecurityException e) {
                        failure = e;
                        break failed;
                    }
                    int current = flowCounter;
                    int common = current & 0x35;
                    branchCounter = (common + (current ^ 0x35 | common)) % 128;
                    break done;
                }
                int result;
                if (state == 2) {
                    counter += 9;
                    branchCounter = counter % 128;
                    try {
                        engine.load();
                    } catch (SecurityException e) {
                        failure = e;
                        break failed;
                    }
                    int current = branchCounter;
                    result = (current ^ 0x5f) - ~((current & 0x5f) << 1) - 1;
                } else {
                    if (state != 3) {
                        if (state == 4) {
                            flowCounter = (((next | 0x70) << 1) - (next ^ 0x70) - 1) % 128;
                            try {
                                engine.verify();
                            } catch (SecurityException e) {
                                failure = e;
                                break failed;
                            }
                            int current = flowCounter;
                            int low = current & 1;
                            branchCounter = (((current | 1) & ~low) + (low << 1)) % 128;
                        }
                        break done;
                    }
                    branchCounter = ((counter ^ 0x4f) + ((counter & 0x4f) << 1)) % 128;
                    try {
                        engine.check();
                    } catch (SecurityException e) {
                        failure = e;
                        break failed;
                    }
                    int current = branchCounter;
                    int low = current & 0x17;
                    result = low + (current ^ 0x17 | low);
                }
                flowCounter = result % 128;
                break done;
            }
            throw new DeviceFingerprintException(IdpResultCode.FINGERPRINT_PERMISSION_NOT_GRANTED, failure, decode("", (byte) 13, 53).intern());
        }
        int sum = branchCounter + 74;
        int mixed = ~sum + (sum << 1);
        flowCounter = mixed % 128;
        if (mixed % 2 != 0) {
            int unused = 53 / 0;
        }
    }

    /**
     * Runs the service step when the fingerprint source has the SERVICE type active.
     *
     * @throws IOException                  in case of IO errors
     * @throws DeviceFingerprintException   in case of errors while collecting device fingerprint
     */
    public void collect()
            throws IOException, DeviceFingerprintException {
        int counter = branchCounter;
        int diff = counter ^ 0x7d;
        int carry = -(-((counter & 0x7d) << 1));
        int next = (diff & carry) + (carry | diff);
        flowCounter = next % 128;
        if (next % 2 != 0) {
            fingerprintSource.isActive(DeviceFingerprintSource.Type.SERVICE);
            throw null;
        }

        // check if fingerprint source is active
        if (fingerprintSource.isActive(DeviceFingerprintSource.Type.SERVICE)) {
            int current = flowCounter;
            int shared = current & 0x65;
            branchCounter = (((current ^ 0x65 | shared) << 1) - ~-((current | 0x65) & ~shared) - 1) % 128;

            try {
                engine.verifyService();
                
            } catch (SecurityException e) {
                throw new DeviceFingerprintException(IdpResultCode.FINGERPRINT_PERMISSION_NOT_GRANTED, e, decode("", (byte) 13, 53).intern());
            }
            int after = branchCounter;
            flowCounter = (((after | 0x19) << 1) - (after ^ 0x19)) % 128;
        }

        int tail = branchCounter;
        int flip = tail ^ 0x55;
        int doubled = (tail & 0x55 | flip) << 1;
        int negated = -flip;
        flowCounter = ((doubled & negated) + (doubled | negated)) % 128;
    }

    /**
     * Runs the fingerprint collection process
     *
     * @param fullFingerprint                   True if the existing fingerprint should be wiped and a full one created
     * @param proximitySensorStrength           The step passed to {@link #runStep(int)} for a full fingerprint
     * @throws IOException                      In case of IO errors
     * @throws DeviceFingerprintException       In case of errors while collecting device fingerprint
     */
    public void run(boolean fullFingerprint, int proximitySensorStrength)
            throws IOException, DeviceFingerprintException {
        try {
            int counter = flowCounter;
            int shared = counter & 0x61;
            int merged = counter ^ 0x61 | shared;
            int next = (shared ^ merged) + ((merged & shared) << 1);
            branchCounter = next % 128;
            released: {
                if (next % 2 == 0) {
                    byte base = 0;
                    byte half = base;
                    byte offset = half;
                    // reflective call to a method whose name is decoded at runtime
                    try {
                        ((Integer) Object.class.getMethod(decodeName(base, half, offset), null).invoke(null, null)).intValue();
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    if (!fullFingerprint) {
                        break released;
                    }
                } else if (!fullFingerprint) {
                    break released;
                }
                int current = flowCounter;
                int doubled = (current ^ 0x37 | current & 0x37) << 1;
                int negated = -(~current & 0x37 | current & ~0x37);
                int step = ((doubled | negated) << 1) - (negated ^ doubled);
                branchCounter = step % 128;
                // release the previous fingerprint
                if (step % 2 == 0) {
                    SecureCodec.wipeBytes(fingerprint);
                    fingerprint = null;
                    byte base = 0;
                    byte half = base;
                    byte offset = half;
                    try {
                        ((Integer) Object.class.getMethod(decodeName(base, half, offset), null).invoke(null, null)).intValue();
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                } else {
                    SecureCodec.wipeBytes(fingerprint);
                    fingerprint = null;
                }
                int after = flowCounter;
                branchCounter = ((after ^ 0xb) + ((after & 0xb) << 1)) % 128;
            }
            if (fingerprint == null) {
                int current = branchCounter;
                int common = current & 0x5b;
                int step = ((current | 0x5b) & ~common) + (common << 1);
                flowCounter = step % 128;
                checked: {
                    if (step % 2 != 0) {
                        boolean supported = Environment.isSecurityPassed();
                        int unused = 8 / 0;
                        if (!supported) {
                            break checked;
                        }
                    } else if (!Environment.isSecurityPassed()) {
                        break checked;
                    }
                    int value = flowCounter;
                    int low = value & 0x63;
                    int high = -(-(value ^ 0x63 | low));
                    int mixed = ((low & high) + (high | low)) % 128;
                    branchCounter = mixed;
                    if (!fullFingerprint) {
                        flowCounter = ((mixed & 0x6d) + (mixed | 0x6d)) % 128;
                        finish();
                        int after = branchCounter;
                        int bits = after & 0x53;
                        flowCounter = (((after | 0x53) & ~bits) + (bits << 1)) % 128;
                    } else {
                        runStep(proximitySensorStrength);
                        int after = flowCounter;
                        int flip = after ^ 7;
                        int carry = (after & 7) << 1;
                        branchCounter = ((flip & carry) + (carry | flip)) % 128;
                    }
                }
                collect();
                checkSoftSource();
                loadCustomData();
                fingerprint = engine.buildFingerprint();
                int after = branchCounter;
                flowCounter = ((after & 0x77) + (after | 0x77)) % 128;
            }
            int tail = flowCounter + 59;
            branchCounter = tail % 128;
            if (tail % 2 == 0) {
                throw null;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Wipes out sensitive data.
     */
    public void wipeKeys() {
        int counter = branchCounter;
        flowCounter = ((counter & 0x33) - ~(counter | 0x33) - 1) % 128;
        if (fingerprint != null) {
            int next = ((counter & 0x52) + (counter | 0x52) - 1) % 128;
            flowCounter = next;
            branchCounter = ((next ^ 0x17) + ((next & 0x17) << 1)) % 128;
            int index = 0;
            while (true) {
                byte[] data = fingerprint;
                if (index >= data.length) {
                    break;
                }
                int current = flowCounter;
                int flip = current ^ 0x61;
                int doubled = (current & 0x61 | flip) << 1;
                int negated = -flip;
                int step = (((doubled | negated) << 1) - (doubled ^ negated)) % 128;
                branchCounter = step;
                data[index] = 0; // wipe out the sensitive values
                // the following arithmetic advances index by one
                int common = index & 0x56;
                int rest = (index | 0x56) & ~common;
                int carry = -(-(common << 1));
                int sum = ((rest | carry) << 1) - (rest ^ carry);
                int masked = sum & ~0x54;
                int complement = ~masked & (sum | 0xffffffab);
                int shifted = masked << 1;
                index = ((shifted & complement) << 1) + (complement ^ shifted);
                flowCounter = (-2 - ~((step & 0x58) + (step | 0x58))) % 128;
            }
        }
        int last = flowCounter;
        branchCounter = ((last & ~0x65 | ~last & 0x65) + ((last & 0x65) << 1)) % 128;
    }

    /**
     * Finalizes the collection process.
     * 
     * @throws IOException In case of IO errors
     * @throws DeviceFingerprintException
     *             Thrown in case of errors while collecting device fingerprint.
     */
    public void finish() throws IOException, DeviceFingerprintException {
        int counter = flowCounter;
        int next = (counter & 2) + (counter | 2) - 1;
        branchCounter = next % 128;
        int parity = next % 2;
        done: {
            released: {
                try {
                    if (parity != 0) {
                        if (Environment.isSecurityPassed()) {
                            // finish and release the collect
                            engine.release();
                            break released;
                        }
                        break done;
                    }
                    Environment.isSecurityPassed();
                } catch (SecurityException e) {
                    throw new DeviceFingerprintException(IdpResultCode.FINGERPRINT_PERMISSION_NOT_GRANTED, e, decode("", (byte) 13, 53).intern());
                }
                throw null;
            }
            int current = branchCounter;
            flowCounter = ((current & ~0x35 | ~current & 0x35) - ~((0x35 & current) << 1) - 1) % 128;
        }
        flowCounter = ((branchCounter = (flowCounter + 123) % 128) + 65) % 128;
    }

    private static void initKeys() {
        keyarray = new byte[] {};
        keyLength = 142;
    }

    // builds a name from keyarray, starting at 104 - base * 3
    private static String decodeName(short base, short half, int offset) {
        int start = 4 - offset * 2;
        int initial = 104 - base * 3;
        byte[] table = keyarray;
        int doubled = half * 2;
        byte[] output = new byte[doubled + 8];
        int last = doubled + 7;
        done: {
            int delta;
            int cursor;
            int index;
            int current;
            if (table == null) {
                delta = last;
                cursor = start;
                index = 0;
                current = start;
            } else {
                index = 0;
                cursor = start;
                current = initial;
                output[index] = (byte) current;
                if (index == last) {
                    break done;
                }
                index++;
                delta = table[cursor];
            }
            while (true) {
                current = current + -delta + 3;
                cursor++;
                output[index] = (byte) current;
                if (index == last) {
                    break;
                }
                index++;
                delta = table[cursor];
            }
        }
        return new String(output, 0);
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
