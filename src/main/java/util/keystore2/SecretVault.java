/*
 * Keeps byte-array secrets in a keystore handle that each instance opens for its own alias, using
 * one shared configuration. Most public methods first ask the environment's chain provider whether
 * a debugger is attached and throw if so. They then reject null or empty arguments, pass the work
 * to the handle or to FingerprintHelper, and scramble or clear any temporary arrays and lists on
 * both success and failure. The store method must run its steps in order: it loads secret bytes
 * from the password store, builds options from them, and opens the handle with those options. Two
 * static counters shared by every instance are updated on each call, and the parity of their sums
 * decides which branch runs.
 */
package util.keystore2;

import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import util.crypto3.FingerprintHelper;
import util.devicefingerprint.FingerprintException;
import util.errors2.Environment;
import util.errors3.FormattedRuntimeException;
import util.passwordmanager.PasswordManager2;
import util.mobile.core.provider.ByteArrayProvider;
import util.mobile.core.scramble.CharScrambler;
import util.device.ByteArrayHolder;
import util.device.SecureCodec;
import util.keystore3.BuilderOption;
import util.keystore3.Config;
import util.keystore3.Options;
import util.keystore3.Store;
import util.keystore3.StoreFactory;
import util.keystore3.StorageException;

/**
 * Each instance owns its handle and alias, while the configuration, key material and counters are
 * static and shared.
 */
class SecretVault {

    /**
     * Created in the constructor; every data operation below goes through it.
     */
    protected Store handle;
    /**
     * The name given to the constructor, which must not be empty; it keys the store and is passed
     * to FingerprintHelper by unwrap and listEntries.
     */
    protected String alias;

    /**
     * Every instance receives the same Config.CHANNEL value, assigned once in the static
     * initializer before any constructor can run.
     */
    protected static final Config config;
    /**
     * Stays null until store calls initialize, which must happen before the handle is opened with
     * it.
     */
    protected Options builder = null;

    /**
     * Filled by initDecodeTable; decodeName reads it to step through its bytes.
     */
    private static byte[] decodeTable = null;
    private static int decodeSeed;

    /**
     * The four keys are passed to CharScrambler.decode in the order D, B, A, C.
     */
    private static char scrambleKeyA;
    private static char scrambleKeyB;

    private static char scrambleKeyC;
    private static char scrambleKeyD;

    // Counters that drive the opaque branch checks.
    private static int flowState;
    /**
     * Each update is reduced modulo 128, so both counters stay between 0 and 127; because 128 is
     * even, the reduction keeps the parity of the sum that selects a branch.
     */
    private static int flowNext;

    static {
        // The table and the scramble keys are set before the config is assigned, so they are ready
        // before any constructor or decode call runs.
        initDecodeTable();
        flowState = 0;
        flowNext = 1;
        initScrambleKeys();

        config = Config.CHANNEL;

        // With flowNext at 1, o is 8, flowState becomes 8, and the odd branch is skipped.
        int o = flowNext + 7;
        flowState = o % 128;

        if (o % 2 != 0) {
            int x = 68 / 0;
        }
    }

    /**
     * Public, so it can be called again, but it only writes the same four constants back.
     */
    public static void initScrambleKeys() {
        scrambleKeyA = 0xBDE2;
        scrambleKeyB = 0x8D55;
        scrambleKeyC = 0x370F;
        scrambleKeyD = 0xE52E;
    }

