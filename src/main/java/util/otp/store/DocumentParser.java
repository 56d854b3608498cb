/*
 * Parses an XML string into a DOM Document, dropping comments and ignorable element whitespace.
 * External entity and DTD loading are turned off where the factory allows it. Any exception during
 * parsing yields null, after a message is built from a decoded prefix and the exception's detail
 * text. The success path and decodeString both update the static mark and phase fields.
 */
package util.otp.store;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import util.error2.CodedException;

/**
 * The default implementation of DocumentLoader.
 */
public class DocumentParser implements DocumentLoader {

	public DocumentParser() throws CodedException {
    }

    /**
     * This method will parse and return the document of an XML string.
     * @param xml input parameter of XML string.
     * @return Returned document, or null if the string could not be parsed.
     * @throws CodedException
     */
    @Override
    public Document loadDocument(String xml) throws CodedException {
        try {
            org.w3c.dom.Document document = null;
            DocumentBuilder docBuilder = null;
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setIgnoringElementContentWhitespace(true);
                dbf.setIgnoringComments(true);
                // external entities and DTDs are not loaded
                disableFeature(dbf, "http://xml.org/sax/features/external-general-entities");
                disableFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
                disableFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
                docBuilder = dbf.newDocumentBuilder();
                InputSource src = new InputSource();
                // Parsing from a character stream skips byte-encoding detection. A null xml makes
                // the StringReader throw, which lands in the catch below and also returns null.
                src.setCharacterStream(new StringReader(xml));
                document = docBuilder.parse(src);
            } catch (Exception e) {
                try {
                    StringBuilder message = new StringBuilder(decodeString("").intern());
                    String detail;
                    // The detail text comes from invoking, on the caught exception, the
                    // no-argument method named by decodeBytes.
                    try {
                        detail = (String) Exception.class.getMethod(
                                decodeBytes((byte) 0, (byte) 0, (byte) (0 - 1)),
                                new Class[0]).invoke(e, new Object[0]);
                    } catch (Throwable thrown) {
                        // A reflective failure is unwrapped to its cause when it has one, so the
                        // exception from the invoked method is what propagates.
                        Throwable cause = thrown.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw thrown;
                    }
                    // The xml parameter is reused to hold the full message.
                    xml = String.valueOf(message.append(detail));
                    throw new CodedException(1, xml);
                } catch (Exception failure) {
                    // the CodedException built above lands here too, so a parse failure yields null
                    return null;
                }
            }
            int current = mark;
            int doubled = (current | 0x3d) << 1;
            int negated = -(current ^ 0x3d);
            int next = (doubled ^ negated) + ((negated & doubled) << 1);
            phase = next % 128;
            if (next % 2 == 0) {
                int trap = 14 / 0;
            }
            return document;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Each feature is switched off on its own, so one unsupported name does not stop the others.
     */
    private static void disableFeature(DocumentBuilderFactory factory, String feature) {
        try {
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException e) {
            // the parser does not support this feature
        }
    }

    private static int index;
    private static int mark;
    /**
     * decodeBytes reads key, and decodeString mixes salt into every character.
     */
    private static byte[] key = null;
    private static int phase;
    private static long salt;
    static{
        initTables();
        mark=0;
        phase=1;
        salt=-5785767772069403678L;
    }

    private static void initTables(){
        key=new byte[]{};
        index=151;
    }


    /**
     * Produces count times 4 plus 8 bytes, so a count of 0 gives 8. The first byte is 116 minus
     * twice offset. Each next byte adds 2 plus the key entry at the next position, reading from
     * start plus 5 onward.
     */
    private static String decodeBytes(int offset, byte count, int start) {
        int scaled = count * 4;
        int pos = start + 4;
        int value = 116 - offset * 2;
        byte[] table = key;
        byte[] out = new byte[scaled + 8];
        int last = scaled + 7;
        int outIndex = 0;
        if (table == null) {
            value = pos + value + 2;
        }
        while (true) {
            out[outIndex] = (byte) value;
            if (outIndex == last) {
                // The String(byte[], int) constructor with 0 puts 0 in each char's high byte, so
                // every char is its byte's unsigned value.
                return new String(out, 0);
            }
            outIndex++;
            pos++;
            value = value + table[pos] + 2;
        }
    }

    /**
     * The first character is a key. Each later character is XORed with its index times that key
     * and with salt, so the result is one character shorter than the input.
     */
    private static String decodeString(String s) {
        Object source = s;
        int step = mark;
        phase = (step + 47) % 128;
        if (s != null) {
            step += 63;
            phase = step % 128;
            if (step % 2 == 0) {
                s.toCharArray();
                throw null;
            }
            source = s.toCharArray();
        }
        char[] chars = (char[]) source;
        char first = chars[0];
        int length = chars.length;
        int pos = 1;
        char[] decoded = new char[length - 1];
        mark = (phase + 79) % 128;
        for (; pos < chars.length; pos++) {
            // Casting the long result to char keeps only its low 16 bits.
            decoded[pos - 1] = (char) (int) (chars[pos] ^ pos * first ^ salt);
        }
        return new String(decoded);
    }

    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable toThrow) throws T {
        throw (T) toThrow;
    }

}
