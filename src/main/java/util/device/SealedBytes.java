/*
 * Holds sensitive bytes only in encrypted form. Construction draws a random 16-byte key and a
 * second random value of the cipher's block size, stores both in a StorageSchema record keyed by
 * an id from a process-wide counter, and keeps just the ciphertext. unseal reloads that record and
 * reverses both encryption steps. equals and hashCode compare decrypted contents, and delete
 * scrambles the ciphertext and removes the record. Key and intermediate buffers are handed to
 * SecureCodec on both success and failure paths, and storage failures surface as
 * IdpRuntimeException with a message fetched by reflection.
 */
package util.device;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import util.entropy.CipherTransform;
import util.entropy.CipherUtil;
import util.entropy.SecureRandomSource;
import util.errors2.NativeCallException;
import util.config.KeyInfo;
import util.provider.ProviderHolder;
import util.provider.StorageSchema;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 敏感数据加密容器
 */
public class SealedBytes {
    // 反射调用方法名的编码表
    private static byte[] methodNameTable = null;
    private static int methodNameKey;
    /**
     * Subtracted from every character that decode produces; the static initializer sets it to 36
     * before any instance field calls decode.
     */
    private static int charShift;
    // 控制流计数器
    private static int flowCounter;
    private static int flowCheck;
    /**
     * Shared by all instances in the process and starting at 0, so each object's storage record
     * gets its own key.
     */
    static final AtomicLong idCounter;

    /**
     * Ciphertext returned by encryptAndStore; decrypting it also needs the key material held in
     * storage under storageKey.
     */
    private byte[] sealedData = null;
    private String tag = decode(5, 3, 104, false, "").intern();
    private int length = -1;

    private SecureRandomSource keyGenerator;

    private StorageSchema storage;
    /**
     * Block cipher used for the second encryption step; its block size also sets the length of the
     * random value stored under SECONDARY.
     */
    private CipherTransform keyFactory;
    private long storageKey;
    /**
     * Plaintext length captured before sealing; loadFromStorage passes it to CipherUtil.decrypt
     * when undoing the first step.
     */
    private int dataLength;

