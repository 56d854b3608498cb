/*
 * Stores byte-array key/value pairs in a util.database.SecureStore, passing each key through the
 * subclass's encrypt and each value through encryptValue before storage, and reversing this with
 * decryptValue or decrypt on reads. Subclasses supply the crypto, the store suffix, the value size
 * limit, the key name and release(). The public operations get, put, delete, getAll and commit
 * first check the initialized flag through isEmpty. Each store access happens under one static
 * lock and ends by closing the store in a finally block. Many methods also update the static
 * stateCounter and nextState, whose parity selects branches, and error messages are built by the
 * decode helpers from static tables set up in the static initializer.
 */
package util.crypto3;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

abstract class CryptoBase implements util.keystore3.Store {

    /**
     * Runs last in the static initializer, so state reads nextState after it has been set to 1,
     * giving stateCounter (1 + 65) % 128 = 66 before the initializer overwrites it.
     */
    private static void initTables() {
        int state = nextState;
        CryptoBase.cipherTable = new byte[]{};
        cipherSeed = 207;
        stateCounter = (state + 65) % 128;
    }

    // Decodes a string from keyChars, starting at the given offset.
    private static String decodeChars(char c, int count, int offset) {
        // stateCounter is not changed inside the loop, so step and its parity stay the same for
        // every character of one call. On the odd path each char is keyChars[offset + index] XOR
        // (index * keyMask) XOR c, narrowed to 16 bits; for index 0 this is just keyChars[offset]
        // ^ c.
        stateCounter = (nextState + 17) % 128;
        char[] chars = new char[count];
        for (int index = 0; index < count; ) {
            int step = stateCounter + 15;
            nextState = step % 128;
            if (step % 2 == 0) {
                chars[index] = (char) (((long) keyChars[offset >> index] & ((long) index & keyMask)) + c);
                index += 26;
                continue;
            }
            chars[index] = (char) (keyChars[index + offset] ^ ((long) index * keyMask) ^ c);
            index++;
        }
        return new String(chars);
    }

    /**
     * Public, but also called from the static initializer, so calling it again resets keyChars and
     * keyMask for every later decodeChars call.
     */
    public static void initKeys() {
        CryptoBase.keyChars = new char[]{};
        CryptoBase.keyMask = 7005368691232474756L;
    }

    private static void initSaltTable() {
        saltTable = new byte[]{};
        keyLength = 177;
    }

    /**
     * Created in the constructor from getSuffix() and storeName; every storage operation in this
     * class goes through it.
     */
    protected final util.database.SecureStore store;
    /**
     * Static, so one monitor serializes store access across every instance of every subclass, not
     * just per object.
     */
    protected static final Object lock = new Object();

    private final String storeName;
    private static char[] keyChars;
    private static long keyMask;
    /**
     * Together with nextState, this stays within 0..127 because each update takes a non-negative
     * sum modulo 128; methods read one counter and write the other.
     */
    private static int stateCounter;
    private static int nextState;
    private static byte[] cipherTable;
    private static byte[] saltTable;
    private static int cipherSeed;
    /**
     * Reported by isEmpty and reset to false by clear; nothing in this class sets it to true.
     */
    protected boolean initialized;
    private static int keyLength;
    static {
        initSaltTable();
        stateCounter = 0;
        nextState = 1;
        initKeys();
        initTables();
        stateCounter = (nextState + 71) % 128;
    }

    /**
     * getSuffix is abstract and is called here, before the subclass constructor body runs, so an
     * implementation must not depend on subclass instance fields.
     */
    public CryptoBase(String storeName) {
        this.storeName = storeName;
        store = new util.database.SecureStore(getSuffix(), storeName);
    }

    public abstract String getSuffix();

    @Override
    public final void clear() {
        synchronized (lock) {
            initialized = false;
            release();
        }
    }

    /**
     * Compares the value length with the subclass's getMaxLength(); a value exactly at the limit
     * passes, and one byte more raises a StorageException.
     */
    private void checkMaxLength(byte[] input) throws util.keystore3.StorageException {
        int step = stateCounter + 117;
        nextState = step % 128;
        if (step % 2 != 0) {
            if (input.length > getMaxLength()) {
                throw new util.keystore3.StorageException(decodeChars('\0', 55, 185).intern());
            }
            // (a & b) + (a | b) equals a + b, so this is (nextState + 71) % 128; for nextState 10
            // it yields 81.
            stateCounter = ((nextState & 0x47) + (nextState | 0x47)) % 128;
        } else {
            int length = input.length;
            getMaxLength();
            throw null;
        }
    }

