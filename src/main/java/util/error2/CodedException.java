/*
 * An exception that carries an integer code and an optional detail text, and builds its message
 * from a char slice chosen by that code. Message prefixes come from decodeChars, which XORs
 * charTable entries with a multiple of mask and a per-call key. The static fields cursor and
 * counter are shared by every instance. Each constructor, getMessage, getCode, report and
 * decodeChars advance them, so the order of calls changes their values. report, run at the end of
 * construction, uses reflection to get a Class and a String, with method names built by decodeName
 * and decodeKey, and passes both to Checks.checkCondition.
 */
package util.error2;

import util.codec.Checks;

@SuppressWarnings("serial")
public class CodedException extends Exception {
    /**
     * Starts as an empty string so that the code-only constructor leaves getMessage appending
     * nothing rather than "null".
     */
    private String detail = "";
    private int code;

    /**
     * Constructs a new exception with the given error code.
     */
    public CodedException(int code) {
        super();
        this.code = code;
        // Runs last, after code and detail are assigned, so the reflective calls in report see a
        // fully set instance.
        this.report();
    }

    /**
     * Constructs Exception with given code and detail
     */
    public CodedException(int code, String detail) {
        super();
        this.code = code;
        // The decoded two-char prefix is stored with the detail here once, so getMessage can
        // append detail unchanged.
        this.detail = decodeChars(0, 2, '\0').intern() + detail;
        this.report();
    }

    /**
     * @return the message for the error code, followed by the code and the detail
     * (the detail is left out for unknown codes).
     * @see Exception#getMessage()
     */
    @Override
    public String getMessage() {
        // every message also advances the decoder state
        int state = counter + 106;
        // Since ~x equals -x-1, ~state + 2*state is state-1, so cursor becomes (counter+105)%128;
        // counter 1 gives 106.
        cursor = (~state + (state << 1)) % 128;
        // Each listed code decodes its own (offset, length) slice of charTable and appends the
        // code and the detail; 4 and every unlisted code fall to default, which leaves the detail
        // out.
        return switch (code) {
            case 0 -> {
                String s = decodeChars(2, 16, '\0').intern() + code + detail;
                cursor = (counter + 35) % 128;
                yield s;
            }

            case 1 -> {
                String s = decodeChars(18, 14, '\0').intern() + code + detail;
                int current = cursor;
                int mixed = current & 0x45;
                // (c|0x45)&~(c&0x45) is c^0x45, and subtracting ~(mixed<<1) then 1 adds mixed<<1,
                // so the sum is c+0x45: counter = (cursor+69)%128.
                counter = (((current | 0x45) & ~mixed) - ~(mixed << 1) - 1) % 128;
                yield s;
            }

            case 2 -> {
                String s = decodeChars(32, 22, '\0').intern() + code + detail;
                counter = (cursor + 87) % 128;
                yield s;
            }

            case 3 -> {
                String s = decodeChars(54, 26, '\0').intern() + code + detail;
                int current = counter;
                int flipped = current ^ 0x31;
                int shifted = (current & 0x31 | flipped) << 1;
                int negated = -flipped;
                // shifted is 2*(c|0x31) and negated is -(c^0x31); the XOR-plus-carry form adds
                // them, giving c+49.
                int next = (shifted ^ negated) + ((shifted & negated) << 1);
                cursor = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                yield s;
            }

            case 5 -> {
                String s = decodeChars(80, 26, '\ucb93').intern() + code + detail;
                int current = cursor;
                // (c&14)+(c|14) equals c+14, so next is cursor+13; cursor 20 gives 33.
                int next = (current & 0xe) + (0xe | current) - 1;
                counter = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                yield s;
            }

            case 6 -> {
                String s = decodeChars(142, 32, '\0').intern() + code + detail;
                int current = cursor;
                int mixed = current & 7;
                int combined = current ^ 7 | mixed;
                // combined is c|7, and mixed+combined is (c&7)+(c|7), so counter = (cursor+7)%128.
                counter = ((mixed ^ combined) + ((combined & mixed) << 1)) % 128;
                yield s;
            }

            case 7 -> {
                String s = decodeChars(106, 36, '\u40f6').intern() + code + detail;
                int current = cursor;
                int mixed = current & 0x49;
                int combined = (current | 0x49) & ~mixed;
                int shifted = mixed << 1;
                // combined is c^0x49 and shifted is 2*(c&0x49); 2*(a|b)-(a^b) equals a+b, so
                // counter = (cursor+73)%128.
                counter = (((combined | shifted) << 1) - (combined ^ shifted)) % 128;
                yield s;
            }

            case 8 -> {
                String s = decodeChars(174, 26, '\u5e59').intern() + code + detail;
                int next = counter + 57;
                cursor = next % 128;
                if (next % 2 != 0) {
                    int trap = 46 / 0;
                }
                yield s;
            }

            case 9 -> {
                String s = decodeChars(200, 32, '\0').intern() + code + detail;
                int current = cursor;
                // XOR plus the doubled AND is plain addition: next is cursor+29.
                int next = (current ^ 0x1d) + ((current & 0x1d) << 1);
                counter = next % 128;
                if (next % 2 == 0) {
                    int trap = 95 / 0;
                }
                yield s;
            }

            case 10 -> {
                String s = decodeChars(232, 32, '\ua787').intern() + code + detail;
                int current = cursor;
                int mixed = current & 0x73;
                int shifted = (current ^ 0x73 | mixed) << 1;
                int negated = -((current | 0x73) & ~mixed);
                // As in case 3, this adds 2*(c|0x73) and -(c^0x73), giving cursor+115.
                int next = (shifted ^ negated) + ((negated & shifted) << 1);
                counter = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                yield s;
            }

            case 11 -> {
                String s = decodeChars(264, 32, '\u8ab5').intern() + code + detail;
                int current = counter;
                // (c&0x5c)+(c|0x5c) is c+92, so next is counter+91.
                int next = (current & 0x5c) + (current | 0x5c) - 1;
                cursor = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                yield s;
            }

            case 12 -> {
                String s = decodeChars(296, 33, '\0').intern() + code + detail;
                int current = counter;
                int mixed = current & 0x5b;
                int combined = -(-(current ^ 0x5b | mixed));
                // The double negation leaves c|0x5b, and adding mixed gives counter+91.
                int next = (mixed ^ combined) + ((combined & mixed) << 1);
                cursor = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                yield s;
            }

            default -> {
                String s = decodeChars(329, 12, '\ua2d9').intern() + code;
                int current = cursor;
                int flipped = current & ~3 | ~current & 3;
                int shifted = (current & 3) << 1;
                // flipped is c^3 and shifted is 2*(c&3); (a&b)+(a|b) equals a+b, so next is
                // cursor+3.
                int next = (flipped & shifted) + (shifted | flipped);
                counter = next % 128;
                if (next % 2 == 0) {
                    int trap = 94 / 0;
                }
                yield s;
            }
        };
    }

