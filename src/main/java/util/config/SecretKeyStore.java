package util.config;

import android.content.Context;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import util.sdk.core.cipher.BlockCipher;
import util.codec4.CipherHelper;
import util.device.SecureCodec;
import util.entropy.SecureRandomSource;
import util.errors2.NativeCallException;
import util.sdk.internal.securestore.SecureStore;
import util.sdk.internal.securestore.SecureStoreException;

public class SecretKeyStore implements SecureStore {

    private static byte[] stringTable = null;
    private static int keyFlags;
    private static long xorKey;
    private static char[] charTable;

    static {
        initTables();
        xorKey = -425851159851572553L;
        charTable = new char[]{};
    }

    protected String backupFileName;
    protected Context context;
    protected byte[] encodedKey;
    protected String fileName;
    protected String keyStoreType;
    protected char[] password;
    protected SecureString secret;

    public SecretKeyStore(String type, String name, String backupName) {
        this.password = null;
        this.encodedKey = null;
        this.secret = null;
        this.fileName = decodeString(0, 15, '\u0000').intern();
        this.backupFileName = decodeString(15, 14, '\u0000').intern();
        this.keyStoreType = decodeString(29, 3, '\u0000').intern();
        this.context = ApplicationContextHolder.getContext();
        this.keyStoreType = type;
        this.fileName = name;
        this.backupFileName = backupName;
    }

    // Decodes a class or method name used for the reflective lookups below.
    private static String decodeLookupName(byte limit, byte seed, short mask) {
        int value = 115 - mask;
        int index = seed + 4;
        int length = 23 - limit;
        byte[] buf = stringTable;
        byte[] out = new byte[length];
        int outIndex = 0;
        if (buf == null) {
            value = length + -index - 3;
        }
        while (true) {
            out[outIndex++] = (byte) value;
            index++;
            if (outIndex == length) {
                return new String(out, 0);
            }
            value = value + -buf[index] - 3;
        }
    }

