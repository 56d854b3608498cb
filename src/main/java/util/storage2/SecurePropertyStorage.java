/*
 * Exposes a named keyed byte store through the PropertyStorage contract. The constructor probes
 * two related stores, opens the main Store and registers with the password store as an observer;
 * open() then builds Options from a password-manager secret and a key supplier and opens that
 * handle. After that, the property methods read, write and delete through the handle and turn
 * StorageException into IdpSecureStorageException with numeric codes. Many entry points first
 * throw FormattedRuntimeException when the chain provider reports an attached debugger. An update
 * naming the key secret clears the handle.
 */
package util.storage2;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.securestorage.IdpSecureStorageException;
import com.welrotec.idp.mobile.securestorage.PropertyStorage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import util.crypto3.FingerprintHelper;
import util.device.ByteArrayHolder;
import util.device.SecureCodec;
import util.devicefingerprint.FingerprintCollector;
import util.devicefingerprint.FingerprintException;
import util.errors2.Environment;
import util.errors3.FormattedRuntimeException;
import util.keystore3.BuilderOption;
import util.keystore3.Config;
import util.keystore3.Options;
import util.keystore3.StorageException;
import util.keystore3.Store;
import util.keystore3.StoreFactory;
import util.passwordmanager.PasswordManager2;
import util.provider.ByteArrayProvider;

