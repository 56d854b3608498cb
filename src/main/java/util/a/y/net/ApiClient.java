/*
 * Implements ListService by turning an identifier byte array, an optional list of strings and
 * optional headers into a signed PushRequest, sending it through ApiRequester and returning the
 * typed response. The synchronous paths run through executeList or executeSingle: check the input,
 * open and verify the session, build a ResourceStore, serialize the request into it, send it, and
 * send once more when session.handleResponse returns true. The asynchronous paths put a Runnable
 * on the session executor; it calls the static processList or processSingle and reports to the
 * callback. The static counters stateIndex and phase are shared by every instance and are updated
 * by every method except the constructor.
 */
package util.a.y.net;

import java.util.List;
import util.callback.AbortCallback;
import util.callback.CompletionCallback;
import util.codec2.ByteUtils;
import util.codec2.Preconditions;
import util.net.request.Headers;
import util.net.request.Responses;
import util.network.session.ListService;
import util.network.session.ServiceException;
import util.push.message.PushRequest;
import util.ssl.SecureClient;

/**
 * Client that builds, signs and sends list and single requests through the connection manager,
 * either synchronously or on the manager's executor with a callback.
 */
public final class ApiClient implements ListService {

    /**
     * Static counters shared by all instances and threads; every update reduces them with % 128,
     * so they stay in 0..127 as long as they start non-negative.
     */
    private static int stateIndex;
    private static int phase = 1;
    /**
     * Character table read by decodeString; with keySeed and the per-call key, it yields the
     * constant strings used in this class.
     */
    private static char[] decodeTable = {};

    /**
     * Mixed into each decoded character; only the low 16 bits survive the cast to char.
     */
    private static long keySeed = 1296420336337399304L;
    /**
     * Supplies the user agent for every request and is passed to each ResourceStore.
     */
    private SecureClient settings;
    /**
     * Opens and verifies the connection, signs identifiers, filters headers, judges responses and
     * provides the executor for asynchronous calls.
     */
    private ConnectionManager session;

    /**
     * Constructs the client with configuration and session references.
     *
     * @param settings client settings used when building requests.
     * @param session connection manager used to sign, send and run requests.
     */
    public ApiClient(SecureClient settings, ConnectionManager session) {
        this.settings = settings;
        this.session = session;
    }

    /**
     * Builds a single-type {@link PushRequest}, signs the payload and stores the serialized
     * request in the given {@link ResourceStore}.
     */
    private void writeRequest(byte[] httpStatusCode, ResourceStore store) throws ServiceException {
        // Uses the SINGLE type code and takes the timestamp from the store, so the serialized
        // request and the store that carries it agree on time.
        PushRequest request = new PushRequest(ConnectionManager.checkVersion(),
                RequestType.SINGLE.getCode(),
                decodeString('\uf32a', 5, 121).intern(),
                settings.getUserAgent(), store.getTimestamp());

        // Attaches the identifier bytes together with the connection's signature over the same
        // bytes.
        request.setClientCredentials(httpStatusCode, session.getConnection().sign(httpStatusCode));
        // Replaces whatever data the store held, so a retry that calls this again sends a freshly
        // built and signed request, not the old bytes.
        store.setData(request.serialize());
        stateIndex = (phase + 105) % 128;
    }

    /**
     * Static entry point for list requests, used by the executor task.
     */
    public static Responses.Basic processList(ApiClient client, byte[] offset, List list, Headers headers) throws ServiceException {
        int current = stateIndex;
        // (a | b) * 2 - (a ^ b) equals a + b, so next is current + 1; for current 3: (3 | 1) = 3,
        // shifted gives 6, 3 ^ 1 = 2, and 6 - 2 = 4.
        int next = ((current | 1) << 1) - (current ^ 1);
        phase = next % 128;
        int parity = next % 2;
        // The client is passed in explicitly because the executor tasks call this static method
        // with ApiClient.this.
        Responses.Basic response = client.executeList(offset, list, headers);
        if (parity == 0) {
            int unused = 48 / 0;
        }
        int last = phase;
        // Same identity as above, so the counter becomes (last + 37) % 128; for last 10: 47 * 2 -
        // 47 = 47.
        stateIndex = (((last | 0x25) << 1) - (last ^ 0x25)) % 128;
        return response;
    }