    private char[] deriveKey(SecureString secret) {
        try {
            byte[] ikm = null;
            byte[] salt = null;
            try {
                if (secret == null) {
                    ikm = org.bouncycastle.util.encoders.Hex.decode(decodeString(209, 64, '\u0c9b').intern());
                } else {
                    ikm = secret.toByteArray();
                }
                salt = CipherHelper.deriveKey(BlockCipher.DEFAULT, ikm, this.encodedKey, 1000, 64);
                return org.bouncycastle.util.encoders.Hex.toHexString(salt).toCharArray();
            } finally {
                SecureCodec.shuffleBytes(ikm);
                SecureCodec.shuffleBytes(salt);
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    // Decodes an obfuscated string constant from the character table.
    private static String decodeString(int initialIndex, int length, char backChar) {
        char[] arrayOfChar = new char[length];
        for (int i = 0; i < length; i++) {
            arrayOfChar[i] = (char) (int) (charTable[initialIndex + i] ^ i * xorKey ^ backChar);
        }
        return new String(arrayOfChar);
    }

    private byte[] readBackupBytes() throws IOException {
        try {
            FileInputStream fis = null;
            try {
                try {
                    Object[] objArr = new Object[1];
                    objArr[0] = this.backupFileName;
                    fis = (FileInputStream) Class.forName(decodeLookupName(stringTable[16], (byte) stringTable[67], (byte) stringTable[43]))
                            .getMethod(decodeLookupName((byte) stringTable[61], (byte) (stringTable[61] | '@'), (byte) stringTable[6]), new Class[]{String.class})
                            .invoke(this.context, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                byte[] buf = new byte[32];
                fis.read(buf);
                return buf;
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    private void saveKeyStore() throws IOException {
        try {
            FileOutputStream fos = null;
            try {
                KeyStore keyStore;
                try {
                    Object[] objArr2 = new Object[1];
                    objArr2[0] = this.keyStoreType;
                    keyStore = (KeyStore) Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23]))).getMethod(decodeLookupName(stringTable[8], (byte) 98, (byte) stringTable[8]), new Class[]{String.class}).invoke(null, objArr2);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] objArr = new Object[2];
                    objArr[0] = null;
                    objArr[1] = null;
                    Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23])))
                            .getMethod(decodeLookupName((byte) stringTable[73], (byte) (keyFlags | 'F'), (byte) stringTable[14]), new Class[]{InputStream.class, char[].class})
                            .invoke(keyStore, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] objArr = new Object[2];
                    objArr[0] = this.fileName;
                    objArr[1] = Integer.valueOf(0);
                    fos = (FileOutputStream) Class.forName(decodeLookupName(stringTable[16], (byte) stringTable[67], (byte) stringTable[43]))
                            .getMethod(decodeLookupName((byte) (-stringTable[23]), (byte) ((-stringTable[23]) | '4'), (byte) stringTable[6]), new Class[]{String.class, Integer.TYPE})
                            .invoke(this.context, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                char[] cArr = getPassword();
                try {
                    Object[] objArr = new Object[2];
                    objArr[0] = fos;
                    objArr[1] = cArr;
                    Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23])))
                            .getMethod(decodeLookupName((byte) stringTable[43], (byte) (keyFlags | 0x29), (byte) stringTable[16]),
                                    new Class[]{OutputStream.class, char[].class})
                            .invoke(keyStore, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } catch (NoSuchAlgorithmException ex) {
                throw new SecureStoreException((Throwable) ex, decodeString(32, 21, '\u5e76').intern());
            } catch (CertificateException ex2) {
                throw new SecureStoreException((Throwable) ex2, decodeString(53, 34, '\u0000').intern());
            } catch (KeyStoreException ex3) {
                throw new SecureStoreException((Throwable) ex3, decodeString(110, 36, '\u0000').intern());
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    private void writeFileHeader() throws IOException, NativeCallException {
        try {
            FileOutputStream fos = null;
            try {
                try {
                    Object[] objArr = new Object[2];
                    objArr[0] = this.backupFileName;
                    objArr[1] = Integer.valueOf(0);
                    fos = (FileOutputStream) Class.forName(decodeLookupName(stringTable[16], (byte) stringTable[67], (byte) stringTable[43]))
                            .getMethod(decodeLookupName((byte) (-stringTable[23]), (byte) ((-stringTable[23]) | '4'), (byte) stringTable[6]), new Class[]{String.class, Integer.TYPE}).invoke(this.context, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                fos.write(new SecureRandomSource().randomBytes(32));
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    private boolean hasBackupFile() throws IOException {
        try {
            FileInputStream fis2;
            try {
                try {
                    Object[] objArr = new Object[1];
                    objArr[0] = this.backupFileName;
                    fis2 = (FileInputStream) Class.forName(decodeLookupName(stringTable[16], (byte) stringTable[67], (byte) stringTable[43])).getMethod(decodeLookupName((byte) stringTable[61], (byte) (stringTable[61] | '@'), (byte) stringTable[6]), new Class[]{String.class}).invoke(this.context, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } catch (FileNotFoundException e) {
                return false;
            }
            if (fis2 != null) {
                fis2.close();
            }
            return true;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public void clearSecret() {
        if (this.secret != null) {
            this.secret.wipe();
            this.secret = null;
        }
    }

    public boolean hasAlias(String alias) throws IOException {
        try {
            int[] iArr = new int[1];
            iArr[0] = alias == null ? 0 : 1;
            if (iArr[0] == 0) {
                throw new IllegalArgumentException(decodeString(87, 23, '\u0000').intern());
            }
            FileInputStream fis = null;
            try {
                KeyStore localKeyStore;
                boolean z;
                try {
                    Object[] args = new Object[1];
                    args[0] = this.keyStoreType;
                    localKeyStore = (KeyStore) Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23]))).getMethod(
                            decodeLookupName(stringTable[8], (byte) 98, (byte) stringTable[8]), new Class[]{String.class}).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = new Object[1];
                    args[0] = this.fileName;
                    fis = (FileInputStream) Class.forName(decodeLookupName(stringTable[16], (byte) stringTable[67], (byte) stringTable[43]))
                            .getMethod(decodeLookupName((byte) stringTable[61], (byte) (stringTable[61] | '@'), (byte) stringTable[6]), String.class)
                            .invoke(this.context, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                loadStoreFrom(fis, localKeyStore);
                try {
                    Object[] args = new Object[1];
                    args[0] = alias;
                    z = (Boolean) Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23])))
                            .getMethod(decodeLookupName((byte) (-stringTable[94]), (byte) (keyFlags | 'I'), (byte) stringTable[61]), new Class[]{String.class}).invoke(localKeyStore, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                fis.close();
                return z;
            } catch (NoSuchAlgorithmException ex) {
                throw new SecureStoreException((Throwable) ex, decodeString(32, 21, '\u5e76').intern());
            } catch (CertificateException ex2) {
                throw new SecureStoreException((Throwable) ex2, decodeString(53, 34, '\u0000').intern());
            } catch (KeyStoreException ex3) {
                throw new SecureStoreException((Throwable) ex3, decodeString(110, 36, '\u0000').intern());
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public char[] getPassword() {
        if (this.password == null) {
            this.password = deriveKey(this.secret);
            if (this.secret != null) {
                this.secret.wipe();
                this.secret = null;
            }
        }
        return this.password;
    }

    @Override
    public boolean isLocked() throws IOException {
        try {
            FileInputStream fis;
            try {
                try {
                    Object[] objArr = new Object[1];
                    objArr[0] = this.fileName;
                    fis = (FileInputStream) Class.forName(decodeLookupName(stringTable[16], (byte) stringTable[67], (byte) stringTable[43])).getMethod(decodeLookupName((byte) stringTable[61], (byte) (stringTable[61] | '@'), (byte) stringTable[6]), new Class[]{String.class}).invoke(this.context, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            } catch (FileNotFoundException e) {
                return false;
            }
            if (fis != null) {
                fis.close();
            }
            return true;
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public byte[] readEntry(String alias) throws IOException {
        try {
            if (!hasAlias(alias)) {
                throw new IllegalArgumentException(decodeString(146, 29, '\u0000').intern());
            }
            FileInputStream fis = null;
            try {
                KeyStore localKeyStore;
                Object entry;
                try {
                    Object[] objArr = new Object[1];
                    objArr[0] = this.keyStoreType;
                    localKeyStore = (KeyStore) Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23]))).getMethod(decodeLookupName(stringTable[8], (byte) 98, (byte) stringTable[8]), new Class[]{String.class}).invoke(null, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] objArr = new Object[1];
                    objArr[0] = this.fileName;
                    fis = (FileInputStream) Class.forName(decodeLookupName(stringTable[16], (byte) stringTable[67], (byte) stringTable[43])).getMethod(decodeLookupName((byte) stringTable[61], (byte) (stringTable[61] | '@'), (byte) stringTable[6]), new Class[]{String.class}).invoke(this.context, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                loadStoreFrom(fis, localKeyStore);
                fis.close();
                KeyStore.PasswordProtection protection = new KeyStore.PasswordProtection(getPassword());
                try {
                    Object[] objArr = new Object[2];
                    objArr[0] = alias;
                    objArr[1] = protection;
                    entry = Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23])))
                            .getMethod(decodeLookupName((byte) (-stringTable[21]), (byte) 108, (byte) stringTable[8]), new Class[]{String.class, KeyStore.ProtectionParameter.class}).invoke(localKeyStore, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                byte[] encoded = ((KeyStore.SecretKeyEntry) entry).getSecretKey().getEncoded();
                return encoded;
            } catch (NoSuchAlgorithmException ex) {
                throw new SecureStoreException((Throwable) ex, decodeString(32, 21, '\u5e76').intern());
            } catch (CertificateException ex2) {
                throw new SecureStoreException((Throwable) ex2, decodeString(53, 34, '\u0000').intern());
            } catch (KeyStoreException ex3) {
                throw new SecureStoreException((Throwable) ex3, decodeString(110, 36, '\u0000').intern());
            } catch (UnrecoverableEntryException ex4) {
                throw new SecureStoreException((Throwable) ex4, decodeString(175, 34, '\u3aa7').intern());
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public void clearPassword() {
        SecureCodec.scrambleChars(this.password);
        this.password = null;
    }

    @Override
    public void unlock(SecureString secret) {
        clearPassword();
        clearSecret();
        if (secret != null) {
            this.secret = secret.clone();
        } else {
            this.secret = null;
        }
    }

    @Override
    public Set<String> listKeys() throws IOException {
        try {
            Set<String> aliasSet = new HashSet<>();
            FileInputStream fis = null;
            try {
                KeyStore localKeyStore;
                Enumeration<String> aliases;
                try {
                    Object[] args = new Object[1];
                    args[0] = this.fileName;
                    fis = (FileInputStream) Class.forName(decodeLookupName(stringTable[16], (byte) stringTable[67], (byte) stringTable[43])).getMethod(decodeLookupName((byte) stringTable[61], (byte) (stringTable[61] | '@'), (byte) stringTable[6]), new Class[]{String.class}).invoke(this.context, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] args = new Object[1];
                    args[0] = this.keyStoreType;
                    localKeyStore = (KeyStore) Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23]))).getMethod(decodeLookupName(stringTable[8], (byte) 98, (byte) stringTable[8]), new Class[]{String.class}).invoke(null, args);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                loadStoreFrom(fis, localKeyStore);
                try {
                    aliases = (Enumeration) Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23]))).getMethod(decodeLookupName((byte) keyFlags, (byte) (keyFlags | '\u000e'), (byte) stringTable[43]), new Class[0]).invoke(localKeyStore, new Object[0]);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                while (aliases.hasMoreElements()) {
                    String alias = (String) aliases.nextElement();
                    boolean isSecretKey;
                    try {
                        Object[] args = new Object[1];
                        args[0] = alias;
                        isSecretKey = ((Boolean) Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23])))
                                .getMethod(decodeLookupName((byte) (-stringTable[94]), (byte) (keyFlags | 'I'), (byte) stringTable[61]), new Class[]{String.class})
                                .invoke(localKeyStore, args)).booleanValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                    if (isSecretKey) {
                        aliasSet.add(alias);
                    }
                }
                return aliasSet;
            } catch (NoSuchAlgorithmException ex) {
                throw new SecureStoreException((Throwable) ex, decodeString(32, 21, '\u5e76').intern());
            } catch (CertificateException ex2) {
                throw new SecureStoreException((Throwable) ex2, decodeString(53, 34, '\u0000').intern());
            } catch (KeyStoreException ex3) {
                throw new SecureStoreException((Throwable) ex3, decodeString(110, 36, '\u0000').intern());
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public void lock() throws IOException {
        try {
            if (isLocked()) {
                try {
                    Object[] objArr = new Object[1];
                    objArr[0] = this.fileName;
                    ((Boolean) Class.forName(decodeLookupName(stringTable[16], (byte) stringTable[67], (byte) stringTable[43])).getMethod(decodeLookupName((byte) (-stringTable[94]), (byte) stringTable[47], (byte) (-stringTable[21])), new Class[]{String.class})
                            .invoke(this.context, objArr)).booleanValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            if (hasBackupFile()) {
                try {
                    Object[] objArr2 = new Object[1];
                    objArr2[0] = this.backupFileName;
                    ((Boolean) Class.forName(decodeLookupName(stringTable[16], (byte) stringTable[67], (byte) stringTable[43])).getMethod(decodeLookupName((byte) (-stringTable[94]), (byte) stringTable[47], (byte) (-stringTable[21])), new Class[]{String.class})
                            .invoke(this.context, objArr2)).booleanValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public void wipe() throws IOException, NativeCallException {
        try {
            if (!hasBackupFile()) {
                SecureCodec.scrambleChars(this.password);
                this.password = null;
                writeFileHeader();
            }
            this.encodedKey = readBackupBytes();
            if (!isLocked()) {
                saveKeyStore();
            }
            FileInputStream fis = null;
            try {
                KeyStore localKeyStore;
                try {
                    Object[] objArr = new Object[1];
                    objArr[0] = this.keyStoreType;
                    localKeyStore = (KeyStore) Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23]))).getMethod(decodeLookupName(stringTable[8], (byte) 98, (byte) stringTable[8]), new Class[]{String.class}).invoke(null, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                try {
                    Object[] objArr = new Object[1];
                    objArr[0] = this.fileName;
                    fis = (FileInputStream) Class.forName(decodeLookupName(stringTable[16], (byte) stringTable[67], (byte) stringTable[43])).getMethod(decodeLookupName((byte) stringTable[61], (byte) (stringTable[61] | '@'), (byte) stringTable[6]), new Class[]{String.class}).invoke(this.context, objArr);
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                loadStoreFrom(fis, localKeyStore);
            } catch (NoSuchAlgorithmException ex) {
                throw new SecureStoreException((Throwable) ex, decodeString(32, 21, '\u5e76').intern());
            } catch (CertificateException | KeyStoreException ex2) {
                throw new SecureStoreException((Throwable) ex2, decodeString(53, 34, '\u0000').intern());
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    public void loadStoreFrom(FileInputStream fis, KeyStore keyStore) throws NoSuchAlgorithmException, CertificateException, IOException {
        try {
            char[] cArr = getPassword();
            try {
                Object[] objArr = new Object[2];
                objArr[0] = fis;
                objArr[1] = cArr;
                Class.forName(decodeLookupName(stringTable[34], (byte) (-stringTable[58]), (byte) (-stringTable[23])))
                        .getMethod(decodeLookupName((byte) stringTable[73], (byte) (keyFlags | 'F'), (byte) stringTable[14]), new Class[]{InputStream.class, char[].class})
                        .invoke(keyStore, objArr);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    private static void initTables() {
        stringTable = new byte[]{};
        keyFlags = 16;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
