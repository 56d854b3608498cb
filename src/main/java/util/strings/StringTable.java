/*
 * Holds 63 fixed text values that are rebuilt from one shared character table and handed out
 * through a lazily created singleton. The static block fills the table first. Constructing the
 * single instance then runs decode once per text field, in declaration order, and each field takes
 * its own consecutive slice of the table. Every accessor and every decode call steps the shared
 * counters stateA and stateB by odd amounts modulo 128. The accessors' parity checks rely on
 * stateA staying even and stateB odd. Callers get strings only by calling getInstance and then a
 * getter.
 */
package util.strings;

import java.nio.ByteBuffer;

public final class StringTable {

    /**
     * Multiplied by the character index inside decode and XORed into each character. After the
     * char cast, only the low 16 bits of that product reach the result. No shown code reassigns
     * it.
     */
    private static long seedKey = 1364926588121167791L;
    // Counters stepped on every access; their parity guards the lookups below.
    private static int stateA;
    /**
     * Starts odd so that the first getInstance call gives stateA an even value: (1 + 49) % 128 =
     * 50. Each later assignment adds an odd amount to the other counter, so stateA only ever
     * receives even values and stateB only odd ones, whatever order threads call in.
     */
    private static int stateB = 1;
    /**
     * Created once, inside the synchronized getInstance, and reused by every later call.
     */
    private static StringTable instance;
    /**
     * Holds 3249 chars, exactly the sum of all slice lengths. The last slice, text63, starts at
     * 3187 and has 62 chars, ending at 3249.
     */
    private static char[] charTable;

    static {
        try {
            // The buffer size must match the table length that the decode offsets assume.
            char[] buffer = new char[3249];
            // asCharBuffer reads two bytes per char in ByteBuffer's default big-endian order, so a
            // full table needs 6498 bytes. With fewer bytes, get throws BufferUnderflowException,
            // and class initialization fails.
            ByteBuffer.wrap("".getBytes("ISO-8859-1") ).asCharBuffer().get(buffer, 0, 3249);
            charTable = buffer;
        } catch (Throwable t) {
            // sneakyThrow rethrows t unchanged, even when t is checked. The outer throw is only
            // there so the compiler sees that the block ends here.
            throw sneakyThrow(t);
        }
    }