    /**
     * Static entry point for {@link #executeSingle}, used by the executor task.
     */
    public static Responses.Listed processSingle(ApiClient client, byte[] offset, Headers headers) throws ServiceException {
        int current = stateIndex;
        // Adds 0x41 (65) to the counter through the same or/xor identity.
        int next = ((current | 0x41) << 1) - (current ^ 0x41);
        phase = next % 128;
        if (next % 2 == 0) {
            client.executeSingle(offset, headers);
            throw null;
        }
        // A ServiceException or IllegalArgumentException from executeSingle propagates to the
        // caller, which is the executor task's catch blocks.
        Responses.Listed response = client.executeSingle(offset, headers);
        stateIndex = (phase + 79) % 128;
        return response;
    }

    /**
     * Decodes a string from the character table with the given key.
     */
    private static String decodeString(char key, int length, int offset) {
        // The result always has exactly length characters; any slot the loop skips stays '\0'.
        char[] chars = new char[length];
        int index = 0;
        while (index < length) {
            int step = phase + 117;
            int next = step % 128;
            stateIndex = next;
            // The counter's parity picks one of two formulas for each character and how far index
            // advances.
            if (step % 2 != 0) {
                // This formula moves index by 95, so it fills at most one slot before the loop
                // bound is reached for short strings.
                chars[index] = (char) (int) ((decodeTable[offset * index] ^ index / keySeed) % key);
                index += 95;
            } else {
                // Each character is the table entry at offset + index, XORed with index * keySeed
                // and with key, then truncated to 16 bits.
                chars[index] = (char) (int) (decodeTable[offset + index] ^ index * keySeed ^ key);
                index++;
            }
            next += 99;
            phase = next % 128;
        }
        return new String(chars);
    }

    /**
     * Sends a list request and sends it once more when the session's response handler asks for it.
     */
    private Responses.Basic executeList(byte[] httpStatusCode, List<String> list, Headers headers) throws ServiceException {
        // Advances the shared counter by 29 before any validation.
        stateIndex = (phase + 29) % 128;
        // Passes two decoded strings to Preconditions.check before the identifier is examined.
        Preconditions.check(decodeString('\ud46e', 23, 0).intern(),
                decodeString('\u7f4b', 54, 126).intern());
        // Rejects an empty identifier before the session is touched, so no connection work is done
        // for it.
        if (ByteUtils.isEmpty(httpStatusCode)) {
            throw new IllegalArgumentException(decodeString('\u7414', 48, 73).intern());
        }

        // The session must be open before verify checks the identifier against it.
        session.ensureOpen();
        session.verify(httpStatusCode);
        // The store is tied to the LIST type, the settings and the identifier; it is reused for
        // both the first send and any retry.
        ResourceStore store = new ResourceStore(RequestType.LIST, settings, httpStatusCode);
        // Headers are optional; when given, their entries pass through session.filterExcluded
        // before being stored, so excluded entries never reach the request.
        if (headers != null) {
            int current = phase;
            // (a ^ b) + ((a & b) << 1) is another form of a + b, giving (phase + 71) % 128.
            stateIndex = ((current ^ 0x47) + ((current & 0x47) << 1)) % 128;
            store.setEntries(session.filterExcluded(headers.getEntries()));
            phase = (stateIndex + 125) % 128;
        }

        // The serialized request must be in the store before ApiRequester.execute, which sends
        // what the store holds.
        writeRequestWithList(httpStatusCode, store, list);
        // The cast relies on the LIST store producing a Responses.Basic.
        Responses.Basic response = (Responses.Basic) ApiRequester.execute(session, store);
        // A true result from handleResponse triggers exactly one resend; the second response is
        // returned without being checked again.
        if (session.handleResponse(response, httpStatusCode, headers)) {
            int current = phase;
            int next = (current ^ 0x6f) + ((current & 0x6f) << 1);
            stateIndex = next % 128;
            if (next % 2 != 0) {
                writeRequestWithList(httpStatusCode, store, list);
                Responses.Basic retried = (Responses.Basic) ApiRequester.execute(session, store);
                throw null;
            }

            // The request is rebuilt and signed again before the resend, so the retry carries a
            // new serialization in the same store.
            writeRequestWithList(httpStatusCode, store, list);
            response = (Responses.Basic) ApiRequester.execute(session, store);
        }
        return response;
    }