    public SecretVault(String name) throws StorageException {

        // The debugger check runs before argument checks and before any store is created.
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern());
        }

        SecureCodec.requireNonEmptyStrings(new String[]{name});

        alias = name;
        handle = StoreFactory.create(config, alias);
    }

    /**
     * Unlike clear, which closes the handle and lets StorageException propagate, this empties the
     * store and ignores StorageException.
     */
    public void reset() {

        int o = flowNext + 63;
        flowState = o % 128;

        try {
            if (o % 2 == 0) {
                handle.clear();
            } else {
                handle.clear();
                throw null;
            }
            flowState = (flowNext + 31) % 128;
        } catch (StorageException e) {
            // Failures while clearing are ignored.
        }

        flowState = (flowNext + 77) % 128;
    }

    /**
     * Closes the handle. A StorageException from close reaches the caller.
     */
    public void clear() throws StorageException {

        int o = flowState + 115;
        flowNext = o % 128;

        if (o % 2 == 0) {
            Environment.getChainProvider().isDebuggerAttached();
            throw null;
        }
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern());
        }

        handle.close();

        o = flowNext + 21;
        flowState = o % 128;
        if (o % 2 != 0) {
            throw null;
        }
    }

    public boolean isReady() throws StorageException {

        int o = flowNext + 87;
        flowState = o % 128;

        if (o % 2 != 0) {
            Environment.getChainProvider().isDebuggerAttached();
            throw null;
        }
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern());
        }

        boolean value = handle.isReady();

        flowState = (flowNext + 57) % 128;

        return value;
    }

    /**
     * Throws StorageException when the key has no entry, so it never returns null.
     */
    public SecureByteArray get(byte[] key) throws StorageException {

        flowState = (flowNext + 49) % 128;

        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern());
        }

        SecureCodec.requireAllNotNull(new Object[]{key});

        byte[] value = null;
        ByteArrayHolder holder;

        try {
            value = handle.get(key);

            if (value == null) throw new StorageException(decodeString("").intern());

            // The finally block below runs after this line, and also when the lookup throws, when
            // value may still be null.
            holder = new ByteArrayHolder(value, false);
        } finally {
            SecureCodec.shuffleBytes(value);
        }

        int o = flowState + 57;
        flowNext = o % 128;
        if (o % 2 == 0) {
            throw null;
        }
        return holder;
    }

    /**
     * Both arguments must be non-null. The temporary byte copy is scrambled after the write, and
     * on a failed write when it exists. When wipeValue is true, the caller's value is also wiped
     * on both paths, so it cannot be used after the call.
     */
    public void put(byte[] key, SecureByteArray value, boolean wipeValue) throws StorageException {

        flowState = (flowNext + 125) % 128;

        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern());
        }

        SecureCodec.requireAllNotNull(new Object[]{key});
        SecureCodec.requireAllNotNull(new Object[]{value});

        byte[] data = null;

        try {
            data = value.toByteArray();
            handle.put(key, data);
        } catch (Throwable e) {
            SecureCodec.shuffleBytes(data);

            if (wipeValue) {
                value.wipe();
                flowState = (flowNext + 25) % 128;
            }
            throw e;
        }

        SecureCodec.shuffleBytes(data);

        if (wipeValue) {
            int o = flowNext + 117;
            flowState = o % 128;
            value.wipe();
            if (o % 2 != 0) {
                throw null;
            }
            flowNext = (flowState + 113) % 128;
        }

        flowNext = (flowState + 117) % 128;
    }

    /**
     * Passes the work to FingerprintHelper with the handle and key; there is no debugger or null
     * check here.
     */
    public boolean verify(byte[] key) throws StorageException {

        flowNext = (flowState + 109) % 128;

        boolean value = FingerprintHelper.verify(handle, key);

        int o = flowState + 5;
        flowNext = o % 128;
        if (o % 2 == 0) {
            throw null;
        }
        return value;
    }

    /**
     * Each entry array from the handle is placed in a new HashSet, and the fetched list is then
     * emptied.
     */
    public Set<byte[]> getAll() throws StorageException {

        int o = flowState + 29;
        flowNext = o % 128;

        if (o % 2 == 0) {
            Environment.getChainProvider().isDebuggerAttached();
            int x = 67 / 0;
        } else if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern());
        }

        ArrayList<byte[]> list = null;
        Set<byte[]> set;

        try {
            list = handle.getAll();
            // HashSet compares byte arrays by identity, so two distinct arrays with equal contents
            // both stay in the set.
            set = new HashSet<>(list);
        } catch (Throwable e) {
            if (list != null) {
                list.clear();
                flowNext = (flowState + 63) % 128;
            }
            throw e;
        }

        // Only the list is cleared; the set keeps references to the same arrays.
        if (list != null) {
            flowState = (flowNext + 11) % 128;
            list.clear();
            flowNext = (flowState + 13) % 128;
        }

        o = flowNext + 117;
        flowState = o % 128;
        if (o % 2 != 0) {
            throw null;
        }
        return set;
    }

    /**
     * Delegates to FingerprintHelper with the alias and handle and performs no debugger check.
     */
    public List<byte[]> listEntries() throws StorageException {

        flowNext = (flowState + 43) % 128;

        List<byte[]> list = FingerprintHelper.listEntries(alias, handle);

        int o = flowNext + 107;
        flowState = o % 128;
        if (o % 2 != 0) {
            int x = 29 / 0;
        }

        return list;
    }

    /**
     * Deletes without checking that the key exists; removeIfPresent checks first.
     */
    public void delete(byte[] key) throws StorageException {

        int o = flowState + 81;
        flowNext = o % 128;

        if (o % 2 == 0) {
            Environment.getChainProvider().isDebuggerAttached();
            throw null;
        }
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern());
        }

        SecureCodec.requireAllNotNull(new Object[]{key});

        handle.delete(key);

        flowState = (flowNext + 97) % 128;
    }

    /**
     * The raw secret bytes are scrambled in the finally block whether opening succeeds or fails.
     */
    public void store(ByteArrayProvider provider) throws PasswordManagerException,
            DeviceFingerprintException, StorageException {

        int o = flowNext + 17;
        flowState = o % 128;

        if (o % 2 != 0) {
            Environment.getChainProvider().isDebuggerAttached();
            int x = 71 / 0;
        } else if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern(), new Object[0]);
        }

        byte[] raw = null;

        try {
            raw = loadSecretBytes();
            initialize(raw, provider);
            // Relies on initialize having just set builder from the loaded bytes.
            handle.open(builder);
        } catch (FingerprintException e) {
            // The error code and a message fetched by reflection are carried into the
            // DeviceFingerprintException.
            int code = e.getErrorCode();
            String message;
            try {
                // Invoked reflectively under an encoded method name.
                message = (String) FingerprintException.class
                        .getMethod(decodeName((byte) 0, (byte) 0, (byte) 0), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable t) {
                // Reflection wraps what the invoked method throws in InvocationTargetException;
                // the cause is thrown instead so callers see the underlying failure.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(t);
            }
            // The original FingerprintException is kept as the cause.
            throw new DeviceFingerprintException(code, e, message);
        } finally {
            SecureCodec.shuffleBytes(raw);
        }

        flowNext = (flowState + 5) % 128;
    }

    /**
     * Delegates to FingerprintHelper with the alias, handle and data.
     */
    public byte[] unwrap(byte[] data) throws StorageException {

        int o = flowState + 19;
        flowNext = o % 128;

        if (o % 2 == 0) {
            FingerprintHelper.unwrap(alias, handle, data);
            throw null;
        }
        return FingerprintHelper.unwrap(alias, handle, data);
    }

    /**
     * Unlike unwrap, this passes only the handle and data, not the alias.
     */
    public byte[] transform(byte[] data) throws StorageException {

        flowNext = (flowState + 85) % 128;

        byte[] value = FingerprintHelper.transform(handle, data);

        int o = flowNext + 7;
        flowState = o % 128;
        if (o % 2 != 0) {
            throw null;
        }
        return value;
    }

    /**
     * Reads all entries through contains, which repeats the debugger check, and deletes only if
     * the entry is found. A missing entry leaves the store unchanged. Checking and deleting are
     * two separate store calls.
     */
    public void removeIfPresent(byte[] entry) throws StorageException {

        int o = flowNext + 3;
        flowState = o % 128;

        if (o % 2 != 0) {
            Environment.getChainProvider().isDebuggerAttached();
            throw null;
        }

        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern());
        }

        SecureCodec.requireAllNotNull(new Object[]{entry});

        if (contains(entry)) {
            o = flowState + 93;
            flowNext = o % 128;
            if (o % 2 == 0) {
                handle.delete(entry);
                throw null;
            }
            handle.delete(entry);
            flowState = (flowNext + 81) % 128;
        }

        flowState = (flowNext + 99) % 128;
    }

    /**
     * Compares entries by content rather than identity, then clears the fetched list whether the
     * scan succeeds or throws.
     */
    public boolean contains(byte[] entry) throws StorageException {

        int o = flowNext + 77;
        flowState = o % 128;

        if (o % 2 != 0) {
            Environment.getChainProvider().isDebuggerAttached();
            throw null;
        }
        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern());
        }

        SecureCodec.requireAllNotNull(new Object[]{entry});

        List<byte[]> list = null;
        boolean found;

        try {
            list = handle.getAll();
            found = containsBytes(list, entry);
        } catch (Throwable e) {
            if (list != null) {
                list.clear();
                flowState = (flowNext + 13) % 128;
            }
            throw e;
        }

        if (list != null) {
            o = flowNext + 63;
            flowState = o % 128;
            if (o % 2 != 0) {
                list.clear();
                throw null;
            }
            list.clear();
        }

        flowState = (flowNext + 3) % 128;
        return found;
    }

    public boolean isEmpty() throws StorageException {

        flowNext = (flowState + 91) % 128;

        if (Environment.getChainProvider().isDebuggerAttached()) {
            throw new FormattedRuntimeException(decodeString("").intern());
        }

        boolean value = handle.isEmpty();

        flowState = (flowNext + 85) % 128;

        return value;
    }

    /**
     * Builds options from the secret bytes with the STANDARD option and two named parameters, the
     * provider and null, and saves them in builder for store to open.
     */
    private void initialize(byte[] data, ByteArrayProvider provider) {

        flowState = (flowNext + 67) % 128;

        builder = Options.fromBytes(data).withOption(BuilderOption.STANDARD)
                .withParameter(decodeString("").intern(), provider)
                .withParameter(decodeString("").intern(), null)
                .build();

        int o = flowState + 83;
        flowNext = o % 128;
        if (o % 2 == 0) {
            int x = 20 / 0;
        }
    }

    /**
     * The environment's password store is cast to PasswordManager2, and a different type fails the
     * cast. The holder is wiped on both paths; the array returned is scrambled later by store.
     */
    private byte[] loadSecretBytes() throws PasswordManagerException {

        flowNext = (flowState + 79) % 128;

        PasswordManager2 pm = (PasswordManager2) Environment.requireInstance().getPasswordStore();
        ByteArrayHolder holder = null;
        byte[] data;

        try {
            holder = pm.getPassword(decodeString("").intern());
            data = holder.toByteArray();
        } catch (Throwable e) {
            if (holder != null) {
                holder.wipe();
                flowState = (flowNext + 45) % 128;
            }
            throw e;
        }

        flowNext = (flowState + 93) % 128;
        holder.wipe();
        flowNext = (flowState + 115) % 128;

        int o = flowState + 105;
        flowNext = o % 128;
        if (o % 2 == 0) {
            int x = 68 / 0;
        }
        return data;
    }

    /**
     * Scans in order and returns true at the first entry whose contents equal key; an empty list
     * gives false.
     */
    private boolean containsBytes(List<byte[]> list, byte[] key) {

        int o = flowNext + 17;
        flowState = o % 128;

        if (o % 2 != 0) {
            list.iterator();
            throw null;
        }

        Iterator<byte[]> i = list.iterator();
        flowNext = (flowState + 89) % 128;

        while (i.hasNext()) {

            o = flowNext + 67;
            flowState = o % 128;

            if (o % 2 != 0) {
                Arrays.equals(i.next(), key);
                int x = 89 / 0;
            } else if (Arrays.equals(i.next(), key)) {
                flowState = (flowNext + 71) % 128;
                return true;
            }

            flowNext = (flowState + 105) % 128;
        }

        flowState = (flowNext + 95) % 128;
        return false;
    }

    /**
     * Leaves the table empty and fixes the seed value.
     */
    private static void initDecodeTable() {

        decodeTable = new byte[]{};
        decodeSeed = 97;
    }

    /**
     * Decodes the input two chars at a time with CharScrambler. The first decoded char gives the
     * text length, and the text starts at index 1. For example, a six-char input yields six
     * decoded chars; if the first is 3, the result is chars 1 to 3.
     */
    private static String decodeString(String encoded) {

        int o = flowState + 89;
        flowNext = o % 128;
        if (o % 2 == 0) {
            throw null;
        }

        char temp[] = null;
        if (encoded != null) {
            flowState = (flowNext + 109) % 128;
            temp = encoded.toCharArray();
        }
        char temp2[] = new char[temp.length];

        // Each step reads temp[i + 1], so the input length must be even.
        for (int i = 0; i < temp.length; i = i + 2) {

            flowNext = (flowState + 93) % 128;

            char[] scrap = { temp[i], temp[i + 1] };
            CharScrambler.decode(scrap, scrambleKeyD, scrambleKeyB, scrambleKeyA, scrambleKeyC);

            temp2[i] = scrap[0];
            temp2[i + 1] = scrap[1];

            flowNext = (flowState + 43) % 128;
        }

        // The first decoded char holds the length of the text.
        char size = temp2[0];
        return new String(temp2, 1, size);
    }

    /**
     * Produces offset bytes, where offset is 10 - col * 3, giving 10 for col 0. The first byte is
     * the seed, and each later byte adds table[base] - 7 to the previous value after base
     * advances.
     */
    private static String decodeName(short line, int x, byte col) {

        int base = 3 - x * 3;
        byte[] table = decodeTable;
        int offset = 10 - col * 3;
        int seed = line * 3 + 103;
        byte[] scrap = new byte[offset];
        int inc = 0;

        if (table == null) {
            seed = base + offset - 7;
        }

        while (true) {
            int next = inc + 1;
            scrap[inc] = (byte) seed;
            if (next == offset) {
                // This String constructor uses each byte as the low half of a char, with high byte
                // 0.
                return new String(scrap, 0);
            }
            base++;
            seed = seed + table[base] - 7;
            inc = next;
        }
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at runtime, so the cast is unchecked and the original throwable is rethrown
        // as is; the return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
