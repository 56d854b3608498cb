/*
 * Reads an XML document from a stream into a Codec. parse gets a factory by reflection, asks it
 * for an XmlPullParser, sets one option on it, hands it the stream, and passes it to parseDict.
 * parseDict walks events to the end of the document and, on a start tag with a decoded name, calls
 * parseValue, which gathers attribute pairs from three kinds of child elements into maps kept in a
 * Codec.Dict. Each call on the parser goes through reflection, with class and method names built
 * by decodeLiteral from decodeKey and keyBase, and element and attribute names produced by
 * decodeText. The static counters guardState and guardStep are rewritten by the parsing methods
 * and by decodeText, so the order of earlier calls decides which side later parity checks take.
 */
package util.app.scan.parser;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import util.fault.DecodeException;

public final class XmlDocumentParser {

    /**
     * Base value, mixed with masks, offsets and shifts, that forms the offset and span arguments
     * of many decodeLiteral calls; set by initTables.
     */
    private static int keyBase;
    /**
     * Byte table that decodeLiteral reads from as it builds class and method names; the reflective
     * lookups also read fixed indices 27, 28, 49, 86 and 133 of it directly.
     */
    private static byte[] decodeKey = null;
    // Running values that decide which side of the alternating checks is taken.
    private static int guardState;
    /**
     * Second running counter. Every update sets one counter from the other plus a constant, modulo
     * 128, so both stay within 0 to 127.
     */
    private static int guardStep;
    /**
     * Lookup table that decodeText indexes with source values shifted by its addend; each entry
     * read, less subtractData, becomes one output char.
     */
    private static char[] tableData;
    /**
     * Amount that decodeText subtracts from each table entry it reads on its main paths.
     */
    private static int subtractData;
    /**
     * When true, decodeText builds its result from the fallback bytes and returns before the other
     * paths are tried.
     */
    private static boolean useTableData;
    /**
     * Only consulted when useTableData is false; true selects the alphabet characters, false
     * selects the int array.
     */
    private static boolean useTableChars;

    private final String nullKey = null;
    /**
     * Each of these initialisers runs decodeText once as the instance is built, so construction
     * alone advances guardState seven times before parse is first called.
     */
    private final String keyOne = decodeText(null, null, 0x7F, "").intern();
    private final String keyTwo = decodeText(null, null, 0x7F, "").intern();
    private final String keyThree = decodeText(null, null, 0x7F, "").intern();
    private final String keyFour = decodeText(null, null, 0x7F, "").intern();
    private final String keyFive = decodeText(null, null, 0x7F, "").intern();
    private final String keySix = decodeText(null, null, 0x7F, "").intern();
    private final String keySeven = decodeText(null, null, 0x7F, "").intern();

    static {
        // Runs first so that decodeKey and keyBase are set before anything else in the class needs
        // them; after it, both flags start true, so decodeText begins on its fallback-bytes path.
        initTables();
        guardState = 0;
        guardStep = 1;
        tableData = new char[]{};
        subtractData = 271;
        useTableData = true;
        useTableChars = true;
    }

    /**
     * Returns whatever parseDict builds from the stream. A null stream is replaced by the bytes of
     * a StringDecoder value, and DecodeException 121 is raised if that value is null.
     * XmlPullParserException becomes code 109; every other throwable, checked ones included, is
     * rethrown unchanged through sneakyThrow.
     */
    public Codec parse(final InputStream inputStream) throws DecodeException {
        // Entry check on the shared counters: guardStep takes step modulo 128, and the call throws
        // when step is even. For example, guardState 0 gives step 39, which is odd, so the call
        // goes on with guardStep 39.
        int step = guardState + 39;
        guardStep = step % 128;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }

