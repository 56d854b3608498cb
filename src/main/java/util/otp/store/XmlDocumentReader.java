/*
 * Reads values out of a DOM Document that a DocumentLoader supplies, answering the TokenStore
 * lookups. remove asks the loader for a document by path and keeps it in the document field, and
 * the lookup methods then read that field, so remove has to run before any of them. Lookups find
 * elements with getElementsByTagName and return an attribute, first-child text, descendant texts
 * or child tag names, and putValue serializes a matching element back to XML text. Error texts and
 * some attribute and feature names come from decodeString, which decodes slices of the static
 * stringTable. The static flowState and flowStep counters are shared by all instances and are
 * updated by each method as it runs.
 */
package util.otp.store;

import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.codec.Checks;
import util.device.StringHolder;
import util.error2.CodedException;

public class XmlDocumentReader implements TokenStore {
    // Opaque control-flow counters; their parity guards deliberately faulting branches.
    private static int flowState = 1;
    private static int flowStep;
    /**
     * Multiplied by the character position in decodeString; because the result is cast to char,
     * only the low 16 bits of index * stringKey affect a decoded character.
     */
    private static long stringKey = 2115128336542891966L;
    /**
     * Holds 612 chars. The decodeString calls in this class read consecutive slices, for example
     * (0,55), (55,32), (87,55) and so on, up to (610,2), and 610 + 2 = 612 reaches the end of the
     * table.
     */
    private static char[] stringTable;
    /**
     * The DOM that remove last obtained from the loader; null until then, so the lookup methods
     * would throw NullPointerException if called first.
     */
    private Document document;
    private boolean loaded = false;
    private DocumentLoader loader;

    static {
        try {
            // Fills stringTable by reading the byte string through asCharBuffer, which pairs bytes
            // into big-endian chars, so 612 chars consume 1224 bytes.
            char[] cs = new char[612];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(cs, 0, 612);
            stringTable = cs;
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, checked ones included, leave the static initializer
            // without a declaration; the returned value is never produced.
            throw rethrow(thrown);
        }
    }

    /**
     * Constructor for XmlDocumentReader.
     */
    public XmlDocumentReader(DocumentLoader loader) {
        this.loader = loader;
    }

    private void ensureLoaded() throws CodedException {
        // Worked example from the initial values: flowStep is 0, so flowState becomes (0 + 7) %
        // 128 = 7.
        flowState = (flowStep + 7) % 128;

        // The only check made is that a loader exists; loaded is set once and later calls skip the
        // block.
        if (!loaded) {
            flowStep = (flowState + 1) % 128;

            if (loader == null) {
                throw new CodedException(1, decodeString(0, 55, '\0').intern());
            }

            loaded = true;
            flowState = (flowStep + 29) % 128;

        }

        flowState = (flowStep + 81) % 128;
    }

    /**
     * Decodes an entry of the encoded string table.
     */
    private static String decodeString(int offset, int length, char mask) {
        char[] cs = new char[length];
        flowState = (flowStep + 51) % 128;
        int index = 0;
        // flowStep is not changed inside the loop, so step and its parity are fixed for the whole
        // call and every character goes through the same branch.
        while (index < length) {
            int step = flowStep + 21;
            flowState = step % 128;
            if (step % 2 == 0) {
                cs[index] = (char) (int) ((stringTable[offset >> index] - index % stringKey) / mask);
                index += 36;
                continue;
            }
            // Each output char is the table char XORed with the low bits of index * stringKey and
            // with mask; a mask of '\0' leaves the XOR with the key alone.
            cs[index] = (char) (int) (stringTable[offset + index] ^ index * stringKey ^ mask);
            index++;
        }
        return new String(cs);
    }

    @Override
    public void remove(String path) throws CodedException {
        // From the initial state, flowStep 0 gives flowState 93, which is odd, so the throwing
        // branch is not taken.
        flowState = (flowStep + 93) % 128;
        if (flowState % 2 == 0) {
            throw null;
        }
        if (!loaded) {
            flowStep = (flowState + 25) % 128;
            ensureLoaded();
            flowState = (flowStep + 113) % 128;
        }
        // Replaces any previously held document, and does so for every call, not only the first.
        document = this.loader.loadDocument(path);
        if (document == null) {
            throw new CodedException(1, decodeString(55, 32, '\0').intern());
        }
        flowStep = (flowState + 3) % 128;
    }