    /**
     * Slice 0 to 25 with a zero mask, so only the index term is XORed in. Each following offset
     * equals the previous offset plus the previous length, for example 26 + 63 = 89 for text03.
     * Resizing or reordering one field shifts every slice after it.
     */
    private String text01 = decode(26, 0, (char)0).intern();
    private String text02 = decode(63, 26, (char)0).intern();
    /**
     * A non-zero third argument is XORed into every character of this slice as an extra 16-bit
     * mask.
     */
    private String text03 = decode(69, 89, (char)31991).intern();
    private String text04 = decode(68, 158, (char)35853).intern();
    private String text05 = decode(21, 226, (char)0).intern();
    private String text06 = decode(140, 247, (char)33783).intern();
    private String text07 = decode(74, 387, (char)0).intern();
    private String text08 = decode(25, 461, (char)0).intern();
    private String text09 = decode(23, 486, (char)18715).intern();
    private String text10 = decode(20, 509, (char)47194).intern();
    private String text11 = decode(44, 529, (char)0).intern();
    private String text12 = decode(39, 573, (char)4679).intern();
    private String text13 = decode(38, 612, (char)880).intern();
    private String text14 = decode(37, 650, (char)0).intern();
    private String text15 = decode(57, 687, (char)933).intern();
    private String text16 = decode(39, 744, (char)6076).intern();
    private String text17 = decode(19, 783, (char)46802).intern();
    private String text18 = decode(29, 802, (char)0).intern();
    private String text19 = decode(43, 831, (char)35424).intern();
    private String text20 = decode(58, 874, (char)0).intern();
    private String text21 = decode(25, 932, (char)0).intern();
    private String text22 = decode(39, 957, (char)0).intern();
    private String text23 = decode(28, 996, (char)0).intern();
    private String text24 = decode(31, 1024, (char)0).intern();
    private String text25 = decode(42, 1055, (char)64102).intern();
    private String text26 = decode(48, 1097, (char)0).intern();
    private String text27 = decode(48, 1145, (char)0).intern();
    private String text28 = decode(43, 1193, (char)3209).intern();
    private String text29 = decode(37, 1236, (char)0).intern();
    private String text30 = decode(44, 1273, (char)0).intern();
    private String text31 = decode(44, 1317, (char)0).intern();
    private String text32 = decode(48, 1361, (char)28332).intern();
    private String text33 = decode(52, 1409, (char)50865).intern();
    private String text34 = decode(51, 1461, (char)40879).intern();
    private String text35 = decode(50, 1512, (char)0).intern();
    private String text36 = decode(50, 1562, (char)48178).intern();
    private String text37 = decode(51, 1612, (char)0).intern();
    private String text38 = decode(58, 1663, (char)0).intern();
    private String text39 = decode(82, 1721, (char)50460).intern();
    private String text40 = decode(56, 1803, (char)43701).intern();
    private String text41 = decode(83, 1859, (char)0).intern();
    private String text42 = decode(66, 1942, (char)0).intern();
    private String text43 = decode(28, 2008, (char)0).intern();
    private String text44 = decode(51, 2036, (char)0).intern();
    private String text45 = decode(52, 2087, (char)0).intern();
    /**
     * A two-char slice, 2139 to 2140, so the next field starts at 2141.
     */
    private String text46 = decode(2, 2139, (char)0).intern();
    private String text47 = decode(48, 2141, (char)0).intern();
    private String text48 = decode(52, 2189, (char)0).intern();
    private String text49 = decode(51, 2241, (char)0).intern();
    private String text50 = decode(47, 2292, (char)26197).intern();
    private String text51 = decode(51, 2339, (char)0).intern();
    private String text52 = decode(84, 2390, (char)52593).intern();
    private String text53 = decode(68, 2474, (char)0).intern();
    private String text54 = decode(84, 2542, (char)21041).intern();
    private String text55 = decode(100, 2626, (char)0).intern();
    private String text56 = decode(45, 2726, (char)0).intern();
    private String text57 = decode(88, 2771, (char)55997).intern();
    private String text58 = decode(83, 2859, (char)56477).intern();
    private String text59 = decode(67, 2942, (char)12268).intern();
    private String text60 = decode(64, 3009, (char)34826).intern();
    private String text61 = decode(40, 3073, (char)0).intern();
    private String text62 = decode(74, 3113, (char)0).intern();
    private String text63 = decode(62, 3187, (char)0).intern();

    /**
     * Private so that getInstance is the only way to build the table and run all 63 decode calls.
     */
    private StringTable() {}

    /**
     * Synchronized, so two first callers cannot both construct the instance and run the decode
     * calls twice. The getters below are not synchronized.
     */
    public static synchronized StringTable getInstance() {
        stateA = (stateB + 49) % 128;
        if (instance == null) {
            instance = new StringTable();
            // Recomputed from the odd stateB after construction, because the decode calls
            // overwrote stateA.
            stateA = (stateB + 3) % 128;
        }
        return instance;
    }

    /**
     * Traced from stateA = 50: stateB = 137 % 128 = 9, then stateA = 92 % 128 = 92. That is even,
     * so the NullPointerException from throw null is not raised.
     */
    public String getText07() {
        stateB = (stateA + 87) % 128;
        stateA = (stateB + 83) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text07;
    }

    public String getText20() {
        // stateB is odd, so adding 109 gives an even stateA and the ArithmeticException branch is
        // skipped.
        stateA = (stateB + 109) % 128;
        if (stateA % 2 != 0) {
            int unused = 17 / 0;
        }
        return text20;
    }

    public String getText08() {
        stateB = (stateA + 19) % 128;
        stateA = (stateB + 37) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text08;
    }

    public String getText26() {
        // Both checks test stateB built from the even stateA plus an odd amount, so each result is
        // odd.
        stateB = (stateA + 65) % 128;
        if (stateB % 2 == 0) {
            int unused = 11 / 0;
        }
        stateB = (stateA + 11) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text26;
    }

    public String getText06() {
        stateB = (stateA + 43) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text06;
    }

    public String getText27() {
        // No check follows, but both counters still advance, which changes the values the next
        // getter starts from.
        stateA = (stateB + 73) % 128;
        stateB = (stateA + 21) % 128;
        return text27;
    }

