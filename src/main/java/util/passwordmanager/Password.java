package util.passwordmanager;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import util.device.ByteArrayHolder;
import util.entropy.SecureRandomSource;
import util.errors2.NativeCallException;
import util.keystore3.Store;

import java.nio.charset.StandardCharsets;

/**
 * A named password: its own store keeps a random key that protects the entries, opened with the
 * password's value (or, while it has none, with its alias); unlocking keeps that key in memory.
 */
class Password {
    private final String alias;
    private final String name;
    private final SecurePrefs keyStore;
    private final PasswordManagerHelper cipherOps;
    private Store loadedKey;
    private boolean valueSet;
    private ByteArrayHolder unlockedKey;

    // Loads the password stored under this alias
    public Password(SecurePrefs store, PasswordManagerHelper ops, String alias) {
        this.keyStore = store;
        this.cipherOps = ops;
        this.alias = alias;
        this.name = store.getTextValue(alias);
        this.valueSet = store.getFlag(alias);
        this.loadedKey = null;
        this.unlockedKey = null;
    }

    // Creates a password with a new random key, protected by value when one is given; it stays unlocked when asked
    public Password(SecurePrefs store, PasswordManagerHelper ops, String name, SecureString value, boolean unlocked)
            throws PasswordManagerException, NativeCallException {
        this.keyStore = store;
        this.cipherOps = ops;
        this.alias = store.createUuid();
        this.name = name;
        this.valueSet = false;
        this.loadedKey = null;
        this.unlockedKey = null;
        ByteArrayHolder aliasKey = aliasKey();
        ByteArrayHolder key = new ByteArrayHolder(new SecureRandomSource().randomBytes(32), true);
        try {
            this.cipherOps.importData(this.loadKey(), aliasKey);
            try {
                this.cipherOps.commitKeys(this.loadKey(), keyLabel(), key);
            } finally {
                this.cipherOps.execute(this.loadKey());
            }
        } finally {
            aliasKey.wipe();
            key.wipe();
        }
        this.saveEntry();
        if (value != null) {
            this.setValue(null, value);
        }
        if (unlocked) {
            this.unlock(value);
        }
    }

    private void saveEntry() {
        this.keyStore.putValueWithFlag(this.alias, this.name, this.valueSet);
    }

    private synchronized Store loadKey() throws PasswordManagerException {
        if (this.loadedKey == null) {
            this.loadedKey = this.cipherOps.createSession(this.alias);
        }
        return this.loadedKey;
    }

    private ByteArrayHolder aliasKey() {
        return new ByteArrayHolder(this.alias.getBytes(StandardCharsets.UTF_8), true);
    }

    private byte[] keyLabel() {
        return this.alias.getBytes(StandardCharsets.UTF_8);
    }

    public String getName() {
        return this.name;
    }

    // The name the manager looks the password up by
    public String getKey() {
        return this.name;
    }

    public boolean hasValue() {
        return this.valueSet;
    }

    // True when the password can only be unlocked with its value
    public boolean verify() {
        return this.valueSet;
    }

    public synchronized boolean isUnlocked() {
        return this.unlockedKey != null;
    }

    // A copy of the key that protects the entries; the password must be unlocked
    public synchronized ByteArrayHolder deriveKey() throws PasswordManagerException {
        if (this.unlockedKey == null) {
            throw new PasswordManagerException(3228, "Password " + this.name + " is locked");
        }
        return new ByteArrayHolder(this.unlockedKey.toByteArray(), true);
    }

    // Opens the password's store with the value (ignored while it has none) and keeps its key
    public synchronized void unlock(SecureString value) throws PasswordManagerException {
        if (this.unlockedKey != null) {
            return;
        }
        ByteArrayHolder openKey = this.valueSet ? null : aliasKey();
        if (this.valueSet && value == null) {
            throw new PasswordManagerException(3205, "Password " + this.name + " needs its value");
        }
        try {
            this.cipherOps.importData(this.loadKey(), this.valueSet ? value : openKey);
            try {
                this.unlockedKey = this.cipherOps.unwrapKey(this.loadKey(), keyLabel());
            } finally {
                this.cipherOps.execute(this.loadKey());
            }
        } finally {
            if (openKey != null) {
                openKey.wipe();
            }
        }
    }

    public synchronized void lock() {
        if (this.unlockedKey != null) {
            this.unlockedKey.wipe();
            this.unlockedKey = null;
        }
    }

    // Changes the value that opens the store; a null old value sets the first one, a null new value removes it
    public synchronized void setValue(SecureString oldValue, SecureString newValue) throws PasswordManagerException {
        ByteArrayHolder aliasKey = aliasKey();
        try {
            SecureByteArray from = oldValue == null ? aliasKey : oldValue;
            SecureByteArray to = newValue == null ? aliasKey : newValue;
            this.cipherOps.importData(this.loadKey(), from);
            try {
                this.cipherOps.applyKeys(this.loadKey(), from, to);
            } finally {
                this.cipherOps.execute(this.loadKey());
            }
        } finally {
            aliasKey.wipe();
        }
        this.valueSet = newValue != null;
        this.saveEntry();
    }
}
