/*
 * Keeps per-key string values and boolean flags in one SharedPreferences file, and tracks which
 * keys exist in two index lists, each stored as a single joined string. Each entry is stored under
 * its key plus a suffix, and every preference name and separator comes from decrypt.
 * getPreferences opens the file by reflection. loadKeys and getKeys read an index once and cache
 * it, and writers change that cached set and write the rejoined string back in the same commit.
 * Every public method that touches storage is synchronized on the instance.
 */
package util.passwordmanager;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import util.crypto.block.CharMixer;

/**
 * Stores entries in SharedPreferences and keeps the stored keys in index lists.
 */
public class SecurePrefs {

    /**
     * Byte table read by decodeName and getPreferences; initialize sets it in the static block,
     * before any instance can use it.
     */
    private static byte[] nameTable;

    private static int problem;

    /**
     * XORed into every char decrypt produces; after widening, the cast to char keeps only the low
     * 16 bits of the combined masks.
     */
    private static char maskChar = '\0';
    private static int maskInt = 651806125;
    private static long maskLong = 0L;

    static {
        initialize();
    }

    /**
     * Index cache for loadKeys, rewritten by putValueWithFlag and removeEntries; it stays null
     * until the first load.
     */
    private Set<String> mKeys = null;
    /**
     * Index cache for getKeys, rewritten by putPair and removeEntries; it stays null until the
     * first load.
     */
    private Set<String> keys = null;

    public synchronized Set<String> loadKeys() {
        // Loads only once per instance, so the cached set does not show later changes made to the
        // file outside this instance.
        if (mKeys == null) {
            mKeys = new HashSet<String>();
            SharedPreferences preferences = getPreferences();
            String keyList = preferences.getString(decrypt("", '\u4aeb', "\0\0\0\0", 0, "").intern(), "");
            String[] splitKeys = keyList.split(decrypt("", '\u083c', "\0\0\0\0", -1359604777, "").intern());
            for (String splitKey : splitKeys) {
                // An absent list defaults to "", which splits into one empty piece; skipping
                // blanks turns that into an empty set.
                String trimmed = splitKey.trim();
                if (trimmed.length() > 0) {
                    mKeys.add(trimmed);
                }
            }
        }
        // Returns the live cached set, so a caller's changes alter the cache but not storage.
        return mKeys;
    }

    public synchronized String getValue(String key) {
        SharedPreferences preferences = getPreferences();
        // A missing entry yields an empty string here, while getRawValue and getTextValue yield
        // null.
        return preferences.getString(key + decrypt("", '\u0adb', "\0\0\0\0", 0, "").intern(), "");
    }

    public synchronized Set<String> getKeys() {
        if (keys == null) {
            keys = new HashSet<String>();
            SharedPreferences preferences = getPreferences();
            String keyList = preferences.getString(decrypt("", '\0', "\0\0\0\0", 0, "").intern(), "");
            String[] splitKeys = keyList.split(decrypt("", '\u083c', "\0\0\0\0", -1359604777, "").intern());
            for (String aSplitKey : splitKeys) {
                String trimmed = aSplitKey.trim();
                if (trimmed.length() > 0) {
                    keys.add(trimmed);
                }
            }
        }
        return keys;
    }

    /**
     * Returns a random version 4 UUID in its 36-character hyphenated form; createUuid does the
     * same.
     */
    public String generateUuid() {
        String uuid = String.valueOf(UUID.randomUUID());

        return uuid;
    }

    public synchronized void removeEntries(String key) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        Set<String> keys = getKeys();

        // Each index is rewritten only if it listed the key, so removing an unknown key leaves
        // both lists untouched.
        if (keys.contains(key)){
            keys.remove(key);
            editor.putString(decrypt("", '\0', "\0\0\0\0", 0, "").intern(), joinKeys(keys));
        }
        Set<String> flaggedKeys = loadKeys();
        if (flaggedKeys.contains(key)) {
            flaggedKeys.remove(key);
            editor.putString(decrypt("", '\u4aeb', "\0\0\0\0", 0, "").intern(), joinKeys(flaggedKeys));
        }

