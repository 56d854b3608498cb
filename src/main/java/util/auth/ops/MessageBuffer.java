/*
 * Holds a label string, a value string and an ordered Vector of KeySession entries; the label and
 * value start as strings decoded in the constructor. Every accessor also advances two static ints
 * shared by all instances, each time by adding a fixed amount modulo 128. Several accessors throw
 * NullPointerException when a result has the wrong parity, so whether a call succeeds depends on
 * the calls made before it on any instance. Strings are decoded by decodeString through
 * BlockCipher.processBlock, using the static key table.
 */
package util.auth.ops;

import java.util.Vector;

import util.error2.CodedException;
import util.crypto.block.BlockCipher;

class MessageBuffer
{
    private String label;
    private String value;
    private Vector<KeySession> items;
    // Rolling state updated by every call; the parity checks throw when it takes an unexpected value.
    private static int stateCounter;
    /**
     * Starts at the default zero, while stateCounter starts at 1. getItem needs it even, and
     * addItem throws when it is odd on entry.
     */
    private static int stateValue;
    private static int[] table;
    static {
        MessageBuffer.stateCounter = 1;
        // Key table handed, as a copy, to BlockCipher.processBlock for every decoded string.
        MessageBuffer.table = new int[] { -1336833869, -280882773, 531186049, -1323488063, 2111740994, 634486896, -432545893, -2146670262, 220932777, 1029967876, -1133571651, -1704562234, 767607538, -17450301, -460216398, -628063244, 1147994772, -583619215 };
    }
    
    public MessageBuffer() {
        // Both fields start from decoded constants, and intern returns the pooled instance of
        // each.
        this.label = decodeString(new int[] { 1650510372, 2787900, 2071948492, -455661025 }, 6).intern();
        this.value = decodeString(new int[] { -135666357, 1213216076 }, 3).intern();
        this.items = new Vector<KeySession>();
    }
    
    public String getLabel() {
        final int state = MessageBuffer.stateValue;
        final int n = state & 0x4F;
        final int n2 = -(-(state ^ 0x4F | n));
        // The masks reduce to addition: (s&0x4F)+(s|0x4F) is s+79. So stateValue 0 gives
        // stateCounter 79, and stateValue then becomes 79+35 = 114.
        final int n3 = ((n & n2) + (n2 | n)) % 128;
        MessageBuffer.stateCounter = n3;
        final String label = this.label;
        final int n4 = n3 & 0x23;
        MessageBuffer.stateValue = (n4 - ~(n3 ^ 0x23 | n4) - 1) % 128;
        return label;
    }
    
    public String getValue() {
        final int state = MessageBuffer.stateCounter;
        final int n = state ^ 0x7;
        final int n2 = (state & 0x7 | n) << 1;
        final int n3 = -n;
        // n4 equals stateCounter+7, so an even counter makes it odd and throws. For example,
        // counter 1 gives 8 and passes.
        final int n4 = (n2 & n3) + (n2 | n3);
        final int n5 = n4 % 128;
        MessageBuffer.stateValue = n5;
        if (n4 % 2 != 0) {
            throw null;
        }
        final String value = this.value;
        final int n6 = n5 | 0x6D;
        final int n7 = (n6 << 1) - (~(n5 & 0x6D) & n6);
        MessageBuffer.stateCounter = n7 % 128;
        // n7 is n5+109, which is odd whenever the first check passed, because the states only ever
        // hold non-negative values.
        if (n7 % 2 == 0) {
            throw null;
        }
        return value;
    }
    
    public void addItem(final KeySession keySession) {
        MessageBuffer.stateCounter = (MessageBuffer.stateValue + 83) % 128;
        this.items.addElement(keySession);
        // This works out to the old stateValue plus 80, modulo 128. For example, 0 gives counter
        // 83 and then 80. An odd start throws, but only after the element has been added.
        MessageBuffer.stateValue = ((MessageBuffer.stateCounter ^ 0x7E) + ((MessageBuffer.stateCounter & 0x7E) << 1) - 1) % 128;
        if (MessageBuffer.stateValue % 2 != 0) {
            throw null;
        }
    }
    