    /**
     * Returns the tag name of the root element, or an empty string if there is none.
     */
    @Override
    public String getRoot() {
        // Depends on document having been set by remove; getDocumentElement returns null for a
        // document without a root, which takes the empty-string branch.
        flowStep = (flowState + 33) % 128;
        final Element se = this.document.getDocumentElement();
        if (flowStep % 2 != 0) {
            // faults deliberately on an odd counter
            int trap = 36 / 0;
        }
        if (se != null) {
            String tagName = se.getTagName();
            flowStep = (flowState + 49) % 128;
            if (flowStep % 2 != 0) {
                throw null;
            }
            return tagName;
        } else {
            flowState = (flowStep + 59) % 128;
            return "";
        }
    }

    @Override
    public Hashtable<String, String> getProperties(String id) throws CodedException {
        // Gathers one key/value pair from each element whose tag is id and returns null, not an
        // empty table, when no element matches.
        flowStep = (flowState + 65) % 128;
        final NodeList nl = this.document.getElementsByTagName(id);
        if (flowStep % 2 != 0) {
            int trap = 81 / 0;
        }
        if (nl == null || nl.getLength() == 0) {
            flowStep = (flowState + 31) % 128;
            return null;
        } else {
            Hashtable<String, String> props = new Hashtable<String, String>();
            flowState = (flowStep + 79) % 128;
            for (int t = 0; t < nl.getLength(); t++) {
                flowState = (flowStep + 11) % 128;
                final Node n = nl.item(t);
                try {
                    // DOM getAttribute returns an empty string for a missing attribute, so
                    // elements without the key attribute are skipped by the length check below.
                    final String k = ((Element)n).getAttribute(flowState % 2 == 0
                            ? decodeString(9799, 2, '\0').intern()
                            : decodeString(205, 4, '\0').intern());
                    if (k != null && k.length() != 0) {
                        String v = "";
                        if (n.hasChildNodes()) {
                            flowStep = (flowState + 87) % 128;
                            if (flowStep % 2 != 0) {
                                n.getFirstChild().getNodeValue();
                                throw null;
                            }
                            // If the first child is an element rather than text, getNodeValue
                            // returns null, and Hashtable.put rejects a null value with
                            // NullPointerException, which the catch turns into a CodedException.
                            v = n.getFirstChild().getNodeValue();
                            flowStep = (flowState + 123) % 128;
                        } else {
                            flowStep = (flowState + 63) % 128;
                        }
                        // Elements sharing the same key overwrite one another, so the last one in
                        // document order wins; an element with no children maps its key to "".
                        props.put(k, v);
                        flowStep = (flowState + 27) % 128;
                    } else {
                        // entries without a key are skipped
                        flowStep = (flowState + 39) % 128;
                    }
                } catch (Exception e) {
                    // Any exception while reading one element, such as a cast failure or null
                    // value, aborts the whole lookup, with the id appended to the message.
                    throw new CodedException(1, decodeString(209, 92, '\u5a72').intern() + id);
                }
                flowStep = (flowState + 99) % 128;
            }
            flowStep = (flowState + 125) % 128;
            return props;
        }
    }

    @Override
    public String getValue(String id, String key) {
        // Reads the attribute named key from the first element tagged id; getLength is called
        // directly, so this assumes getElementsByTagName never returns null.
        flowStep = (flowState + 97) % 128;
        NodeList nl = this.document.getElementsByTagName(id);
        if (nl.getLength() == 0) {
            flowStep = (flowState + 115) % 128;
            if (flowStep % 2 != 0) {
                throw null;
            }
            flowState = (flowStep + 25) % 128;
            if (flowState % 2 == 0) {
                throw null;
            }
            return null;
        }
        final Element e = (Element)nl.item(0);
        // Returns "" rather than null when the element lacks the attribute, so callers see null
        // only when no element matches.
        String se = e.getAttribute(key);
        flowState = (flowStep + 35) % 128;
        if (flowState % 2 == 0) {
            throw null;
        }
        return se;
    }

