/*
 * Holds one persisted provider-to-user out-of-band message (subject, content bytes, sender,
 * recipient, reply address, thread, locale, content type, attachments and metadata) and serves it
 * through the OobProviderToUserMessage getters. Content and subject are returned as clones, and
 * wipe clears content, subject and each attachment in place. createResponse validates its input
 * and builds a UserToProviderMessage that reuses this message's routing fields and ids. Each
 * method also moves the shared static counters flowState and flowStep by a constant modulo 128,
 * and their parity chooses between paths that end at the same value, some of which first resolve a
 * name through decodeName and reflection. Message type and MIME type are not stored but produced
 * by decryptString on each call.
 */
package util.oob.impl;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureContainer;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobProviderToUserMessage;
import com.welrotec.idp.mobile.oob.message.OobUserMessageAttachment;
import com.welrotec.idp.mobile.oob.message.OobUserToProviderMessage;
import util.crypto.block.CharMixer;
import util.sdk.oob.persist.Persisted;
import util.sdk.oob.persist.SerialName;
import util.sdk.oob.secure.MessageValidator;
import util.device.StringHolder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ProviderToUserMessage extends BaseOobMessage implements OobProviderToUserMessage {
    private static int decodeSeed;
    /**
     * Key bytes read by decodeName; set by initTables from the static initializer, so it is in
     * place before any method can call decodeName.
     */
    private static byte[] decodeTable = null;
    // Control-flow counters updated on every call
    private static int flowState;
    /**
     * Paired with flowState: a method reads one counter, adds a constant and stores the result
     * modulo 128 in the other, so both stay within 0..127 and every call changes the parity seen
     * by the next one.
     */
    private static int flowStep;
    /**
     * XORed into every character decryptString produces; the int and long masks are only ever set
     * to 0, so they leave the character unchanged.
     */
    private static char cipherMask;
    private static int cipherIntMask;
    private static long cipherLongMask;
    /**
     * getSubject returns a clone of this container, while wipe clears the stored container itself.
     */
    @Persisted
    @SerialName("subject")
    private SecureString subject;
    @Persisted
    @SerialName("createTime")
    private Date createTime;
    @Persisted
    @SerialName("from")
    private String from;
    /**
     * getAttachments returns this array itself, so a caller's changes to its elements reach this
     * message and are what wipe later clears.
     */
    @Persisted
    @SerialName("attachments")
    protected UserMessageAttachment[] attachments;
    @Persisted
    @SerialName("content")
    private SecureByteArray content;
    /**
     * getMeta replaces null with an empty HashMap, so once read it is never null again.
     */
    @Persisted
    @SerialName("meta")
    protected Map<String, String> meta;
    @Persisted
    @SerialName("threadId")
    private String threadId;
    @Persisted
    @SerialName("locale")
    private String locale;
    /**
     * Passed to MessageValidator.requireValidResponse and copied into every response, so a
     * response can only go to the address this message names.
     */
    @Persisted
    @SerialName("replyTo")
    private String replyTo;
    @Persisted
    @SerialName("to")
    private String to;
    @Persisted
    @SerialName("contentType")
    private String contentType;

    static {
        // Must come first, because decodeName reads decodeTable and may run from any instance
        // method.
        initTables();
        flowState = 0;
        flowStep = 1;
        cipherMask = '\u9c41';
        cipherIntMask = 0;
        cipherLongMask = 0L;
    }

    /**
     * Builds a string of the same length as data by XORing each character with a keystream word:
     * keyState and ivState start from key and iv, keyXor alters the first key character and
     * ivShift the third iv character, then CharMixer.mix updates both per index and the word at (i
     * + 3) % 4 is used. key needs at least four characters and iv at least three for these
     * indices.
     */
    private static String decryptString(String data, char keyXor, String iv, int ivShift, String key) {
        int step = flowStep + 65;
        int state = step % 128;
        flowState = state;
        if (step % 2 != 0) {
            int trap = 84 / 0;
        }
        char[] keyChars = null;
        if (key != null) {
            state += 81;
            flowStep = state % 128;
            if (state % 2 == 0) {
                key.toCharArray();
                throw null;
            }
            keyChars = key.toCharArray();
        }
        // The mixing works on these arrays, and the later clones keep the per-call state apart
        // from them.
        char[] ivChars = iv != null ? iv.toCharArray() : null;
        char[] dataChars = data != null ? data.toCharArray() : null;
        char[] keyState = keyChars.clone();
        char[] ivState = ivChars.clone();
        keyState[0] = (char) (keyXor ^ keyState[0]);
        // The cast keeps only the low 16 bits of ivShift, and char addition wraps modulo 65536.
        ivState[2] += (char) ivShift;
        int length = dataChars.length;
        char[] byteData = new char[length];
        for (int i = 0; i < length; i++) {
            flowStep = (flowState + 23) % 128;
            // Mixing runs before the XOR, so character i uses the state after i + 1 rounds; index
            // 0 already uses mixed state.
            CharMixer.mix(keyState, ivState, i);
            // The XOR is done in long width, and the char cast keeps its low 16 bits.
            byteData[i] = (char) (dataChars[i] ^ keyState[(i + 3) % 4] ^ cipherLongMask ^ cipherIntMask ^ cipherMask);
        }
        String value = new String(byteData);
        int tail = flowStep + 35;
        flowState = tail % 128;
        if (tail % 2 != 0) {
            int trap = 90 / 0;
        }
        return value;
    }

    /**
     * Builds 8 - 4 * width bytes: the first is offset * 3 + 104 (104 when offset is 0), and each
     * next byte is the previous one minus the next table byte plus 3. Reading starts at
     * decodeTable[index + 5], since position begins at index + 4 and is incremented before each
     * read. The bytes become a String through the hibyte constructor with 0, so each byte gives
     * one char in 0..255.
     */
    private static String decodeName(byte width, int offset, short index) {
        byte[] keyData = decodeTable;
        int value = offset * 3 + 104;
        int position = index + 4;
        int scaled = width * 4;
        byte[] data = new byte[8 - scaled];
        // last is the index of the final byte; for width 0 it is 7, so eight bytes are written
        // before returning.
        int last = 7 - scaled;
        int i = 0;
        if (keyData == null) {
            value = position - last + 3;
        }
        while (true) {
            data[i] = (byte) value;
            int next = i + 1;
            if (i == last) {
                return new String(data, 0);
            }
            position++;
            byte b = keyData[position];
            i = next;
            value = value - b + 3;
        }
    }

    @Override
    public OobUserToProviderMessage createResponse(String messageType, Date createTime, SecureString subject, String from, String contentType, SecureByteArray content, OobUserMessageAttachment[] attachments, Map<String, String> meta) {
        // Validation runs before anything is built, so invalid type, time, subject, content type,
        // content or a missing reply address stops the call without creating a response.
        MessageValidator.requireValidResponse(messageType, createTime, subject, contentType, content, this.replyTo);

        // Routing comes from this message (replyTo, to, threadId), while sender, content,
        // attachments and meta come from the caller, so the reply stays in this message's thread.
        UserToProviderMessage response = new UserToProviderMessage(messageType, createTime, subject, from, this.replyTo, this.to, this.threadId, contentType, content, attachments, meta);
        // The response carries this message's id and provider id, tying it to the message it
        // answers.
        response.setMessageId(getMessageId());
        response.providerId = this.getProviderId();
        flowState = (flowStep + 75) % 128;
        return response;
    }

    @Override
    public OobUserMessageAttachment[] getAttachments() {
        int i = (flowState + 85) % 128;
        flowStep = i;
        // Returned without copying; null when the message has no attachments.
        UserMessageAttachment[] as = this.attachments;
        flowState = (i + 77) % 128;
        return as;
    }

    @Override
    public SecureByteArray getContent() {
        try {
            int step = flowState + 43;
            flowStep = step % 128;
            boolean hasContent;
            // Both branches compute the same null test on content; the even branch performs the
            // reflective lookup first.
            if (step % 2 == 0) {
                SecureByteArray current = this.content;
                // Integrity trap: resolves a decoded method name reflectively
                try {
                    byte zero = 0;
                    ((Integer) Object.class.getMethod(decodeName(zero, zero, (byte) (zero - 1)), null).invoke(null, null)).intValue();
                } catch (Throwable e) {
                    // Reflective invoke wraps the invoked method's exception in
                    // InvocationTargetException, so the cause is unwrapped and rethrown as the
                    // original.
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                hasContent = current != null;
            } else {
                hasContent = this.content != null;
            }
            if (hasContent) {
                // Callers get a clone, not the stored container; null content gives null.
                SecureByteArray ba = this.content.clone();
                flowState = (flowStep + 3) % 128;
                return ba;
            }
            flowState = (flowStep + 79) % 128;
            return null;
        } catch (Throwable thrown) {
            // Any Throwable, checked or not, leaves this method unchanged through rethrow.
            throw rethrow(thrown);
        }
    }

    @Override
    public SecureString getContentStr() {
        try {
            int step = flowStep;
            flowState = (step + 91) % 128;
            if (this.content != null) {
                // Decodes the raw content bytes into a StringHolder using no explicit charset;
                // compare the overload that takes one.
                StringHolder retVal = new StringHolder(this.content.toByteArray(), true);
                int next = flowState + 27;
                flowStep = next % 128;
                if (next % 2 == 0) {
                    try {
                        byte zero = 0;
                        ((Integer) Object.class.getMethod(decodeName(zero, zero, (byte) (zero - 1)), null).invoke(null, null)).intValue();
                        return retVal;
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
                return retVal;
            }
            // No content yields null rather than an empty string.
            flowState = (step + 43) % 128;
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String getContentType() {
        int state = flowState;
        int step = state + 33;
        flowStep = step % 128;
        String s = this.contentType;
        if (step % 2 == 0) {
            int trap = 2 / 0;
        }
        int next = state + 37;
        flowStep = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return s;
    }

    @Override
    public Date getCreateTime() {
        int step = flowStep + 9;
        int state = step % 128;
        flowState = state;
        Date date = this.createTime;
        if (step % 2 != 0) {
            int trap = 91 / 0;
        }
        flowStep = (state + 99) % 128;
        return date;
    }

    @Override
    public String getFrom() {
        int i = (flowState + 113) % 128;
        flowStep = i;
        String s = this.from;
        flowState = (i + 15) % 128;
        return s;
    }

    @Override
    public String getLocale() {
        int i = (flowState + 5) % 128;
        flowStep = i;
        String s = this.locale;
        flowState = (i + 125) % 128;
        return s;
    }

    @Override
    public String getMessageMIMEType() {
        int step = flowStep + 89;
        flowState = step % 128;
        boolean odd = step % 2 != 0;
        // Produced fresh on each call from decryptString, then interned so equal results share one
        // String instance.
        String value = decryptString("",
                '\0', "\0\0\0\0", -1422269043, "");
        if (odd) {
            value.intern();
            throw null;
        }
        String string = value.intern();
        flowStep = (flowState + 95) % 128;
        return string;
    }

    @Override
    public String getMessageType() {
        try {
            flowStep = (flowState + 31) % 128;
            // Same scheme as the MIME type, with its own key character and iv shift.
            String string = decryptString("",
                    '\u28b6', "\0\0\0\0", -1051053150, "").intern();
            int next = flowStep + 83;
            flowState = next % 128;
            if (next % 2 != 0) {
                try {
                    byte zero = 0;
                    ((Integer) Object.class.getMethod(decodeName(zero, zero, (byte) (zero - 1)), null).invoke(null, null)).intValue();
                    return string;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return string;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public Map<String, String> getMeta() {
        try {
            int step = flowStep + 93;
            flowState = step % 128;
            boolean hasMeta;
            if (step % 2 != 0) {
                Map<String, String> current = this.meta;
                try {
                    byte zero = 0;
                    ((Integer) Object.class.getMethod(decodeName(zero, zero, (byte) (zero - 1)), null).invoke(null, null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                hasMeta = current != null;
            } else {
                hasMeta = this.meta != null;
            }
            // Creates and stores the map on first read, so later calls return the same instance
            // and entries a caller adds stay on this message.
            if (!hasMeta) {
                this.meta = new HashMap<>();
                flowState = (flowStep + 85) % 128;
            }

            Map<String, String> map = this.meta;
            int next = flowState + 3;
            flowStep = next % 128;
            if (next % 2 == 0) {
                try {
                    byte zero = 0;
                    ((Integer) Object.class.getMethod(decodeName(zero, zero, (byte) (zero - 1)), null).invoke(null, null)).intValue();
                    return map;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return map;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String getReplyTo() {
        int i = (flowStep + 71) % 128;
        flowState = i;
        String s = this.replyTo;
        flowStep = (i + 125) % 128;
        return s;
    }

    @Override
    public SecureString getSubject() {
        try {
            int step = flowState + 67;
            flowStep = step % 128;
            boolean hasSubject;
            if (step % 2 == 0) {
                SecureString current = this.subject;
                try {
                    byte zero = 0;
                    ((Integer) Object.class.getMethod(decodeName(zero, zero, (byte) (zero - 1)), null).invoke(null, null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
                hasSubject = current != null;
            } else {
                hasSubject = this.subject != null;
            }
            if (hasSubject) {
                flowState = (flowStep + 39) % 128;
                // Callers get a clone; wiping this message later works on the stored subject
                // container.
                SecureString string = this.subject.clone();
                flowState = (flowStep + 67) % 128;
                return string;
            }
            int next = flowStep + 59;
            flowState = next % 128;
            if (next % 2 != 0) {
                try {
                    byte zero = 0;
                    ((Integer) Object.class.getMethod(decodeName(zero, zero, (byte) (zero - 1)), null).invoke(null, null)).intValue();
                    return null;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public String getThreadId() {
        int state = flowState;
        String s = this.threadId;
        int step = state + 25;
        flowStep = step % 128;
        if (step % 2 == 0) {
            int trap = 86 / 0;
        }
        return s;
    }

    @Override
    public String getTo() {
        try {
            int step = flowStep + 67;
            flowState = step % 128;
            // Read before the parity checks, so the returned value is the field as it was at
            // entry.
            String value = this.to;
            if (step % 2 != 0) {
                try {
                    byte zero = 0;
                    ((Integer) Object.class.getMethod(decodeName(zero, zero, (byte) (zero - 1)), null).invoke(null, null)).intValue();
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            int next = flowStep + 39;
            flowState = next % 128;
            if (next % 2 != 0) {
                try {
                    byte zero = 0;
                    ((Integer) Object.class.getMethod(decodeName(zero, zero, (byte) (zero - 1)), null).invoke(null, null)).intValue();
                    return value;
                } catch (Throwable e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw e;
                }
            }
            return value;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public void wipe() {
        try {
            int step = flowStep;
            flowState = (step + 65) % 128;
            // Content and subject are wiped through the SecureContainer interface; the fields keep
            // their references, so getters return the wiped containers afterwards rather than
            // null.
            SecureContainer contentContainer = this.content;
            if (contentContainer != null) {
                flowState = (step + 39) % 128;
                contentContainer.wipe();
                flowStep = (flowState + 47) % 128;
            }

            SecureContainer subjectContainer = this.subject;
            if (subjectContainer != null) {
                int next = flowStep + 31;
                flowState = next % 128;
                subjectContainer.wipe();
                if (next % 2 != 0) {
                    try {
                        byte zero = 0;
                        ((Integer) Object.class.getMethod(decodeName(zero, zero, (byte) (zero - 1)), null).invoke(null, null)).intValue();
                    } catch (Throwable e) {
                        Throwable cause = e.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw e;
                    }
                }
            }

            // Attachments are wiped after content and subject, and null entries in the array are
            // skipped.
            UserMessageAttachment[] aum = this.attachments;
            if (aum != null) {
                int next = flowState + 43;
                flowStep = next % 128;
                int length = aum.length;
                int i1 = next % 2 == 0 ? 1 : 0;
                while (i1 < length) {
                    int loopStep = flowStep + 37;
                    flowState = loopStep % 128;
                    if (loopStep % 2 != 0) {
                        throw null;
                    }
                    OobUserMessageAttachment a = aum[i1];
                    if (a != null) {
                        a.wipe();
                        flowStep = (flowState + 3) % 128;
                    }
                    i1++;
                    flowStep = (flowState + 37) % 128;
                }
            }

            int last = flowStep + 71;
            flowState = last % 128;
            if (last % 2 != 0) {
                throw null;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static void initTables() {
        // Runs once from the static initializer; decodeSeed is set here alongside the table.
        decodeTable = new byte[]{};
        decodeSeed = 217;
    }

    @Override
    public SecureString getContentStr(String charset) {
        int state = flowState;
        flowStep = (state + 81) % 128;
        if (this.content != null) {
            // Same as the no-argument overload, but the caller's charset is passed to StringHolder
            // for decoding.
            StringHolder holder = new StringHolder(this.content.toByteArray(), charset, true);
            flowStep = (flowState + 123) % 128;
            return holder;
        }
        flowStep = (state + 101) % 128;
        return null;
    }

    // Throws a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T has no runtime check, so the given Throwable is thrown as it is; the
        // RuntimeException return type lets callers write throw rethrow(thrown) so no return is
        // needed after the call.
        throw (T) thrown;
    }
}