    /**
     * Sends a single request and sends it once more when the session's response handler asks for it.
     */
    private Responses.Listed executeSingle(byte[] httpStatusCode, Headers headers) throws ServiceException {
        int current = stateIndex;
        // (a & b) + (a | b) also equals a + b, so phase becomes (stateIndex + 15) % 128.
        phase = ((current & 0xf) + (current | 0xf)) % 128;
        Preconditions.check(decodeString('\ud46e', 23, 0).intern(),
                decodeString('\u418a', 50, 23).intern());
        if (ByteUtils.isEmpty(httpStatusCode)) {
            throw new IllegalArgumentException(decodeString('\u7414', 48, 73).intern());
        }

        session.ensureOpen();
        session.verify(httpStatusCode);
        // Same flow as executeList but with the SINGLE type and no list, and the response is cast
        // to Responses.Listed.
        ResourceStore store = new ResourceStore(RequestType.SINGLE, settings, httpStatusCode);
        if (headers != null) {
            int next = stateIndex + 101;
            phase = next % 128;
            if (next % 2 == 0) {
                store.setEntries(session.filterExcluded(headers.getEntries()));
                throw null;
            }
            store.setEntries(session.filterExcluded(headers.getEntries()));
        }

        // Must run before execute for the same reason as in executeList.
        writeRequest(httpStatusCode, store);
        Responses.Listed response = (Responses.Listed) ApiRequester.execute(session, store);
        // One resend at most, rebuilt and signed again through writeRequest.
        if (session.handleResponse(response, httpStatusCode, headers)) {
            phase = (stateIndex + 45) % 128;
            writeRequest(httpStatusCode, store);
            response = (Responses.Listed) ApiRequester.execute(session, store);
            stateIndex = (phase + 81) % 128;
        }
        int last = phase;
        // Identity again: mixed is last + 87.
        int mixed = ((last | 0x57) << 1) - (last ^ 0x57);
        stateIndex = mixed % 128;
        if (mixed % 2 != 0) {
            int unused = 88 / 0;
        }
        return response;
    }

    /**
     * Sends a list request without headers.
     */
    @Override
    public Responses.Basic countItems(byte[] httpStatusCode, List<String> list) throws ServiceException {
        int current = stateIndex;
        // Adds 13 to stateIndex via the and/or identity.
        phase = ((current & 0xd) + (current | 0xd)) % 128;
        // Null headers skip the header filtering step in executeList.
        Responses.Basic response = executeList(httpStatusCode, list, null);
        int last = stateIndex;
        int mixed = ((last | 9) << 1) - (last ^ 9);
        phase = mixed % 128;
        if (mixed % 2 == 0) {
            int unused = 29 / 0;
        }
        return response;
    }