    static {
        initMethodNameTable();
        flowCounter = 0;
        flowCheck = 1;
        // decode is called from an instance field initializer and from the constructor, so
        // charShift must be set here, before the first object exists.
        initCharShift();
        idCounter = new AtomicLong(0L);
        int state = flowCounter;
        // Starting from flowCounter 0, step is 0 + 99 = 99, so flowCheck becomes 99.
        int step = (state & 0x63) + (state | 0x63);
        flowCheck = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    /**
     * 构造函数（简化版）
     * 
     * @param data        待加密数据
     * @param clearOrigin 是否清除原始数据
     * @throws NativeCallException 抛出异常
     */
    public SealedBytes(byte[] data, boolean clearOrigin) throws NativeCallException {
        // Null collaborators make the full constructor fall back to a new SecureRandomSource, the
        // provider's storage and CipherTransform.create(3).
        this(data, clearOrigin, null, null, null);
    }

    /**
     * 构造函数（完整版）
     * 
     * @param data        待加密数据
     * @param clearOrigin 是否清除原始数据
     * @param keyGenerator   密钥工厂
     * @param storage     存储模式
     * @param keyFactory  密钥包装工厂
     */
    public SealedBytes(byte[] data, boolean clearOrigin, SecureRandomSource keyGenerator,
                       StorageSchema storage, CipherTransform keyFactory) throws NativeCallException {
        // Null is rejected before an id is drawn or anything is stored.
        if (data == null) {
            throw new IllegalArgumentException(decode(34, 18, 130, true, "").intern());
        }
        this.keyGenerator = keyGenerator == null ? new SecureRandomSource() : keyGenerator;
        this.storage = storage == null ? ProviderHolder.getProvider() : storage;
        this.keyFactory = keyFactory == null ? CipherTransform.create(3) : keyFactory;
        // Drawn before encryption because encryptAndStore uses it as the record key.
        this.storageKey = nextId();
        // Recorded before sealing because the input may be wiped below and unsealing needs the
        // length.
        this.dataLength = data.length;
        this.length = dataLength;
        this.sealedData = encryptAndStore(data);
        // Wiping runs only after sealing returned; if encryptAndStore throws, the caller's array
        // is left as it was.
        if (clearOrigin) {
            SecureCodec.wipeBytes(data);
        }
    }

    /**
     * Generates fresh key material on each call, writes it to storage, and returns only
     * ciphertext. The key never lands in a field, so both the storage record and sealedData are
     * needed to recover the data.
     */
    private byte[] encryptAndStore(byte[] sourceData) throws NativeCallException {
        Map map = new HashMap<>();
        KeyInfo keyInfo = null;
        byte[] cipherKey = null;
        byte[] encryptedData = null;
        byte[] paddedData = null;
        byte[] result;
        try {
            // The 16 random bytes become the cipher key; the same array is also placed in the map,
            // so both references point at one buffer.
            cipherKey = keyGenerator.randomBytes(16);
            keyInfo = new KeyInfo(cipherKey, decode(3, 2, 108, true, "").intern());
            // A second random value sized to the cipher's block size. It is stored as SECONDARY
            // and passed to keyFactory.encrypt, so loadFromStorage can hand the same value to
            // decrypt.
            encryptedData = keyGenerator.randomBytes(keyFactory.getBlockSize());
            map.put(StorageSchema.Column.PRIMARY.columnName(), cipherKey);
            map.put(StorageSchema.Column.SECONDARY.columnName(), encryptedData);
            // An existing record under this key is overwritten with updateRecord instead of being
            // inserted again.
            if (storage.exists(storageKey)) {
                int state = flowCheck;
                int low = state & 0x23;
                int high = state ^ 0x23 | low;
                int step = (low ^ high) + ((high & low) << 1);
                flowCounter = step % 128;
                if (step % 2 != 0) {
                    storage.updateRecord(storageKey, map);
                    int unused = 63 / 0;
                } else {
                    storage.updateRecord(storageKey, map);
                }
            } else {
                storage.insert(storageKey, map);
                flowCounter = (flowCheck + 109) % 128;
            }
            // Two steps: CipherUtil first transforms the data using the block size, then
            // keyFactory encrypts that result under the key and the random value. loadFromStorage
            // undoes them in reverse order.
            paddedData = CipherUtil.encrypt(CipherUtil.CipherAlgorithm.DEFAULT, sourceData, keyFactory.getBlockSize());
            result = keyFactory.encrypt(keyInfo, paddedData, encryptedData);
        } catch (Throwable error) {
            Throwable failure = error;
            // Only storage errors are rewrapped; any other Throwable is rethrown unchanged after
            // cleanup.
            if (error instanceof IdpStorageException) {
                IdpStorageException storageError = (IdpStorageException) error;
                try {
                    String message;
                    try {
                        message = (String) IdpStorageException.class
                                .getMethod(decodeMethodName((byte) 0, 0, 0), (Class<?>[]) null)
                                .invoke(storageError, (Object[]) null);
                    } catch (Throwable reflectionError) {
                        // Method.invoke wraps a failure of the getter in
                        // InvocationTargetException, so its cause is rethrown in place of the
                        // wrapper.
                        Throwable cause = reflectionError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw reflectionError;
                    }
                    // This throw lands in the catch just below, so the IdpRuntimeException, or a
                    // reflection failure, becomes the exception rethrown after cleanup.
                    throw new IdpRuntimeException(storageError, message, new Object[0]);
                } catch (Throwable handlingError) {
                    failure = handlingError;
                }
            }
            // keyInfo is null if the failure came before it was built.
            if (keyInfo != null) {
                keyInfo.wipe();
                int state = flowCounter;
                flowCheck = (((state | 0x52) << 1) - (state ^ 0x52) - 1) % 128;
            }
            SecureCodec.shuffleAllBytes(new byte[][]{encryptedData, paddedData, cipherKey});
            SecureCodec.shuffleMapValues(map);
            // sneakyThrow lets checked Throwables escape even though this method declares only
            // NativeCallException.
            throw sneakyThrow(failure);
        }
        int state = flowCheck;
        int step = ((state | 0x5a) << 1) - (state ^ 0x5a) - 1;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            keyInfo.wipe();
            int unused = 65 / 0;
        } else {
            keyInfo.wipe();
        }
        // result is not in this list, so only the returned ciphertext outlives the call; the key
        // and random value remain in the storage record.
        SecureCodec.shuffleAllBytes(new byte[][]{encryptedData, paddedData, cipherKey});
        SecureCodec.shuffleMapValues(map);
        int tail = flowCheck;
        int tailLow = tail & 0xb;
        flowCounter = (tailLow - ~-(-(tail ^ 0xb | tailLow)) - 1) % 128;
        return result;
    }