        // Matching is by prefix, so removing "ab" also clears every entry stored for key "abc".
        for (String aKey : preferences.getAll().keySet()) {
            if (!aKey.startsWith(key)) {
                continue;
            }
            editor.remove(aKey);
        }
        // One synchronous commit applies the index rewrites and the removals together.
        editor.commit();
    }

    public synchronized String getRawValue(String key) {
        SharedPreferences preferences = getPreferences();

        String finalString = preferences.getString(key + decrypt("", '\0', "\0\0\0\0", 0, "").intern(), null);

        return finalString;
    }

    /**
     * Builds a name from the byte table, starting at an index derived from the seeds.
     */
    private static String decodeName(byte lengthSeed, byte indexSeed, byte valueSeed) {
        // Output holds lastIndex + 1 bytes, so a lengthSeed of 0 gives lastIndex 19 and a 20-byte
        // name.
        int lastIndex = lengthSeed * 3 + 19;
        int value = valueSeed * 6 + 97;
        int index = 26 - indexSeed * 22;
        byte[] table = nameTable;
        byte[] out = new byte[lastIndex + 1];
        int step;
        int pos;
        // With no table, the loop computes the first byte from the seed value; with a table, the
        // first byte is value itself and the steps are read from the table starting at index.
        if (table == null) {
            step = value;
            pos = 0;
            value = lastIndex;
        } else {
            out[0] = (byte) value;
            if (lastIndex == 0) {
                return new String(out, 0);
            }
            pos = 1;
            step = table[index];
        }
        while (true) {
            index++;
            // Each byte is the previous running value plus the step minus 8, so a step of 8
            // repeats the previous byte.
            value = value + step - 8;
            out[pos] = (byte) value;
            // pos is compared before it is incremented, so the loop stops right after writing
            // out[lastIndex].
            if (pos++ == lastIndex) {
                break;
            }
            step = table[index];
        }
        // This constructor sets each char's high byte to 0, so every output char lies in 0 to 255.
        return new String(out, 0);
    }

    /**
     * Decodes the input chars by XOR with a rolling mix state.
     */
    private static String decrypt(String input, char seed, String keyText, int keyOffset, String stateText) {
        char[] source = input.toCharArray();
        char[] mixState = stateText.toCharArray().clone();
        char[] mixKey = keyText.toCharArray().clone();

        // The seed alters the first state char and keyOffset is added to the third key char, so
        // the same texts give different streams for different seeds.
        mixState[0] ^= seed;
        mixKey[2] += (char) keyOffset;

        int len = source.length;
        char[] result = new char[len];
        for (int n = 0; n < len; n++) {
            // mix is called with the state, key and position before each char is XORed with one
            // state slot; the slot (n + 3) % 4 cycles 3, 0, 1, 2.
            CharMixer.mix(mixState, mixKey, n);
            result[n] = (char) (int) (source[n] ^ mixState[(n + 3) % 4] ^ maskLong ^ maskInt ^ maskChar);
        }

        return new String(result);
    }

    public synchronized void putPair(String key, String value, String flag) {
        SharedPreferences preferences = getPreferences();
        SharedPreferences.Editor editor = preferences.edit();
        Set<String > keys = getKeys();
        if (!keys.contains(key)) {
            keys.add(key);
            // The index is rewritten only for a new key, so repeated puts of the same key only
            // overwrite its value.
            editor.putString(decrypt("", '\0', "\0\0\0\0", 0, "").intern(), joinKeys(keys));
        }
        editor.putString(key + decrypt("", '\u0adb', "\0\0\0\0", 0, "").intern(), value);

        // A null flag deletes any previously stored flag for the key instead of storing null.
        if (flag != null) {
            editor.putString(key + decrypt("", '\0', "\0\0\0\0", 0, "").intern(), flag);
        } else {
            editor.remove(key + decrypt("", '\0', "\0\0\0\0", 0, "").intern());
        }

        editor.commit();
    }

    public synchronized String getTextValue(String key) {
        SharedPreferences preferences = getPreferences();
        return preferences.getString(key + decrypt("", '\u7b08', "\0\0\0\0", 527745328, "").intern(), null);
    }

    private SharedPreferences getPreferences() {

        Context c = ApplicationContextHolder.getContext();
        String prefsName = decrypt("", '\u2637', "\0\0\0\0", -13413250, "").intern();
        SharedPreferences preferences = null;
        try {
            byte classSeed = nameTable[30];
            // The class and method names are built by decodeName from nameTable; the method takes
            // a String and an int and is invoked on the application context with the decrypt name
            // and 0.
            Class<?> clazz = Class.forName(decodeName(classSeed, classSeed, (byte) (classSeed - 1)));
            byte nameSeed = nameTable[30];
            byte methodSeed = (byte) (nameSeed - 1);
            Method method = clazz.getMethod(decodeName(methodSeed, methodSeed, nameSeed), String.class, int.class);
            preferences = (SharedPreferences) method.invoke(c, prefsName, 0);
        } catch (Throwable cause) {
            final Throwable rootCause = cause.getCause();
            throw sneakyThrow((rootCause != null) ? rootCause : cause);
        }

        return preferences;
    }

    public synchronized void putValueWithFlag(String key, String value, boolean flag) {

        final SharedPreferences.Editor editor = getPreferences().edit();

        // Uses the loadKeys cache, not the getKeys one that putPair maintains.
        Set<String> keys = loadKeys();
        if (!keys.contains(key)) {
            keys.add(key);
            editor.putString(decrypt("", '\u4aeb', "\0\0\0\0", 0, "").intern(), joinKeys(keys));
        }

        editor.putString(key + decrypt("", '\u7b08', "\0\0\0\0", 527745328, "").intern(), value);

        // The flag is stored as a real boolean, and getFlag returns false when it is absent.
        editor.putBoolean(key + decrypt("", '\u0a63', "\0\0\0\0", 1564797387, "").intern(), flag);

        editor.commit();
    }

    public synchronized boolean getFlag(String key) {

        return (getPreferences().getBoolean(key + decrypt("", '\u0a63', "\0\0\0\0", 1564797387, "").intern(), false));
    }

    public String createUuid() {
        String uuid = String.valueOf(UUID.randomUUID());

        return uuid;
    }

    /**
     * The separator goes only between items, so an empty set gives "". Order follows HashSet
     * iteration, which is unspecified.
     */
    private String joinKeys(Set<String> keys) {
        StringBuilder builder = new StringBuilder();
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {

            String key = iterator.next();
            if (builder.length() > 0) {

                builder.append(decrypt("", '\u083c', "\0\0\0\0", -1359604777, "").intern());

            }

            builder.append(key);

        }

        String result = builder.toString();

        return result;
    }

    /**
     * Called from the static initializer, so nameTable is set before decodeName or getPreferences
     * can read it.
     */
    private static void initialize() {
        nameTable = new byte[]{};
        problem = 249;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw sneakyThrow(...); the method
        // never returns.
        throw (T) thrown;
    }
}