    @Override
    public final void putRange(byte[] key, byte[] source, int offset, int length) throws util.keystore3.StorageException {
        try {
            // Checked before the sign checks; a negative offset or length falls through to the
            // identical message at the end of the method, while an empty key or source gets code
            // 10301.
            if(offset + length > source.length) {
                throw new util.keystore3.StorageException(decodeChars('\u82bd', 34, 101).intern());
            }
            int step = nextState + 47;
            stateCounter = step % 128;
            if (step % 2 != 0) {
                throw null;
            }
            if(offset >= 0) {
                // (a ^ b) + ((a & b) << 1) also equals a + b, so this is (stateCounter + 17) %
                // 128.
                nextState = ((stateCounter ^ 0x11) + ((stateCounter & 0x11) << 1)) % 128;
                if(length >= 0) {
                    if(util.codec3.ByteArrays.isEmpty(key) == false) {
                        int check = (stateCounter & 0x53) + (stateCounter | 0x53);
                        nextState = check % 128;
                        if(check % 2 == 0) {
                            util.codec3.ByteArrays.isEmpty(source);
                            throw null;
                        } else if (util.codec3.ByteArrays.isEmpty(source) == false) {
                            byte[] bytes = new byte[length];
                            nextState = (((stateCounter = (nextState + 123) % 128) + 93) % 128);
                            try{
                                // Loads the class by a name built from cipherTable and invokes one
                                // of its static methods with (source, offset, bytes, 0, length) to
                                // fill bytes.
                                Class clazz = Class.forName(decodeBytes((byte)cipherTable[6], (byte)cipherTable[4], (byte)(cipherTable[4] ^ 0x16 | cipherTable[4] & 0x16)));
                                Object[] args = new Object[5];
                                args[0] = source;
                                args[1] = offset;
                                args[2] = bytes;
                                args[3] = 0;
                                args[4] = length;
                                Class[] argsClazz = new Class[5];
                                argsClazz[0] = Object.class;
                                argsClazz[1] = int.class;
                                argsClazz[2] = Object.class;
                                argsClazz[3] = int.class;
                                argsClazz[4] = int.class;
                                clazz.getMethod(decodeBytes((byte)(- cipherTable[45]), (byte)(~cipherTable[4] + (cipherTable[4] << 1)), (byte)-cipherTable[26]), argsClazz).invoke(null, args);
                            } catch (
                                    Throwable
                            throwable) {
                                // On a failed reflective call, looks up a no-argument Throwable
                                // method named by decodeBytesShort and calls it on the caught
                                // throwable. A non-null result is thrown in place of the original,
                                // otherwise the original is rethrown.
                                Throwable throwable2;
                                try {
                                    throwable2  = (Throwable) Throwable.class.getMethod(decodeBytesShort((byte)0,0, (short)0),
                                            null).invoke(
                                            throwable, null);
                                } catch (Throwable throwable1) {
                                    // If that lookup or call fails, its cause is preferred so the
                                    // reflection wrapper does not hide the underlying error.
                                    if(throwable1.getCause() != null ) {
                                        throw throwable1.getCause();
                                    } else {
                                        throw throwable1;
                                    }
                                }
                                if(throwable2 != null) {
                                    throw throwable2;
                                } else {
                                    throw throwable;
                                }
                            }
                            this.put(key, bytes);
                            return;
                        }
                    }
                    throw new util.keystore3.StorageException(decodeChars('\0', 46,55).intern(), 10301);
                }
            }
            throw new util.keystore3.StorageException(decodeChars('\u82bd', 34, 101).intern());
        } catch (Throwable error) {
            // Passes any throwable up unchanged, including checked ones not declared by this
            // method.
            throw rethrow(error);
        }
    }

    public abstract byte[] encrypt(byte[] input) throws util.keystore3.StorageException;

    // Decodes a string from cipherTable.
    private static String decodeBytes(byte type, int length, byte offset) {
        // Result length is type + 3. With a non-null table the first byte is length * 9 + 97, and
        // each later byte is the previous value minus the next table entry plus 4, reading from
        // index 29 - offset; for length 0 and an entry of 5 the first two bytes are 97 and 96.
        int nexState = (nextState + 63) % 128;
        stateCounter = nexState;
        int index = 29 - offset;
        byte[] bytes = cipherTable;
        int baseVal = length * 9 + 97;
        byte[] result = new byte[type + 3];
        int lastIndex = type + 2;
        int step;
        int nextIndex;
        if(bytes == null) {
            nexState += 65;
            nextState = nexState % 128;
            if(nexState % 2 == 0) {
                throw null;
            }
            step = index;
            nextIndex = 0;
        }
        else {
            result[0] = (byte) baseVal;
            nextIndex = 1;
            if(lastIndex == 0) {
                // new String(bytes, 0) maps each byte to a char with high byte 0, so negative
                // bytes become chars 128..255.
                return new String(result, 0);
            }
            step = bytes[index];
        }
        while(true) {
            index++;
            baseVal = baseVal + -step + 4;
            nextState = ((stateCounter + 77) % 128);
            int loopIndex = nextIndex;
            result[loopIndex] = (byte) baseVal;
            nextIndex = loopIndex + 1;
            if(loopIndex == lastIndex) {
                break;
            }
            step = bytes[index];
        }
        return new String(result, 0);
    }

