/*
 * Undoes sixteen TEA-shaped rounds in place on block[0] and block[1] using keys a to d, with the
 * char casts keeping every value to 16 bits.
 */
package util.cipher.core;

public class TeaCharCipher {

    // Sixteen TEA-style decryption rounds on a two-char block.
    public static void teaRounds(char[] block, char a, char b, char c, char d) {
        char v1 = block[1];
        char v0 = block[0];
        char sum = 58224;
        for (int i = 0; i < 16; i++) {
            v1 = (char) (v1 - (v0 + sum ^ (v0 << 4) + c ^ (v0 >>> 5) + d));
            block[1] = v1;
            v0 = (char) (v0 - (v1 + sum ^ (v1 << 4) + a ^ (v1 >>> 5) + b));
            block[0] = v0;
            sum -= 40503;
        }
    }
}
