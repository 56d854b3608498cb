/*
 * Holds one request's resources: the owning RequestType, a SecureClient, and optional salt, data,
 * an entries map and a timestamp, all reached through getters and setters. Every getter and setter
 * also advances the two static counters. These counters are shared by all instances, so the branch
 * a call takes depends on which calls ran before it. getKey builds its string through decode,
 * which unpacks int pairs into chars and passes them through BlowfishBlock.
 */
package util.a.y.net;

import java.util.Map;

import util.cipher.core.BlowfishBlock;
import util.ssl.SecureClient;

final class ResourceStore {
    // Rolling counters updated on every call; their parity picks the branch taken.
    private static int state;
    private static int lastState = 1;
    /**
     * Template that decode clones, so each call gets its own key array.
     */
    private static int[] emptyInts = {};

    private SecureClient sourceRef;
    private Map<String, byte[]> entries;
    private RequestType owner;
    private byte[] salt;
    private byte[] data;
    /**
     * Written by getTimestamp on each call; no other method reads it.
     */
    private long timestamp;

    public ResourceStore(final RequestType owner, final SecureClient sourceRef) {
        this.owner = owner;
        this.sourceRef = sourceRef;
    }

    public String getKey() {
        int current = lastState;
        // (a & b) + (a | b) equals a + b, so this is lastState + 31. From the starting value 1 it
        // gives 32, stores state 32 and takes the even branch, decoding 16 chars.
        int sum = (current & 0x1f) + (current | 0x1f);
        state = sum % 128;
        int parity = sum % 2;
        int[] bfKey = {};
        // intern() returns the pooled instance, so equal keys from repeated calls are the same
        // String object.
        final String key = (parity != 0 ? decode(bfKey, 28) : decode(bfKey, 16)).intern();
        state = (lastState + 55) % 128;
        return key;
    }

    public SecureClient getSource() {
        int current = lastState;
        int sum = current + 53;
        state = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
        final SecureClient source = sourceRef;
        int next = (current ^ 0x7b) + ((current & 0x7b) << 1);
        state = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return source;
    }

    public long getTimestamp() {
        int current = lastState;
        // Via the XOR/AND identity this equals lastState + 31. The branch picks how the stored
        // value is formed, and the even branch stores whole seconds since the epoch.
        int sum = (current ^ 0x1f) + ((current & 0x1f) << 1);
        state = sum % 128;
        long now;
        if (sum % 2 != 0) {
            now = System.currentTimeMillis() | 0x3e8L;
        } else {
            now = System.currentTimeMillis() / 1000L;
        }
        timestamp = now;
        return now;
    }

    public byte[] getData() {
        int current = lastState;
        int sum = ((current & 0xf) + (current | 0xf)) % 128;
        state = sum;
        final byte[] result = data;
        int next = (sum ^ 0x35) + ((sum & 0x35) << 1);
        lastState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return result;
    }

    public byte[] getSalt() {
        int current = state;
        int sum = (current ^ 9) + ((current & 9) << 1);
        lastState = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        final byte[] result = salt;
        current += 125;
        lastState = current % 128;
        return result;
    }

    public String getSourceName() {
        int current = lastState;
        state = ((current ^ 0x11) + ((current & 0x11) << 1)) % 128;
        // Returns the client's app secret; a null sourceRef here raises NullPointerException.
        final String name = sourceRef.getAppSecret();
        lastState = (state + 99) % 128;
        return name;
    }

    public final Map<String, byte[]> getEntries() {
        int current = lastState;
        int sum = (current ^ 0x79) + ((current & 0x79) << 1);
        int next = sum % 128;
        state = next;
        final Map<String, byte[]> toReturn;
        if (sum % 2 != 0) {
            toReturn = entries;
            int unused = 50 / 0;
        } else {
            toReturn = entries;
        }
        lastState = ((next & 0x39) + (next | 0x39)) % 128;
        return toReturn;
    }

    public RequestType getOwner() {
        int current = state;
        int sum = ((current | 0x67) << 1) - (current ^ 0x67);
        int next = sum % 128;
        lastState = next;
        final RequestType toReturn;
        if (sum % 2 == 0) {
            toReturn = owner;
            int unused = 60 / 0;
        } else {
            toReturn = owner;
        }
        state = ((next & 0x63) + (next | 0x63)) % 128;
        return toReturn;
    }

    public void setData(final byte[] data) {
        int current = state;
        this.data = data;
        int sum = current + 69;
        lastState = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
    }

    public void setEntries(final Map<String, byte[]> entries) {
        int current = lastState;
        int sum = (current & 0x71) + (current | 0x71);
        state = sum % 128;
        int parity = sum % 2;
        this.entries = entries;
        if (parity != 0) {
            throw null;
        }
    }

    /**
     * Unlike the two-argument constructor, this one also sets salt; after the other constructor
     * getSalt returns null.
     */
    public ResourceStore(final RequestType owner,
        final SecureClient sourceRef, final byte[] salt) {
        this.owner = owner;
        this.salt = salt;
        this.sourceRef = sourceRef;
    }

    // Each pair of ints holds four chars that are run through the block cipher.
    private static String decode(final int[] key, final int length) {
        // The parity of state + 21 picks the layout: the odd branch starts at index 0 with a
        // four-char buffer and a result twice the key length.
        int counter = state + 21;
        lastState = counter % 128;
        final char[] charBuff;
        final char[] resultBuff;
        final int[] verifyKey;
        int i;
        if (counter % 2 == 0) {
            charBuff = new char[2];
            resultBuff = new char[key.length - 1];
            verifyKey = emptyInts.clone();
            i = 1;
        } else {
            charBuff = new char[4];
            resultBuff = new char[key.length << 1];
            verifyKey = emptyInts.clone();
            i = 0;
        }

        // Each step consumes two ints and writes four chars at offset 2*i; for a four-int key, i =
        // 0 fills result 0..3 and i = 2 fills 4..7.
        for (; i < key.length; i += 2) {
            // The high 16 bits, then the low 16 bits, of each int become one char each; the char
            // cast drops the rest.
            charBuff[0] = (char) (key[i] >> 16);
            charBuff[1] = (char) ((key[i]));
            charBuff[2] = (char) (key[i + 1] >> 16);
            charBuff[3] = (char) ((key[i + 1]));

            // Transforms the four chars in place with the cloned key; the result is read back from
            // charBuff right after.
            BlowfishBlock.blowfishBlock(charBuff, verifyKey, false);
            resultBuff[i << 1] = charBuff[0];
            resultBuff[(i << 1) + 1] = charBuff[1];
            resultBuff[(i << 1) + 2] = charBuff[2];
            resultBuff[(i << 1) + 3] = charBuff[3];
            lastState = (state + 109) % 128;
        }

        // Keeps only the first length chars; length must not exceed the result buffer, or the
        // String constructor throws IndexOutOfBoundsException.
        return new String(resultBuff, 0, length);
    }
}
