package util.provisioning2;

import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import util.device.token.CipherMode;
import util.token.SecurityCleanup;
import util.device.SecureCodec;
import util.crypto2.SecureBox;
import util.errors2.NativeCallException;
import util.keystore4.KeyCache;
import util.crypto.block.CharMath;
import util.fingerprint.crypto.SealedKeyStore;

public class KeyUnwrapper implements KeySession {
    private static int seed = 1;
    private static char mask = '\u0004';
    private static int state;
    private static char[] table = {};
    private ProvisioningMessage keys;

    public KeyUnwrapper(ProvisioningMessage pm) {
        if (pm == null)
            throw new IllegalArgumentException(decode("", (byte) 33, 23).intern());

        this.keys = pm;
    }

    /***
     * 
     * @param encryptedKeys the wrapped key bytes
     * @return raw keys decrypted with seed and mask
     * @throws IdpStorageException
     * @throws PasswordManagerException
     * @throws DeviceFingerprintException
     * @throws NativeCallException
     */
    private byte[] decrypt(byte[] encryptedKeys) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException,
            NativeCallException {
        
        byte[] seed = keys.getPrimary().toByteArray();
        byte[] mask = keys.getTertiary().toByteArray();
        
        byte[] decrypt;
        try {
            KeyCache cache = new KeyCache();
            CipherMode mode = CipherMode.DEFAULT;
            cache.put(mode, encryptedKeys);
            decrypt = new SealedKeyStore(cache, cache, seed, mask).read(mode);
            
        } finally {
            SecureCodec.shuffleBytes(seed);
            SecureCodec.shuffleBytes(mask);
        }
        
        int next = KeyUnwrapper.seed + 93;
        state = next % 128;
        if (next % 2 != 0)
            throw null;

        return decrypt;
    }

    // Decodes a string by digraph substitution over the character table
    private static String decode(String str, byte b, int i) {
        char[] stringToChars = str != null ? str.toCharArray() : null;
        char[] table = KeyUnwrapper.table;
        char mask = KeyUnwrapper.mask;
        char[] result = new char[i];

        if (i % 2 != 0) {
            int next = seed = (state + 27) % 128;
            i--;
            result[i] = (char) (stringToChars[i] - b);
            state = (next + 101) % 128;
        }

        if (i > 1) {
            state = (seed + 31) % 128;
            for (int i2 = 0; i2 < i; i2 += 2) {
                char first = stringToChars[i2];
                int i3 = i2 + 1;
                char second = stringToChars[i3];
                if (first == second) {
                    result[i2] = (char) (first - b);
                    result[i3] = (char) (second - b);
                } else {
                    int firstRow = CharMath.rowOf(first, mask);
                    int firstColumn = CharMath.columnOf(first, mask);
                    int secondRow = CharMath.rowOf(second, mask);
                    int secondColumn = CharMath.columnOf(second, mask);
                    if (firstColumn == secondColumn) {
                        // same column
                        int shiftedFirst = CharMath.shiftBack(firstRow, mask);
                        int shiftedSecond = CharMath.shiftBack(secondRow, mask);
                        int firstIndex = CharMath.cellIndex(shiftedFirst, firstColumn, mask);
                        int secondIndex = CharMath.cellIndex(shiftedSecond, secondColumn, mask);
                        result[i2] = table[firstIndex];
                        result[i3] = table[secondIndex];
                    } else if (firstRow == secondRow) {
                        // same row
                        int shiftedFirst = CharMath.shiftBack(firstColumn, mask);
                        int shiftedSecond = CharMath.shiftBack(secondColumn, mask);
                        int firstIndex = CharMath.cellIndex(firstRow, shiftedFirst, mask);
                        int secondIndex = CharMath.cellIndex(secondRow, shiftedSecond, mask);
                        result[i2] = table[firstIndex];
                        result[i3] = table[secondIndex];
                    } else {
                        // rectangle corners
                        int firstIndex = CharMath.cellIndex(firstRow, secondColumn, mask);
                        int secondIndex = CharMath.cellIndex(secondRow, firstColumn, mask);
                        result[i2] = table[firstIndex];
                        result[i3] = table[secondIndex];
                    }
                }
            }
        }
        return new String(result);
    }

    @Override
    public ProvisioningResult getResult() throws IdpStorageException, PasswordManagerException, DeviceFingerprintException,
            NativeCallException {

        byte[] secondaryBytes = keys.getSecondary().toByteArray();
        
        byte[] encryptedKeys = null;
        byte[] clearKeys = null;
        byte[] version = null;
        ProvisioningResponse pr;
        try
        {
            byte algo = SecureBox.hexDigit(secondaryBytes[3]);
            version = SecureCodec.copyOfRange(secondaryBytes, 1, 3);
            encryptedKeys = SecureCodec.copyOfRange(secondaryBytes, 4, 20);
            clearKeys = decrypt(encryptedKeys);
            
            pr = new ProvisioningResponse(MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion(), algo, version,
                    clearKeys);
        }
        finally
        {
            SecureCodec.shuffleBytes(secondaryBytes);
            SecureCodec.shuffleBytes(encryptedKeys);
            SecureCodec.shuffleBytes(version);
            SecureCodec.shuffleBytes(clearKeys);
            SecurityCleanup.cleanup();
        }

        // updates the shared counter state
        int current = seed;
        int low = current & 0x47;
        int high = -(-(current ^ 0x47 | low));
        int next = ((low | high) << 1) - (high ^ low);
        state = next % 128;
        if (next % 2 != 0)
            throw null;

        return pr;
    }

}