    public String getText22() {
        stateB = (stateA + 7) % 128;
        if (stateB % 2 == 0) {
            int unused = 27 / 0;
        }
        return text22;
    }

    public String getText25() {
        stateB = (stateA + 31) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        stateB = (stateA + 75) % 128;
        return text25;
    }

    public String getText28() {
        // Only the counter changes. The stored field is returned as is.
        stateB = (stateA + 115) % 128;
        return text28;
    }

    public String getText30() {
        stateB = (stateA + 27) % 128;
        if (stateB % 2 == 0) {
            int unused = 90 / 0;
        }
        stateB = (stateA + 79) % 128;
        if (stateB % 2 == 0) {
            int unused = 35 / 0;
        }
        return text30;
    }

    public String getText33() {
        stateB = (stateA + 93) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        // Rebuilt from the stateB just checked, so stateA returns to even before its own check.
        stateA = (stateB + 83) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text33;
    }

    public String getText29() {
        stateA = (stateB + 31) % 128;
        return text29;
    }

    public String getText10() {
        stateB = (stateA + 3) % 128;
        stateA = (stateB + 101) % 128;
        return text10;
    }

    public String getText32() {
        stateB = (stateA + 65) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        stateA = (stateB + 9) % 128;
        return text32;
    }

    public String getText02() {
        stateB = (stateA + 87) % 128;
        return text02;
    }

    public String getText31() {
        stateA = (stateB + 35) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        stateB = (stateA + 123) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text31;
    }

    public String getText37() {
        stateB = (stateA + 35) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        stateA = (stateB + 83) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text37;
    }

    public String getText11() {
        stateB = (stateA + 115) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        stateA = (stateB + 125) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text11;
    }

    public String getText36() {
        stateB = (stateA + 93) % 128;
        if (stateB % 2 == 0) {
            int unused = 91 / 0;
        }
        return text36;
    }

    public String getText42() {
        stateB = (stateA + 29) % 128;
        if (stateB % 2 == 0) {
            int unused = 60 / 0;
        }
        stateB = (stateA + 39) % 128;
        return text42;
    }

    public String getText35() {
        stateA = (stateB + 95) % 128;
        return text35;
    }

    public String getText04() {
        stateA = (stateB + 113) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        stateB = (stateA + 73) % 128;
        return text04;
    }

    public String getText39() {
        stateA = (stateB + 79) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text39;
    }

    public String getText45() {
        stateA = (stateB + 63) % 128;
        if (stateA % 2 != 0) {
            int unused = 91 / 0;
        }
        return text45;
    }

    public String getText05() {
        stateA = (stateB + 59) % 128;
        if (stateA % 2 != 0) {
            int unused = 47 / 0;
        }
        stateB = (stateA + 69) % 128;
        return text05;
    }

    public String getText41() {
        // Reads stateB once into previous, so both stateA writes share one base. With previous =
        // 9, the values are 36 and 64, both even.
        int previous = stateB;
        stateA = (previous + 27) % 128;
        if (stateA % 2 != 0) {
            int unused = 14 / 0;
        }
        stateA = (previous + 55) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text41;
    }

    public String getText44() {
        stateB = (stateA + 83) % 128;
        stateA = (stateB + 95) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text44;
    }

    public String getText12() {
        // As in getText41, both checks use the same odd base. For example, 9 gives 54 and 18.
        int previous = stateB;
        stateA = (previous + 45) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        stateA = (previous + 9) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text12;
    }

    public String getText40() {
        stateB = (stateA + 5) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text40;
    }

    public String getText15() {
        // With previous = 9, the two results are 126 and 92, both even, so neither throw is
        // reached.
        int previous = stateB;
        stateA = (previous + 117) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        stateA = (previous + 83) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text15;
    }

    public String getText38() {
        stateA = (stateB + 91) % 128;
        stateB = (stateA + 111) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text38;
    }

    public String getText53() {
        stateA = (stateB + 115) % 128;
        return text53;
    }

    public String getText03() {
        stateA = (stateB + 97) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text03;
    }

    public String getText51() {
        stateA = (stateB + 87) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text51;
    }

    public String getText48() {
        // Chains both counters: an odd stateB gives an even stateA, which gives an odd stateB
        // again.
        stateA = (stateB + 49) % 128;
        stateB = (stateA + 45) % 128;
        return text48;
    }

