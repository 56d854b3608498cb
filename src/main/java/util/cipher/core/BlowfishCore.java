/*
 * Runs one Blowfish-shaped block pass on two ints, with the round count, subkeys and four lookup
 * tables all supplied by the caller, and writes the two result words to output.
 */
package util.cipher.core;

public class BlowfishCore {

    // Runs the Feistel rounds on one block; the subkeys are reversed while decrypting.
    public static void processBlock(int left, int right, boolean encrypt, int rounds, int[] subKeys, int[][] sBoxes, int[] output) {
        // Decryption inverts encryption only when subKeys holds rounds + 2 entries, for example 18
        // for 16 rounds; the second reversal restores the caller's array.
        if (!encrypt) {
            reverse(subKeys);
        }
        for (int i = 0; i < rounds; i++) {
            int current = left ^ subKeys[i];
            left = right ^ feistel(current, sBoxes);
            right = current;
        }
        int last = left ^ subKeys[subKeys.length - 2];
        int first = right ^ subKeys[subKeys.length - 1];
        if (!encrypt) {
            reverse(subKeys);
        }
        output[0] = first;
        output[1] = last;
    }

    private static int feistel(int input, int[][] sBoxes) {
        return (sBoxes[0][input >>> 24] + sBoxes[1][(input >>> 16) & 0xff] ^ sBoxes[2][(input >>> 8) & 0xff]) + sBoxes[3][input & 0xff];
    }

    private static void reverse(int[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            int temp = array[i];
            array[i] = array[array.length - i - 1];
            array[array.length - i - 1] = temp;
        }
    }
}