        // Fetch or use the given inputStream.
        InputStream iStream = inputStream;
        // Only a null argument uses the fallback source; a caller's stream is passed on to the
        // parser as it is.
        if (inputStream == null) {
            StringDecoder decoder = new StringDecoder();
            String encoded = decoder.getValue();

            // With no value there is nothing to read, so the error is raised before any parser is
            // built.
            if (encoded == null) {
                throw new DecodeException(121, null);
            }

            // The string is turned into bytes with a charset whose name comes from decodeText;
            // Charset.forName throws for a name it does not know.
            Charset charset = Charset.forName(decodeText(null, null, 0x7F, "").intern());
            ByteArrayInputStream bais = new ByteArrayInputStream(encoded.getBytes(charset));
            iStream = bais;
        }

        try {
            final byte[] key = decodeKey;
            Codec dict = null;
            Object factory = null;

            try {
                // The invoke target is null, so the method found here is called as a static
                // no-argument method, and its result is kept as the factory.
                final Class<?> clazz = Class.forName(decodeLiteral(key[86], key[86], (byte) (key[86] | 8)));
                final byte nameOffset = (byte) (keyBase & 0x3d);
                final Method method = clazz.getMethod(decodeLiteral(nameOffset, (byte) (nameOffset - 4), key[27]), (Class<?>[]) null);
                factory = method.invoke(null, (Object[]) null);
            }
            catch (Throwable t) {
                // Reflection wraps exceptions thrown by the invoked method; rethrowing the cause
                // lets the outer catch see the real XmlPullParserException. A lookup failure has
                // no cause and is rethrown as it is.
                final Throwable target = t.getCause();
                if (target == null) {
                    throw t;
                }
                throw target;
            }

            XmlPullParser xmlPullParser = null;

            try {
                // Same class as before, but this time a no-argument instance method is called on
                // the factory; a result that is not an XmlPullParser fails the cast with
                // ClassCastException.
                final Class<?> clazz = Class.forName(decodeLiteral(key[86], key[86], (byte) (key[86] | 8)));
                final Method method = clazz.getMethod(decodeLiteral((byte) 67, (byte) (keyBase & 0x37), key[27]), (Class<?>[]) null);
                final Object result = method.invoke(factory, (Object[]) null);
                xmlPullParser = (XmlPullParser) result;
            }
            catch (Throwable t) {
                final Throwable target = t.getCause();
                if (target == null) {
                    throw t;
                }
                throw target;
            }

            final String flagName = decodeText(null, null, 0x7F, "").intern();

            try {
                final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                // A method taking a String and a boolean is called on the parser with flagName and
                // false, before any input is set.
                final Method method = clazz.getMethod(decodeLiteral((byte) (keyBase & 0x1ed), key[133], (byte) (key[133] >>> 1)), new Class<?>[]{String.class, boolean.class});
                final Object[] args = new Object[]{flagName, false};
                method.invoke(xmlPullParser, args);
            }
            catch (Throwable t) {
                final Throwable target = t.getCause();
                if (target == null) {
                    throw t;
                }
                throw target;
            }

            /* Hand the stream to the parser and read the document. */
            final String option = decodeText(null, null, 0x7F, "").intern();

            try {
                final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                // The name offset is the negation of key[28], narrowed to a byte; OR-ing it with 9
                // sets bits 0 and 3 to form the span argument.
                final byte nameOffset = (byte) -key[28];
                // The lookup needs the exact parameter types (InputStream, String); iStream and
                // option are then passed in that order.
                final Method method = clazz.getMethod(decodeLiteral(nameOffset, (byte) (nameOffset | 9), (byte) (keyBase & 0x2d)), new Class<?>[]{InputStream.class, String.class});
                final Object[] args = new Object[]{iStream, option};
                method.invoke(xmlPullParser, args);
            }
            catch (Throwable t) {
                final Throwable target = t.getCause();
                if (target == null) {
                    throw t;
                }
                throw target;
            }

            // A null result means parseDict reached the end of the document without creating a
            // Codec.
            dict = parseDict(xmlPullParser);

            // Exit check: guardStep is derived from guardState, and guardState from guardStep. For
            // example, guardState 10 gives guardStep 117 and exitStep 128, which is even, so
            // guardState becomes 0 and dict is returned.
            guardStep = (guardState + 107) % 128;
            int exitStep = guardStep + 11;
            guardState = exitStep % 128;
            if (exitStep % 2 != 0) {
                throw new NullPointerException();
            }
            return dict;
        }
        catch (XmlPullParserException xpe) {
            // XmlPullParserException unwrapped from the reflective calls is mapped to code 109.
            // IOException has no handler here, so it goes through the next catch unchanged.
            throw new DecodeException(109, null);
        }
        catch (Throwable t) {
            // sneakyThrow lets checked throwables, such as IOException, leave a method that only
            // declares DecodeException.
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads the parser until the end of the document and collects the
     * matching elements into a Codec object.
     *
     * @param xpp the object implementing XmlPullParser, positioned at the
     * start of the document.
     * @return The Codec object filled from the given data, or null if the
     * document had no start event.
     */
    private Codec parseDict(final XmlPullParser xpp) throws DecodeException {
        // Entry check: the call throws when guardState plus 121 is even.
        int step = guardState + 121;
        guardStep = step % 128;
        if (step % 2 == 0) {
            throw new NullPointerException();
        }
        // Code 115 is raised before any reflective call is made on a missing parser.
        if (null == xpp) {
            throw new DecodeException(115, null);
        }
        try {
            Codec dict = null;
            int status;
            try {
                final byte[] key = decodeKey;
                final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                // A no-argument method whose result is cast to Integer gives the starting event
                // code. It is read rather than advanced, so the current event is handled first.
                final Method method = clazz.getMethod(decodeLiteral(key[49], (byte) (keyBase >>> 2), key[86]), (Class<?>[]) null);
                final Object result = method.invoke(xpp, (Object[]) null);
                status = (Integer) result;
            }
            catch (Throwable t) {
                final Throwable target = t.getCause();
                if (target == null) {
                    throw t;
                }
                throw target;
            }
            // guardState is recomputed from the guardStep that was set at entry.
            guardState = (guardStep + 111) % 128;

            // Each pass handles the current event and then advances the parser with a different
            // no-argument method. Only END_DOCUMENT leaves the loop.
            while (true) {
                if (status == XmlPullParser.END_DOCUMENT) {
                    // Exit check: the method throws when guardStep plus 3 is odd; otherwise it
                    // returns dict, which is null if no START_DOCUMENT was seen.
                    int exitStep = guardStep + 3;
                    guardState = exitStep % 128;
                    if (exitStep % 2 != 0) {
                        throw new NullPointerException();
                    }
                    guardStep = (guardState + 29) % 128;
                    return dict;
                }
                guardStep = (guardState + 35) % 128;

                // START_DOCUMENT creates the Codec that later entries go into. Events other than
                // START_TAG only advance the parser.
                switch (status) {
                    case XmlPullParser.START_DOCUMENT:
                        dict = new Codec();
                        break;
                    case XmlPullParser.START_TAG:
                        Object label;
                        try {
                            final byte[] key = decodeKey;
                            final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                            // The element's name is read with a no-argument method and kept as an
                            // Object, because equals below accepts any type.
                            final Method method = clazz.getMethod(decodeLiteral((byte) (keyBase + 4), (byte) (keyBase & 0x3d), key[86]), (Class<?>[]) null);
                            label = method.invoke(xpp, (Object[]) null);
                        }
                        catch (Throwable t) {
                            final Throwable target = t.getCause();
                            if (target == null) {
                                throw t;
                            }
                            throw target;
                        }

                        // Here the comparison is case-sensitive, unlike the name checks in
                        // parseValue, which use equalsIgnoreCase.
                        if (decodeText(null, null, 0x7F, "").intern().equals(label)) {
                            // The parity of branchStep chooses the end-tag name given to
                            // parseValue: odd decodes with addend 0x0d, even with 0x7F. Either way
                            // the Dict is stored under ValueKind.DICT.
                            int branchStep = guardStep + 77;
                            guardState = branchStep % 128;
                            Codec.Dict d = null;
                            if (branchStep % 2 != 0) {
                                d = parseValue(dict, xpp, decodeText(null, null, 0x0d, "").intern());
                                dict.put(Codec.ValueKind.DICT, d);
                            } else {
                                d = parseValue(dict, xpp, decodeText(null, null, 0x7F, "").intern());
                                dict.put(Codec.ValueKind.DICT, d);
                            }
                        }
                        break;
                }

                try {
                    final byte[] key = decodeKey;
                    final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                    // This is the advance call; with offset 101 and span 31 decodeLiteral builds a
                    // four-byte name. The event it returns is handled on the next pass.
                    final Method method = clazz.getMethod(decodeLiteral((byte) 101, (byte) 31, key[27]), (Class<?>[]) null);
                    final Object result = method.invoke(xpp, (Object[]) null);
                    status = (Integer) result;
                }
                catch (Throwable t) {
                    final Throwable target = t.getCause();
                    if (target == null) {
                        throw t;
                    }
                    throw target;
                }
            }
        }
        catch (XmlPullParserException xpe) {
            // Parser errors map to 109 and I/O errors to 110; DecodeException raised inside the
            // loop reaches the last catch and is rethrown unchanged.
            throw new DecodeException(109, null);
        }
        catch (IOException ioe) {
            throw new DecodeException(110, null);
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Reads value pairs from the matching start tags into three maps until
     * the end tag named startTag, then returns them in a Codec.Dict.
     *
     * @param dict the Codec object the resulting Codec.Dict belongs to.
     * @param xpp the object implementing XmlPullParser, positioned inside the
     * element to read.
     * @param startTag the name of the element whose end tag stops reading.
     * @return A Codec.Dict holding the three collected maps.
     */
    private Codec.Dict parseValue(final Codec dict,
            final XmlPullParser xpp,
            final String startTag) throws DecodeException {

        // Entry check: the call throws when guardStep plus 47 is odd.
        int step = guardStep + 47;
        guardState = step % 128;
        if (step % 2 != 0) {
            throw new NullPointerException();
        }

        // The three arguments are checked in order, giving codes 114, 115 and 116.
        // TextUtils.isEmpty is true for both null and a zero-length name.
        if (null == dict) {
            throw new DecodeException(114, null);
        }

        if (null == xpp) {
            throw new DecodeException(115, null);
        }

        if (true == TextUtils.isEmpty(startTag)) {
            throw new DecodeException(116, null);
        }

        try {
            // Each map is created only when its first matching child element is seen, so a kind
            // with no such child ends up as null in the Dict.
            Map<Object, Object> primary = null;
            Map<Object, Object> secondary = null;
            Map<Object, Object> tertiary = null;

            boolean finished = false;
            int status;
            try {
                final byte[] key = decodeKey;
                final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                // The current event is read, not advanced. Because parseDict calls this method on
                // a start tag, the first event seen is that tag, and it too is checked against the
                // three child names.
                final Method method = clazz.getMethod(decodeLiteral(key[49], (byte) (keyBase >>> 2), key[86]), (Class<?>[]) null);
                final Object result = method.invoke(xpp, (Object[]) null);
                status = (Integer) result;
            }
            catch (Throwable t) {
                final Throwable target = t.getCause();
                if (target == null) {
                    throw t;
                }
                throw target;
            }

            // The body runs at least once and stops after the pass in which the end tag named
            // startTag is seen.
            do {
                switch (status) {
                    // End tags with other names are ignored, so closing nested children does not
                    // stop reading. The match ignores case: with startTag "x", an end tag "X" also
                    // finishes.
                    case XmlPullParser.END_TAG: {
                        String label;
                        try {
                            final byte[] key = decodeKey;
                            final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                            final Method method = clazz.getMethod(decodeLiteral((byte) (keyBase + 4), (byte) (keyBase & 0x3d), key[86]), (Class<?>[]) null);
                            final Object result = method.invoke(xpp, (Object[]) null);
                            label = (String) result;
                        }
                        catch (Throwable t) {
                            final Throwable target = t.getCause();
                            if (target == null) {
                                throw t;
                            }
                            throw target;
                        }

                        if (true == startTag.equalsIgnoreCase(label)) {
                            guardState = (guardStep + 25) % 128;
                            guardStep = (guardState + 91) % 128;
                            finished = true;
                        }
                        break;
                    }
                    // The three decoded names are tried in order and the first match wins; start
                    // tags that match none of them are skipped.
                    case XmlPullParser.START_TAG: {
                        final byte[] key = decodeKey;
                        String label;
                        try {
                            final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                            final Method method = clazz.getMethod(decodeLiteral((byte) (keyBase + 4), (byte) (keyBase & 0x3d), key[86]), (Class<?>[]) null);
                            final Object result = method.invoke(xpp, (Object[]) null);
                            label = (String) result;
                        }
                        catch (Throwable t) {
                            final Throwable target = t.getCause();
                            if (target == null) {
                                throw t;
                            }
                            throw target;
                        }

                        if (true == decodeText(null, null, 0x7F, "").intern().equalsIgnoreCase(label)) {
                            // Check in this branch: ArithmeticException is thrown when guardStep
                            // plus 29 is odd.
                            int checkStep = guardStep + 29;
                            guardState = checkStep % 128;
                            if (checkStep % 2 != 0) {
                                throw new ArithmeticException("/ by zero");
                            }
                            if (null == primary) {
                                primary = new HashMap<Object, Object>();
                            }
                            final String firstArg = decodeText(null, null, 0x7F, "").intern();
                            Object entryKey;
                            try {
                                final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                                // A method taking two Strings is called with null first and a
                                // decoded name second; the first call's result becomes the map key
                                // and the second's the value.
                                final Method method = clazz.getMethod(decodeLiteral((byte) (keyBase - 2), (byte) -key[28], key[86]), new Class<?>[]{String.class, String.class});
                                final Object[] args = new Object[]{null, firstArg};
                                entryKey = method.invoke(xpp, args);
                            }
                            catch (Throwable t) {
                                final Throwable target = t.getCause();
                                if (target == null) {
                                    throw t;
                                }
                                throw target;
                            }
                            final String secondArg = decodeText(null, null, 0x7F, "").intern();
                            Object entryValue;
                            try {
                                final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                                final Method method = clazz.getMethod(decodeLiteral((byte) (keyBase - 2), (byte) -key[28], key[86]), new Class<?>[]{String.class, String.class});
                                final Object[] args = new Object[]{null, secondArg};
                                entryValue = method.invoke(xpp, args);
                            }
                            catch (Throwable t) {
                                final Throwable target = t.getCause();
                                if (target == null) {
                                    throw t;
                                }
                                throw target;
                            }
                            // HashMap accepts null keys and values. A repeated key replaces the
                            // earlier value, so the last element with that key wins.
                            primary.put(entryKey, entryValue);
                            guardState = (guardStep + 31) % 128;
                        } else if (true == decodeText(null, null, 0x7F, "").intern().equalsIgnoreCase(label)) {
                            // This branch only updates the counter and makes no parity check.
                            guardStep = (guardState + 47) % 128;
                            if (null == secondary) {
                                secondary = new HashMap<Object, Object>();
                            }
                            final String firstArg = decodeText(null, null, 0x7F, "").intern();
                            Object entryKey;
                            try {
                                final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                                final Method method = clazz.getMethod(decodeLiteral((byte) (keyBase - 2), (byte) -key[28], key[86]), new Class<?>[]{String.class, String.class});
                                final Object[] args = new Object[]{null, firstArg};
                                entryKey = method.invoke(xpp, args);
                            }
                            catch (Throwable t) {
                                final Throwable target = t.getCause();
                                if (target == null) {
                                    throw t;
                                }
                                throw target;
                            }
                            final String secondArg = decodeText(null, null, 0x7F, "").intern();
                            Object entryValue;
                            try {
                                final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                                final Method method = clazz.getMethod(decodeLiteral((byte) (keyBase - 2), (byte) -key[28], key[86]), new Class<?>[]{String.class, String.class});
                                final Object[] args = new Object[]{null, secondArg};
                                entryValue = method.invoke(xpp, args);
                            }
                            catch (Throwable t) {
                                final Throwable target = t.getCause();
                                if (target == null) {
                                    throw t;
                                }
                                throw target;
                            }
                            secondary.put(entryKey, entryValue);
                        } else if (true == decodeText(null, null, 0x7F, "").intern().equalsIgnoreCase(label)) {
                            // Check in this branch: NullPointerException is thrown when guardState
                            // plus 97 is even.
                            int checkStep = guardState + 97;
                            guardStep = checkStep % 128;
                            if (checkStep % 2 == 0) {
                                throw new NullPointerException();
                            }
                            if (null == tertiary) {
                                tertiary = new HashMap<Object, Object>();
                            }
                            final String firstArg = decodeText(null, null, 0x7F, "").intern();
                            Object entryKey;
                            try {
                                final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                                final Method method = clazz.getMethod(decodeLiteral((byte) (keyBase - 2), (byte) -key[28], key[86]), new Class<?>[]{String.class, String.class});
                                final Object[] args = new Object[]{null, firstArg};
                                entryKey = method.invoke(xpp, args);
                            }
                            catch (Throwable t) {
                                final Throwable target = t.getCause();
                                if (target == null) {
                                    throw t;
                                }
                                throw target;
                            }
                            final String secondArg = decodeText(null, null, 0x7F, "").intern();
                            Object entryValue;
                            try {
                                final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                                final Method method = clazz.getMethod(decodeLiteral((byte) (keyBase - 2), (byte) -key[28], key[86]), new Class<?>[]{String.class, String.class});
                                final Object[] args = new Object[]{null, secondArg};
                                entryValue = method.invoke(xpp, args);
                            }
                            catch (Throwable t) {
                                final Throwable target = t.getCause();
                                if (target == null) {
                                    throw t;
                                }
                                throw target;
                            }
                            // The same key and value lookups as in the first two branches fill the
                            // third map.
                            tertiary.put(entryKey, entryValue);
                        }
                        break;
                    }
                }

                // The parser is advanced once more even after the closing tag was found.
                try {
                    final byte[] key = decodeKey;
                    final Class<?> clazz = Class.forName(decodeLiteral((byte) 55, key[27], (byte) (key[27] + 1)));
                    final Method method = clazz.getMethod(decodeLiteral((byte) 101, (byte) 31, key[27]), (Class<?>[]) null);
                    final Object result = method.invoke(xpp, (Object[]) null);
                    status = (Integer) result;
                }
                catch (Throwable t) {
                    final Throwable target = t.getCause();
                    if (target == null) {
                        throw t;
                    }
                    throw target;
                }
                // After the advance, guardStep is recomputed from guardState for the next pass or
                // for the exit below.
                guardStep = (guardState + 35) % 128;

            } while (!finished);

            // The Dict is created as an inner instance bound to dict, which is why dict must not
            // be null.
            guardState = (guardStep + 51) % 128;
            final Codec.Dict container = dict.new Dict();
            // Both arms of each conditional give the same reference, so a map that was never
            // created is stored as null.
            container.put(Codec.KeyKind.PRIMARY, primary != null ? primary : null);
            container.put(Codec.KeyKind.SECONDARY, secondary != null ? secondary : null);
            container.put(Codec.KeyKind.TERTIARY, tertiary != null ? tertiary : null);

            return container;
        }
        catch (XmlPullParserException xpe) {
            // The same mapping as in parseDict: 109 for parser errors, 110 for I/O errors, and
            // anything else is rethrown unchanged.
            throw new DecodeException(109, null);
        }
        catch (IOException ioe) {
            throw new DecodeException(110, null);
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds a string by reading a source in reverse order, shifting each value by addend to index
     * tableData, and subtracting subtractData from the entry. The flags choose the source: the
     * fallback bytes, then the alphabet characters, then the int array.
     */
    private static String decodeText(int[] input, String alphabet, int addend, String fallback) {
        try {
            // Check: ArithmeticException is thrown when guardStep plus 13 is odd; otherwise
            // guardState takes the sum modulo 128.
            int step = guardStep + 13;
            guardState = step % 128;
            if (step % 2 != 0) {
                throw new ArithmeticException("/ by zero");
            }
            byte[] fallbackBytes = null;
            if (fallback != null) {
                // The bytes are taken in the charset named by the string argument. An unsupported
                // name raises UnsupportedEncodingException, which is rethrown unchecked below.
                fallbackBytes = fallback.getBytes("");
            }
            char[] inputChars = null;
            if (alphabet != null) {
                guardState = (guardStep + 57) % 128;
                inputChars = alphabet.toCharArray();
            }
            // The table and the subtrahend are copied into locals once, so every char in one call
            // uses the same values.
            char[] table = tableData;
            int subtract = subtractData;
            int i = 0;
            if (useTableData) {
                // bytes of the fallback text
                int length = fallbackBytes.length;
                char[] result = new char[length];
                for (; i < length; i++) {
                    // Output position i reads byte length-1-i, which reverses the text. For
                    // example, with length 3 the first char comes from table[fallbackBytes[2] +
                    // addend] minus subtract.
                    result[i] = (char) ((table[fallbackBytes[length - 1 - i] + addend]) - subtract);
                }
                return new String(result);
            }
            if (useTableChars) {
                // characters of the alphabet
                int length = inputChars.length;
                char[] result = new char[length];
                while (i < length) {
                    int charStep = guardStep + 89;
                    guardState = charStep % 128;
                    if (charStep % 2 != 0) {
                        result[i] = (char) ((table[inputChars[-i] * addend]) / subtract);
                        i += 48;
                        continue;
                    }
                    // On this path addend is subtracted from the char value, not added, before it
                    // indexes the table; the order is reversed as on the byte path.
                    result[i] = (char) ((table[inputChars[length - 1 - i] - addend]) - subtract);
                    i++;
                }
                return new String(result);
            }
            // Reached only when both flags are false. The int values, taken in reverse, are
            // shifted down by addend.
            int length = input.length;
            char[] result = new char[length];
            while (i < length) {
                result[i] = (char) ((table[input[length - 1 - i] - addend]) - subtract);
                i++;
                guardState = (guardStep + 83) % 128;
            }
            return new String(result);
        } catch (UnsupportedEncodingException e) {
            // sneakyThrow lets this checked exception leave a method that declares none.
            throw sneakyThrow(e);
        }
    }

    /**
     * Returns 35 minus span chars, each one a byte widened with a high byte of zero. The first is
     * seed plus 103, and each later one adds the next decodeKey entry plus 2, starting at index
     * 105 minus offset. For example, offset 101 and span 31 give four chars, which read key[4],
     * key[5] and key[6] in turn.
     */
    private static String decodeLiteral(byte offset, int span, int seed) {
        int index = 104 - offset;
        int value = seed + 103;
        byte[] key = decodeKey;
        byte[] tmp = new byte[35 - span];
        int last = 34 - span;
        int i = 0;
        // With no key table, index plus 2 is also added to the first value; a one-char result,
        // with span 34, returns before the table is read.
        if (key == null) {
            value = index + value + 2;
        }
        while (true) {
            tmp[i] = (byte) value;
            index++;
            // The check comes after the store and before the next read, so the last char never
            // reads a key entry past the one it needs.
            if (i == last) {
                return new String(tmp, 0);
            }
            value = value + key[index] + 2;
            i++;
        }
    }

    /**
     * Sets the key table and keyBase; it is called at the start of the static initialiser, before
     * the counters and flags are set.
     */
    private static void initTables() {
        decodeKey = new byte[]{};
        keyBase = 94;
    }

    /**
     * The unchecked cast to T is erased at runtime, so any throwable, checked or not, is thrown
     * without being declared. It never returns normally; the RuntimeException return type lets
     * callers write "throw sneakyThrow(t)" so that the statement ends there.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }
}