    @Override
    public SecureString[] getSecretsFor(String id, String key) throws CodedException {
        // Collects the text of every element named key under the first element named id, in
        // document order; a missing id or key element throws a CodedException.
        flowStep = (flowState + 43) % 128;
        NodeList nl = this.document.getElementsByTagName(id);
        if (flowStep % 2 != 0) {
            int trap = 17 / 0;
        }
        if (nl == null) {
            throw new CodedException(1, decodeString(407, 52, '\u48e8').intern() + id);
        }

        flowState = (flowStep + 75) % 128;
        if (flowState % 2 == 0) {
            nl.getLength();
            int trap = 5 / 0;
        }
        if (nl.getLength() == 0) {
            throw new CodedException(1, decodeString(407, 52, '\u48e8').intern() + id);
        }

        final Element e = (Element)nl.item(0);

        // Element.getElementsByTagName searches all descendants, not only direct children, so key
        // elements nested at any depth are included.
        final NodeList keyList = e.getElementsByTagName(key);
        if (keyList == null) {
            throw new CodedException(1, decodeString(459, 58, '\0').intern() + id);
        }
        flowStep = (flowState + 109) % 128;
        if (keyList.getLength() == 0) {
            throw new CodedException(1, decodeString(459, 58, '\0').intern() + id);
        }

        final Vector<StringHolder> vk = new Vector<StringHolder>();
        flowState = (flowStep + 85) % 128;

        for (int i = 0; i < keyList.getLength(); i++) {
            flowState = (flowStep + 111) % 128;
            if (flowState % 2 == 0) {
                keyList.item(i).hasChildNodes();
                throw null;
            }

            final Node ki = keyList.item(i);
            if (!ki.hasChildNodes()) {
                // An element with no children has a null node value under DOM rules, so the holder
                // here receives null.
                vk.addElement(new StringHolder(ki.getNodeValue()));
                flowStep = (flowState + 7) % 128;
            } else {
                flowState = (flowStep + 43) % 128;
                Node chn = ki.getFirstChild();
                // Only flat text is accepted: a first child that itself has children, such as a
                // nested element, makes the whole call fail with both id and key in the message.
                if (chn.hasChildNodes()) {
                    throw new CodedException(1, decodeString(517, 93, '\u90a6').intern() + id
                            + decodeString(610, 2, '\ucb3a').intern() + key);
                }
                String k = chn.getNodeValue();
                vk.addElement(new StringHolder(k));
                flowState = (flowStep + 75) % 128;
            }
            flowState = (flowStep + 111) % 128;
        }

        // The array length equals the number of key elements matched; copyInto stores each
        // StringHolder into the SecureString array.
        final SecureString[] ska = new SecureString[vk.size()];

        vk.copyInto(ska);
        flowState = (flowStep + 89) % 128;
        if (flowState % 2 == 0) {
            throw null;
        }
        return ska;
    }

    @Override
    public String read(String entry) throws CodedException {
        // Returns the value of the first child of the first element named entry, and null when
        // there is no such element or it has no children.
        flowStep = (flowState + 73) % 128;
        NodeList nl = document.getElementsByTagName(entry);
        if (flowStep % 2 != 0) {
            int trap = 94 / 0;
        }
        if (nl == null) {
            flowStep = (flowState + 29) % 128;
            if (flowStep % 2 != 0) {
                throw null;
            }
            return null;
        }

        if (nl.getLength() == 0) {
            flowStep = (flowState + 29) % 128;
            if (flowStep % 2 != 0) {
                throw null;
            }
            return null;
        }

        // Only item(0) is read, so if the first child is a whitespace text node, that whitespace
        // is what gets returned.
        NodeList ckl = nl.item(0).getChildNodes();
        if (ckl == null) {
            flowState = (flowStep + 7) % 128;
            if (flowState % 2 == 0) {
                throw null;
            }
            return null;
        }

        flowStep = (flowState + 105) % 128;
        if (ckl.getLength() == 0) {
            flowState = (flowStep + 7) % 128;
            if (flowState % 2 == 0) {
                throw null;
            }
            return null;
        }

        Node k = ckl.item(0);
        // A first child that has children of its own, such as a nested element, is refused with a
        // CodedException rather than returned.
        if (k.hasChildNodes()) {
            throw new CodedException(1, decodeString(517, 93, '\u90a6').intern() + entry);
        }
        String key = k.getNodeValue();
        flowStep = (flowState + 51) % 128;
        if (flowStep % 2 != 0) {
            throw null;
        }
        return key;
    }

