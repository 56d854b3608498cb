/*
 * Hands out SecurePropertyStorage instances for a locator through a lazily created singleton, and
 * moves properties from older stores into them when they are first requested. getPropertyStorage
 * calls propertyExists and then savePropertyStorage, which either copies properties from a
 * FingerprintKeyStorage (registerKeyProviders, then syncStorages) or, when only the derived store
 * is ready, calls migrateProperties. migrateProperties drains a FingerprintStorage by trying key
 * providers from createKeyProvider at several fingerprint levels. Store locators are the caller's
 * locator plus a suffix from decryptString. StorageException codes 3237 and 3238 are passed on,
 * most other failures become 3217, and exception messages are read reflectively through
 * invokeGetter.
 */
package util.storage2;

import android.os.Build;
import androidx.annotation.NonNull;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.securestorage.IdpSecureStorageException;
import com.welrotec.idp.mobile.securestorage.PropertyStorage;
import com.welrotec.idp.mobile.securestorage.SecureStorageManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import util.device.SecureCodec;
import util.devicefingerprint.DeviceFingerprintCollector;
import util.devicefingerprint.FingerprintException;
import util.keystore3.Config;
import util.keystore3.StorageException;
import util.keystore3.Store;
import util.keystore3.StoreFactory;
import util.app.sdk.logging.Logger;
import util.app.sdk.provider.ByteArrayProvider;

/**
 * A SecureStorageManager which hands out property storages and migrates
 * older storages into them when they are first accessed.
 */
public class StorageManager implements SecureStorageManager {
    /**
     * Singleton created on the first getInstance call; the static block sets it back to null after
     * the tables are set up.
     */
    private static StorageManager instance = null;
    /**
     * Storage used as the migration source in savePropertyStorage; when null a new
     * FingerprintKeyStorage is built for each call instead.
     */
    private SecurePropertyStorage cachedStore;
    /**
     * Byte table and seed read by decodeName, both filled by initByteTable during class
     * initialisation.
     */
    private static byte[] decodeTable;
    private static int byteTableSeed;
    /**
     * Select the branch of decryptString; initCharTable sets both to true, so the encodedBytes
     * branch is the one taken.
     */
    private static boolean local, flag_local;
    /**
     * Each character decryptString produces is an entry of this table minus charOffset.
     */
    private static char[] charTable = null;
    private static int charOffset = 0;

    private static void initByteTable() {
        decodeTable = new byte[]{};
        byteTableSeed = 142;
    }

