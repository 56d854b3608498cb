package util.cipher.core;

public class CharMixer {

    // Mixes the words selected by the index into both arrays.
    public static void mixWords(char[] pair, char[] rollingWords, int rounds) {
        char[] left = pair;
        char[] right = rollingWords;
        int i = rounds;
        char mixedLeft = (char) ((left[i % 4] * 32718 + right[(i + 2) % 4]) % 65535);
        int rightIndex = (i + 3) % 4;
        right[rightIndex] = (char) ((left[rightIndex] * 32718 + right[(i + 2) % 4]) / 65535);
        left[rightIndex] = mixedLeft;
    }
}