    /**
     * Builds a list-type request carrying the given list, signs it and stores the serialized
     * request in the given store.
     */
    private void writeRequestWithList(byte[] httpStatusCode, ResourceStore store, List<String> list) throws ServiceException {
        // Built like writeRequest but with the LIST type code, so both share the version, decoded
        // constant, user agent and store timestamp.
        PushRequest request = new PushRequest(ConnectionManager.checkVersion(), RequestType.LIST.getCode(), decodeString('\uf32a', 5, 121).intern(), settings.getUserAgent(), store.getTimestamp());
        request.setClientCredentials(httpStatusCode, session.getConnection().sign(httpStatusCode));
        // The list is the only content beyond what writeRequest sets; it goes in before serialize
        // so it is part of the stored bytes.
        request.setNotificationProfiles(list);
        store.setData(request.serialize());
        int current = phase;
        // Counter step: stateIndex becomes (phase + 103) % 128.
        int next = (current ^ 0x67) + ((current & 0x67) << 1);
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Sends a single request without headers.
     */
    @Override
    public Responses.Listed fetchConfig(byte[] httpStatusCode) throws ServiceException {
        int current = stateIndex;
        // next is stateIndex + 21.
        int next = (current & 0x15) + (current | 0x15);
        phase = next % 128;
        if (next % 2 == 0) {
            executeSingle(httpStatusCode, null);
            throw null;
        }
        // Null headers, so no header entries are stored.
        return executeSingle(httpStatusCode, null);
    }

    /**
     * Runs a single request asynchronously without headers.
     */
    @Override
    public void applyConfig(byte[] httpStatusCode, final CompletionCallback callback) {
        // The callback and identifier pass through unchanged; a null callback makes the delegate
        // throw IllegalArgumentException.
        stateIndex = (phase + 123) % 128;
        applyConfigWithCallback(httpStatusCode, callback, null);
        int current = stateIndex;
        phase = ((current ^ 0x3b) + ((current & 0x3b) << 1)) % 128;
    }

    /**
     * Runs a single request with optional headers on the session executor and reports the
     * result or the error to the callback.
     */
    @Override
    public void applyConfigWithCallback(final byte[] httpStatusCode, final CompletionCallback callback, final Headers headers) {
        // Counter step: phase becomes (stateIndex + 99) % 128.
        int next = ApiClient.stateIndex + 99;
        phase = next % 128;
        // The label lets each null-callback branch leave the block and reach the single throw at
        // its end; a non-null callback returns inside the block after scheduling work.
        dispatch:
        {
            if (next % 2 == 0) {
                int unused = 81 / 0;
                if (callback == null) {
                    break dispatch;
                }
            } else if (callback == null) {
                break dispatch;
            }

            // The work runs on the session executor, so this method returns before the request is
            // sent and results arrive only through the callback.
            session.getExecutor().execute(new Runnable() {
                // Byte table read by decodeBytes; filled by initBytes in the static initializer.
                private static byte[] keyBytes = null;
                private static long mixKey;
                private static int stateB;
                private static int stateC;
                // Character table read by this task's decodeString.
                private static char[] charTable;

                static {
                    // initBytes runs first so keyBytes is set before decodeBytes can be called;
                    // the counters are then given their starting values.
                    initBytes();

                    stateB = 0;
                    stateC = 1;
                    mixKey = -2230426603029621410L;
                    charTable = new char[]{};
                }

                /**
                 * Decodes a string from the character table with the given key.
                 */
                private static String decodeString(char key, int length, int offset) {
                    // The counter's parity chooses whether filling starts at slot 0 or slot 1; a
                    // skipped slot stays '\0'.
                    int step = stateB + 83;
                    stateC = step % 128;
                    char[] chars;
                    int index;
                    if (step % 2 == 0) {
                        chars = new char[length];
                        index = 1;
                    } else {
                        chars = new char[length];
                        index = 0;
                    }
                    // Each pass again checks the counter's parity to choose the formula and the
                    // step of index.
                    while (index < length) {
                        int nextStep = stateB + 49;
                        stateC = nextStep % 128;
                        if (nextStep % 2 == 0) {
                            // This branch ORs key into the remainder and jumps index by 37.
                            chars[index] = (char) (int) (charTable[offset / index] % (index * mixKey) | key);
                            index += 37;
                            continue;
                        }
                        // Same shape as the outer decodeString: table entry at offset + index,
                        // XORed with index * mixKey and key.
                        chars[index] = (char) (int) (charTable[offset + index] ^ index * mixKey ^ key);
                        index++;
                    }
                    return new String(chars);
                }

                /**
                 * Sends the request and passes the response, or the error message wrapped in a
                 * new exception, to the callback.
                 */
                @Override
                public void run() {
                    // The outer try catches anything the handlers rethrow and passes it to
                    // sneakyThrow, since run cannot declare checked throwables.
                    try {
                        int current = stateC;
                        stateB = ((current & 0x1d) + (current | 0x1d)) % 128;
                        try {
                            // Passes two decoded strings to Preconditions.check before the request
                            // is sent.
                            Preconditions.check(decodeString('\0', 19, 0).intern(), decodeString('\ue6d2', 48, 19).intern());
                            // Calls through the static entry point with the enclosing client, so
                            // the request uses the same session and settings.
                            Responses.Listed response = ApiClient.processSingle(ApiClient.this, httpStatusCode, headers);
                            // On success the response is handed to callback.onFailure.
                            callback.onFailure(response);
                        } catch (ServiceException error) {
                            // Only ServiceException and IllegalArgumentException are turned into
                            // callback calls; any other throwable escapes through the outer catch.
                            CompletionCallback target = callback;
                            String message;
                            try {
                                Class type = ServiceException.class;
                                byte zero = (byte) 0;
                                byte copy = (byte) zero;
                                // Gets a String by reflectively calling a no-argument method,
                                // named by decodeBytes, on the caught exception.
                                message = (String) type.getMethod(decodeBytes(zero, copy, (byte) (copy - 1)), null).invoke(error, null);
                            } catch (Throwable failure) {
                                // Reflection wraps an exception thrown by the invoked method; its
                                // cause is rethrown instead so the real failure surfaces.
                                Throwable cause = failure.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw failure;
                            }

                            Object[] args = new Object[0];
                            // The callback receives a new ServiceException built from the
                            // extracted string with an empty argument array, not the original
                            // exception.
                            target.onComplete(new ServiceException(message, args));
                            int last = stateC;
                            stateB = ((last & 0xb) + (last | 0xb)) % 128;
                            return;
                        } catch (IllegalArgumentException error) {
                            CompletionCallback target = callback;
                            String message;
                            try {
                                Class type = IllegalArgumentException.class;
                                byte zero = (byte) 0;
                                byte copy = (byte) zero;
                                message = (String) type.getMethod(decodeBytes(zero, copy, (byte) (copy - 1)), null).invoke(error, null);
                            } catch (Throwable failure) {
                                Throwable cause = failure.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw failure;
                            }

                            Object[] args = new Object[0];
                            target.onComplete(new ServiceException(message, args));
                            int last = stateC;
                            stateB = ((last & 0xb) + (last | 0xb)) % 128;
                            return;
                        }
                        // Counter updates run only on the success path; both catch paths return
                        // earlier.
                        stateC = (stateB + 1) % 128;
                        int last = stateC;
                        stateB = ((last & 0xb) + (last | 0xb)) % 128;
                    } catch (Throwable thrown) {
                        // The generic cast in sneakyThrow lets checked throwables leave run
                        // unchanged.
                        throw sneakyThrow(thrown);
                    }
                }

                /**
                 * Decodes a string from the byte table.
                 */
                private static String decodeBytes(int base, short size, int start) {
                    // The output has size * 4 + 10 bytes; with size 0 that is 10.
                    byte[] table = keyBytes;
                    // The first output byte is 103 - base * 3 when the table is present.
                    int value = 103 - base * 3;
                    int length = size * 4 + 10;
                    int position = start + 4;
                    byte[] out = new byte[length];
                    int index;

                    if (table == null) {
                        index = 0;
                        value = position + length - 7;
                    } else {
                        index = 0;
                    }

                    while (true) {
                        int nextIndex = index + 1;
                        // Each byte is written before the end check, so the last slot is filled on
                        // the final pass.
                        out[index] = (byte) value;
                        if (nextIndex == length) {
                            // String(byte[], int hibyte) uses 0 as every character's high byte,
                            // mapping each byte to a character from 0 to 255.
                            return new String(out, 0);
                        }
                        position++;
                        byte delta = table[position];
                        index = nextIndex;
                        // Each next byte is the previous value plus the next table byte minus 7, a
                        // running sum over the table.
                        value = value + delta - 7;
                    }
                }

                /**
                 * Fills the byte table used by {@link #decodeBytes(int, short, int)}.
                 */
                private static void initBytes() {
                    keyBytes = new byte[]{};

                    seedA = 238;
                }

                /**
                 * Rethrows any throwable without declaring it.
                 */
                private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                    // The unchecked cast to T is not checked at run time, so any throwable is
                    // rethrown as is.
                    throw (T) thrown;
                }

                private static int seedA;
            });
            int last = phase;
            int mixed = ((last | 0x77) << 1) - (last ^ 0x77);
            ApiClient.stateIndex = mixed % 128;
            if (mixed % 2 != 0) {
                throw null;
            }
            return;
        }

        // Reached only when callback is null; the message comes from decodeString.
        throw new IllegalArgumentException(decodeString('\uab41', 16, 180).intern());
    }