    /**
     * Two instances are equal when their decrypted contents match, regardless of their storage
     * keys or ciphertexts.
     */
    @Override
    public boolean equals(Object object) {
        int state = flowCheck;
        int mixed = state & ~0x33 | ~state & 0x33;
        boolean fallback = true;
        int carry = -(-((state & 0x33) << 1));
        int step = ((mixed | carry) << 1) - (mixed ^ carry);
        int counter = step % 128;
        flowCounter = counter;
        if (step % 2 != 0) {
            int unused = 53 / 0;
        }
        if (this == object) {
            int next = ((state | 0x1f) << 1) - (state ^ 0x1f);
            flowCounter = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return true;
        }
        if (object == null) {
            int next = -2 - ~(((counter | 0x38) << 1) - (counter ^ 0x38));
            int nextCheck = next % 128;
            flowCheck = nextCheck;
            boolean result = next % 2 != 0 ? false : fallback;
            int low = nextCheck & 0x27;
            int high = nextCheck ^ 0x27 | low;
            flowCounter = ((low & high) + (low | high)) % 128;
            return result;
        }
        // Exact class comparison, so a subclass instance never equals a SealedBytes.
        if (getClass() != object.getClass()) {
            flowCheck = (flowCounter + 85) % 128;
            return false;
        }
        SealedBytes other = (SealedBytes) object;
        byte[] myData = null;
        byte[] otherData = null;
        boolean equal;
        try {
            // Each side is decrypted into a fresh array; the finally block scrambles both copies
            // even if the second unseal throws.
            myData = unseal();
            otherData = other.unseal();
            equal = Arrays.equals(myData, otherData);
        } finally {
            SecureCodec.shuffleAllBytes(new byte[][]{myData, otherData});
        }
        int tail = flowCheck;
        int tailMixed = tail & ~3 | ~tail & 3;
        int tailCarry = -(-((tail & 3) << 1));
        int tailStep = (tailMixed ^ tailCarry) + ((tailCarry & tailMixed) << 1);
        flowCounter = tailStep % 128;
        if (tailStep % 2 != 0) {
            throw null;
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int state = flowCheck;
        int mixed = state ^ 0xd;
        int doubled = (state & 0xd | mixed) << 1;
        int negated = -mixed;
        flowCounter = (((doubled | negated) << 1) - (doubled ^ negated)) % 128;
        byte[] data = null;
        int result;
        try {
            data = unseal();
            // The hash is computed from the plaintext, so it agrees with equals; for empty data
            // Arrays.hashCode gives 1 and the result is 32.
            result = 31 + Arrays.hashCode(data);
        } finally {
            // The decrypted copy is handed to wipeBytes whether or not hashing succeeded.
            SecureCodec.wipeBytes(data);
        }
        int current = flowCounter;
        int low = current & 0x25;
        int check = (low + (current ^ 0x25 | low)) % 128;
        flowCheck = check;
        int high = check | 0x15;
        int shifted = high << 1;
        int negatedHigh = -(high & ~(check & 0x15));
        int step = (shifted & negatedHigh) + (negatedHigh | shifted);
        flowCounter = step % 128;
        if (step % 2 != 0) {
            int unused = 41 / 0;
        }
        return result;
    }

    @Override
    public String toString() {
        // Any string concatenation or logging of an instance fails here instead of producing text.
        throw new IllegalStateException();
    }

    /**
     * Each call decrypts again from storage and returns a new array that the caller owns; equals
     * and hashCode dispose of theirs after use.
     */
    public byte[] unseal() {
        int state = flowCounter;
        int low = state & 0x19;
        flowCheck = (low + (state ^ 0x19 | low)) % 128;
        byte[] raw = loadFromStorage();
        int current = flowCheck;
        int currentLow = current & 0x4f;
        int currentHigh = -(-(current ^ 0x4f | currentLow));
        int step = ((currentLow | currentHigh) << 1) - (currentHigh ^ currentLow);
        flowCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return raw;
    }

    /**
     * Reverses encryptAndStore: the key is rebuilt from PRIMARY with the same algorithm name, the
     * random value is read from SECONDARY, sealedData is decrypted by keyFactory, and then
     * CipherUtil.decrypt is applied with the stored length.
     */
    private byte[] loadFromStorage() {
        Map map = null;
        byte[] key = null;
        byte[] keyData = null;
        KeyInfo info = null;
        byte[] sensitive;
        try {
            map = storage.load(storageKey);
            info = new KeyInfo((byte[]) map.get(StorageSchema.Column.PRIMARY.columnName()),
                decode(3, 2, 108, true, "").intern());
            key = (byte[]) map.get(StorageSchema.Column.SECONDARY.columnName());
            keyData = keyFactory.decrypt(info, sealedData, key);
            sensitive = CipherUtil.decrypt(CipherUtil.CipherAlgorithm.DEFAULT, keyData, dataLength);
        } catch (Throwable error) {
            Throwable failure = error;
            // Storage errors are rewrapped the same way as in encryptAndStore; other failures are
            // rethrown unchanged after cleanup.
            if (error instanceof IdpStorageException) {
                IdpStorageException storageError = (IdpStorageException) error;
                try {
                    String message;
                    try {
                        message = (String) IdpStorageException.class
                                .getMethod(decodeMethodName((byte) 0, 0, 0), (Class<?>[]) null)
                                .invoke(storageError, (Object[]) null);
                    } catch (Throwable reflectionError) {
                        Throwable cause = reflectionError.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw reflectionError;
                    }
                    throw new IdpRuntimeException(storageError, message, new Object[0]);
                } catch (Throwable handlingError) {
                    failure = handlingError;
                }
            }
            if (info != null) {
                info.wipe();
                int state = flowCheck;
                int low = state & 0x1d;
                int high = state ^ 0x1d | low;
                flowCounter = (((low | high) << 1) - (high ^ low)) % 128;
            }
            SecureCodec.shuffleAllBytes(new byte[][]{key, keyData});
            SecureCodec.shuffleMapValues(map);
            throw sneakyThrow(failure);
        }
        int state = flowCounter;
        int low = state & 0x3f;
        int high = -(-(state ^ 0x3f | low));
        int step = (low ^ high) + ((high & low) << 1);
        flowCheck = step % 128;
        if (step % 2 == 0) {
            info.wipe();
            throw null;
        }
        info.wipe();
        int current = flowCounter;
        flowCheck = ((current & ~0x41 | ~current & 0x41) + ((current & 0x41) << 1)) % 128;
        // sensitive is left out of the scrambled buffers because it is the return value.
        SecureCodec.shuffleAllBytes(new byte[][]{key, keyData});
        SecureCodec.shuffleMapValues(map);
        int tail = flowCheck;
        int tailLow = tail & 0x3b;
        int tailStep = tailLow + (tail ^ 0x3b | tailLow);
        flowCounter = tailStep % 128;
        if (tailStep % 2 != 0) {
            int unused = 1 / 0;
        }
        return sensitive;
    }

    /**
     * Local ciphertext is scrambled before the storage delete, so it is gone even when
     * storage.delete throws.
     */
    public void delete() {
        int state = flowCheck;
        int doubled = (state ^ 0x6f | state & 0x6f) << 1;
        int negated = -(~state & 0x6f | state & ~0x6f);
        flowCounter = ((doubled & negated) + (negated | doubled)) % 128;
        SecureCodec.shuffleBytes(sealedData);
        try {
            storage.delete(storageKey);
        } catch (IdpStorageException ise) {
            String message;
            try {
                message = (String) IdpStorageException.class
                        .getMethod(decodeMethodName((byte) 0, 0, 0), (Class<?>[]) null)
                        .invoke(ise, (Object[]) null);
            } catch (Throwable reflectionError) {
                Throwable cause = reflectionError.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(reflectionError);
            }
            throw new IdpRuntimeException(ise, message, new Object[0]);
        }
        int current = flowCounter;
        int mixed = current ^ 0x75;
        int carry = (current & 0x75) << 1;
        int step = (mixed ^ carry) + ((carry & mixed) << 1);
        flowCheck = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
    }

    /**
     * Takes the next value from the shared counter with getAndIncrement, so ids start at 0 and
     * rise by one per call.
     */
    private long nextId() {
        int state = flowCounter;
        int low = state & 7;
        int high = -(-(state | 7));
        int step = (low & high) + (high | low);
        flowCheck = step % 128;
        int parity = step % 2;
        AtomicLong counter = idCounter;
        if (parity == 0) {
            counter.getAndIncrement();
            throw null;
        }
        long id = counter.getAndIncrement();
        int current = flowCounter;
        int doubled = (current ^ 0xd | current & 0xd) << 1;
        int negated = -(~current & 0xd | current & ~0xd);
        int result = ((doubled | negated) << 1) - (negated ^ doubled);
        flowCheck = result % 128;
        if (result % 2 == 0) {
            int unused = 63 / 0;
        }
        return id;
    }

    // 解码混淆字符串：逐字符偏移、循环移位，可选反转
    private static String decode(int length, int rotation, int offset, boolean reverse, String source) {
        char[] input = null;
        if (source != null) {
            flowCounter = (flowCheck + 107) % 128;
            input = source.toCharArray();
        }
        char[] output = new char[length];
        int reverseIndex = 0;
        int index = 0;
        // Requires source to have at least length characters. Each output char is the source char
        // plus offset minus charShift, so with charShift 36, a source code of 100 and an offset of
        // 10 yield 74.
        while (index < length) {
            int state = flowCounter = (flowCheck + 117) % 128;
            output[index] = (char) ((output[index] = (char) (input[index] + offset)) - charShift);
            index++;
            flowCheck = (state + 53) % 128;
        }
        // Rotates left by rotation: for length 5 and rotation 2, abcde becomes cdeab, as the first
        // two chars move to the end.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(output, 0, copy, 0, length);
            int tail = length - rotation;
            System.arraycopy(copy, 0, output, tail, rotation);
            System.arraycopy(copy, rotation, output, 0, tail);
        }
        // Reversal reads output from its end, so the last char lands first.
        if (reverse) {
            int state = flowCounter;
            flowCheck = (state + 51) % 128;
            char[] reversed = new char[length];
            flowCheck = (state + 67) % 128;
            while (reverseIndex < length) {
                int step = flowCounter + 7;
                int check = step % 128;
                flowCheck = check;
                if (step % 2 == 0) {
                    reversed[reverseIndex] = output[length * reverseIndex];
                    reverseIndex += 85;
                } else {
                    reversed[reverseIndex] = output[length - reverseIndex - 1];
                    reverseIndex++;
                }
                check += 31;
                flowCounter = check % 128;
            }
            output = reversed;
        }
        return new String(output);
    }