    static {
        // Both tables must be set before any decode call, because the instance methods all build
        // locators or messages through them.
        initByteTable();
        initCharTable();
        instance = null;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private StorageManager() {
    }

    /**
     * Decodes a method name from the byte table.
     */
    private static String decodeName(int lengthStep, int valueStep, byte indexStep) {
        // A valueStep of 0 gives a first byte of 103, and a lengthStep of 0 gives a 10-byte buffer
        // whose last index is 9.
        int value = valueStep * 4 + 103;
        byte[] table = decodeTable;
        // The table index starts at 4 for an indexStep of 0; a lengthStep of 1 would shrink the
        // buffer to 6 bytes.
        int index = 4 - indexStep * 4;
        int shift = lengthStep * 4;
        byte[] buffer = new byte[10 - shift];
        int last = 9 - shift;

        int count = 0;
        // With no table, the start value is shifted by index minus 7 and the index moves on by
        // one.
        if (table == null) {
            value = index + value - 7;
            index++;
        }

        // Each following byte is the previous one plus the next table entry minus 7, until the
        // buffer is full.
        while (true) {
            buffer[count] = (byte) value;
            if (count == last) {
                // The hibyte constructor maps each byte to a character with high byte 0, so only
                // the low 8 bits count.
                return new String(buffer, 0);
            }
            count++;
            value = value + table[index++] - 7;
        }
    }


    /**
     * Public, so calling it again resets the table, the offset and both branch flags.
     */
    public static void initCharTable() {
        charTable = new char[]{};
        charOffset = 140;
        local = flag_local = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroyPropertyStorage(String locator)
            throws IdpSecureStorageException {
        // The locator is checked before any store is opened.
        SecureCodec.requireAllNonEmptyText(new String[]{locator});
        Store primKeyStore = null;
        Store secondKeyStore = null;
        Store storage = null;

        try {
            // Three stores are opened: two on derived locators and one on the plain locator; each
            // is closed only if it reports ready.
            primKeyStore = StoreFactory.open(Config.CIPHER,
                    locator + decryptString(127, null, null, "").intern());

            secondKeyStore = StoreFactory.open(Config.CIPHER, locator
                    + decryptString(127, null, null, "").intern());

            storage = StoreFactory.open(Config.CIPHER, locator);

            if (primKeyStore.isReady()) {
                primKeyStore.close();
            }
            if (secondKeyStore.isReady()) {
                secondKeyStore.close();
            }
            if (storage.isReady()) {
                storage.close();
            }
        } catch (StorageException e) {
            // Keystore codes 3237 and 3238 keep their code; every other StorageException becomes
            // 3217, with the message read by readMessage.
            switch (e.getErrorCode()) {
                case 3237:
                    throw new IdpSecureStorageException(3237,
                            readMessage(StorageException.class, e));
                case 3238:
                    throw new IdpSecureStorageException(3238,
                            readMessage(StorageException.class, e));
                default:
                    throw new IdpSecureStorageException(3217,
                            readMessage(StorageException.class, e));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PropertyStorage getPropertyStorage(String locator,
                                              DeviceFingerprintSource fingerprintSource)
            throws IdpSecureStorageException {
        // Both arguments must be non-null; unlike the other entry points, the locator's text is
        // not checked here.
        SecureCodec.requireAllNotNull(locator, fingerprintSource);
        // Migration runs before the storage is returned, so callers see properties moved from
        // older stores.
        if (propertyExists(locator)) {
            savePropertyStorage(locator, fingerprintSource);
        }
        // A new SecurePropertyStorage on the derived locator is built on each call; nothing is
        // cached.
        return new SecurePropertyStorage(locator
                + decryptString(127, null, null, "").intern(), fingerprintSource);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasPropertyStorage(String locator)
            throws IdpSecureStorageException {
        // Same three stores as destroyPropertyStorage, but they are only queried.
        SecureCodec.requireAllNonEmptyText(new String[]{locator});
        try {
            Store primKeyStore = StoreFactory.open(Config.CIPHER,
                    locator + decryptString(127, null, null, "").intern());

            Store secondKeyStore = StoreFactory.open(Config.CIPHER,
                    locator + decryptString(127, null, null, "").intern());

            Store storage = StoreFactory.open(Config.CIPHER, locator);

            // True as soon as any one of the three stores is ready; the rest are not checked.
            return primKeyStore.isReady() || secondKeyStore.isReady() || storage.isReady();
        } catch (StorageException e) {
            switch (e.getErrorCode()) {
                case 3237:
                    throw new IdpSecureStorageException(3237,
                            readMessage(StorageException.class, e));
                case 3238:
                    throw new IdpSecureStorageException(3238,
                            readMessage(StorageException.class, e));
                default:
                    throw new IdpSecureStorageException(3217,
                            readMessage(StorageException.class, e));
            }
        }
    }

    /**
     * Moves the properties of an existing storage for the given locator into the
     * storage handed out by this manager.
     */
    public void savePropertyStorage(String locator,
                                    DeviceFingerprintSource fingerprintSource)
            throws IdpSecureStorageException {
        // Nothing to migrate when neither the derived nor the plain store exists; the error
        // mapping keeps the cause only for the 3217 case.
        try {
            if (!propertyExists(locator)) {
                return;
            }
        } catch (IdpSecureStorageException e) {
            switch (e.getCode()) {
                case 3237:
                    throw new IdpSecureStorageException(3237,
                            readMessage(IdpException.class, e));
                case 3238:
                    throw new IdpSecureStorageException(3238,
                            readMessage(IdpException.class, e));
                default:
                    throw new IdpSecureStorageException(3217, e,
                            readMessage(IdpException.class, e));
            }
        }

        try {
            // Despite its name, this is the target: syncStorages copies from its first argument
            // into this storage.
            SecurePropertyStorage oldStore = new SecurePropertyStorage(locator
                    + decryptString(127, null, null, "").intern(), fingerprintSource);
            // A ready store on the plain locator means the properties still sit in a
            // FingerprintKeyStorage.
            Store primStore = StoreFactory.open(Config.CIPHER, locator);

            if (primStore.isReady()) {
                SecurePropertyStorage newStore = cachedStore != null ? cachedStore
                        : new FingerprintKeyStorage(locator, fingerprintSource);
                // The key supplier must be chosen before syncStorages opens the source storage
                // with it.
                registerKeyProviders(newStore);
                syncStorages(newStore, oldStore);
                primStore.close();
            } else {
                // Otherwise, only a ready store on the derived locator triggers the fingerprint
                // based migration.
                Store secStore = StoreFactory.open(Config.CIPHER, locator
                        + decryptString(127, null, null, "").intern());
                if (secStore.isReady()) {
                    migrateProperties(locator, fingerprintSource);
                }
            }
        } catch (StorageException e) {
            switch (e.getErrorCode()) {
                case 3237:
                    throw new IdpSecureStorageException(3237,
                            readMessage(StorageException.class, e));
                case 3238:
                    throw new IdpSecureStorageException(3238,
                            readMessage(StorageException.class, e));
                default:
                    throw new IdpSecureStorageException(3217, e,
                            readMessage(StorageException.class, e));
            }
        } catch (PasswordManagerException | DeviceFingerprintException | IdpSecureStorageException e) {
            switch (e.getCode()) {
                case 3237:
                    throw new IdpSecureStorageException(3237,
                            readMessage(IdpException.class, e));
                case 3238:
                    throw new IdpSecureStorageException(3238,
                            readMessage(IdpException.class, e));
                default:
                    throw new IdpSecureStorageException(3217, e,
                            readMessage(IdpException.class, e));
            }
        }
    }

    /**
     * Moves the properties of the fingerprint protected storage into the new storage,
     * trying the key providers of all fingerprint levels in turn.
     */
    public void migrateProperties(String storeId,
                                  DeviceFingerprintSource fingerprintSource)
            throws IdpSecureStorageException {
        // Suffix that forms the FingerprintStorage locator for every transferKeys call below.
        String secStoId = decryptString(127, null, null, "").intern();

        // Returns early when there is nothing to migrate, before any fingerprint is collected.
        if (!propertyExists(storeId)) {
            return;
        }
        // The basic fingerprint (level 0, not extended) is used only to open the source and list
        // what it holds.
        ByteArrayProvider initialProvider = createKeyProvider(
                fingerprintSource, false, 0);

        try {
            SecurePropertyStorage fStore = new FingerprintStorage(storeId + secStoId,
                    fingerprintSource);

            fStore.setKeySupplier(initialProvider);

            fStore.open();

            SecurePropertyStorage newStore = new SecurePropertyStorage(storeId
                    + decryptString(127, null, null, "").intern(),
                    fingerprintSource);

            newStore.open();

            // This count is the baseline compared with what is left after the transfers; the
            // second listing's result is discarded.
            List<byte[]> keysToBeTransfered = fStore.listKeys();
            fStore.listKeys();

            // Closed so that each transferKeys call can open its own FingerprintStorage on the
            // same locator.
            fStore.close();

            List<byte[]> transferedKeys;

            // stops at the first key provider which leaves no keys behind
            transfer:
            {
                // From Android O the order is (extended, 2), (extended, 1), (basic, 0), (extended,
                // 3), (extended, 4); below O only the basic provider runs. Each transferKeys call
                // returns the keys still left, and the block is left as soon as that list is
                // empty.
                int sdkVersion = Build.VERSION.SDK_INT;
                if (sdkVersion >= Build.VERSION_CODES.O) {
                    transferedKeys = transferKeys(storeId + secStoId, newStore,
                            fingerprintSource, createKeyProvider(fingerprintSource, true, 2));
                    if (transferedKeys.size() == 0) {
                        break transfer;
                    }

                    transferedKeys = transferKeys(storeId + secStoId, newStore,
                            fingerprintSource, createKeyProvider(fingerprintSource, true, 1));
                    if (transferedKeys.size() == 0) {
                        break transfer;
                    }
                }

                transferedKeys = transferKeys(storeId + secStoId, newStore,
                        fingerprintSource, createKeyProvider(fingerprintSource, false, 0));
                if (transferedKeys.size() == 0) {
                    break transfer;
                }
                // Below Android O the extended levels are never tried, so the basic provider is
                // the last attempt.
                if (sdkVersion < Build.VERSION_CODES.O) {
                    break transfer;
                }

                transferedKeys = transferKeys(storeId + secStoId, newStore,
                        fingerprintSource, createKeyProvider(fingerprintSource, true, 3));
                if (transferedKeys.size() == 0) {
                    break transfer;
                }

                transferedKeys = transferKeys(storeId + secStoId, newStore,
                        fingerprintSource, createKeyProvider(fingerprintSource, true, 4));
            }

            // The target is closed once, after all providers have run.
            newStore.close();

            // If no key moved at all, for example 5 keys before and 5 left, the migration fails
            // with an exception.
            if (keysToBeTransfered.size() > 0
                    && keysToBeTransfered.size() == transferedKeys.size()) {
                throw new IdpSecureStorageException(
                        decryptString(127, null, null, "").intern());
            }

            // If only some keys moved, for example 5 before and 2 left, the source is reopened to
            // handle the rest.
            if (keysToBeTransfered.size() > 0
                    && keysToBeTransfered.size() > transferedKeys.size()) {
                fStore.open();
                for (byte[] key : transferedKeys) {
                    byte[] value = fStore.decodeKey(key);
                    Logger.log(decryptString(127, null, null, "").intern(),
                            new String(value) + decryptString(127, null, null, "").intern()
                                    + new String(key));
                }
                // The remaining entries are then deleted, so keys that no provider could decode
                // are dropped from the source.
                fStore.getHandle().deleteAll();
            }
        } catch (PasswordManagerException e) {
            // 3237 and 3238 keep their code; other password manager failures get an exception with
            // only the message and no explicit code.
            switch (e.getCode()) {
                case 3237:
                    throw new IdpSecureStorageException(3237,
                            readMessage(PasswordManagerException.class, e));
                case 3238:
                    throw new IdpSecureStorageException(3238,
                            readMessage(PasswordManagerException.class, e));
                default:
                    throw new IdpSecureStorageException(
                            readMessage(PasswordManagerException.class, e));
            }
        } catch (DeviceFingerprintException | StorageException e) {
            // Fingerprint and storage failures are turned into an exception carrying just their
            // message.
            throw new IdpSecureStorageException(readMessage(Exception.class, e));
        }
    }

    /**
     * Synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized StorageManager getInstance() {
        if (instance == null) {
            instance = new StorageManager();
        }
        return instance;
    }

    /**
     * Transfers all properties which can be decoded by the given key provider from
     * the FingerprintStorage to the SecurePropertyStorage.
     *
     * @param fStoreID    the locator of the FingerprintStore
     * @param newSepStore the SecurePropertyStorage
     * @return the keys which are still left in the FingerprintStorage afterwards
     * @throws IdpSecureStorageException when the store is corrupted
     * @throws StorageException          when the storage throws errors when accessing the keystore
     * @throws PasswordManagerException  when something is wrong with the password
     */
    private static List<byte[]> transferKeys(String fStoreID,
                                             SecurePropertyStorage newSepStore,
                                             DeviceFingerprintSource fingerprintSource,
                                             ByteArrayProvider keyProvider)
            throws IdpSecureStorageException, StorageException,
            PasswordManagerException, DeviceFingerprintException {
        // A new FingerprintStorage is opened for each provider, so a failed provider leaves no
        // open handle in the caller.
        FingerprintStorage fPropStorage = new FingerprintStorage(fStoreID,
                fingerprintSource);

        fPropStorage.setKeySupplier(keyProvider);
        fPropStorage.open();


        List<byte[]> transferedKeys = new ArrayList<>();

        List<byte[]> fKeys = fPropStorage.listKeys();
        Iterator<byte[]> fKeyIterator = fKeys.iterator();
        while (fKeyIterator.hasNext()) {
            byte[] currentKey = fKeyIterator.next();
            // Only keys the storage still holds are copied; copyProperty removes each copied key
            // from the source.
            if (fPropStorage.containsKey(currentKey)) {
                copyProperty(fPropStorage, newSepStore, currentKey);
            }
        }


        // Listing again after the copies gives the keys this provider could not move; an empty
        // list tells migrateProperties to stop.
        fKeys = fPropStorage.listKeys();
        fPropStorage.close();
        return fKeys;
    }

    /**
     * Decodes a string through the character table, reading the input backwards.
     */
    private static String decryptString(int preOffset, int[] decmap, String encodedChars, String encodedBytes) {
        byte[] bytesEnc;
        try {
            // The charset is looked up by name; an UnsupportedEncodingException is rethrown
            // unchecked through rethrow.
            bytesEnc = encodedBytes != null ? encodedBytes.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw rethrow(e);
        }
        char[] charDec = encodedChars != null ? encodedChars.toCharArray() : null;
        int start = 0;

        // Output is built backwards: for a length of 3, result[0] comes from the last input byte
        // and result[2] from the first. Each byte is added to preOffset to index charTable.
        if (local) {
            int length = bytesEnc.length;
            char[] result = new char[length];
            for (; start < length; start++) {
                int offset = preOffset + (bytesEnc[length - 1 - start]);
                result[start] = (char) (charTable[offset] - charOffset);
            }

            return new String(result);
        } else if (flag_local) {
            int length = charDec.length;
            char[] result = new char[length];
            for (; start < length; start++) {
                int offset = charDec[length - 1 - start] - preOffset;
                result[start] = (char) (charTable[offset] - charOffset);
            }

            return new String(result);
        }

        // Fallback branch reading decmap in the same backwards order.
        int length = decmap.length;
        char[] result = new char[length];
        for (; start < length; start++) {
            int offset = decmap[length - 1 - start] - preOffset;
            result[start] = (char) (charTable[offset] - charOffset);
        }

        return new String(result);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PropertyStorage getPropertyStorage(String locator)
            throws IdpSecureStorageException {
        // Uses the default fingerprint source and so runs the same migration path.
        return getPropertyStorage(locator,
                DeviceFingerprintSource.DEFAULT);
    }

    /**
     * Accesses the key from a FingerprintStorage, writes it to a
     * SecurePropertyStorage and deletes it from the
     * FingerprintStorage.
     *
     * @param fStore     the PropertyStorage which holds the keys for the device fingerprint
     *                   derived encryption
     * @param sepStore   the PropertyStorage which receives the keys
     * @param currentKey the key which is examined and moved if found
     * @throws IdpSecureStorageException when the stores are corrupted
     * @throws StorageException          when the storage can't be accessed
     */
    private static void copyProperty(FingerprintStorage fStore,
                                     SecurePropertyStorage sepStore, byte[] currentKey)
            throws IdpSecureStorageException, StorageException {
        // The listed key is the stored encrypted form; the decrypted key is used to read, write
        // and remove.
        byte[] tempKey = fStore.decrypt(currentKey);
        SecureByteArray tempProperty = fStore.readProperty(tempKey);
        // A property already in the target wins, but the source key is removed in both cases.
        if (!sepStore.hasProperty(tempKey)) {
            sepStore.writeProperty(tempKey, tempProperty, true);
        }

        fStore.removeKey(tempKey);
    }

    /**
     * Supplies a ByteArrayProvider which collects the device fingerprint for the given
     * DeviceFingerprintSource.
     *
     * @param fingerprintSource   the DeviceFingerprintSource to use
     * @param extendedFingerprint passed on to the fingerprint collector
     * @param degradationLevel    passed on to the fingerprint collector
     * @return a ByteArrayProvider for the given DeviceFingerprintSource
     */
    public static ByteArrayProvider createKeyProvider(
            final DeviceFingerprintSource fingerprintSource,
            final boolean extendedFingerprint, final int degradationLevel) {
        // Each getBytes call collects a new fingerprint with the given options; nothing is cached
        // between calls.
        ByteArrayProvider keyProvider = new ByteArrayProvider() {
            private byte[] nameTable = null;
            private int nameSeed;

            {
                initNameTable();
            }

            @Override
            public byte[] getBytes() {
                try {
                    byte[] bytes;
                    try {
                        bytes = new DeviceFingerprintCollector(
                                fingerprintSource, extendedFingerprint, degradationLevel)
                                .collect();
                    } catch (DeviceFingerprintException e) {
                        // Rewraps the failure as FingerprintException with the same code. With
                        // nameSeed 143, first is 1 and second is 0, so the message getter name is
                        // decoded with a length of 10, start index 4 and start value 103.
                        int code = e.getCode();
                        byte first = (byte) (nameSeed & 1);
                        byte second = (byte) (first - 1);
                        String message = (String) invokeGetter(DeviceFingerprintException.class,
                                decodeMethodName(first, second, second), e);
                        // The cause getter name is decoded with length 8, start index 13 and start
                        // value 103.
                        Throwable cause = (Throwable) invokeGetter(DeviceFingerprintException.class,
                                decodeMethodName((byte) 0, (byte) 1, (byte) 0), e);
                        throw new FingerprintException(code, message, cause);
                    }
                    return bytes;
                } catch (Throwable undeclared) {
                    throw rethrow(undeclared);
                }
            }

            private void initNameTable() {
                nameTable = new byte[]{};
                nameSeed = 143;
            }

            // The buffer holds lengthStep*2+8 bytes; each byte after the first is the previous one
            // plus a table entry minus 9.
            private String decodeMethodName(int lengthStep, short indexStep, byte valueStep) {
                int value = valueStep * 2 + 103;
                int length = lengthStep * 2 + 8;
                int index = indexStep * 9 + 4;
                byte[] table = nameTable;
                byte[] buffer = new byte[length];
                int step;
                int written;
                // With no table, the start value becomes the step and the length becomes the start
                // value.
                if (table == null) {
                    step = value;
                    written = 0;
                    value = length;
                } else {
                    buffer[0] = (byte) value;
                    written = 1;
                    if (written == length) {
                        return new String(buffer, 0);
                    }
                    step = table[index];
                }
                while (true) {
                    index++;
                    value = value + step - 9;
                    buffer[written++] = (byte) value;
                    if (written == length) {
                        break;
                    }
                    step = table[index];
                }
                return new String(buffer, 0);
            }

            // The unchecked cast is erased, so the original throwable is thrown unchanged with no
            // wrapping.
            private <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
                throw (T) throwable;
            }
        };

        return keyProvider;
    }


    /**
     * Moves all properties of the first storage into the second one.
     * <p>
     * Properties already present in the second storage are kept; every key is
     * deleted from the first storage afterwards.
     *
     * @param firstSecurePropertyStorage  the storage the properties are taken from
     * @param secondSecurePropertyStorage the storage the properties are written to
     * @throws IdpSecureStorageException when the store is corrupted
     * @throws PasswordManagerException  when something is wrong with the password
     */
    private void syncStorages(SecurePropertyStorage firstSecurePropertyStorage,
                              SecurePropertyStorage secondSecurePropertyStorage)
            throws PasswordManagerException, DeviceFingerprintException,
            IdpSecureStorageException {
        // Both storages must be open before keys are listed and copied.
        firstSecurePropertyStorage.open();
        secondSecurePropertyStorage.open();
        Set<byte[]> transferedKeys = firstSecurePropertyStorage.getAllKeys();

        if (!transferedKeys.isEmpty()) {
            for (byte[] cKey : transferedKeys) {
                // Existing properties in the target are kept; the source property is deleted
                // either way.
                if (!secondSecurePropertyStorage.hasProperty(cKey)) {
                    secondSecurePropertyStorage
                            .writeProperty(
                                    cKey,
                                    firstSecurePropertyStorage
                                            .readProperty(cKey), true);
                }
                firstSecurePropertyStorage.deleteProperty(cKey);
            }
        }
        // Closed only on normal completion.
        firstSecurePropertyStorage.close();
        secondSecurePropertyStorage.close();
    }

    /**
     * Checks whether the store needs another key supplier.
     * <p>
     * From Android O on the store is opened and read. Returns true when this fails with
     * a keystore error (3237, 3238) or with the known error message, false otherwise.
     *
     * @param sepStore the store to read from
     * @return true if reading the store failed in one of the ways described above
     */
    private boolean isStorageUsable(SecurePropertyStorage sepStore) {
        // Below Android O the current supplier is always kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        boolean failed;
        try {
            try {
                sepStore.open();
                sepStore.getHandle().getAll();
                failed = false;
            } catch (StorageException e) {
                // Codes other than 3237 and 3238 count as failure only when the exception message
                // equals the decoded text.
                if (3237 != e.getErrorCode() && 3238 != e.getErrorCode()) {
                    String decVal = decryptString(127, null, null, "").intern();
                    failed = decVal.equals(invokeGetter(StorageException.class,
                            decodeName(0, 0, (byte) 0), e));
                } else {
                    failed = true;
                }
            } catch (PasswordManagerException | IdpSecureStorageException | DeviceFingerprintException e) {
                // Password, storage or fingerprint errors here do not count as failure, so no
                // other supplier is tried.
                failed = false;
            }
        } catch (Throwable e) {
            try {
                sepStore.close();
            } catch (Exception ignored) {
            }
            throw rethrow(e);
        }
        try {
            sepStore.close();
        } catch (Exception ignored) {
        }
        return failed;
    }

    /**
     * Checks whether a store exists for the given locator.
     */
    public boolean propertyExists(String locator)
            throws IdpSecureStorageException {
        try {
            // Unlike hasPropertyStorage, only one derived store and the plain store are checked.
            Store primStore = StoreFactory.open(Config.CIPHER, locator
                    + decryptString(127, null, null, "").intern());

            Store secStore = StoreFactory.open(Config.CIPHER, locator);

            return primStore.isReady() || secStore.isReady();
        } catch (StorageException e) {
            switch (e.getErrorCode()) {
                case 3237:
                    throw new IdpSecureStorageException(3237,
                            readMessage(StorageException.class, e));
                case 3238:
                    throw new IdpSecureStorageException(3238,
                            readMessage(StorageException.class, e));
                default:
                    throw new IdpSecureStorageException(3217, e,
                            readMessage(StorageException.class, e));
            }
        }
    }


    /**
     * Registers the key providers.
     * <p>
     * As long as the store cannot be read, the next fingerprint level is tried.
     *
     * @param sepStore the SecurePropertyStorage to save data.
     * @throws DeviceFingerprintException when the device fingerprint cannot be collected
     */
    @NonNull
    private void registerKeyProviders(final SecurePropertyStorage sepStore) throws DeviceFingerprintException {
        // Levels are tried in the order 2, 3, 1, 4, and a level is set only while reading still
        // fails with the current supplier. For example, if reading fails with the existing
        // supplier and with level 2 but succeeds with level 3, level 3 stays. If it never fails,
        // the supplier is left unchanged.
        if (isStorageUsable(sepStore)) {
            sepStore.setKeySupplier(new ByteArrayProvider() {
                @Override
                public byte[] getBytes() {
                    return sepStore.deriveFingerprint(true, 2);
                }
            });
            if (isStorageUsable(sepStore)) {
                sepStore.setKeySupplier(new ByteArrayProvider() {
                    @Override
                    public byte[] getBytes() {
                        return sepStore.deriveFingerprint(true, 3);
                    }
                });
                if (isStorageUsable(sepStore)) {
                    sepStore.setKeySupplier(new ByteArrayProvider() {
                        @Override
                        public byte[] getBytes() {
                            return sepStore.deriveFingerprint(true, 1);
                        }
                    });
                    if (isStorageUsable(sepStore)) {
                        sepStore.setKeySupplier(new ByteArrayProvider() {
                            @Override
                            public byte[] getBytes() {
                                return sepStore.deriveFingerprint(true, 4);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Reads the message of an exception through its getter.
     */
    private static String readMessage(Class<?> type, Object exception) {
        // The getter name comes from decodeName with all steps 0 and is called on the exception as
        // the given type.
        return (String) invokeGetter(type, decodeName(0, 0, (byte) 0), exception);
    }

    /**
     * Calls a parameterless method by name and rethrows the cause of a failure.
     */
    private static Object invokeGetter(Class<?> type, String methodName, Object target) {
        try {
            // Only public methods without parameters are found; a failure inside the getter is
            // unwrapped, so its own exception propagates.
            return type.getMethod(methodName).invoke(target);
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                throw rethrow(cause);
            }
            throw rethrow(e);
        }
    }

    /**
     * Declared to return RuntimeException so callers can write throw rethrow(e), which ends the
     * flow for the compiler; the generic cast lets checked exceptions pass undeclared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