    private String serializeNode(Node e) {
        // Serializes a node to XML text with a fresh Transformer; the factory feature and both
        // output properties use names and values from the string table, and the two properties
        // share one value.
        StringWriter stringOut = new StringWriter();
        Transformer serializer = null;

        try {
            TransformerFactory tf = TransformerFactory.newInstance();
            tf.setFeature(decodeString(87, 55, '\0').intern(), true);
            serializer = tf.newTransformer();
            serializer.setOutputProperty(decodeString(142, 20, '\ufca6').intern(), decodeString(162, 3, '\0').intern());
            serializer.setOutputProperty(decodeString(165, 6, '\ufb23').intern(), decodeString(162, 3, '\0').intern());
            serializer.transform(new DOMSource(e), new StreamResult(stringOut));
            flowState = (flowStep + 57) % 128;
        } catch (TransformerException te) {
            // On a transform error, Checks.checkCondition is called and the method still returns
            // whatever was written so far, which may be an empty string.
            Checks.checkCondition(true, this.getClass(), decodeString(171, 34, '\u45c5').intern());
        }
        String se = stringOut.toString();
        flowState = (flowStep + 63) % 128;
        return se;
    }

    @Override
    public String putValue(String key, String attr, SecureString value) {
        // Does not change the document: it finds the first element named key whose attribute attr
        // equals value ignoring case, and returns that element serialized as XML, or null if none
        // matches.
        flowStep = (flowState + 45) % 128;
        NodeList lok = document.getElementsByTagName(key);

        for (int u = 0; u < lok.getLength(); u++) {
            flowStep = (flowState + 69) % 128;
            Node kn = lok.item(u);
            if (flowStep % 2 != 0) {
                kn.hasAttributes();
                int trap = 15 / 0;
            }
            if (kn.hasAttributes()) {

                NamedNodeMap nnm = kn.getAttributes();
                Attr attrNode = (Attr)nnm.getNamedItem(attr);

                if (attrNode != null) {

                    flowState = (flowStep + 85) % 128;
                    if (flowState % 2 == 0) {
                        attrNode.getValue().compareToIgnoreCase(value.toString());
                        throw null;
                    }

                    // The comparison uses value.toString(), so the match depends on what
                    // SecureString's toString returns.
                    if (attrNode.getValue().compareToIgnoreCase(value.toString()) == 0) {
                        final String eserial = serializeNode(kn);

                        flowState = (flowStep + 105) % 128;
                        return eserial;
                    }
                }
            }
            flowState = (flowStep + 33) % 128;
        }
        flowStep = (flowState + 33) % 128;

        if (flowStep % 2 != 0) {
            int trap = 93 / 0;
        }

        return null;
    }

    @Override
    public SecureString[] getSecrets(String id) throws CodedException {
        // Returns the tag names of the direct element children of the first element named id, not
        // their text.
        flowStep = (flowState + 97) % 128;
        if (flowStep % 2 != 0) {
            this.document.getElementsByTagName(id);
            throw null;
        }

        final NodeList nl = this.document.getElementsByTagName(id);
        if (nl == null) {
            throw new CodedException(1, decodeString(301, 50, '\u2524').intern() + id);
        }

        flowStep = (flowState + 29) % 128;
        if (flowStep % 2 != 0) {
            nl.getLength();
            int trap = 69 / 0;
        }
        // No matching element and no child nodes both throw, but children that are only text nodes
        // pass these checks and yield an empty array.
        if (nl.getLength() == 0) {
            throw new CodedException(1, decodeString(301, 50, '\u2524').intern() + id);
        }

        NodeList ckl = nl.item(0).getChildNodes();
        if (ckl == null) {
            throw new CodedException(1, decodeString(351, 56, '\0').intern() + id);
        }

        flowStep = (flowState + 101) % 128;
        if (ckl.getLength() == 0) {
            throw new CodedException(1, decodeString(351, 56, '\0').intern() + id);
        }

        final Vector<StringHolder> vk = new Vector<StringHolder>();

        flowState = (flowStep + 39) % 128;

        for (int i = 0; i < ckl.getLength(); i++) {
            // Text, comment and other non-element children are skipped, so only element children
            // contribute names.
            if (ckl.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
            final Element k = (Element)ckl.item(i);
            vk.addElement(new StringHolder(k.getTagName()));

            flowState = (flowStep + 69) % 128;
        }
        final SecureString[] ska = new SecureString[vk.size()];
        vk.copyInto(ska);

        flowStep = (flowState + 3) % 128;
        if (flowStep % 2 != 0) {
            throw null;
        }

        return ska;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T lets the compiler accept throwing any Throwable without
        // declaring it; the method never returns normally.
        throw (T) thrown;
    }
}
