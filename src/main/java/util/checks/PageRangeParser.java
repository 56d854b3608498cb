package util.checks;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.NavigableMap;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.crypto.block.CharMath;
import util.errors.FormatFailure;
import util.errors.IndexFailure;
import util.errors.RangeFailure;
import util.descriptor.FieldType;
import util.model.Node2;

public class PageRangeParser {

    private static Pattern headerPattern;

    private final NavigableMap<Integer, String> pages = new TreeMap<>();

    // Rolling state counters; some of their parities abort the running call.
    private static int scratch;
    private static int counter = 1;

    static {
        initialize();
        headerPattern = null;
        int next = counter + 33;
        scratch = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Parses the first entry of the input into the pages and continues with the rest of the input.
     *
     * @param data the data
     * @return {@code true} once the whole input has been consumed
     * @throws ParseException if the input does not match or its data is too short
     */
    @NonNull
    public Boolean parse(final String data) throws ParseException {

        counter = (scratch + 17) % 128;

        if (headerPattern == null) {
            scratch = (counter + 19) % 128;
            headerPattern = Pattern.compile(decrypt("", (byte) 27, 28).intern(), Pattern.DOTALL);
            counter = (scratch + 95) % 128;
        }

        final Matcher matcher = headerPattern.matcher(data);

        if (matcher.find()) {
            counter = (scratch + 37) % 128;
            if (matcher.groupCount() >= 3) {

                final int length = Integer.parseInt(matcher.group(2));
                if (matcher.group(3).length() < length) {
                    throw new ParseException(5, String.format(Locale.getDefault(), decrypt("", (byte) 86, 32).intern(), matcher.group(1), matcher.group(3)));
                }

                final int startIndex = Integer.parseInt(matcher.group(1));
                final String eArticle = matcher.group(3).substring(0, length);

                if (pages.containsKey(startIndex)) {
                    throw new FormatFailure(startIndex, eArticle);
                }

                pages.put(startIndex, eArticle);

                if (length + 4 == data.length()) {
                    counter = (scratch + 65) % 128;
                    scratch = (counter + 19) % 128;

                    return true;
                } else {
                    final int nextStart = length + 4;
                    final Boolean out = parse(data.substring(nextStart));

                    int next = scratch + 93;
                    counter = next % 128;
                    if (next % 2 == 0) {
                        throw null;
                    }

                    return out;
                }
            }
        }

        throw new ParseException(4, String.format(Locale.getDefault(), decrypt("", (byte) 102, 40).intern(), data));
    }

    public void clear() {
        int next = scratch + 61;
        counter = next % 128;
        pages.clear();
        if (next % 2 == 0) {
            throw null;
        }
    }

    public NavigableMap<Integer, String> getPages() {
        int next = counter + 73;
        scratch = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        final NavigableMap<Integer, String> result = pages;
        int check = counter + 49;
        scratch = check % 128;
        if (check % 2 != 0) {
            int failure = 78 / 0;
        }
        return result;
    }


    private static char shift;
    private static char[] alphabet;

    public static void initialize() {
        shift = '\u0007';
        alphabet = new char[]{};
    }

    // Decodes character pairs by a grid substitution over the alphabet, keyed by the shift character.
    private static String decrypt(String encrypted, byte delta, int decryptedLength) {
        char[] chars = encrypted != null ? encrypted.toCharArray() : null;
        final char[] charSet = alphabet;
        final char splitter = shift;
        final char[] decrypted = new char[decryptedLength];
        int length = decryptedLength;

        if (length % 2 != 0) {
            scratch = (counter + 87) % 128;
            length--;
            decrypted[length] = (char) (chars[length] - delta);
        }
        if (length > 1) {
            for (int e = 0; e < length; e += 2) {
                scratch = (counter + 39) % 128;
                final char first = chars[e];
                final int next = e + 1;
                final char second = chars[next];
                if (first == second) {
                    decrypted[e] = (char) (first - delta);
                    decrypted[next] = (char) (second - delta);
                } else {
                    final int eDiv = CharMath.rowOf(first, splitter);
                    final int eMod = CharMath.columnOf(first, splitter);
                    final int e1Div = CharMath.rowOf(second, splitter);
                    final int e1Mod = CharMath.columnOf(second, splitter);
                    if (eMod == e1Mod) {
                        scratch = (counter + 115) % 128;
                        final int shiftedRow = CharMath.advance(eDiv, splitter);
                        final int shiftedRow1 = CharMath.advance(e1Div, splitter);
                        final int index = CharMath.indexAt(shiftedRow, eMod, splitter);
                        final int index1 = CharMath.indexAt(shiftedRow1, e1Mod, splitter);
                        decrypted[e] = charSet[index];
                        decrypted[next] = charSet[index1];
                    } else if (eDiv == e1Div) {
                        final int shiftedColumn = CharMath.advance(eMod, splitter);
                        final int shiftedColumn1 = CharMath.advance(e1Mod, splitter);
                        final int index = CharMath.indexAt(eDiv, shiftedColumn, splitter);
                        final int index1 = CharMath.indexAt(e1Div, shiftedColumn1, splitter);
                        decrypted[e] = charSet[index];
                        decrypted[next] = charSet[index1];
                    } else {
                        final int index = CharMath.indexAt(eDiv, e1Mod, splitter);
                        final int index1 = CharMath.indexAt(e1Div, eMod, splitter);
                        decrypted[e] = charSet[index];
                        decrypted[next] = charSet[index1];
                    }
                }
            }
        }
        return new String(decrypted);
    }

    /**
     * Fails unless the pages hold an entry within the position's range.
     *
     * @param pages the pages
     * @param pos   the pos
     * @throws RangeFailure if no entry lies in the range
     */
    public static void requireExisting(final SortedMap<Integer, Node2> pages, final FieldType pos) throws RangeFailure {
        scratch = (counter + 87) % 128;
        if (pages.subMap(pos.getStart(), pos.getEnd() + 1).isEmpty()) {
            throw new RangeFailure(pos);
        }
        int next = counter + 7;
        scratch = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Fails if the pages hold any entry within the position's range.
     *
     * @param pages the pages
     * @param pos   the pos
     * @throws IndexFailure if an entry lies in the range
     */
    public static void requireAbsent(final SortedMap<Integer, Node2> pages, final FieldType pos) throws IndexFailure {
        scratch = (counter + 47) % 128;
        if (!pages.subMap(pos.getStart(), pos.getEnd() + 1).isEmpty()) {
            throw new IndexFailure(pos);
        }
        int next = counter + 109;
        scratch = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }
}
