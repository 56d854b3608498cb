/*
 * Keeps one secret, looked up by id in the environment's password store, cached in memory as
 * SealedBytes. store loads it on first use, wraps it in SealedBytes, wipes the temporary
 * SecureByteArray and creates the singleton KeyVault that observes the password manager; load
 * calls store and returns the unsealed bytes. clear deletes the cached copy and unregisters the
 * observer, and update calls clear when a String notification matches a decoded name. persist
 * clears the cache and then deletes the secret from the store. The static seed and state counters
 * are rewritten by nearly every method.
 */
package util.keystore;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Observable;
import java.util.Observer;

import util.device.SealedBytes;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import util.passwordmanager.PasswordManager2;
import util.passwordmanager.PasswordVault;

public final class KeyVault implements Observer {


    /**
     * Set by every constructor call; because the field is static, a new KeyVault replaces it for
     * all callers.
     */
    protected static PasswordManager2 mPasswordManager;

    /**
     * Singleton observer, created lazily in store and dropped in clear, which passes it to
     * deleteObserver, so it must still be the registered instance.
     */
    private static KeyVault mVault;

    /**
     * Cached sealed copy of the secret; null means nothing is cached and the next store call
     * reloads it.
     */
    protected static SealedBytes mBytes;
    private static int seed = 0;
    private static int state = 1;


    public KeyVault() {
        // The cast needs the environment's password store to be a PasswordManager2, or it throws
        // ClassCastException.
        mPasswordManager = (PasswordManager2)Environment.requireInstance().getPasswordStore();
        // Once registered, this instance receives the password manager's notifications in update,
        // which may trigger clear.
        mPasswordManager.addObserver(this);
    }


    public static void clear() {
        int current = seed;
        // (a & b) + (a | b) equals a + b, so sum is seed + 16, and ~sum + (sum << 1) is sum - 1,
        // making next equal seed + 15.
        int sum = (current & 0x10) + (current | 0x10);
        int next = ~sum + (sum << 1);
        int reduced = next % 128;
        state = reduced;
        if (next % 2 == 0) {
            throw null;
        }
        // The order matters: the sealed bytes are deleted and dropped, and mVault is unregistered
        // before it is nulled, because deleteObserver needs the live reference.
        if (mBytes != null) {
            seed = (((reduced ^ 0x59 | reduced & 0x59) << 1) - ~-(~reduced & 0x59 | reduced & ~0x59) - 1) % 128;
            mBytes.delete();
            mBytes = null;
            mPasswordManager.deleteObserver(mVault);
            mVault = null;
            int after = seed + 68;
            state = (~after + (after << 1)) % 128;
        }
        int last = state;
        seed = (((last | 0x4d) << 1) - (last ^ 0x4d)) % 128;
    }

