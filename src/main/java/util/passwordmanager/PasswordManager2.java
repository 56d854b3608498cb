package util.passwordmanager;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import util.errors2.NativeCallException;
import util.device.ByteArrayHolder;
import util.device.SecureCodec;
import util.sdk.internal.securestore.SecureStore;
import util.sdk.internal.securestore.SecureStoreHolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Observable;
import java.util.Set;

public class PasswordManager2
    extends Observable
    implements SecureStoreMarker, PasswordVault
{

    private static byte[] byteTable;
    private static long stringKey;
    private static char[] stringTable;

    private final Set<SecureValueEntry> entries = new HashSet<>();
    private final Set<Password> passwords = new HashSet<>();
    private final Map<String, Boolean> flags = new HashMap<>();
    private final SecurePrefs storage;
    private final PasswordManagerHelper crypto;
    private byte[] currentKey;
    private byte[] currentKeyTable;

    static
    {
        try
        {
            initByteTable();
            stringKey = 1743624270395158122L;
            char[] chars = new char[723];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 723);
            stringTable = chars;
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    public PasswordManager2()
        throws PasswordManagerException
    {
        this(new SecurePrefs(), new PasswordManagerHelper());
    }

    private synchronized PasswordEntry getOrCreateEntry(String s)
        throws PasswordManagerException
    {
        SecureValueEntry entry = findEntryByName(s);
        if (entry == null)
        {
            entry = new SecureValueEntry(storage, crypto, s);
            entries.add(entry);
        }
        return entry;
    }

    // decodes a string from the character table
    private static String decryptString(int offset, int length, char key)
    {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++)
        {
            chars[i] = (char) (int) (stringTable[offset + i] ^ i * stringKey ^ key);
        }
        return new String(chars);
    }

    // return true if the password registered under this key has got a value
    private synchronized boolean hasPasswordValue(String s)
        throws PasswordManagerException
    {
        Password password = findPasswordByKey(s);
        if (password == null)
            throw new PasswordManagerException(3200, decryptString(8, 19, '\0').intern());
        return password.hasValue();
    }

    private static void initByteTable()
    {
        byteTable = new byte[]{};
    }

    // decodes a string from the byte table
    private static String decodeString(short base, byte seed, short length)
    {
        int index = 10 - seed * 7;
        byte[] table = byteTable;
        int doubled = length * 2;
        int value = base + 103;
        byte[] out = new byte[doubled + 8];
        int last = doubled + 7;
        int pos;
        if (table == null)
        {
            value = last + -index + 2;
            pos = 0;
        }
        else
        {
            pos = 0;
        }
        while (true)
        {
            out[pos] = (byte) value;
            index++;
            int next = pos + 1;
            if (pos == last)
            {
                return new String(out, 0);
            }
            value = value + -table[index] + 2;
            pos = next;
        }
    }

    private synchronized Set<PasswordEntry> findEntriesFor(String s)
        throws PasswordManagerException
    {
        Password password = findPasswordByKey(s);
        if (password == null)
            throw new PasswordManagerException(3200, decryptString(8, 19, '\0').intern());
        Set<PasswordEntry> hashset = new HashSet<>();
        for (SecureValueEntry entry : entries)
        {
            if (password.getName().equals(entry.getSealedData()))
                hashset.add(entry);
        }
        return hashset;
    }

    private void notifyChanged(String s)
        throws PasswordManagerException
    {
        for (PasswordEntry entry : findEntries(s))
        {
            setChanged();
            notifyObservers(entry.getEntryName());
        }
    }

    // check the flags
    public boolean getFlag(String s)
        throws PasswordManagerException
    {
        SecureCodec.requireAllNotNull(s);
        if (findPasswordByKey(s) == null)
            throw new PasswordManagerException(3200, decryptString(8, 19, '\0').intern());
        if (flags.get(s) == null)
            return false;
        boolean flag = flags.get(s).booleanValue();
        return flag;
    }

    public Password findPassword(String s)
    {
        for (Password password : passwords)
        {
            if (password.getName().equals(s))
                return password;
        }
        return null;
    }

    public void clearPassword(String s)
        throws PasswordManagerException
    {
        SecureCodec.requireAllNotNull(s);
        setFlag(s, true);
    }

    public PasswordEntry getEntry(String s)
        throws PasswordManagerException
    {
        SecureCodec.requireAllNotNull(s);
        return getOrCreateEntry(s);
    }

    // return the secret inside -> byte[]
    @Override
    public SecureByteArray loadSecret(String s)
        throws PasswordManagerException
    {
        return getSecret(s);
    }

    // change password
    public void changePassword(String s, SecureString securestring, SecureString securestring1)
        throws PasswordManagerException
    {
        SecureCodec.requireAllNotNull(s, securestring, securestring1);
        setPasswordValue(s, securestring, securestring1);
    }

    // return the password registered under this key
    public Password findPasswordByKey(String s)
    {
        for (Password password : passwords)
        {
            if (password.getKey().equals(s))
                return password;
        }
        return null;
    }

    // return SecureValueEntry associated to this name
    public SecureValueEntry findEntryByName(String s)
    {
        for (SecureValueEntry securevalueentry : entries)
        {
            if (securevalueentry.getEntryName().equals(s))
                return securevalueentry;
        }
        return null;
    }

    /**
     * It computes how many entries have a password with identical pwdname
     * @param s - the key of the password for which we want to count entries,
     *            or null to count all entries
     * @return - the number of entries using the pwdname
     */
    public int countEntries(String s)
    {
        if (s == null)
        {
            return entries.size();
        }
        Password password = findPasswordByKey(s);
        int i = 0;
        if (password != null)
        {
            String s1 = password.getName();
            for (SecureValueEntry entry : entries)
            {
                if (s1.equals(entry.getSealedData()))
                    i++;
            }
        }
        return i;
    }

    // return the secret inside the entry, after retrieving it with the entry's name
    public synchronized ByteArrayHolder getSecret(String s)
        throws PasswordManagerException
    {
        SecureCodec.requireAllNotNull(s);
        SecureValueEntry securevalueentry = findEntryByName(s);
        if (securevalueentry == null)
            throw new PasswordManagerException(3214, decryptString(27, 116, '\0').intern());
        Password password = findPassword(securevalueentry.getSealedData());
        if (password == null)
            throw new PasswordManagerException(3207, decryptString(143, 86, '\u0999').intern());
        ByteArrayHolder bytearrayholder = null;
        ByteArrayHolder bytearrayholder2;
        try
        {
            try
            {
                bytearrayholder = password.deriveKey();
                securevalueentry.saveKeyMaterial(bytearrayholder);
                try
                {
                    bytearrayholder2 = securevalueentry.readSecret();
                }
                finally
                {
                    securevalueentry.deleteKey();
                }
            }
            catch (PasswordManagerException e)
            {
                if (!password.isUnlocked())
                    throw new PasswordManagerException(3228, decryptString(229, 27, '\0').intern());
                throw e;
            }
        }
        finally
        {
            if (bytearrayholder != null)
                bytearrayholder.wipe();
        }
        return bytearrayholder2;
    }

    public PasswordManager2(SecurePrefs storage, PasswordManagerHelper crypto)
        throws PasswordManagerException
    {
        this.storage = storage;
        this.crypto = crypto;
        for (String key : storage.loadKeys())
        {
            passwords.add(new Password(storage, crypto, key));
        }
        for (String entry : storage.getKeys())
        {
            entries.add(new SecureValueEntry(entry, storage, crypto));
        }
        SecureCodec.fillRandomPattern(currentKey = new byte[3], currentKeyTable = new byte[128], false);
    }

    // the three table values picked by the indices must lie in 0..100, with third < first < second
    private boolean verifyKeys(byte[] indices, byte[] table)
    {
        SecureCodec.requireAllNotNull(new Object[] {
            indices
        });
        SecureCodec.requireAllNotNull(new Object[] {
            table
        });
        byte first = table[indices[0]];
        byte second = table[indices[1]];
        byte third = table[indices[2]];
        return first < second
                && first >= 0 && first <= 100
                && second >= 0 && second <= 100
                && third >= 0 && third <= 100
                && third < first;
    }

    public synchronized void rotateKeys(byte[] newKey, byte[] newKeyTable)
    {
        if (newKey == null) return;
        if (newKeyTable == null) return;

        if (verifyKeys(currentKey, currentKeyTable) != verifyKeys(newKey, newKeyTable))
        {
            if (!verifyKeys(newKey, newKeyTable))
            {
                return;
            }
            for (Map.Entry<String, Boolean> entry : flags.entrySet())
            {
                if (entry.getValue())
                {
                    try
                    {
                        setFlag(entry.getKey(), false);
                        flags.put(entry.getKey(), Boolean.TRUE);
                    }
                    catch (PasswordManagerException e)
                    {
                        throw new IllegalArgumentException(decryptString(0, 8, '\uabb3').intern() + entry.getKey());
                    }
                }
            }
        }
        this.currentKey = newKey;
        this.currentKeyTable = newKeyTable;
    }

    /**
     * @param name - the name of the password to create
     */
    public void createPassword(String name)
        throws PasswordManagerException, NativeCallException
    {
        SecureCodec.requireAllNotNull(name);
        addPassword(name, null);
    }

    /**
     * @param s - key of the password to check if it has got a value
     * @return true if the named password has got a value (if it is set)
     * @throws PasswordManagerException if there is no such password
     */
    public boolean checkPassword(String s)
        throws PasswordManagerException
    {
        SecureCodec.requireAllNotNull(s);
        return hasPasswordValue(s);
    }

    /**
     * Protects the given entry with the named password.
     *
     * @param passwordentry - the entry to protect
     * @param s - the key of the password
     * @param securestring - the password value used to unlock the password
     * @throws PasswordManagerException    - if the entry or the password is unknown,
     *                                       or the entry already has a secret
     * @throws NativeCallException         - if there is an issue with the crypto !
     */
    public void createEntryPassword(PasswordEntry passwordentry, String s, SecureString securestring)
        throws PasswordManagerException, NativeCallException
    {
        SecureCodec.requireAllNotNull(passwordentry);
        SecureCodec.requireAllNotNull(s);
        storeEntryPassword(passwordentry, s, securestring);
    }

    /**
     * @param s - the key of the password to update
     * @param securestring - the new value for a password that has no value yet
     * @exception PasswordManagerException - if password cannot be set
     */
    public void updatePassword(String s, SecureString securestring)
        throws PasswordManagerException
    {
        SecureCodec.requireAllNotNull(s, securestring);
        setPasswordValue(s, null, securestring);
    }

    /**
     * Passes the current value of a password that already has got a value,
     * with no new value.
     *
     * @param s  -  the key of the password
     * @param securestring  -  the current value of the password
     * @throws PasswordManagerException
     */
    public void setInitialPassword(String s, SecureString securestring)
        throws PasswordManagerException
    {
        SecureCodec.requireAllNotNull(s, securestring);
        setPasswordValue(s, securestring, null);
    }

    /**
     * Delete the named secret; nothing happens if there is none.
     *
     * @param s - the name of the secret to be deleted
     */
    @Override
    public void deleteSecret(String s)
        throws PasswordManagerException
    {
        SecureCodec.requireAllNotNull(s);
        SecureValueEntry securevalueentry = findEntryByName(s);
        if (securevalueentry != null)
        {
            entries.remove(securevalueentry);
            securevalueentry.clear();
        }
    }

    /**
     * Moves the data kept in the secure store into an entry protected by the given
     * password, creating the password if it does not exist.
     *
     * @param securestring - the value used to unlock the secure store
     * @param s - the key of the password
     * @param securestring1 - the value of the password
     *
     * @throws PasswordManagerException  - if the secure store or the password fails
     */
    public void rekeyPassword(SecureString securestring, String s, SecureString securestring1)
        throws PasswordManagerException
    {
        byte[] abyte0 = null;
        SecureCodec.requireAllNonEmptyText(new String[] {
            s
        });
        try
        {
            SecureStore securestore = SecureStoreHolder.getInstance();
            if (securestore.isLocked())
            {
                securestore.unlock(securestring);
                try
                {
                    securestore.wipe();
                    abyte0 = securestore.readEntry(decryptString(256, 2, '\0').intern());
                    if (abyte0 != null)
                    {
                        deleteSecret(decryptString(258, 5, '\0').intern());
                        SecureValueEntry entry = (SecureValueEntry) getOrCreateEntry(decryptString(258, 5, '\0').intern());
                        if (entry != null)
                        {
                            Password password = findPasswordByKey(s);
                            if (password == null)
                            {
                                addPassword(s, securestring1);
                                password = findPasswordByKey(s);
                            }
                            password.unlock(securestring1);
                            try
                            {
                                entry.storeSecret(password, abyte0);
                            }
                            catch (Throwable thrown)
                            {
                                password.lock();
                                throw thrown;
                            }
                            password.lock();
                        }
                    }
                }
                finally
                {
                    securestore.lock();
                }
            }
        }
        catch (IOException e)
        {
            // exception text is fetched reflectively
            String message;
            try
            {
                Class c = IOException.class;
                byte seed = byteTable[10];
                byte base = (byte) (seed - 1);
                message = (String) c.getMethod(decodeString(base, (byte) base, (byte) seed), null).invoke(e, null);
            }
            catch (Throwable thrown)
            {
                Throwable cause = thrown.getCause();
                if (cause != null)
                    throw sneakyThrow(cause);
                throw sneakyThrow(thrown);
            }
            throw new PasswordManagerException(3216, message, e);
        }
        catch (NativeCallException e)
        {
            int code = e.getCode();
            String message;
            try
            {
                Class c = NativeCallException.class;
                byte seed = byteTable[10];
                byte base = (byte) (seed - 1);
                message = (String) c.getMethod(decodeString(base, (byte) base, (byte) seed), null).invoke(e, null);
            }
            catch (Throwable thrown)
            {
                Throwable cause = thrown.getCause();
                if (cause != null)
                    throw sneakyThrow(cause);
                throw sneakyThrow(thrown);
            }
            throw new PasswordManagerException(code, message);
        }
        finally
        {
            SecureCodec.shuffleBytes(abyte0);
        }
    }

    public void changeEntryPassword(PasswordEntry passwordentry, String s, SecureString securestring, String s1, SecureString securestring1)
        throws PasswordManagerException
    {
        SecureCodec.requireAllNotNull(passwordentry, s, s1);
        rotateEntryPassword(passwordentry, s, securestring, s1, securestring1);
    }

    public Set<PasswordEntry> findEntries(String s)
        throws PasswordManagerException
    {
        SecureCodec.requireAllNotNull(s);
        return findEntriesFor(s);
    }

    // return the stored entry that is the given entry itself
    private SecureValueEntry findEntryFor(PasswordEntry passwordentry)
    {
        for (SecureValueEntry securevalueentry : entries)
        {
            if (securevalueentry == passwordentry)
                return securevalueentry;
        }
        return null;
    }

    // old value null: the password must have no value yet; otherwise it must have one
    private synchronized void setPasswordValue(String s, SecureString securestring, SecureString securestring1)
        throws PasswordManagerException
    {
        Password password = findPasswordByKey(s);
        if (password == null)
            throw new PasswordManagerException(3200, decryptString(8, 19, '\0').intern());
        if (securestring == null)
        {
            if (password.hasValue())
                throw new PasswordManagerException(3203, decryptString(284, 90, '\0').intern());
        }
        else if (!password.hasValue())
        {
            throw new PasswordManagerException(3204, decryptString(374, 89, '\0').intern());
        }
        password.setValue(securestring, securestring1);
    }

    // return true if the secure store is locked and holds at least one entry
    public boolean hasSecureStoreEntries()
        throws PasswordManagerException
    {
        try
        {
            SecureStore securestore = SecureStoreHolder.getInstance();
            securestore.wipe();
            if (securestore.isLocked() && securestore.listKeys().size() > 0)
                return true;
            return false;
        }
        catch (IOException e)
        {
            // exception text is fetched reflectively
            String message;
            try
            {
                Class c = IOException.class;
                byte seed = byteTable[10];
                byte base = (byte) (seed - 1);
                message = (String) c.getMethod(decodeString(base, (byte) base, (byte) seed), null).invoke(e, null);
            }
            catch (Throwable thrown)
            {
                Throwable cause = thrown.getCause();
                if (cause != null)
                    throw sneakyThrow(cause);
                throw sneakyThrow(thrown);
            }
            throw new PasswordManagerException(3216, message, e);
        }
        catch (NativeCallException e)
        {
            int code = e.getCode();
            String message;
            try
            {
                Class c = NativeCallException.class;
                byte seed = byteTable[10];
                byte base = (byte) (seed - 1);
                message = (String) c.getMethod(decodeString(base, (byte) base, (byte) seed), null).invoke(e, null);
            }
            catch (Throwable thrown)
            {
                Throwable cause = thrown.getCause();
                if (cause != null)
                    throw sneakyThrow(cause);
                throw sneakyThrow(thrown);
            }
            throw new PasswordManagerException(code, message);
        }
    }

    /**
     * Unlocks the password, unless the current keys pass the check or it is already
     * unlocked, and sets its flag.
     *
     * @param s   - The key that uniquely identifies the password
     * @param securestring   - the value used to unlock this Password
     * @throws PasswordManagerException   - if there is no such password
     */
    public synchronized void unlockPassword(String s, SecureString securestring)
        throws PasswordManagerException
    {
        Password password = findPasswordByKey(s);
        if (password == null)
            throw new PasswordManagerException(3200, decryptString(8, 19, '\0').intern());
        if (!verifyKeys(this.currentKey, this.currentKeyTable) && !password.isUnlocked())
        {
            password.unlock(securestring);
        }
        flags.put(s, Boolean.TRUE);
    }

    /**
     * Moves the secret of an entry from its current password to another password.
     *
     * @param passwordentry - the password entry to whom we change the password
     */
    private synchronized void rotateEntryPassword(PasswordEntry passwordentry, String s, SecureString securestring, String s1, SecureString securestring1)
        throws PasswordManagerException
    {
        SecureValueEntry securevalueentry = findEntryFor(passwordentry);
        if (securevalueentry == null)
            throw new PasswordManagerException(3213, decryptString(463, 17, '\ua5d4').intern());
        if (!securevalueentry.hasSecret())
            throw new PasswordManagerException(3207, decryptString(143, 86, '\u0999').intern());
        Password password = findPasswordByKey(s);
        if (password == null)
            throw new PasswordManagerException(3200, decryptString(8, 19, '\0').intern());
        Password password1 = findPasswordByKey(s1);
        if (password1 == null)
            throw new PasswordManagerException(3200, decryptString(8, 19, '\0').intern());
        if (!password.getName().equals(securevalueentry.getSealedData()))
            throw new PasswordManagerException(3208, decryptString(542, 81, '\0').intern());
        if (password1.getName().equals(securevalueentry.getSealedData()))
            throw new PasswordManagerException(3209, decryptString(623, 100, '\0').intern());
        try
        {
            password.unlock(securestring);
            password1.unlock(securestring1);
            securevalueentry.changeSecret(password, password1);
        }
        finally
        {
            password1.lock();
            password.lock();
        }
    }

    // add another password to the set
    private synchronized void addPassword(String s, SecureString securestring)
        throws PasswordManagerException, NativeCallException
    {
        if (findPasswordByKey(s) != null)
            throw new PasswordManagerException(3201, decryptString(263, 21, '\0').intern());
        Password password = new Password(storage, crypto, s, securestring, false);
        passwords.add(password);
    }

    // associate a password to an entry
    private synchronized void storeEntryPassword(PasswordEntry passwordentry, String s, SecureString securestring)
        throws PasswordManagerException, NativeCallException
    {
        SecureValueEntry securevalueentry = findEntryFor(passwordentry);
        if (securevalueentry == null)
            throw new PasswordManagerException(3213, decryptString(463, 17, '\ua5d4').intern());
        if (securevalueentry.hasSecret())
            throw new PasswordManagerException(3206, decryptString(480, 62, '\u33fb').intern());
        Password password = findPasswordByKey(s);
        if (password == null)
            throw new PasswordManagerException(3200, decryptString(8, 19, '\0').intern());
        password.unlock(securestring);
        try
        {
            securevalueentry.setSecret(password);
        }
        finally
        {
            password.lock();
        }
    }

    // lock the password, optionally notify its entries when flagged, and clear its flag
    private synchronized void setFlag(String s, boolean flag)
        throws PasswordManagerException
    {
        Password password = findPasswordByKey(s);
        if (password == null)
            throw new PasswordManagerException(3200, decryptString(8, 19, '\0').intern());
        if (password.isUnlocked())
        {
            password.lock();
        }
        if (flag && getFlag(s))
        {
            notifyChanged(s);
        }
        flags.put(s, Boolean.FALSE);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