    private static void initMethodNameTable() {
        methodNameTable = new byte[]{};
        methodNameKey = 134;
    }

    // 解码反射调用所用的方法名
    private static String decodeMethodName(byte index, int skip, int seed) {
        // Builds 10 - 3*skip bytes: the first is seed*4 + 103, and each later one adds the next
        // table entry (starting at index*4 + 4) and subtracts 7, so skip 1 gives a 7-byte name.
        byte[] table = methodNameTable;
        int trim = skip * 3;
        int value = seed * 4 + 103;
        int position = index * 4 + 4;
        byte[] out = new byte[10 - trim];
        int last = 9 - trim;
        int delta;
        int count;
        if (table == null) {
            delta = value;
            count = 0;
            value = position;
        } else {
            int current = 0;
            out[current] = (byte) value;
            count = current + 1;
            if (current == last) {
                return new String(out, 0);
            }
            delta = table[position];
        }
        while (true) {
            position++;
            value = value + delta - 7;
            int current = count;
            out[current] = (byte) value;
            count = current + 1;
            if (current == last) {
                break;
            }
            delta = table[position];
        }
        // The String(byte[], int) constructor with high byte 0 maps each byte to the char with the
        // same low eight bits.
        return new String(out, 0);
    }

    public static void initCharShift() {
        charShift = 36;
    }

    // 不经声明地重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so no cast check happens and the original Throwable is thrown
        // as is; the RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