    /**
     * Returns the stored code and sets counter from cursor+13, by the same identity as case 5.
     */
    public int getCode() {
        int current = cursor;
        int next = ((current | 0xe) << 1) - (current ^ 0xe) - 1;
        counter = next % 128;
        int parity = next % 2;
        int result = code;
        if (parity == 0) {
            int trap = 28 / 0;
        }
        return result;
    }

    /**
     * Passes this exception's class and a reflectively obtained string to {@link Checks}.
     */
    public void report() {
        try {
            int current = counter;
            int mixed = current & 0x61;
            // mixed+(c|0x61) equals counter+97; its parity becomes the flag handed to Checks.
            int next = mixed + (current ^ 0x61 | mixed);
            cursor = next % 128;
            boolean even = next % 2 == 0;
            byte zero = (byte) 0;
            Class<?> type;
            try {
                // Invokes a no-argument method found on Object, with its name built by
                // decodeName(0,0,0), and casts the result to Class.
                type = (Class<?>) Object.class.getMethod(decodeName(zero, zero, zero), (Class<?>[]) null).invoke(this, (Object[]) null);
            } catch (Throwable t) {
                // Reflective invoke wraps an exception thrown by the target in
                // InvocationTargetException; unwrapping rethrows the target's own exception.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            String name;
            try {
                byte first = keyBytes[0];
                name = (String) CodedException.class.getMethod(decodeKey(first, (byte) (first - 1), first), (Class<?>[]) null).invoke(this, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw t;
            }
            Checks.checkCondition(even, type, name);
            int after = counter;
            // 2*(a|17)-(a^17) is a+17, so cursor = (counter+17)%128 after the check.
            cursor = (((after | 0x11) << 1) - (after ^ 0x11)) % 128;
        } catch (Throwable t) {
            // rethrow's unchecked generic cast lets any Throwable, checked ones included, leave
            // report without being declared.
            throw rethrow(t);
        }
    }

    private static byte[] keyBytes;

    private static int keySize;

    static {
        initKeys();
    }

    private static void initKeys() {
        keyBytes = new byte[] {
        };
        keySize = 115;
    }

    /**
     * Produces keyLength = base*3+8 chars. The first is 116-step*3, and each later one subtracts
     * the next keyBytes entry, read from offset+6 upward, and adds 2. String(byte[],0) maps each
     * byte to a char with high byte 0.
     */
    private static String decodeKey(final int base, final byte offset, final short step) {
        int valueLimit = 116 - step * 3;
        int keyLength = base * 3 + 8;
        final byte[] localKeys = keyBytes;
        int currentPosition = offset + 5;
        final byte[] key = new byte[keyLength];
        int loopCount = 0;
        if (localKeys == null) {
            // When keyBytes is null, the start value is reflected around currentPosition+2
            // instead.
            valueLimit = currentPosition + (-valueLimit) + 2;
        }
        while (true) {
            currentPosition++;
            key[loopCount++] = (byte) valueLimit;
            if (loopCount == keyLength) {
                return new String(key, 0);
            }
            byte nextKeyByte = localKeys[currentPosition];
            valueLimit = valueLimit + (-nextKeyByte) + 2;
        }
    }

    private static byte[] tableBytes;

    private static int seedValue;

    static {
        initTable();
    }

    private static void initTable() {
        tableBytes = new byte[] {
        };
        seedValue = 242;
    }

    /**
     * Produces 8-3*shrink chars starting from 103+4*start. Each later char subtracts the next
     * tableBytes entry, read from index 4-4*position, and 4. With all zeros it yields 8 chars
     * starting at 103, reading from index 4.
     */
    private static String decodeName(final short start, final int position, final short shrink) {
        int currentCharIndex = start * 4 + 103;
        final byte[] localTableBytes = tableBytes;
        int shrinkBy = shrink * 3;
        int currentTablePosition = 4 - position * 4;
        final byte[] result = new byte[8 - shrinkBy];
        int tableIndex = 7 - shrinkBy;
        int charCount = -1;
        if (localTableBytes == null) {
            currentTablePosition++;
            currentCharIndex = tableIndex + (-currentCharIndex) - 4;
            charCount = -1;
        }
        while (true) {
            charCount++;
            result[charCount] = (byte) currentCharIndex;
            if (charCount == tableIndex) {
                return new String(result, 0);
            }
            byte nextByte = localTableBytes[currentTablePosition];
            currentTablePosition++;
            currentCharIndex = currentCharIndex + (-nextByte) - 4;
        }
    }
    /**
     * cursor and counter form the shared state that every decode and accessor advances.
     */
    private static int cursor=0;
    private static int counter=1;
    /**
     * Multiplied by the char index in decodeChars, so each position is XORed with a different long
     * before truncation to char.
     */
    private static long mask=-7202974359572942L;
    private static char[] charTable;
    
    static {
        charTable=new char[]{};
    }
    
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }
    
    private static String decodeChars(final int offset,final int length, final char key)  {
        // counter is fixed for the whole loop, so cursor and its parity are the same on every
        // pass, and a single branch runs for the whole call; cursor 0 gives counter 115 and
        // nextVal 154, the even branch.
        counter=(115+cursor)%128;
        final char[] result=new char[length];
        int i=0;

        while (i<length) {
            int nextVal=counter+39;
            cursor=nextVal%128;
            if( (nextVal % 2)!=0) {
                int cCase=charTable[offset*i];
                long intermed=cCase*(i & mask)*key;
                result[i]=(char)intermed;
                i=i+75;
            } else {
                int cCase=charTable[offset+i];
                long iXmask=i*mask;
                long intermed0=(cCase ^ iXmask);
                long intermed=(intermed0 ^ key);
                // Truncating to char keeps the low 16 bits of charTable[offset+i] ^ (i*mask) ^
                // key.
                result[i]=(char)intermed;
                i++;
            }
        }

        return new String(result);
    }
}
