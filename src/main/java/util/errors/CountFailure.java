/*
 * Defines a parse error with code 6 for a count mismatch, whose message is a pattern from decode
 * formatted with one or two integers. The static initializer installs the byte table and sets the
 * counters and the long key before any constructor runs. decode turns the input into chars,
 * permutes them through CharCipher with the key, and xors each char from index 4 on with one of
 * the first four chars and a key stream scaled by position. It returns only the chars after the
 * first four. On odd counter steps it first invokes a method on Object whose name decodeName
 * builds from the table.
 */
package util.errors;

import java.util.Locale;

import util.checks.ParseException;
import util.crypto.block.CharCipher;

public class CountFailure extends ParseException {

    /**
     * decodeName reads this table, which stays null until loadTable runs in the static block.
     */
    static private byte[] table = null;
    private static int state;
    private static int phase;
    /**
     * The key is passed to CharCipher.permute and is also multiplied into the xor stream.
     */
    private static long key;
    private static int seed;

    public CountFailure(int receivedValue) {
        super(6, String.format(Locale.getDefault(),
                decode("").intern(), receivedValue));
    }

    // Builds a method name from the byte table.
    static private String decodeName(byte base, byte lengthCut, byte start) {
        // With all arguments zero, position starts at 4, current at 104, and the name has 8 bytes;
        // each later byte is the previous one minus the next table byte plus 3.
        int position= start * 3 + 4;
        byte[] source= table;
        int cut= lengthCut * 2;
        byte current= (byte) (base * 4 + 104);
        byte[] name= new byte[8 - cut];
        int last= name.length - 1;
        int index= 0 - 1;
        if (source == null) {
            current= (byte) (position++ + -last + 3);
        }
        while (true) {
            name[++index]= current;
            if (index == last) {
                break;
            }
            byte next= source[position++];
            current= (byte) (current + -next + 3);
        }

        // This hibyte String constructor turns each byte into a char with a zero high byte.
        return new String(name, 0);
    }

    // Decodes an obfuscated string by xoring it with a key-derived stream.
    static private String decode(String encoded) {
        try {
            int step= phase + 45;
            state = step % 128;
            char[] value;
            if (step % 2 != 0) {
                try {
                    // getMethod and invoke with null arguments look up a no-argument method and
                    // call it as static, casting the result to Integer.
                    Class<Object> type= Object.class;
                    byte first= (byte) 0;
                    byte second= (byte) first;
                    byte third= (byte) second;
                    ((Integer) type.getMethod(decodeName(first, second, third), null).invoke(null, null)).intValue();
                } catch (Throwable failure) {
                    // Reflection wraps whatever the invoked method throws, so unwrapping the cause
                    // rethrows the original error.
                    Throwable cause= failure.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw failure;
                }
                value = encoded != null ? encoded.toCharArray() : null;
            } else {
                value= encoded != null ? encoded.toCharArray() : null;
            }

            // The permuted array needs at least four chars, because those four act as xor keys and
            // are dropped from the result.
            char[] mixed= CharCipher.permute(key, value);
            phase = (state + 5) % 128;
            for (int i= 4; i < mixed.length; i++) {
                // For i = 5 this is mixed[5] ^ mixed[1] ^ key, computed as a long and narrowed to
                // its low 16 bits.
                mixed[i]= (char) (mixed[i] ^ mixed[i % 4] ^ (i - 4) * key);
            }
            return new String(mixed, 4, mixed.length - 4);
        } catch (Throwable failure) {
            throw sneakyThrow(failure);
        }
    }
    static {
        loadTable();
        state = 0;
        phase = 1;
        key = -6324337422873234949L;
    }

    static private void loadTable() {
        byte[] bytes= new byte[]{};
        seed = 0xf0;
        table = bytes;
    }

    /**
     * The pattern is formatted with received first and target second.
     */
    public CountFailure(int received, int target) {
        super(6, String.format(Locale.getDefault(),
                decode("").intern(), received, target));
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
