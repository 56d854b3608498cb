/*
 * Transforms one 64-bit block with a Blowfish-shaped network: sixteen rounds keyed by p, whose
 * round function reads four 256-entry tables from StringTable.tables.boxes.
 */
package util.cipher.core;

public class BlowfishBlock {

    // Processes a block packed as four chars in place and also returns it as two ints.
    public static int[] blowfishBlock(char[] packed, int[] p, boolean encrypt) {
        // Chars are unsigned, so packed {0x0001, 0x0002, ...} gives left = 0x00010002.
        int left = (packed[0] << 16) + packed[1];
        int right = (packed[2] << 16) + packed[3];
        if (!encrypt) {
            // With 18 entries, reversing p runs the subkeys backwards, which inverts encryption.
            reverse(p);
        }
        for (int i = 0; i < 16; i++) {
            int current = left ^ p[i];
            left = right ^ feistel(current);
            right = current;
        }
        int[] result = new int[2];
        int last = left ^ p[16];
        int first = right ^ p[17];
        result[0] = first;
        result[1] = last;
        packed[0] = (char) (first >>> 16);
        packed[1] = (char) first;
        packed[2] = (char) (last >>> 16);
        packed[3] = (char) last;
        if (!encrypt) {
            reverse(p);
        }
        return result;
    }

    private static void reverse(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }

    private static int feistel(int input) {
        int[][] table = StringTable.tables.boxes;
        // + binds tighter than ^, so this computes ((S0 + S1) ^ S2) + S3 on the four bytes of
        // input, high byte first.
        return (table[0][input >>> 24] + table[1][(input >>> 16) & 0xff] ^ table[2][(input >>> 8) & 0xff]) + table[3][input & 0xff];
    }
}