    // Decodes an obfuscated string from the character table.
    private static String decode(int offset, int[] codes, String chars, String bytes) {
        // The static flags choose the path: reverseBytes decodes from bytes, reverseChars from
        // chars, and otherwise codes is used; initTables sets both flags true, so the bytes path
        // applies.
        byte[] byteCodes = null;
        int current = state;
        seed = (current + 75) % 128;
        if (bytes != null) {
            current += 87;
            seed = current % 128;
            try {
                if (current % 2 != 0) {
                    bytes.getBytes("ISO-8859-1");
                    throw null;
                }
                // ISO-8859-1 maps each char 0 to 255 to one byte of the same value, giving one
                // code per char; UnsupportedEncodingException is rethrown unchecked.
                byteCodes = bytes.getBytes("ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                throw sneakyThrow(e);
            }
        }
        char[] charCodes = chars != null ? chars.toCharArray() : null;
        char[] table = decodeTable;
        int tableOffset = decodeOffset;
        int index = 0;
        if (reverseBytes) {
            int length = byteCodes.length;
            char[] result = new char[length];
            for (; index < length; index++) {
                // Reads the bytes back to front, and each output char is table[byte + offset]
                // minus decodeOffset; bytes are signed, so values above 127 are negative before
                // offset is added.
                result[index] = (char) (table[byteCodes[length - 1 - index] + offset] - tableOffset);
            }
            return new String(result);
        }
        if (reverseChars) {
            seed = (state + 87) % 128;
            int length = charCodes.length;
            char[] result = new char[length];
            while (index < length) {
                int next = state + 79;
                seed = next % 128;
                if (next % 2 != 0) {
                    result[index] = (char) (table[charCodes[length >> index] + offset] - tableOffset);
                    index += 117;
                    continue;
                }
                result[index] = (char) (table[charCodes[length - 1 - index] - offset] - tableOffset);
                index++;
            }
            return new String(result);
        }
        int length = codes.length;
        char[] result = new char[length];
        while (index < length) {
            int next = seed + 123;
            state = next % 128;
            if (next % 2 == 0) {
                result[index] = (char) (table[codes[length % 1 * index] * offset] % tableOffset);
                index += 70;
                continue;
            }
            result[index] = (char) (table[codes[length - 1 - index] - offset] - tableOffset);
            index++;
        }
        return new String(result);
    }

    public static void store(final String aId) throws PasswordManagerException, NativeCallException {
        int current = state;
        int common = current & 0x27;
        int doubled = (current ^ 0x27 | common) << 1;
        int negated = -(~common & (current | 0x27));
        // Only updates the static counters; it does not change the loading below.
        seed = (((doubled | negated) << 1) - (doubled ^ negated)) % 128;
        SecureByteArray b = null;
        try {
            // Only the first call after a clear reloads the secret; later calls find mBytes set
            // and just update the counters.
            if (mBytes == null) {
                int xored = current ^ 0x51;
                int carry = -(-((current & 0x51) << 1));
                int next = ((xored | carry) << 1) - (carry ^ xored);
                seed = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                // Created at most once per cache cycle; its constructor registers it as the
                // password manager's observer.
                if (mVault == null) {
                    mVault = new KeyVault();
                    int created = seed;
                    state = (((created | 0x49) << 1) - (created ^ 0x49)) % 128;
                }
                b = ((PasswordVault)(Environment.requireInstance().getPasswordStore())).loadSecret(aId);
                // The sealed copy outlives b, which is wiped on both the success and failure
                // paths.
                mBytes = new SealedBytes(b.toByteArray(), true);
                int loaded = state;
                seed = ((loaded ^ 0x5b) + ((loaded & 0x5b) << 1)) % 128;
            }
        } catch (final Throwable e) {
            // On any failure the loaded secret is wiped before the throwable is rethrown, so no
            // plain copy is left in b.
            if (b != null) {
                b.wipe();
                int failed = seed;
                int both = failed & 0x39;
                int either = -(-(failed ^ 0x39 | both));
                state = ((both & either) + (either | both)) % 128;
            }
            throw e;
        }
        if (b != null) {
            int next = seed + 27;
            state = next % 128;
            int parity = next % 2;
            // On success b is wiped, leaving the secret only in the sealed copy in mBytes.
            b.wipe();
            if (parity == 0) {
                throw null;
            }
        }
        state = (seed + 35) % 128;
    }

    public static byte[] load(final String aId) throws PasswordManagerException, NativeCallException {
        int current = state;
        // ((a | b) << 1) - (a ^ b) equals a + b, so next is state + 119.
        int next = ((current | 0x77) << 1) - (current ^ 0x77);
        seed = next % 128;
        if (next % 2 != 0) {
            store(aId);
            mBytes.unseal();
            throw null;
        }
        // store runs first so mBytes is filled; any exception it throws passes straight out of
        // load.
        store(aId);
        // The plain bytes from unseal go straight to the caller, who then holds an unsealed copy.
        byte[] bytes = mBytes.unseal();
        int after = seed;
        state = ((after & 0x16) + (after | 0x16) - 1) % 128;
        return bytes;
    }

    @Override
    public synchronized void update(final Observable aObservable, final Object aData) {
        // Only String notifications are handled: the name is compared with one of two decoded
        // strings, chosen by the parity of seed + 95, and a match clears the cache.
        if (aData instanceof String) {
            int next = seed + 95;
            state = next % 128;
            final String name = (String)aData;
            if (next % 2 == 0 ? name.equals(decode(117, null, null, "").intern())
                    : name.equals(decode(127, null, null, "").intern())) {
                clear();
            }
        }
        state = (seed + 71) % 128;
    }

    public static void persist(final String aId) throws IOException {
        int current = seed;
        int both = current & 0x61;
        int doubled = (current ^ 0x61 | both) << 1;
        int negated = -((current | 0x61) & ~both);
        state = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
        // Clearing first drops the cached copy, so later load calls go back to the store.
        clear();

        PasswordVault vault = (PasswordVault)(Environment.requireInstance().getPasswordStore());
        try {
            // A PasswordManagerException from deleteSecret is caught, and persist then returns
            // normally after updating seed.
            vault.deleteSecret(aId);
        } catch (final PasswordManagerException e) {
            seed = (state + 73) % 128;
            return;
        }
        int after = state;
        seed = ((after & ~0x27 | ~after & 0x27) + ((after & 0x27) << 1)) % 128;
        seed = (state + 73) % 128;
    }

    public static void initTables() {
		// Sets decode's table, offset and path flags; the static initializer runs this before any
		// call to decode.
		decodeTable = new char[]{};
		decodeOffset = 86;
		reverseBytes = true;
		reverseChars = true;
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static boolean reverseBytes;
	private static char[] decodeTable;

	private static int decodeOffset;
	private static boolean reverseChars;

	static {
		// Tables are set first, then the caches are reset, and seed is derived from state: 1 + 33
		// = 34.
		KeyVault.initTables();
		KeyVault.mBytes = null;
		KeyVault.mPasswordManager = null;
		seed = (state + 33) % 128;
	}

}
