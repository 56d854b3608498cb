/*
 * Derives a device fingerprint using the collector in fingerprintKey, or a new
 * DeviceFingerprintCollector built on the inherited source when that field is empty. A
 * DeviceFingerprintException is turned into a FingerprintException that carries its code and a
 * reason read by reflection. The collector's keys are wiped whether the read succeeds or fails.
 * The static counters position and nextPosition advance modulo 128 and are shared by every
 * instance, so each call starts from what the previous call left.
 */
package util.storage2;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.securestorage.IdpSecureStorageException;

import util.devicefingerprint.DeviceFingerprintCollector;
import util.devicefingerprint.FingerprintException;

public class FingerprintKeyStorage extends BlobStorage {
    protected DeviceFingerprintCollector fingerprintKey = null;

    public FingerprintKeyStorage(String path, DeviceFingerprintSource dfs) throws IdpSecureStorageException {
        super(path, dfs);
    }

    @Override
    public byte[] deriveFingerprint(boolean failOnUpdateDeviceFingerprint, int fallback) {
        try {
            int start = position;
            // Each step sets nextPosition to the counter plus an offset, modulo 128; with position
            // 0 this first step gives 75.
            nextPosition = (start + 75) % 128;
            DeviceFingerprintCollector fetchFPKey = null;
            byte[] fingerprint;

            try {
                try {
                    fetchFPKey = fingerprintKey;
                    // A collector created here serves only this call and is never stored into
                    // fingerprintKey.
                    if (fetchFPKey == null) {
                        int creationStep = start + 113;
                        nextPosition = creationStep % 128;
                        // creationStep is even only when start is odd; with start 0 it is 113, so
                        // the collector is built.
                        if (creationStep % 2 == 0) {
                            throw new NullPointerException();
                        }
                        if (failOnUpdateDeviceFingerprint) {
                            fetchFPKey = new DeviceFingerprintCollector(source, true, fallback);
                            nextPosition = (position + 31) % 128;
                        } else {
                            fetchFPKey = new DeviceFingerprintCollector(source);
                            nextPosition = (position + 53) % 128;
                        }
                    } else {
                        nextPosition = (start + 69) % 128;
                    }

                    fingerprint = fetchFPKey.getFingerprint();
                } catch (DeviceFingerprintException e) {
                    // The caller gets a FingerprintException with the same code, and the library
                    // exception as its cause.
                    int code = e.getCode();
                    String reason;
                    // the reason getter is looked up by its encoded name
                    try {
                        reason = (String) DeviceFingerprintException.class
                                .getMethod(decodeString((short) 0, (byte) 0, (byte) 0), (Class[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (Throwable test) {
                        // When invoke fails with an InvocationTargetException, the getter's own
                        // exception is its cause and is thrown instead; a failure with no cause,
                        // such as a missing method, is thrown as it is.
                        Throwable catchMe = test.getCause();
                        if (catchMe != null) {
                            throw catchMe;
                        }
                        throw test;
                    }
                    throw new FingerprintException(code, reason, e);
                }
            } catch (Throwable failure) {
                // a key that was obtained is wiped before the failure is passed on
                if (fetchFPKey != null) {
                    fetchFPKey.wipeKeys();
                    nextPosition = (position + 41) % 128;
                }
                throw failure;
            }

            // wipeStep is even only when position is odd; with position 0 it is 5, so the plain
            // wipe runs. Both branches wipe the collector before returning, even one taken from
            // the field.
            int wipeStep = position + 5;
            nextPosition = wipeStep % 128;
            if (wipeStep % 2 == 0) {
                fetchFPKey.wipeKeys();
                try {
                    ((Integer) Object.class.getMethod(decodeMethodName((byte) 0, (byte) 0, (byte) 0), (Class[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable test) {
                    Throwable catchMe = test.getCause();
                    if (catchMe != null) {
                        throw catchMe;
                    }
                    throw test;
                }
            } else {
                fetchFPKey.wipeKeys();
            }

            // With position 0, nextPosition becomes 19 and check becomes 24, so the check passes
            // and the next call starts at 24.
            nextPosition = (position + 19) % 128;
            int check = nextPosition + 5;
            position = check % 128;
            if (check % 2 != 0) {
                // counter check: an odd value ends in an ArithmeticException
                int fault = 74 / 0;
            }
            return fingerprint;
        } catch (Throwable undeclared) {
            // Checked and unchecked throwables both leave unchanged through rethrow, so no throws
            // clause is needed.
            throw rethrow(undeclared);
        }
    }

    private static byte[] tableA = null;
    private static int mask;

    private static void initByteTable() {
        tableA = new byte[]{};
        mask = 63;
    }

    private static byte[] tableB = null;
    private static int seed;

    private static void isLocked() {
        tableB = new byte[]{};
        seed = 210;
    }

    // control-flow counters; some of their values lead to deliberate failures
    static private int position;
    static private int nextPosition;

    static {
        // Runs once at class load, so all instances start from position 0 and nextPosition 1.
        initByteTable();
        isLocked();
        position = 0;
        nextPosition = 1;
    }

    // decodes a name from tableA
    static private String decodeString(short st, byte wy, byte jy) {
        // Fills length bytes, which is 10 for the zero arguments used above. Each byte after the
        // first is the previous one minus the next table entry minus 7. new String(bytes, 0) makes
        // each char from one byte with a zero high byte.
        int n = 3 - jy * 4;
        byte[] bytes = tableA;
        int length = 10 - st * 2;
        int l = 103 - wy * 2;
        int i = 0;
        byte[] mz = new byte[length];
        if (bytes == null) {
            l = length + -n - 7;
        }
        for (; ; ) {
            mz[i] = (byte) l;
            if (++i == length) {
                break;
            }
            n++;
            l += -bytes[n] - 7;
        }
        return new String(mz, 0);
    }

    // decodes a method name from tableB
    static private String decodeMethodName(byte sx, byte xg, byte lh) {
        // Fills max + 8 bytes and stops after index last. Each byte after the first adds the next
        // table entry plus 3 to the previous one.
        int ac = lh * 4 + 104;
        int max = xg * 2;
        byte[] bytes = tableB;
        int y = 3 - (sx * 2);
        byte[] mq = new byte[max + 8];
        int last = max + 7;
        int stub_sp = 0;
        if (bytes == null) {
            ac = y + ac + 3;
        }
        for (; ; ) {
            mq[stub_sp] = (byte) ac;
            if (stub_sp == last) {
                break;
            }
            stub_sp++;
            y++;
            ac = ac + bytes[y] + 3;
        }
        return new String(mq, 0);
    }

    // throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown as it is. The RuntimeException
        // return type lets callers write throw rethrow(x), so the compiler sees that the path
        // ends.
        throw (T) thrown;
    }

}