    /**
     * Runs a list request asynchronously without headers.
     * Delegates to {@link #pushItems}.
     */
    @Override
    public void pushSnapshot(byte[] httpStatusCode, List<String> list, AbortCallback callback) {
        // Counter step: stateIndex becomes (phase + 21) % 128.
        int current = phase;
        stateIndex = ((current ^ 0x15) + ((current & 0x15) << 1)) % 128;
        // Null headers, so the list request carries no header entries.
        pushItems(httpStatusCode, list, callback, null);
        int last = phase;
        int mixed = ((last | 0x23) << 1) - (last ^ 0x23);
        stateIndex = mixed % 128;
        if (mixed % 2 != 0) {
            throw null;
        }
    }

    /**
     * Sends a single request with the given headers.
     */
    @Override
    public Responses.Listed fetchSnapshot(byte[] httpStatusCode, Headers headers) throws ServiceException {
        // parity is taken before executeSingle runs, from next = stateIndex + 125.
        int next = stateIndex + 125;
        phase = next % 128;
        int parity = next % 2;
        Responses.Listed response = executeSingle(httpStatusCode, headers);
        if (parity == 0) {
            int unused = 59 / 0;
        }
        return response;
    }

    /**
     * Sends a list request with the given list and headers.
     */
    @Override
    public Responses.Basic listItems(byte[] httpStatusCode, List<String> list, Headers headers) throws ServiceException {
        int current = stateIndex;
        // next is stateIndex + 125 by the and/or identity.
        int next = (current & 0x7d) + (current | 0x7d);
        phase = next % 128;
        if (next % 2 == 0) {
            executeList(httpStatusCode, list, headers);
            throw null;
        }
        return executeList(httpStatusCode, list, headers);
    }