public class SecurePropertyStorage
        implements PropertyStorage, Observer {

    /**
     * Static tables read only by decodeString and decodeLookup; the static block fills them before
     * any instance code runs.
     */
    private static byte[] stringKey = null;
    private static int keyOffset;
    private static char[] stringTable;
    private static long xorSeed;
    /**
     * Store configuration used when the constructor opens the main handle.
     */
    protected static final Config keys;

    /**
     * Shared handle behind every property operation; open() later calls handle.open with
     * builtStore, and update() may clear it from another thread.
     */
    protected Store handle = null;

    protected String name = null;

    protected DeviceFingerprintSource source = null;

    /**
     * Null until setKeySupplier or open() sets it; buildStore hands it to the store options as a
     * named provider.
     */
    private ByteArrayProvider keySupplier = null;

    /**
     * Written by buildStore and read right after by persist, so the two calls must stay in that
     * order.
     */
    protected Options builtStore = null;

    static {
        // Both table initialisers run before keys is assigned, because every later decodeString
        // and decodeLookup call reads these tables.
        initByteTable();
        initTables();
        keys = Config.CIPHER;
    }

    /**
     * Steps run in a fixed order: debugger check, argument checks, lock probe, opening the store,
     * then observer registration. A failure at any step leaves no registered observer.
     */
    public SecurePropertyStorage(final String storeName, final DeviceFingerprintSource source)
            throws IdpSecureStorageException {
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(
                    decodeString(0, 17, '\0')
                            .intern(), new Object[0]);
        }

        SecureCodec.requireAllNonEmptyText(new String[]{storeName});
        SecureCodec.requireAllNotNull(source);
        if (source == null) {
            throw new IllegalArgumentException(
                    decodeString(17, 49, '\udd91')
                            .intern());
        }
        this.name = storeName;
        this.source = source;
        try {
            // The 3219 exception is not a StorageException, so it bypasses the catch below and
            // reaches the caller unchanged.
            if (isLocked()) {
                throw new IdpSecureStorageException(
                        3219, decodeString(66, 74, '\0')
                        .intern());
            }

            this.handle =
                    StoreFactory.open(keys, storeName);

            ((PasswordManager2)
                    Environment.requireInstance().getPasswordStore()).addObserver(this);

        } catch (StorageException se) {
            // StorageException from either isLocked or StoreFactory.open becomes code 3217, and
            // its text comes from invokeAccessor.
            throw new IdpSecureStorageException(3217,
                    se, (String) invokeAccessor(StorageException.class, se));
        }
    }

    /**
     * Returns a caller-owned copy of a named secret. The finally block wipes the holder even if
     * toByteArray throws, and persist scrambles the returned copy.
     */
    private byte[] loadKeyBytes()
            throws PasswordManagerException {
        PasswordManager2 pm = (PasswordManager2)
                Environment.requireInstance().getPasswordStore();
        ByteArrayHolder holder = pm.getSecret(decodeString(282, 14, '\uaf8f')
                .intern());
        byte[] keyBytes = null;
        try {
            keyBytes = holder.toByteArray();
        } finally {
            if (holder != null) {
                holder.wipe();
            }
        }
        return keyBytes;
    }

    /**
     * Stores its result in builtStore instead of returning it; the key bytes and the provider go
     * into the options with the MEDIUM option.
     */
    private void buildStore(final byte[] key, final ByteArrayProvider byProvider)
            throws PasswordManagerException {
        builtStore = Options.fromBytes(key)

                .withOption(BuilderOption.MEDIUM)

                .withProvider(
                        decodeString(242, 40, '\0')
                                .intern(),
                        byProvider)

                .build();
    }

    /**
     * Loads the key, builds the options and opens the handle, in that order. The finally block
     * scrambles keyBytes whatever the outcome.
     */
    private void persist()
            throws PasswordManagerException,
            DeviceFingerprintException, IdpSecureStorageException {
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(
                    decodeString(0, 17, '\0')
                            .intern(), new Object[0]);
        }

        byte[] keyBytes = null;
        try {
            keyBytes = loadKeyBytes();
            buildStore(keyBytes, keySupplier);
            handle.open(builtStore);
        } catch (StorageException se) {
            // Message matches are checked before error codes, so a matching message wins even when
            // the code is 3237 or 3238.
            if (decodeString(140, 16, '\ude8a')
                    .intern().equals(invokeAccessor(StorageException.class, se))) {
                throw new PasswordManagerException(
                        3205, decodeString(156, 16, '\0')
                        .intern(), se);
            }
            // Either of two messages maps to DeviceFingerprintException 3215, with the original
            // exception kept as cause.
            if (decodeString(172, 31, '\0')
                    .intern().equals(invokeAccessor(StorageException.class, se))
                    || decodeString(203, 39, '\0')
                    .intern().equals(invokeAccessor(StorageException.class, se))) {
                throw new DeviceFingerprintException(
                        3215, se, (String) invokeAccessor(StorageException.class, se));
            }
            // Codes 3237 and 3238 keep their numbers but become PasswordManagerException; any
            // other StorageException becomes 3217.
            if (3237 == se.getErrorCode()) {
                throw new PasswordManagerException(
                        3237, (String) invokeAccessor(StorageException.class, se));
            }
            if (3238 == se.getErrorCode()) {
                throw new PasswordManagerException(
                        3238, (String) invokeAccessor(StorageException.class, se));
            }
            throw new IdpSecureStorageException(3217, se, (String) invokeAccessor(StorageException.class, se));
        } catch (FingerprintException fe) {
            // A FingerprintException from the key supplier goes back to a
            // DeviceFingerprintException with the same code.
            throw new DeviceFingerprintException(fe.getErrorCode(),
                    fe, (String) invokeAccessor(FingerprintException.class, fe));
        } finally {
            SecureCodec.shuffleBytes(keyBytes);
        }
    }

    /**
     * Public and idempotent: calling it again resets the seed and table to the same values.
     */
    public static void initTables() {
        xorSeed = -3005505208414188984L;
        stringTable = new char[]{};
    }

    /**
     * Reports locked when either the TEXT or the CHANNEL store for this name is ready. For
     * example, primary not ready and secondary ready gives true; only both not ready gives false.
     */
    private boolean isLocked()
            throws StorageException {
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(
                    decodeString(0, 17, '\0')
                            .intern());
        }

        boolean locked = false;
        Store primary = StoreFactory.open(Config.TEXT, name);
        Store secondary = StoreFactory.open(Config.CHANNEL, name);
        if (!primary.isReady()) {
            if (!secondary.isReady()) {
                return locked;
            }
        }
        locked = true;
        return locked;
    }

    @Override
    public void open()
            throws PasswordManagerException,
            DeviceFingerprintException,
            IdpSecureStorageException {

        // A supplier set earlier through setKeySupplier is kept; the fingerprint supplier is
        // installed only when none exists.
        if (this.keySupplier == null) {
            // Key material for the store comes from the device fingerprint.
            setKeySupplier(new ByteArrayProvider() {

                @Override
                public byte[] provide() {
                    // deriveFingerprint's result does not depend on these arguments.
                    return deriveFingerprint(false, 0);
                }
            });
        }

        persist();
    }

    /**
     * A missing key gives code 3218 rather than null; since that exception is not a
     * StorageException, the catch passes it through.
     */
    @Override
    public SecureByteArray readProperty(final byte[] key)
            throws IdpSecureStorageException {
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(
                    decodeString(0, 17, '\0')
                            .intern(), new Object[0]);
        }

        SecureCodec.requireAllNotNull(new Object[]{key});
        byte[] data = null;
        try {
            data = handle.get(key);
            if (null == data) {
                throw new IdpSecureStorageException(
                        3218, decodeString(363, 23, '\uac09')
                        .intern());
            }
            ByteArrayHolder b = new ByteArrayHolder(data, false);
            return b;
        } catch (StorageException se) {
            throw new IdpSecureStorageException(3217,
                    se, (String) invokeAccessor(StorageException.class, se));
        } finally {
            // Runs after the holder is built on the return path and also after any failure.
            SecureCodec.shuffleBytes(data);
        }
    }

    /**
     * Copies value to a temporary array for the put; the finally block scrambles that array and
     * wipes value only when zeroValue is true, whether or not the put succeeded.
     */
    @Override
    public void writeProperty(final byte[] key, final SecureByteArray value,
                              final boolean zeroValue) throws IdpSecureStorageException {
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(
                    decodeString(0, 17, '\0')
                            .intern(), new Object[0]);
        }

        SecureCodec.requireAllNotNull(new Object[]{key});
        SecureCodec.requireAllNotNull(new Object[]{value});
        byte[] data = null;
        try {
            data = value.toByteArray();
            handle.put(key, data);
        } catch (StorageException se) {
            // Codes 3237 and 3238 keep their numbers without a cause attached; every other failure
            // becomes 3217 with the original as cause.
            if (3237 == se.getErrorCode()) {
                throw new IdpSecureStorageException(
                        3237, (String) invokeAccessor(StorageException.class, se));
            } else {
                if (3238 == se.getErrorCode()) {
                    throw new IdpSecureStorageException(3238, (String) invokeAccessor(StorageException.class, se));
                } else {
                    throw new IdpSecureStorageException(3217, se, (String) invokeAccessor(StorageException.class, se));
                }
            }
        } finally {
            SecureCodec.shuffleBytes(data);
            if (zeroValue) {
                value.wipe();
            }
        }
    }

    /**
     * Deleting an absent key does nothing, because hasProperty is checked first. Its 3220 or 3217
     * exceptions propagate, since the catch only handles StorageException.
     */
    @Override
    public void deleteProperty(final byte[] key)
            throws IdpSecureStorageException {

        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(
                    decodeString(0, 17, '\0')
                            .intern(), new Object[0]);
        }

        SecureCodec.requireAllNotNull(new Object[]{key});
        try {

            if (hasProperty(key)) {
                handle.delete(key);
            }
        } catch (StorageException se) {
            throw new IdpSecureStorageException(3217,
                    se, (String) invokeAccessor(StorageException.class, se));
        }

    }

    /**
     * Does not clear the store itself; it calls commit on the handle.
     */
    @Override
    public void deleteAllProperties()
            throws IdpSecureStorageException {

        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(
                    decodeString(0, 17, '\0')
                            .intern(), new Object[0]);
        }

        try {
            handle.commit();
        } catch (StorageException se) {
            throw new IdpSecureStorageException(3217,
                    se, (String) invokeAccessor(StorageException.class, se));
        }
    }

    /**
     * Unlike most operations here, it has no debugger check before clearing the handle.
     */
    @Override
    public void close() throws IdpSecureStorageException {
        try {
            handle.clear();
        } catch (StorageException se) {
            throw new IdpSecureStorageException(3217,
                    se, (String) invokeAccessor(StorageException.class, se));
        }
    }

    @Override
    public boolean isOpen()
            throws IdpSecureStorageException {

        try {
            return handle.isOpen();
        } catch (StorageException se) {
            throw new IdpSecureStorageException(3217,
                    se, (String) invokeAccessor(StorageException.class, se));
        }
    }

    /**
     * Compares array contents with Arrays.equals over the full key list, so the cost grows with
     * the number of stored keys. An empty list gives false.
     */
    @Override
    public boolean hasProperty(final byte[] key)
            throws IdpSecureStorageException {

        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(
                    decodeString(0, 17, '\0')
                            .intern(), new Object[0]);
        }

        SecureCodec.requireAllNotNull(new Object[]{key});
        List<byte[]> list = null;
        try {
            list = handle.getAll();
            return containsKeyIn(list, key);
        } catch (StorageException se) {
            // One specific message maps to code 3220 with a fixed replacement text; anything else
            // becomes 3217.
            if (decodeString(296, 42, '\u7793')
                    .intern().equals(invokeAccessor(StorageException.class, se))) {
                throw new IdpSecureStorageException(3220,
                        se, decodeString(338, 25, '\u21b6')
                        .intern());
            } else {
                throw new IdpSecureStorageException(3217,
                        se, (String) invokeAccessor(StorageException.class, se));
            }
        } finally {
            // Clears the fetched list so no references to key arrays stay in it after the check.
            if (list != null) {
                list.clear();
            }
        }
    }

    /**
     * The HashSet is built before the finally block runs, so clearing the list afterwards leaves
     * the returned set filled.
     */
    @Override
    public Set<byte[]> getAllKeys() throws IdpSecureStorageException {

        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(
                    decodeString(0, 17, '\0')
                            .intern(), new Object[0]);
        }

        List<byte[]> list = null;
        try {
            list = handle.getAll();
            return new HashSet<byte[]>(list);
        } catch (StorageException se) {
            throw new IdpSecureStorageException(3217,
                    se, (String) invokeAccessor(StorageException.class, se));
        } finally {
            if (list != null) {
                list.clear();
            }
        }
    }

    /**
     * Sets the byte table and offset that decodeLookup reads.
     */
    private static void initByteTable() {
        stringKey = new byte[]{};
        keyOffset = 123;
    }

    /**
     * Takes effect only on the next open(), because persist reads keySupplier only while building
     * the options.
     */
    public void setKeySupplier(ByteArrayProvider provider) {
        keySupplier = provider;
    }

    // Decodes a string from the XOR-masked character table.
    private static String decodeString(final int index, final int term, final char xor) {
        // Each output char is the table char at index+val, XORed with xor ^ (val * xorSeed) and
        // cut to 16 bits; at val 0 the mask is just xor. It reads term chars, so index + term must
        // stay within stringTable.
        StringBuilder sb = new StringBuilder();
        for (int val = 0; val < term; val++) {
            sb.append((char) (stringTable[index + val] ^ (xor ^ (val * xorSeed))));
        }

        return sb.toString();
    }

    // Rebuilds a name from the running sums of the byte table.
    private static String decodeLookup(
            final int key, final byte value, final byte seed) {
        // Builds value*3+10 bytes. With value 0, indices 0 to 9 are written and the loop stops
        // when loop reaches 9.
        byte[] transformed = new byte[(int) value * 3 + 10];

        // The start value depends on key, and the table read position starts at seed*4+4; each
        // later byte adds the next table byte minus 7.
        int v = 103 - 4 * key;
        int idx = (int) seed * 4 + 4;
        int loop = 0;
        if (stringKey == null) {
            v = (v + (int) value * 3 + 9) - 7;
            idx++;
        }
        for (; ; ) {
            transformed[loop] = (byte) v;
            if (loop == (int) value * 3 + 9) {
                break;
            }
            loop++;
            v = (v + stringKey[idx]) - 7;
            idx++;
        }

        // This String constructor puts each byte, taken as 0 to 255, into the low half of a char
        // with high byte 0.
        return new String(transformed, 0);
    }

    // Calls the accessor named by decodeLookup on target; a failure inside the call is rethrown as its cause.
    private static Object invokeAccessor(Class<?> type, Object target) {
        try {
            // Null parameter types mean a public method with no arguments is looked up, then
            // called with no arguments.
            return type.getMethod(decodeLookup(0, (byte) 0, (byte) 0), (Class<?>[]) null)
                    .invoke(target, (Object[]) null);
        } catch (Throwable t) {
            Throwable cause = t.getCause();
            if (cause != null) {
                throw sneakyThrow(cause);
            }
            // A failure with no cause, such as a failed lookup, is rethrown unchanged.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the erased T lets checked exceptions through undeclared; the
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // knows the path ends.
        throw (T) thrown;
    }

    /**
     * Unlike the PropertyStorage methods, this passes StorageException to the caller unwrapped.
     */
    public List<byte[]> listKeys() throws StorageException {

        return FingerprintHelper.readFingerprintList(name, handle);

    }

    /**
     * Wraps DeviceFingerprintException in the unchecked FingerprintException so it can leave
     * ByteArrayProvider.provide; persist turns it back into a DeviceFingerprintException.
     */
    public byte[] deriveFingerprint(boolean refresh, int userIdentifier) {
        byte[] fp;

        try {
            DeviceFingerprintSource myDFSource = source;

            fp = new FingerprintCollector(myDFSource).collect();

        } catch (DeviceFingerprintException fe) {
            throw new FingerprintException(fe.getCode(),
                    (String) invokeAccessor(DeviceFingerprintException.class, fe), fe);
        }

        return fp;

    }

    public boolean containsKey(byte[] key) throws StorageException {

        boolean ret = FingerprintHelper.verifyFingerprint(handle, key);

        return ret;
    }

    private boolean containsKeyIn(List<byte[]> list, byte[] key) {

        for (byte[] idxKey : list) {

            // Content comparison is needed because byte arrays use identity for equals.
            if (Arrays.equals(idxKey, key)) {
                return true;
            }

        }

        return false;
    }

    /**
     * Delegates to FingerprintHelper with this store's name and handle; failures arrive as raw
     * StorageException.
     */
    public byte[] encrypt(byte[] input) throws StorageException {

        byte[] ret = FingerprintHelper.processData(name, handle, input);

        return ret;
    }

    public byte[] decrypt(byte[] input) throws StorageException {

        byte[] ret = FingerprintHelper.transformData(handle, input);

        return ret;
    }

    /**
     * Unlike deleteProperty, it deletes without first checking that the key exists.
     */
    public void removeKey(byte[] key) throws IdpSecureStorageException {

        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(
                    decodeString(0, 17, '\0')
                            .intern(), new Object[0]);
        }

        SecureCodec.requireAllNotNull(new Object[]{key});

        try {
            handle.delete(key);
        } catch (StorageException se) {
            throw new IdpSecureStorageException(3217,
                    se, (String) invokeAccessor(StorageException.class, se));
        }

    }

    /**
     * Returns the live shared handle, so the caller's operations affect this storage.
     */
    public Store getHandle() {

        Store ret = handle;

        return ret;
    }

    /**
     * Synchronized on this instance; data that is not a String is ignored.
     */
    @Override
    public synchronized void update(Observable observable, Object data) {

        if (data instanceof String) {
            // The name compared is decoded from the same table entry loadKeyBytes uses to fetch
            // the key secret, so a notice about that secret clears this handle.
            if (((String) data).equals(decodeString(282, 14, '\uaf8f')
                    .intern())) {

                try {

                    this.handle.clear();

                } catch (StorageException e) {
                    // A failed clear is ignored here.
                }
            }
        }
    }
}
