/*
 * Manages one password-protected secret stored under an alias in SecurePrefs. The label
 * constructor makes a fresh alias and saves the record at once; the alias constructor rebuilds the
 * entry from values already stored. Key operations go through one session from cipherOps, which is
 * opened on first use and cached in loadedKey. A non-null sealedData marks that a secret has been
 * set, and every change to it is followed by saveEntry. Derived key bytes are wiped in finally
 * blocks, even when a step fails.
 */
package util.passwordmanager;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import util.device.ByteArrayHolder;
import util.entropy.SecureRandomSource;
import util.errors2.NativeCallException;
import util.keystore3.Store;

class SecureValueEntry implements PasswordEntry {
    private static long decodeKey = 6597381952304754801L;

    // The first character seeds the XOR mask applied to the remaining ones.
    private static String decodeString(String encoded) {
        char[] input = encoded == null ? null : encoded.toCharArray();
        char seed = input[0];
        char[] result = new char[input.length - 1];

        for (int i = 1; i < input.length; i++) {
            // Multiplication binds tighter than XOR, so seed * i is computed first. The long
            // result is cut to its low 16 bits by the char cast, and the output is one character
            // shorter than the input.
            result[i - 1] = (char) (input[i] ^ seed * i ^ decodeKey);
        }

        return new String(result);
    }

    private final String alias;
    private final String entryName;
    private final SecurePrefs keyStore;
    private final PasswordManagerHelper cipherOps;
    private Store loadedKey;
    private String sealedData;

    /**
     * sealedData starts null, so the saved record marks the entry as having no secret yet.
     */
    public SecureValueEntry(SecurePrefs store, PasswordManagerHelper ops, String label) {
        this.keyStore = store;
        this.cipherOps = ops;
        this.alias = store.generateUuid();
        this.entryName = label;
        this.loadedKey = null;
        this.sealedData = null;
        this.saveEntry();
    }

    /**
     * Writes alias, name and sealed data together, so the stored record always matches the fields.
     */
    private void saveEntry() {
        this.keyStore.putPair(this.alias, this.entryName, this.sealedData);
    }

    /**
     * Synchronized so that concurrent first calls open only one session per entry.
     */
    private synchronized Store loadKey() throws PasswordManagerException {
        if (this.loadedKey == null) {
            this.loadedKey = this.cipherOps.createSession(this.alias);
        }

        return this.loadedKey;
    }

    /**
     * Reads the stored record without writing it back; sealedData comes from the raw stored value.
     */
    public SecureValueEntry(String alias, SecurePrefs store, PasswordManagerHelper ops) {
        this.keyStore = store;
        this.cipherOps = ops;
        this.alias = alias;
        this.entryName = store.getValue(alias);
        this.loadedKey = null;
        this.sealedData = store.getRawValue(alias);
    }

    @Override
    public String getEntryName() {
        return this.entryName;
    }

    public String getSealedData() {
        return this.sealedData;
    }

    /**
     * Finishes the cached session if one was opened, then removes the stored record for this
     * alias.
     */
    public synchronized void clear() throws PasswordManagerException {
        if (this.loadedKey != null) {
            this.cipherOps.finish(this.loadedKey);
        }

        if (this.alias != null) {
            this.keyStore.removeEntries(this.alias);
        }
    }

    public void storeSecret(Password secret, byte[] salt) throws PasswordManagerException, NativeCallException {
        ByteArrayHolder primaryData = secret.deriveKey();

        try {
            // A secret may be stored only once; replacing it goes through changeSecret.
            if (this.sealedData != null) {
                throw new PasswordManagerException(3203, decodeString("").intern());
            }

            this.cipherOps.importData(this.loadKey(), primaryData);
            ByteArrayHolder saltHolder = null;

            // Once the data is imported, the key is released again whether or not the salt step succeeds.
            try {
                byte[] saltData = salt;
                // A null salt is replaced with 128 random bytes. A given salt must be at least 16
                // bytes long: an 8-byte salt throws 3216, while a 16-byte salt is accepted.
                if (salt == null) {
                    saltData = new SecureRandomSource().randomBytes(128);
                } else if (salt.length < 16) {
                    throw new PasswordManagerException(3216, decodeString("").intern());
                }

                saltHolder = new ByteArrayHolder(saltData, true);
                this.cipherOps.commitKeys(this.loadKey(), decodeString("").intern().getBytes(), saltHolder);
            } finally {
                if (saltHolder != null) {
                    saltHolder.wipe();
                }
                this.cipherOps.execute(this.loadKey());
            }

            // Set only after every cipher step succeeded, so a failure leaves the entry with no
            // secret.
            this.sealedData = secret.getName();
        } finally {
            primaryData.wipe();
        }

        this.saveEntry();
    }

    /**
     * Requires a stored secret (error 3207). Both passwords are derived before the import so the
     * keys can be applied in one step.
     */
    public void changeSecret(Password oldSecret, Password newSecret) throws PasswordManagerException {
        if (this.sealedData == null) {
            throw new PasswordManagerException(3207, decodeString("").intern());
        } else {
            ByteArrayHolder oldData = oldSecret.deriveKey();
            ByteArrayHolder newData = newSecret.deriveKey();

            try {
                this.cipherOps.importData(this.loadKey(), oldData);

                try {
                    this.cipherOps.applyKeys(this.loadKey(), oldData, newData);
                } finally {
                    this.cipherOps.execute(this.loadKey());
                }

                // The new name is recorded only if applyKeys and execute did not throw.
                this.sealedData = newSecret.getName();
            } finally {
                oldData.wipe();
                newData.wipe();
            }

            this.saveEntry();
        }
    }

    /**
     * Passing null makes storeSecret generate a random 128-byte salt.
     */
    public void setSecret(Password secret) throws PasswordManagerException, NativeCallException {
        this.storeSecret(secret, null);
    }

    /**
     * Imports the bytes into the cached session without calling execute, unlike storeSecret.
     */
    public void saveKeyMaterial(SecureByteArray keyContent) throws PasswordManagerException {
        this.cipherOps.importData(this.loadKey(), keyContent);
    }

    public void deleteKey() throws PasswordManagerException {
        this.cipherOps.execute(this.loadKey());
    }

    public boolean hasSecret() {
        return this.sealedData != null;
    }

    /**
     * Does not check hasSecret; it unwraps directly through the cached session.
     */
    public ByteArrayHolder readSecret() throws PasswordManagerException {
        return this.cipherOps.unwrapKey(this.loadKey(), decodeString("").intern().getBytes());
    }
}