    public String getText47() {
        stateB = (stateA + 85) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text47;
    }

    public String getText14() {
        stateA = (stateB + 89) % 128;
        stateB = (stateA + 11) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text14;
    }

    public String getText13() {
        stateB = (stateA + 39) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text13;
    }

    public String getText18() {
        stateA = (stateB + 115) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text18;
    }

    public String getText50() {
        stateA = (stateB + 79) % 128;
        if (stateA % 2 != 0) {
            int unused = 7 / 0;
        }
        return text50;
    }

    public String getText19() {
        stateA = (stateB + 57) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text19;
    }

    public String getText57() {
        // Adding 1 to the even stateA is the smallest step that keeps stateB odd.
        stateB = (stateA + 1) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text57;
    }

    public String getText09() {
        stateB = (stateA + 31) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text09;
    }

    public String getText52() {
        stateA = (stateB + 15) % 128;
        if (stateA % 2 != 0) {
            int unused = 93 / 0;
        }
        return text52;
    }

    public String getText54() {
        stateB = (stateA + 85) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text54;
    }

    public String getText21() {
        stateA = (stateB + 59) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        stateB = (stateA + 87) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text21;
    }

    public String getText55() {
        stateB = (stateA + 31) % 128;
        if (stateB % 2 == 0) {
            int unused = 77 / 0;
        }
        return text55;
    }

    public String getText56() {
        stateA = (stateB + 93) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text56;
    }

    public String getText60() {
        stateA = (stateB + 123) % 128;
        stateB = (stateA + 25) % 128;
        return text60;
    }

    public String getText62() {
        stateB = (stateA + 5) % 128;
        stateA = (stateB + 113) % 128;
        return text62;
    }

    public String getText16() {
        stateB = (stateA + 57) % 128;
        if (stateB % 2 == 0) {
            int unused = 84 / 0;
        }
        return text16;
    }

    public String getText59() {
        stateA = (stateB + 115) % 128;
        if (stateA % 2 != 0) {
            throw null;
        }
        return text59;
    }

    public String getText63() {
        stateA = (stateB + 59) % 128;
        stateB = (stateA + 99) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text63;
    }

    public String getText61() {
        // Two chained steps. The even stateA gives an odd stateB, which gives an even stateA
        // again, so the 0 / 0 branch is skipped.
        stateB = (stateA + 101) % 128;
        stateA = (stateB + 23) % 128;
        if (stateA % 2 != 0) {
            int unused = 0 / 0;
        }
        return text61;
    }

    public String getText23() {
        stateB = (stateA + 91) % 128;
        if (stateB % 2 == 0) {
            int unused = 7 / 0;
        }
        return text23;
    }

    public String getText24() {
        // For example, stateB = 9 gives stateA = 122 and stateB = 245 % 128 = 117, which is odd,
        // so no throw.
        stateA = (stateB + 113) % 128;
        stateB = (stateA + 123) % 128;
        if (stateB % 2 == 0) {
            throw null;
        }
        return text24;
    }

    // Builds a string from a slice of the character table.
    private static String decode(int length, int offset, char m) {
        // The result has exactly length chars, and length 0 returns an empty string. Characters
        // are read from charTable starting at offset, which must leave length chars before index
        // 3249.
        char[] values = new char[length];
        // Runs during construction for each text field, which moves both counters before any
        // getter is called.
        stateB = (stateA + 107) % 128;
        int i = 0;
        while (i < length) {
            // stateB is odd here, so next is even. The condition below is false on every pass, and
            // each character comes from the XOR step.
            int next = stateB + 55;
            stateA = next % 128;
            if (next % 2 != 0) {
                values[i] = (char)((charTable[offset >> i] - (i + seedKey)) & m);
                i += 66;
                continue;
            }
            // Character i is the table char XOR i times seedKey XOR m, cast back to char to keep
            // the low 16 bits. For i = 0 the product is zero, so the first character is just
            // charTable[offset] ^ m. With m = 0 only the index term changes each char.
            values[i] = (char)((charTable[offset + i]) ^ (i * seedKey) ^ m);
            i++;
        }
        return new String(values);
    }

    /**
     * The cast to T is unchecked because generics are erased. At run time t is thrown exactly as
     * passed in.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T)t;
    }
}
