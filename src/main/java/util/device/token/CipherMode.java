package util.device.token;

import util.keyring.KeyRecord;

/**
 * The records a token keeps in the native token store. The alias names the record's slot after
 * its first letter (DeviceTokenHandle reads it back); a record with flags set is stored sealed.
 */
public final class CipherMode extends KeyRecord {
    // The slot numbers are the stand-in's choice; RESERVED is written to slot 1001 by DeviceTokenHandle.
    public static final CipherMode DEFAULT = new CipherMode("s1", 0);
    public static final CipherMode SEALED = new CipherMode("s2", 1);
    public static final CipherMode TOKEN_MODE = new CipherMode("s3", 0);
    public static final CipherMode PROTOCOL_VERSION = new CipherMode("s4", 0);
    public static final CipherMode RETRY_COUNT = new CipherMode("s5", 0);
    public static final CipherMode SLOT = new CipherMode("s6", 0);
    public static final CipherMode FLAG = new CipherMode("s7", 0);
    public static final CipherMode MARKER = new CipherMode("s8", 0);
    public static final CipherMode RESERVED = new CipherMode("s9", 0);

    private CipherMode(String alias, int flags) {
        super(alias, flags, 1);
    }
}