    public abstract int getMaxLength();

    @Override
    public final boolean isReady() throws util.keystore3.StorageException {
        int step = stateCounter + 91;
        nextState = step % 128;
        if(step % 2 == 0) {
            Context context = util.keystore3.ContextHolder.obtainInstance().getContext();
            store.initialize(context);
        } else {
            Context context = util.keystore3.ContextHolder.obtainInstance().getContext();
            boolean ready = store.initialize(context);
            return ready;
        }
        throw null;
    }

    @Override
    public final void close() throws util.keystore3.StorageException {
        synchronized(lock) {
            this.setKeyName(this.makeKeyName());
            store.initByteTable();
            try {
                store.initByteTable2();
            } finally {
                store.close();
            }
            this.clear();
        }
    }

    @Override
    public final ArrayList<byte[]> getAll() throws util.keystore3.StorageException {
        try {
            ArrayList<byte[]> result = null;
            // isEmpty returns the initialized flag, so this throws when the instance is not
            // initialized, despite the name; get, put, delete and commit use the same test.
            if(this.isEmpty() == false) {
                throw new util.keystore3.StorageException(decodeChars('\u7f83',54, 1).intern());
            }
            else {
                try {
                    Class clazz = Class.forName(decodeBytes((byte)(cipherTable[11] + 1), (byte) cipherTable[4], (byte) (cipherTable[4]-1)));
                    result = (ArrayList) clazz.getDeclaredConstructor().newInstance();
                } catch (Throwable throwable) {
                    Throwable throwable2;
                    try {
                        throwable2 = (Throwable) Throwable.class
                                .getMethod(decodeBytesShort((byte)0,0,(short) 0),
                                        null).invoke(
                                        throwable, null);
                    } catch (Throwable throwable1) {
                        if(throwable1.getCause() != null) {
                            throw throwable1.getCause();
                        }
                        throw throwable1;
                    }
                    if(throwable2 != null) {
                        throw throwable2;
                    }
                    throw throwable;
                }
                synchronized(lock) {
                    // Reads (get, getAll) call store.open, while writes (put, delete, commit,
                    // close) call store.initByteTable before touching the store.
                    store.open();
                    try {
                        List<byte[]> values = store.getAll();
                        if(values == null) {
                            return result;
                        }
                        Iterator<byte[]> iterator = values.iterator();
                        while(iterator.hasNext()) {
                            byte[] value = decrypt(iterator.next());
                            Object[] args = new Object[1];
                            args[0] = value;
                            try {
                                ((Boolean) Class.forName(decodeBytes((byte) (cipherTable[11] + 1), (byte) cipherTable[4], (byte) (cipherTable[4] - 1))).getMethod(decodeBytes((byte) (~cipherTable[4] + (cipherTable[4] << 1)), (byte) (~cipherTable[4] + (cipherTable[4] << 1)), (byte) cipherTable[8]), Object.class)
                                        .invoke(result, args)).booleanValue();
                            } catch (Throwable throwable) {
                                Throwable throwable2;
                                try {
                                    throwable2 = (Throwable) Throwable.class.getMethod(decodeBytesShort((byte)0,0,(short)0),
                                            null).invoke(
                                            throwable, null);
                                } catch (Throwable throwable1) {
                                    if(throwable1.getCause() != null) {
                                        throw throwable1.getCause();
                                    }
                                    throw throwable1;
                                }
                                if(throwable2 != null) {
                                    throw throwable2;
                                }
                                throw throwable;
                            }
                        }
                    }
                    finally {
                        store.close();
                    }
                }
            }
            return result;
        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    @Override
    public final void delete(byte[] input) throws util.keystore3.StorageException {
        if(this.isEmpty() == false) {
            throw new util.keystore3.StorageException(decodeChars('\u7f83',54, 1).intern());
        }
        else {
            if (util.codec3.ByteArrays.isEmpty(input) == false) {
                this.checkKeyLength(input);
                byte[] encryptKey = encrypt(input);
                synchronized(lock) {
                    store.initByteTable();
                    try {
                        store.remove(encryptKey);
                    } finally {
                        store.close();
                    }
                }
                return;
            }
            throw new util.keystore3.StorageException(decodeChars('\0',46,55).intern(), 10307);
        }
    }

    public final String makeKeyName() {
        // Joins storeName, one decoded character and the suffix; close passes this name to
        // setKeyName.
        String result = storeName + decodeChars('\0', 1, 0).intern() + this.getSuffix();
        // Equivalent to (stateCounter + 119), reduced modulo 128 on the next line.
        int step = (stateCounter ^ 0x77) + ((stateCounter & 0x77) << 1);
        nextState = step % 128;
        if(step % 2 != 0) {
            return result;
        }
        throw null;
    }

    @Override
    final public void put(byte[] key, byte[] value) throws util.keystore3.StorageException {
        if(this.isEmpty() == false) {
            throw new util.keystore3.StorageException(decodeChars('\u7f83', 54, 1).intern());
        }
        if(util.codec3.ByteArrays.isEmpty(key)
        || util.codec3.ByteArrays.isEmpty(value)) {
            throw new util.keystore3.StorageException(decodeChars('\0', 46, 55).intern(), 10301);
        }
        this.checkKeyLength(key);
        this.checkMaxLength(value);
        byte[] bytes = encrypt(key);
        byte[] encryptBytes  = encryptValue(value);
        synchronized (lock) {
            store.initByteTable();
            try {
                store.put(bytes, encryptBytes);
            } finally {
                store.close();
            }
        }
    }

    // Decodes a string from saltTable.
    private static String decodeBytesShort(byte size, int start, short seed) {
        // Every call site passes (0, 0, 0), giving 8 bytes: the first is 103, and each next one is
        // the previous minus saltTable[offset] minus 9, with offset advanced before each read, so
        // indices 4 through 10 are used.
        int nx = size * 4 + 8;
        byte[] bytes = saltTable;
        int offset = 3 - (start*4);
        int imdSeed = 103 - (seed * 4);
        byte[] result = new byte[nx];
        int nextIndex = 0;
        if(bytes == null) {
            imdSeed = offset + -nx - 0x9;
        }
        while(true) {
            int followingIndex = nextIndex + 1;
            result[nextIndex] = (byte) imdSeed;
            offset++;
            if(followingIndex == nx) {
                return new String(result, 0);
            }
            imdSeed = imdSeed + -bytes[offset] - 0x9;
            nextIndex = followingIndex;
        }
    }

    public abstract byte[] encryptValue(byte[] input) throws util.keystore3.StorageException;

    public abstract void setKeyName(String keyName) throws util.keystore3.StorageException;

    public abstract byte[] decrypt(byte[] input) throws util.keystore3.StorageException;

    public abstract byte[] decryptValue(byte[] input) throws util.keystore3.StorageException;

    public abstract void release();
    /**
     * Keys may be at most 64 bytes: 64 passes, 65 throws. This runs before encryption, so the
     * limit applies to the plain key.
     */
    private void checkKeyLength(byte[] input) throws util.keystore3.StorageException {
        int nexState = nextState;
        stateCounter = (nexState + 83) % 128;
        if(input.length > 64) {
            throw new util.keystore3.StorageException(decodeChars('\0',50,135).intern());
        }
        nexState += 27;
        stateCounter = nexState % 128;
        if(nexState % 2 != 0) {
            throw null;
        }
    }

    @Override
    public final boolean isEmpty() {
        int state = nextState;
        // Equivalent to state + 87 before the modulo.
        int step = (state ^ 0x57) + ((state & 0x57) << 1);
        stateCounter = step % 128;
        if(step % 2 != 0) {
            throw null;
        }
        boolean ready = initialized;
        state += 69;
        stateCounter = state % 128;
        return ready;
    }
    @Override
    public final byte[] get(byte[] input) throws util.keystore3.StorageException {
        if(this.isEmpty() == false) {
            throw new util.keystore3.StorageException(decodeChars('\u7f83',54, 1).intern());
        }
        else {
            if (util.codec3.ByteArrays.isEmpty(input) == false) {
                this.checkKeyLength(input);
                byte[] bytes = encrypt(input);
                synchronized(lock) {
                    store.open();
                    try {
                        bytes = decryptValue(store.get(bytes));
                    } finally {
                        store.close();
                    }
                }
                return bytes;
            }
            throw new util.keystore3.StorageException(decodeChars('\0',46,55).intern(), 10307);
        }
    }

    @Override
    public final void commit() throws util.keystore3.StorageException {
        if(this.isEmpty() == false) {
            throw new util.keystore3.StorageException(decodeChars('\u7f83',54, 1).intern());
        }
        else {
            synchronized(lock) {
                store.initByteTable();
                try {
                    store.dropTable();
                } finally {
                    store.close();
                }
            }
        }
    }

    // Rethrows any throwable unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