    public KeySession getItem(final int index) throws CodedException {
        final int state = MessageBuffer.stateValue;
        final int n = state & 0x2F;
        final int n2 = (state ^ 0x2F | n) << 1;
        final int n3 = -((state | 0x2F) & ~n);
        final int n4 = (n2 ^ n3) + ((n3 & n2) << 1);
        MessageBuffer.stateCounter = n4 % 128;
        // n4 is stateValue+47, so an odd stateValue throws before any lookup.
        if (n4 % 2 == 0) {
            this.items.size();
            throw null;
        }
        // Indexes at or beyond the size raise this coded error with code 2.
        if (index >= this.items.size()) {
            throw new CodedException(2, decodeString(new int[] { -1038904725, -632781470, -819364283, 704401132, -361766932, 54319853, -1222810222, 580233831, -882847991, -870676699, -1664925018, -734601551, 1215169974, 2055308626, -1320931265, 943169773, 621593229, -712405594, -2137668180, -456542843, -986903877, 438866971, -1382529339, 910064164, 114286283, -1388704469, 637238296, 1693847163 }, 56).intern());
        }
        final KeySession keySession = this.items.elementAt(index);
        final int current = MessageBuffer.stateValue;
        // Reduces to stateValue+123, which is odd whenever the earlier check passed.
        final int n5 = ((current ^ 0x7B | current & 0x7B) << 1) - (0x7B & ~current | current & ~0x7B);
        MessageBuffer.stateCounter = n5 % 128;
        if (n5 % 2 == 0) {
            throw null;
        }
        return keySession;
    }
    
    public void setLabel(final String label) {
        final int stateValue = MessageBuffer.stateValue;
        this.label = label;
        // There is no parity test here, so setting the label never throws.
        MessageBuffer.stateCounter = (stateValue + 27) % 128;
    }
    
    public void setValue(final String value) {
        final int state = MessageBuffer.stateCounter;
        final int n = state ^ 0x27;
        final int n2 = (state & 0x27) << 1;
        // n3 is stateCounter+39. The value is stored before the parity test, so an even counter
        // both replaces the value and throws.
        final int n3 = (n ^ n2) + ((n2 & n) << 1);
        MessageBuffer.stateValue = n3 % 128;
        final int parity = n3 % 2;
        this.value = value;
        if (parity != 0) {
            throw null;
        }
    }
    
    public int count() {
        final int state = MessageBuffer.stateCounter;
        final int n = state & 0x39;
        final int n2 = -(-(state ^ 0x39 | n));
        // Reduces to stateCounter+57, and the next update sets stateCounter to stateValue+57.
        // count has no parity checks.
        MessageBuffer.stateValue = (((n | n2) << 1) - (n2 ^ n)) % 128;
        final int size = this.items.size();
        MessageBuffer.stateCounter = ((MessageBuffer.stateValue ^ 0x3A) + ((MessageBuffer.stateValue & 0x3A) << 1) - 1) % 128;
        return size;
    }
    
    // Each pair of ints holds four chars that are run through the block cipher with the table keys.
    private static String decodeString(int[] integers, final int length) {
        // Each int yields two chars, so the buffer is twice the array length. length then trims
        // it: four ints give eight chars, and length 6 keeps six.
        final char[] chars = new char[integers.length << 1];
        // Copied so that any change processBlock makes to the keys stays inside this call, while
        // blocks within one call share the copy.
        final int[] keys = MessageBuffer.table.clone();
        int i = 0;
        while (i < integers.length) {
            MessageBuffer.stateCounter = (MessageBuffer.stateValue + 55) % 128;
            final int n = integers[i];
            // Ints are read in pairs, so the array is expected to have even length.
            final int n2 = integers[i + 1];
            final char[] chars2 = { (char)(n >> 16), (char)n, (char)(n2 >> 16), (char)n2 };
            BlockCipher.processBlock(chars2, keys, false);
            final int j = i << 1;
            chars[j] = chars2[0];
            chars[j + 1] = chars2[1];
            chars[j + 2] = chars2[2];
            chars[j + 3] = chars2[3];
            i += 2;
            MessageBuffer.stateCounter = (MessageBuffer.stateValue + 29) % 128;
        }
        return new String(chars, 0, length);
    }
}
