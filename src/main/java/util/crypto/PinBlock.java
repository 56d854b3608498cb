/*
 * Parses the block as 16 nibbles: the format, the PIN length, then the digits followed by 0xF
 * filler. The array is kept by reference and validated only when getPin runs.
 */
package util.crypto;

/** Reads the digits out of an 8-byte ISO 9564 format 2 PIN block (2, length, digits, F padding). */
public class PinBlock {
    public static final int FORMAT = 2;

    public final byte[] block;

    public PinBlock(byte[] block) {
        if (block == null || block.length != 8) {
            throw new IllegalArgumentException("PIN block must be 8 bytes");
        }
        this.block = block;
    }

    /** Throws IllegalArgumentException when the block is not a well-formed format 2 block. */
    public String getPin() {
        if (nibble(0) != FORMAT) {
            throw new IllegalArgumentException("Not a format 2 PIN block");
        }
        int length = nibble(1);
        // Twelve digits fill nibbles 2-13, leaving 14-15 as filler. With length 4, nibbles 2-5 are
        // the digits and 6-15 must all be 0xF.
        if (length < 4 || length > 12) {
            throw new IllegalArgumentException("Invalid PIN length");
        }
        StringBuilder pin = new StringBuilder(length);
        for (int i = 2; i < 16; i++) {
            int value = nibble(i);
            if (i < length + 2) {
                if (value > 9) {
                    throw new IllegalArgumentException("Invalid PIN digit");
                }
                pin.append((char) ('0' + value));
            } else if (value != 0xF) {
                throw new IllegalArgumentException("Invalid PIN block padding");
            }
        }
        return pin.toString();
    }

    public int nibble(int index) {
        // An even index reads the high nibble and an odd index the low one; for example, index 3
        // is the low half of byte 1.
        int b = block[index / 2] & 0xff;
        return index % 2 == 0 ? b >> 4 : b & 0x0f;
    }
}
