/*
 * Keeps a private copy of a byte array behind the SecureByteArray interface. The constructor
 * clones its input, toByteArray and clone hand out further copies, and equals and hashCode work on
 * such copies and pass them to SecureCodec afterwards. Every method also moves two static int
 * counters that all instances share, setting each to a sum modulo 128, so a call on one object
 * changes the values the next call on any object starts from. The parity of these sums picks which
 * branch a method takes.
 */
package util.device;

import com.welrotec.idp.mobile.core.util.SecureByteArray;

import java.util.Arrays;

public class ByteArrayHolder implements SecureByteArray {

    private static int idpobfuscate_keysForPart = 0;
    private static int idpobfuscate_valsForPart = 1;
    /**
     * Null until the array constructor runs, so an instance from the no-argument constructor fails
     * in length, in toByteArray and in everything built on them.
     */
    protected byte[] data = null;

    public ByteArrayHolder() {
    }

    @Override
    public boolean equals(Object obj) {
        int keyState = idpobfuscate_keysForPart;
        int valState = keyState & 0x5D;
        int mod2 = keyState ^ 0x5D | valState;
        // The bit expression reduces to the counter plus 0x5D; starting from 0 it yields 93.
        int val = ((valState & mod2) + (mod2 | valState)) % 128;
        idpobfuscate_valsForPart = val;
        if (this == obj) {
            // This adds 0x25 to val: from 93 it gives 130, which is even, so the same-reference
            // case returns true.
            int check = (val ^ 0x25) + ((val & 0x25) << 1);
            idpobfuscate_keysForPart = check % 128;
            if (check % 2 != 0) {
                throw null;
            }
            return true;
        }
        if (obj == null) {
            val += 19;
            idpobfuscate_keysForPart = val % 128;
            return false;
        }
        // Comparing getClass means a StringHolder never equals a plain ByteArrayHolder that holds
        // the same bytes.
        if (getClass() != obj.getClass()) {
            keyState = idpobfuscate_keysForPart;
            idpobfuscate_valsForPart = (((keyState | 0x7E) << 1) - (keyState ^ 0x7E) - 1) % 128;
            return false;
        }
        ByteArrayHolder guard = (ByteArrayHolder) obj;
        byte bytes1[] = null;
        byte bytes2[] = null;
        boolean returnNow;
        try {
            bytes1 = toByteArray();
            bytes2 = guard.toByteArray();
            returnNow = Arrays.equals(bytes1, bytes2);
        } finally {
            // both temporary copies are cleared whatever the outcome
            SecureCodec.shuffleAllBytes(new byte[][]{bytes1, bytes2});
        }
        keyState = idpobfuscate_keysForPart;
        int val4 = keyState & 0x73;
        int val5 = val4 + (keyState ^ 0x73 | val4);
        idpobfuscate_valsForPart = val5 % 128;
        if (val5 % 2 == 0) {
            throw null;
        }
        return returnNow;
    }

    @Override
    public int hashCode() {
        int keyState = idpobfuscate_valsForPart;
        idpobfuscate_keysForPart = ((keyState ^ 0x46) + ((keyState & 0x46) << 1) - 1) % 128;
        byte bytes[] = null;
        int hash;
        try {
            bytes = toByteArray();
            hash = Arrays.hashCode(bytes);
        } finally {
            SecureCodec.shuffleBytes(bytes);
        }

        // These steps compute hash + 31 with int wraparound; an empty array hashes to 1 and so
        // yields 32.
        int mixed = 0x1F ^ hash;
        int doubled = (hash & 0x1F | mixed) << 1;
        int negated = -mixed;
        keyState = idpobfuscate_valsForPart;
        idpobfuscate_keysForPart = (((keyState | 0x3F) << 1) - ~-(keyState ^
                0x3F) - 1) % 128;
        return (doubled ^ negated) + ((doubled & negated) << 1);
    }

    @Override
    public int length() {
        int keyState = idpobfuscate_keysForPart;
        // Reduces to keyState + 0x37.
        int check = (keyState & ~0x37 | ~keyState & 0x37) + ((keyState & 0x37) << 1);
        idpobfuscate_valsForPart = check % 128;
        if (check % 2 == 0) {
            int size = data.length;
            throw null;
        }
        int size = data.length;
        idpobfuscate_valsForPart = ((keyState ^ 0x6D) + ((keyState & 0x6D) <<
                1)) % 128;
        return size;
    }

    @Override
    public byte[] toByteArray() {
        int keyState = idpobfuscate_valsForPart;
        int valState = keyState & 0x1B;
        int mod2 = ((keyState | 0x1B) & ~valState) + (valState << 1);
        idpobfuscate_keysForPart = mod2 % 128;
        if (mod2 % 2 != 0) {
            data.clone();
            throw null;
        }
        // Returns a clone, so callers can change or clear the result without touching data.
        return data.clone();

    }

    @Override
    public void wipe() {
        int keyState = idpobfuscate_keysForPart;
        int valState = keyState & 0x71;
        idpobfuscate_valsForPart = (((keyState | 0x71) & ~valState) - ~(valState << 1) - 1) % 128;
        SecureCodec.shuffleBytes(data);
        keyState = idpobfuscate_keysForPart;
        int mod1 = (keyState ^ 0x25 | keyState & 0x25) << 1;
        int mod2 = -(~keyState & 0x25 | keyState & ~0x25);
        int reversedResult = (mod1 ^ mod2) + ((mod2 & mod1) << 1);
        idpobfuscate_valsForPart = reversedResult % 128;
        if (reversedResult % 2 == 0) {
            throw null;
        }
    }

    /**
     * The input is cloned before SecureCodec.shuffleBytes sees it, so with wipe true the holder
     * keeps the original content while the caller's array is handed over.
     */
    public ByteArrayHolder(byte bytes[], boolean wipe) {
        SecureCodec.requireAllNotNull(new Object[]{bytes});
        data = bytes.clone();
        if (wipe) {
            SecureCodec.shuffleBytes(bytes);
        }
    }

    @Override
    public SecureByteArray clone() {
        // Passing false keeps this holder's own array out of shuffleBytes, and the constructor
        // takes its own clone of it.
        ByteArrayHolder g = new ByteArrayHolder(data, false);
        int keyState = idpobfuscate_keysForPart;
        idpobfuscate_valsForPart = ((keyState & 0x67) + (keyState | 0x67)) %
                128;
        return g;
    }


}
