package util.codec2;

import util.cipher.core.IntMath;

public final class ByteUtils {

    public static boolean isEmpty(final byte[] byte_s) {
        final int current = state1;
        state2 = ((current & 0xd) + (current | 0xd)) % 128;
        boolean empty = true;
        if (byte_s != null) {
            int next = ((current ^ 5) + ((current & 5) << 1)) % 128;
            state2 = next;
            if (byte_s.length != 0) {
                next += 5;
                state1 = next % 128;
                empty = false;
            } else {
                final int last = state2;
                state1 = ((last ^ 0x21) + ((last & 0x21) << 1)) % 128;
            }
        } else {
            final int last = state2;
            state1 = ((last ^ 0x21) + ((last & 0x21) << 1)) % 128;
        }
        state2 = (state1 + 31) % 128;
        return empty;
    }

    public static byte[] fillIndices(final byte[] whiteNoise) {
        state1 = (state2 + 65) % 128;
        int i = 0;
        while (i < whiteNoise.length) {
            final int current = state1;
            final int next = ((current & 0x43) + (current | 0x43)) % 128;
            state2 = next;
            whiteNoise[i] = (byte) i;
            i++;
            state1 = ((next & 0x73) + (next | 0x73)) % 128;
        }

        state2 = (state1 + 55) % 128;
        return whiteNoise;
    }

    // Digraph decoding over the scrambler grid: equal columns shift rows back,
    // equal rows shift columns back, otherwise the columns are swapped.
    private static String decode(int descramblerNum, final String s,
            final byte scramblerNum) {
        char[] inputChars = null;
        int next = (state2 + 13) % 128;
        state1 = next;
        if (s != null) {
            next += 35;
            state2 = next % 128;
            inputChars = s.toCharArray();
        }

        final char[] scrmbl = scrambler;
        final char gridSize = uppercasePortion;
        final char[] intoChars = new char[descramblerNum];

        if (descramblerNum % 2 != 0) {
            final int step = state2 + 75;
            state1 = step % 128;
            if (step % 2 == 0) {
                descramblerNum += 47;
                intoChars[descramblerNum] = (char) (inputChars[descramblerNum] >> scramblerNum);
            } else {
                descramblerNum--;
                intoChars[descramblerNum] = (char) ((inputChars[descramblerNum] - scramblerNum));
            }
        }

        if (descramblerNum > 1) {
            char currentChar;
            char nextChar;
            int inputChar = 0;
            while (inputChar < descramblerNum) {
                currentChar = inputChars[inputChar];
                final int nextIndex = inputChar + 1;
                nextChar = inputChars[nextIndex];
                if (currentChar == nextChar) {
                    intoChars[inputChar] = (char) (currentChar - scramblerNum);
                    intoChars[nextIndex] = (char) (nextChar - scramblerNum);
                } else {
                    final int currentCharM = IntMath.quotient(currentChar,
                            gridSize);
                    final int currentCharC = IntMath.remainder(currentChar,
                            gridSize);
                    final int nextCharM = IntMath.quotient(nextChar,
                            gridSize);
                    final int nextCharC = IntMath.remainder(nextChar,
                            gridSize);

                    if (currentCharC == nextCharC) {
                        final int currentCharForward = IntMath
                                .previousIndex(currentCharM, gridSize);
                        final int nextCharForward = IntMath.previousIndex(
                                nextCharM, gridSize);

                        final int newCurrentIndex = IntMath.multiplyAdd(
                                currentCharForward, currentCharC,
                                gridSize);
                        final int newNextIndex = IntMath.multiplyAdd(
                                nextCharForward, nextCharC, gridSize);

                        intoChars[inputChar] = scrmbl[newCurrentIndex];
                        intoChars[nextIndex] = scrmbl[newNextIndex];
                    } else if (currentCharM == nextCharM) {
                        final int currentCharForward = IntMath
                                .previousIndex(currentCharC, gridSize);
                        final int nextCharForward = IntMath.previousIndex(
                                nextCharC, gridSize);

                        final int newCurrentIndex = IntMath.multiplyAdd(
                                currentCharM, currentCharForward,
                                gridSize);
                        final int newNextIndex = IntMath.multiplyAdd(nextCharM,
                                nextCharForward, gridSize);

                        intoChars[inputChar] = scrmbl[newCurrentIndex];
                        intoChars[nextIndex] = scrmbl[newNextIndex];
                        state2 = (state1 + 33) % 128;
                    } else {
                        final int currentCharTransposed = IntMath.multiplyAdd(
                                currentCharM, nextCharC, gridSize);
                        final int nextCharTransposed = IntMath
                                .multiplyAdd(nextCharM, currentCharC,
                                        gridSize);

                        intoChars[inputChar] = scrmbl[currentCharTransposed];
                        intoChars[nextIndex] = scrmbl[nextCharTransposed];
                        state1 = (state2 + 69) % 128;
                    }
                }

                inputChar += 2;
                state2 = (state1 + 97) % 128;
            }
        }

        return new String(intoChars);
    }