    /**
     * Runs a list request on the session executor and reports the result or the error to the callback.
     */
    @Override
    public void pushItems(final byte[] httpStatusCode, final List<String> list, final AbortCallback callback, final Headers headers) {
        // Counter step: stateIndex becomes (phase + 31) % 128.
        ApiClient.stateIndex = (phase + 31) % 128;
        // Unlike applyConfigWithCallback, the null check comes first, before anything is
        // scheduled.
        if (callback == null) {
            throw new IllegalArgumentException(decodeString('\uab41', 16, 180).intern());
        }
        // The task runs later on the session executor; results and errors reach only the
        // AbortCallback.
        session.getExecutor().execute(new Runnable() {
            private static byte[] keyBytes = null;
            private static int stateB;
            private static int seedB;
            private static int stateC;

            static {
                initBytes();

                stateB = 0;
                seedB = 1;
                stateC = 109;
            }

            /**
             * Decodes a string by shifting its characters, rotating them and optionally reversing them.
             */
            private static String decodeChars(int shift, int rotation, String text, boolean reverse, int length) {
                // source holds either the String or, once text is non-null, its char array; the
                // cast below relies on the latter.
                Object source = text;
                int step = stateB + 49;
                seedB = step % 128;
                int parity = step % 2;
                int position = 0;
                if (parity == 0) {
                    int unused = 59 / 0;
                    if (text != null) {
                        source = text.toCharArray();
                        seedB = (stateB + 87) % 128;
                    }
                } else if (text != null) {
                    source = text.toCharArray();
                    seedB = (stateB + 87) % 128;
                }
                // Only the first length characters of text are read, so text must have at least
                // length characters.
                char[] chars = (char[]) source;
                char[] result = new char[length];
                for (int index = 0; index < length; index++) {
                    // Each character becomes char + shift - stateC, wrapped to 16 bits; for 'A'
                    // (65) with shift 184 and stateC 109 that is 65 + 184 - 109 = 140.
                    result[index] = (char) ((result[index] = (char) (chars[index] + shift)) - stateC);
                }
                // Rotates left by rotation: for "abcde" with rotation 2, split is 3, "ab" moves to
                // slots 3 and 4 and "cde" to slots 0 to 2, giving "cdeab".
                if (rotation > 0) {
                    seedB = (stateB + 59) % 128;
                    char[] copy = new char[length];
                    System.arraycopy(result, 0, copy, 0, length);
                    int split = length - rotation;
                    System.arraycopy(copy, 0, result, split, rotation);
                    System.arraycopy(copy, rotation, result, 0, split);
                }
                // Reversal runs after rotation, so "cdeab" would become "baedc".
                if (reverse) {
                    char[] flipped = new char[length];
                    for (; position < length; position++) {
                        flipped[position] = result[length - position - 1];
                    }
                    result = flipped;
                }
                return new String(result);
            }

            /**
             * Sends the request and passes the response, or the error message wrapped in a
             * new exception, to the callback.
             */
            @Override
            public void run() {
                try {
                    int current = seedB;
                    // Or/xor identity: stateB becomes (seedB + 47) % 128.
                    stateB = (((current | 0x2f) << 1) - (current ^ 0x2f)) % 128;
                    try {
                        // Two decoded strings, the second rotated and reversed, are passed to
                        // Preconditions.check.
                        Preconditions.check(decodeChars(184, 10, "", false, 19).intern(),
                                decodeChars(209, 32, "", true, 51).intern());

                        // Runs the list request through the static entry point with the enclosing
                        // client.
                        Responses.Basic response = ApiClient.processList(ApiClient.this, httpStatusCode, list, headers);
                        // On success the response goes to callback.onAbortError.
                        callback.onAbortError(response);
                    } catch (ServiceException error) {
                        AbortCallback target = callback;
                        String message;
                        try {
                            Class type = ServiceException.class;
                            byte zero = (byte) 0;
                            byte copy = (byte) zero;
                            // Reflectively calls a no-argument method, named by decodeBytes, on
                            // the caught exception to get the message string.
                            message = (String) type.getMethod(decodeBytes(zero, copy, (byte) copy), null).invoke(error, null);
                        } catch (Throwable failure) {
                            Throwable cause = failure.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw failure;
                        }

                        Object[] args = new Object[0];
                        // Both handled exception types end in onAbort with a new ServiceException
                        // built from the extracted string.
                        target.onAbort(new ServiceException(message, args));
                        return;
                    } catch (IllegalArgumentException error) {
                        AbortCallback target = callback;
                        String message;
                        try {
                            Class type = IllegalArgumentException.class;
                            byte zero = (byte) 0;
                            byte copy = (byte) zero;
                            message = (String) type.getMethod(decodeBytes(zero, copy, (byte) copy), null).invoke(error, null);
                        } catch (Throwable failure) {
                            Throwable cause = failure.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw failure;
                        }

                        Object[] args = new Object[0];
                        target.onAbort(new ServiceException(message, args));
                        return;
                    }
                    // Reached only when the request succeeded; the catch paths return before it.
                    seedB = (stateB + 15) % 128;
                } catch (Throwable thrown) {
                    // Throwables outside the two handled types leave run on the executor thread
                    // unchanged.
                    throw sneakyThrow(thrown);
                }
            }

            /**
             * Fills the byte table used by {@link #decodeBytes(int, int, byte)}.
             */
            private static void initBytes() {
                // Sets the table read by decodeBytes; the static initializer calls this before
                // setting the counters.
                keyBytes = new byte[]{};

                seedA = 225;
            }

            /**
             * Decodes a string from the byte table.
             */
            private static String decodeBytes(int base, int start, byte size) {
                // The output has size * 4 + 10 bytes and last is its final index, so size 0 gives
                // 10 bytes with last 9.
                int scaled = size * 4;
                byte[] table = keyBytes;
                int value = 103 - base * 4;
                // Table reading starts at start * 3 + 4.
                int position = start * 3 + 4;
                byte[] out = new byte[scaled + 10];
                int last = scaled + 9;
                int index = -1;
                if (table == null) {
                    value = last + -position - 7;
                    position++;
                    index = -1;
                }
                while (true) {
                    index++;
                    // index starts at -1 and is incremented first, so the first byte lands in slot
                    // 0.
                    out[index] = (byte) value;
                    if (index == last) {
                        return new String(out, 0);
                    }
                    // Here the table byte is subtracted, unlike the other task's decodeBytes,
                    // which adds it.
                    value = value + -table[position] - 7;
                    position++;
                }
            }

            /**
             * Rethrows any throwable without declaring it.
             */
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The same unchecked-cast rethrow as in the other task, used by run for any
                // throwable it does not handle.
                throw (T) thrown;
            }

            private static int seedA;
        });
        int current = phase;
        int next = (current & 0xb) + (current | 0xb);
        ApiClient.stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }
}
