/*
 * Derives a device fingerprint from the collector held in fingerprintKey, or from a new
 * DeviceFingerprintCollector built on the inherited source when the field is empty. When
 * failOnUpdateDeviceFingerprint is true, the new collector gets the fallback value. A
 * DeviceFingerprintException becomes a FingerprintException with its code and a reason read by
 * reflection, and any other throwable passes through unchanged. No path here calls wipeKeys. The
 * static counters position and nextPosition advance modulo 128 and carry over between calls on
 * every instance.
 */
package util.storage2;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.securestorage.IdpSecureStorageException;

import util.devicefingerprint.DeviceFingerprintCollector;
import util.devicefingerprint.FingerprintBase;
import util.devicefingerprint.FingerprintException;

public class FingerprintStorage extends BlobStorage {
    protected DeviceFingerprintCollector fingerprintKey = null;

    public FingerprintStorage(String path, DeviceFingerprintSource dfs) throws IdpSecureStorageException {
        super(path, dfs);
    }

    @Override
    public byte[] deriveFingerprint(boolean failOnUpdateDeviceFingerprint, int fallback) {
        try {
            FingerprintBase fetchFPKey;
            byte[] fingerprint;
            try {

                // start comes from the previous call's nextPosition. On the first call it is 1 +
                // 61 = 62, which is even, so the field is read directly.
                int start = nextPosition + 61;
                position = start % 128;

                boolean hasKey;
                if (start % 2 != 0) {
                    DeviceFingerprintCollector current = fingerprintKey;
                    try {
                        ((Integer) Object.class.getMethod(decodeMethodName(0, -1, (byte) 0), (Class[]) null)
                                .invoke(null, (Object[]) null)).intValue();
                    } catch (Throwable test) {
                        Throwable catchMe = test.getCause();
                        if (catchMe != null) {
                            throw catchMe;
                        }
                        throw test;
                    }
                    hasKey = current != null;
                } else {
                    hasKey = fingerprintKey != null;
                }

                // A collector from the field is reused. A newly built one is used for this call
                // only and is never stored.
                if (hasKey) {
                    fetchFPKey = fingerprintKey;
                    nextPosition = (position + 9) % 128;
                } else {
                    // With position 62, creationStep is 113, which is odd, so construction follows
                    // at once.
                    int creationStep = position + 51;
                    nextPosition = creationStep % 128;
                    if (creationStep % 2 == 0) {
                        try {
                            ((Integer) Object.class.getMethod(decodeMethodName(0, -1, (byte) 0), (Class[]) null)
                                    .invoke(null, (Object[]) null)).intValue();
                        } catch (Throwable test) {
                            Throwable catchMe = test.getCause();
                            if (catchMe != null) {
                                throw catchMe;
                            }
                            throw test;
                        }
                    }
                    if (failOnUpdateDeviceFingerprint) {
                        fetchFPKey = new DeviceFingerprintCollector(source, true, fallback);
                        nextPosition = (position + 61) % 128;
                    } else {
                        fetchFPKey = new DeviceFingerprintCollector(source);
                        nextPosition = (position + 75) % 128;
                    }
                }

                fingerprint = fetchFPKey.getFingerprint();
                // After a successful read with position 62, nextPosition becomes 157 mod 128 = 29,
                // which is the base of the next call's start.
                nextPosition = (position + 95) % 128;

            } catch (DeviceFingerprintException e) {
                // The new exception keeps the library exception's code and uses the library
                // exception as its cause.
                int code = e.getCode();
                String reason;
                // the reason getter is looked up by its encoded name
                try {
                    reason = (String) DeviceFingerprintException.class
                            .getMethod(decodeString((byte) 0, 0, (short) 0), (Class[]) null)
                            .invoke(e, (Object[]) null);
                } catch (Throwable test) {
                    // An InvocationTargetException carries the invoked method's own exception as
                    // its cause, and that cause is thrown instead; a failure with no cause is
                    // thrown as it is.
                    Throwable catchMe = test.getCause();
                    if (catchMe != null) {
                        throw catchMe;
                    }
                    throw test;
                }
                throw new FingerprintException(code, reason, e);
            }

            return fingerprint;
        } catch (Throwable undeclared) {
            // Every throwable leaves unchanged through rethrow, so checked exceptions need no
            // throws clause.
            throw rethrow(undeclared);
        }
    }

    private static byte[] tableA = null;
    private static int mask;

    private static void initByteTable() {
        tableA = new byte[]{};
        mask = 31;
    }

    private static byte[] tableB = null;
    private static int seed;

    private static void isLocked() {
        tableB = new byte[]{};
        seed = 57;
    }

    // control-flow counters
    static private int position;
    static private int nextPosition;

    static {
        // Runs once at class load, setting the tables before the counters start at position 0 and
        // nextPosition 1.
        initByteTable();
        isLocked();
        position = 0;
        nextPosition = 1;
    }

    // decodes a name from tableA
    static private String decodeString(byte bd, int ra, short hy) {
        // Fills di + 10 bytes, which is 10 for the zero arguments used above. Each byte after the
        // first is the previous one minus the next table entry minus 7, and each byte becomes one
        // char with a zero high byte.
        int di = hy * 4;
        int j = 3 - bd * 2;
        byte[] bytes = tableA;
        int ej = ra * 3 + 103;
        byte[] yk = new byte[di + 10];
        int last = di + 9;
        int stub_sp = 0;
        if (bytes == null) {
            ej += -j - 7;
        }
        for (; ; ) {
            yk[stub_sp] = (byte) ej;
            j += 1;
            if (stub_sp == last) {
                break;
            }
            stub_sp++;
            ej += -bytes[j] - 7;
        }
        return new String(yk, 0);
    }

    // decodes a method name from tableB
    static private String decodeMethodName(int we, int rj, byte td) {
        // Fills lc = 8 - we * 3 bytes, which is 8 for the we of 0 used above. Each byte after the
        // first adds the next table entry plus 3 to the previous one.
        int ye = 104 - td * 2;
        int lc = 8 - we * 3;
        int ma = rj + 4;
        byte[] bytes = tableB;
        byte[] au = new byte[lc];
        int fk = 0;
        if (bytes == null) {
            ye = lc + ma + 3;
        }
        for (; ; ) {
            ma += 1;
            au[fk] = (byte) ye;
            if (++fk == lc) {
                break;
            }
            ye += bytes[ma] + 3;
        }
        return new String(au, 0);
    }

    // throws any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased, so the throwable is thrown as it is. The return type lets callers
        // write throw rethrow(x), so the compiler sees that the path ends.
        throw (T) thrown;
    }

}