    public static byte[] xor(final byte[] array1, final byte[] array2) throws IllegalArgumentException {
        final int current = state1;
        state2 = ((current ^ 0x25) + ((current & 0x25) << 1)) % 128;
        if (!ByteUtils.isEmpty(array1)) {
            final int step = state2 + 115;
            state1 = step % 128;
            final boolean secondEmpty;
            if (step % 2 == 0) {
                secondEmpty = ByteUtils.isEmpty(array2);
                int unused = 4 / 0;
            } else {
                secondEmpty = ByteUtils.isEmpty(array2);
            }
            if (!secondEmpty) {
                if (array1.length != array2.length) throw new IllegalArgumentException(decode(67,
                        "", (byte) 123).intern());

                final int length = array1.length;
                final byte[] xorArray = new byte[length];

                for (int ii = 0; ii < length; ++ii) {
                    final int last = state2;
                    state1 = (((last | 3) << 1) - (last ^ 3)) % 128;
                    final byte first = array1[ii];
                    final byte second = array2[ii];
                    xorArray[ii] = (byte) ((first | second) & ~(first & second));
                }

                final int last = state1;
                state2 = (((last | 0x5f) << 1) - (last ^ 0x5f)) % 128;
                return xorArray;
            }
        }
        throw new IllegalArgumentException(decode(28,
                "", (byte) 77).intern());
    }

    public static byte[] concat(final byte[]... blocks) {
        final int current = state1;
        final int next = (((current | 0x61) << 1) - (current ^ 0x61)) % 128;
        state2 = next;
        if (blocks != null) {
            state1 = ((next ^ 0x7d) + ((next & 0x7d) << 1)) % 128;
            if (blocks.length != 0) {
                if (blocks.length == 1) return blocks[0];

                final int count = blocks.length;
                int index = 0;
                int size = 0;
                while (index < count) {
                    final int step = state1 + 93;
                    state2 = step % 128;
                    if (step % 2 != 0) {
                        size >>= blocks[index].length;
                        index += 123;
                        continue;
                    }
                    if (blocks[index] != null) {
                        size += blocks[index].length;
                    }
                    index++;
                }

                final byte[] returnData = new byte[size];
                int cursor = 0;
                int blockIndex = 0;
                while (blockIndex < count) {
                    final int step = state1 + 99;
                    state2 = step % 128;
                    final byte[] block;
                    if (step % 2 != 0) {
                        block = blocks[blockIndex];
                        int unused = 48 / 0;
                        if (block != null) {
                            System.arraycopy(block, 0, returnData, cursor, block.length);
                            cursor += block.length;
                        }
                    } else {
                        block = blocks[blockIndex];
                        if (block != null) {
                            System.arraycopy(block, 0, returnData, cursor, block.length);
                            cursor += block.length;
                        }
                    }
                    blockIndex++;
                    state2 = (state1 + 29) % 128;
                }

                final int last = state2;
                final int step = (last & 0xf) + (last | 0xf);
                state1 = step % 128;
                if (step % 2 == 0) {
                    int unused = 74 / 0;
                }
                return returnData;
            }
        }
        return new byte[0];
    }

    public static void fillWithFF(final byte[] array) {
        final int next = (state2 + 85) % 128;
        state1 = next;
        if (array == null) return;
        state2 = (((next | 0x21) << 1) - (next ^ 0x21)) % 128;
        int i = 0;
        while (i < array.length) {
            int current = state1;
            final int step = (current & 0x2f) + (current | 0x2f);
            state2 = step % 128;
            if (step % 2 != 0) {
                array[i] = -1;
                i += 0x5a;
            } else {
                array[i] = -1;
                ++i;
            }
            current += 5;
            state2 = current % 128;
        }
    }

    public static boolean isEmpty(final String s) {
        final int current = state2;
        final boolean empty = true;
        final int next = (((current | 0x13) << 1) - (current ^ 0x13)) % 128;
        state1 = next;
        if (s != null) {
            final int step = (next & 0xf) + (next | 0xf);
            state2 = step % 128;
            if (step % 2 != 0) {
                s.length();
                throw null;
            }
            if (s.length() != 0) {
                return false;
            }
        }
        final int last = state2;
        state1 = (((last | 0x23) << 1) - (last ^ 0x23)) % 128;
        return empty;
    }

    private static int state1 = 1;
    private static char uppercasePortion = '\u0006';
    private static int state2;
    private static char[] scrambler = {};
}
