package util.crypto3;

import util.keystore3.BuilderOption;
import util.keystore3.Options;
import util.keystore3.StorageException;

class SecureChannel extends CryptoBase {

    // Two counters that every call updates.
    private static int sPhase = 1;
    private static boolean sUseBytes;

    private static int sByteSeed;

    private static char[] sCharTable;

    private static byte[] sByteTable = null;

    private static int sCycle = 0;
    private static int sCharOffset;

    private static boolean sUseChars;
    private final SecureKeyStore mEngine;
    private static final byte[] EMPTY_BYTES = new byte[]{};
    private static final String SUFFIX = new String(EMPTY_BYTES);
    private BuilderOption mPolicy;

    public SecureChannel(String fileName) throws StorageException {
        super(fileName);
        mEngine = new SecureKeyStore(makeKeyName());
    }

    @Override
    public final void release() {
        int sum = sCycle + 0x53;
        sPhase = sum % 128;
        int parity = sum % 2;
        mEngine.clearKeys();
        if (parity == 0) {
            int crash = 69 / 0;
        }
        sCycle = (sPhase + 0x7d) % 128;
    }

    @Override
    public final String getSuffix() {
        int next = (sCycle + 81) % 128;
        sPhase = next;
        String suffix = SUFFIX;
        sCycle = (next + 0x45) % 128;
        return suffix;
    }

    @Override
    public final byte[] encrypt(byte[] in) throws StorageException {
        byte[] ret;
        int sum = sPhase + 0x1b;
        sCycle = sum % 128;
        int parity = sum % 2;
        ret = mEngine.decryptBytes(in);
        if (parity != 0) {
            int crash = 10 / 0;
        }
        sPhase = (sCycle + 29) % 128;
        return ret;
    }

    @Override
    public final byte[] decrypt(byte[] in) throws StorageException {
        byte[] ret;
        sPhase = (sCycle + 0x17) % 128;
        ret = mEngine.wrap(in);
        int sum = sCycle + 25;
        sPhase = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return ret;
    }

    @Override
    public final int getMaxLength() {
        int sum = sPhase + 0x47;
        sCycle = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        return Integer.MAX_VALUE;
    }

    @Override
    public final void setKeyName(String keyName) throws StorageException {
        int sum = sPhase + 31;
        sCycle = sum % 128;
        if (sum % 2 != 0) {
            mEngine.reset(makeKeyName());
            throw null;
        }
        mEngine.reset(makeKeyName());
    }

    @Override
    public final byte[] encryptValue(byte[] in) throws StorageException {
        byte[] ret;
        int sum = sCycle + 89;
        sPhase = sum % 128;
        if (sum % 2 == 0) {
            ret = mEngine.encryptBytes(in);
            int crash = 17 / 0;
        } else {
            ret = mEngine.encryptBytes(in);
        }
        return ret;
    }

    @Override
    public final byte[] decryptValue(byte[] in) throws StorageException {
        try {
            byte[] ret;
            int sum = sCycle + 0x57;
            sPhase = sum % 128;
            if (sum % 2 == 0) {
                ret = mEngine.unseal(in);
                try {
                    ((Integer) Object.class.getMethod(decodeText((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } else {
                ret = mEngine.unseal(in);
            }
            int next = sCycle + 7;
            sPhase = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return ret;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public boolean contains(byte[] key, byte[] data) throws StorageException {
        try {
            boolean contains;
            sCycle = (sPhase + 39) % 128;
            if (!isReady()) {
                throw new StorageException(decodeChars(null, null, 127, "").intern());
            }
            check: {
                if (key != null) {
                    int cycle = sCycle;
                    int first = cycle + 0x11;
                    sPhase = first % 128;
                    if (first % 2 == 0) {
                        throw null;
                    }
                    if (key.length != 0 && data != null) {
                        int second = cycle + 0x49;
                        sPhase = second % 128;
                        if (second % 2 == 0) {
                            int length = data.length;
                            try {
                                ((Integer) Object.class.getMethod(decodeText((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                                        .invoke(null, (Object[]) null)).intValue();
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                            if (length == 0) {
                                break check;
                            }
                        } else if (data.length == 0) {
                            break check;
                        }
                        contains = mEngine.verifySignature(key, data, mPolicy);
                        clear();

                        int third = sPhase + 0x17;
                        sCycle = third % 128;
                        if (third % 2 != 0) {
                            try {
                                ((Integer) Object.class.getMethod(decodeText((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                                        .invoke(null, (Object[]) null)).intValue();
                                return contains;
                            } catch (Throwable e) {
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw e;
                            }
                        }
                        return contains;
                    }
                }
            }
            throw new StorageException(decodeChars(null, null, 127, "").intern());
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void open(Options options) throws StorageException {
        if (isReady()) {
            throw new StorageException(decodeChars(null, null, 127, "").intern());
        }
        if (!(options instanceof ConfigSettings)) {
            throw new StorageException(decodeChars(null, null, 127, "").intern(), 10901);
        }
        synchronized (lock) {
            BuilderOption policy = ((ConfigSettings)options).getPolicy();
            mPolicy = (policy != null) ? policy : BuilderOption.MEDIUM;
            mEngine.loadFrom(makeKeyName(), options);
            initialized = true;
        }
    }

    public static void initTables() {
        sUseChars = true;
        sCharOffset = 24;
        sUseBytes = true;
        sCharTable = new char[]{};
    }

    private static void initByteTable() {
        sByteTable = new byte[]{};
        sByteSeed = 63;
    }

    static {
        try {
            initByteTable();
            initTables();
            int sum = sCycle + 0x6b;
            sPhase = sum % 128;
            if (sum % 2 == 0) {
                try {
                    ((Integer) Object.class.getMethod(decodeText((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                            .invoke(null, (Object[]) null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Builds a string from the byte table by walking it with a running value.
    private static String decodeText(byte count, short start, short seed) {
        byte[] table = sByteTable;
        int extra = count * 3;
        int pos = 3 - start * 4;
        int value = 104 - seed * 4;
        byte[] out = new byte[extra + 8];
        int last = extra + 7;
        int j = 0;

        if (table == null)
        {
            value = pos + (-last) + 3;
        }
        while (true)
        {
            pos++;
            out[j] = (byte) value;
            if ( j == last )
                return new String(out, 0);
            j++;
            value = value + (-table[pos]) + 3;
        }
    }

    // Maps each code, read in reverse order, through the character table.
    private static String decodeChars(int[] codes, String chars, int shift, String source) {
        try {
            Object rawBytes = source;
            Object rawChars = chars;
            if (source != null) {
                sPhase = (sCycle + 111) % 128;
                rawBytes = source.getBytes("");
            }
            byte[] srcBytes = (byte[]) rawBytes;
            char[] srcChars = (char[]) (chars != null ? chars.toCharArray() : rawChars);
            char[] table = sCharTable;
            int offset = sCharOffset;
            boolean useBytes = sUseBytes;
            int count = 0;
            if (useBytes) {
                sCycle = (sPhase + 49) % 128;
                int length = srcBytes.length;
                char[] out = new char[length];
                for (; count < length; count++) {
                    sCycle = (sPhase + 117) % 128;
                    out[count] = (char) (table[srcBytes[length - 1 - count] + shift] - offset);
                }
                return new String(out);
            }
            if (sUseChars) {
                int length = srcChars.length;
                char[] out = new char[length];
                for (; count < length; count++) {
                    out[count] = (char) (table[srcChars[length - 1 - count] - shift] - offset);
                }
                return new String(out);
            }
            int length = codes.length;
            char[] out = new char[length];
            for (; count < length; count++) {
                out[count] = (char) (table[codes[length - 1 - count] - shift] - offset);
            }
            return new String(out);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
