/*
 * Sends unregistration requests for one client ID through the SessionManager obtained from the
 * provider, either blocking and returning an OobResponse or reporting later to an
 * OobUnregistrationCallback. The four public unregister overloads lead into unregisterInternal for
 * blocking calls or unregisterAsync for callback calls. Each of these first refuses to run while
 * the environment reports an attached debugger and, when request parameters are given, turns their
 * headers into a Headers object for the header-taking query variants. Service failures become
 * ServerOobResponse failures carrying an OobException whose cause and message are read by
 * reflection. Responses from the asynchronous query reach the callback through dispatchResponse
 * and postResponse on the main looper.
 */
package util.oob.client;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.OobResponse;
import com.welrotec.idp.mobile.oob.registration.OobUnregistrationCallback;
import com.welrotec.idp.mobile.oob.registration.OobUnregistrationManager;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import util.callback.FaultCallback;
import util.device.SecureCodec;
import util.errors2.Environment;
import util.errors3.FormattedRuntimeException;
import util.keystore2.ServerOobResponse;
import util.net.request.Headers;
import util.net.request.Responses;
import util.network.session.ServiceException;
import util.network.session.SessionManager;
import util.validation.FieldValidator;

/**
 * This class handles unregistration requests using the specified {@link OobServiceProvider}.<br><br>
 *
 * It supports both synchronous and asynchronous calls.<br><br>
 *
 * Additional {@link OobRequestParameter}s are supported in the 'advanced' calls which allow for
 * additional HTTP headers to be included with the request.
 */
public class UnregistrationManager implements OobUnregistrationManager {
    /**
     * Static table shared by every instance and read only by the static decodeName.
     */
    private static byte[] encodedNames = null;
    private static int encodedSeed;
    // Control-flow counters; they only steer the branches below.
    private static int flowCounter;
    private static int flowToggle;
    /**
     * XOR key that decodeString applies to every character; after the long result is cast to char
     * only its low 16 bits matter.
     */
    private static long stringKey;
    /**
     * Asked for a SessionManager on every request rather than once.
     */
    private final OobServiceProvider provider;
    /**
     * Client ID encoded once in the constructor and reused for every request.
     */
    private final byte[] idBytes;

    static {
        // The table is set before the key; decodeName needs only the table and decodeString only
        // the key, so both are ready before any constructor runs.
        initEncodedNames();
        flowCounter = 0;
        flowToggle = 1;
        stringKey = -3778658754403751304L;
    }

    /**
     * id - the client ID for the unregistration request.<br>
     *
     * provider - the provider which will provide access to the {@link SessionManager}.<br><br>
     * If either of these values is null, or the id is empty,<br>
     * an {@link IllegalArgumentException} is thrown.
     */
    public UnregistrationManager(OobServiceProvider provider, String id) {
        // The arguments are checked before any field is assigned, so a rejected call creates no
        // usable object.
        if (provider == null || id == null || id.equals("")) {
            throw new IllegalArgumentException(decodeString("")
                    .intern());
        }
        this.provider = provider;
        try {
            // getBytes(String) throws the checked UnsupportedEncodingException for an unknown
            // charset name; it is rethrown here as the unchecked IllegalStateException.
            idBytes = id.getBytes(decodeString("").intern());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(decodeString("")
                    .intern());
        }
    }

    /**
     * Blocking core shared by both synchronous overloads. It returns a success ServerOobResponse
     * wrapping the query's Basic result, or a failure ServerOobResponse for an OobException from
     * the provider or query, or for a ServiceException from the query. Any other throwable
     * propagates through rethrow.
     */
    private OobResponse unregisterInternal(@Nullable OobRequestParameter oobRequestParameter) {
        try {
            int i1 = flowCounter;
            int i2 = i1 & 0xb;
            int i3 = (i1 ^ 0xb | i2) << 1;
            int i4 = -((i1 | 0xb) & ~i2);
            flowToggle = ((i3 & i4) + (i4 | i3)) % 128;
            // The debugger check comes before validation and before any request, so nothing is
            // sent while a debugger is attached; the FormattedRuntimeException is unchecked and
            // reaches the caller.
            if (Environment.getChainProvider().isDebuggerAttached()) {
                String message = decodeString("")
                        .intern();
                throw new FormattedRuntimeException(message, new Object[0]);
            }
            FieldValidator.validate();
            Responses.Basic basic;
            int next;
            try {
                // A null parameter selects the plain query; otherwise the parameter's headers go
                // through FieldValidator.copyHeaders and HeadersBuilder, and the header-taking
                // variant is used.
                if (oobRequestParameter == null) {
                    int i6 = flowToggle;
                    int i7 = i6 ^ 0x49;
                    int i8 = (i6 & 0x49 | i7) << 1;
                    int i9 = -i7;
                    int i10 = ((i8 | i9) << 1) - (i8 ^ i9);
                    flowCounter = i10 % 128;
                    int i11 = i10 % 2;
                    if (i11 == 0) {
                        basic = provider.getService().getQuery().unregisterClient(idBytes);
                    } else {
                        basic = provider.getService().getQuery().unregisterClient(idBytes);
                        int i12 = 1 / 0;
                    }
                    next = flowToggle + 47;
                } else {
                    Map<String, String> map = FieldValidator.copyHeaders(oobRequestParameter.getHeaders());
                    Headers headers = new Headers.HeadersBuilder(map).build();
                    basic = provider.getService().getQuery().unregisterClientWithHeaders(idBytes, headers);
                    next = flowToggle + 65;
                }
            } catch (ServiceException e) {
                // A ServiceException becomes a failure response. Two no-argument methods of
                // ServiceException, named by decodeName with (0,0,0) and (0,1,1), are invoked on
                // it for the cause and the message.
                byte b1 = (byte) 0;
                byte b2 = (byte) b1;
                byte b3 = (byte) b2;
                Throwable cause;
                byte b4;
                byte b5;
                try {
                    cause = (Throwable) ServiceException.class.getMethod(decodeName(b1, b2, b3), null).invoke(e, null);
                    b4 = (byte) (b1 + 1);
                    b5 = (byte) b4;
                } catch (Throwable e3) {
                    // Unwraps InvocationTargetException so the reflected method's own exception
                    // propagates.
                    Throwable inner = e3.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw e3;
                }
                String message;
                try {
                    message = (String) ServiceException.class.getMethod(decodeName(b1, b4, b5), null).invoke(e, null);
                } catch (Throwable e3) {
                    Throwable inner = e3.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw e3;
                }
                OobException e3 = new OobException(cause, message);
                return new ServerOobResponse(e3);
            } catch (OobException e2) {
                return new ServerOobResponse(e2);
            }
            flowCounter = next % 128;
            int i6 = flowCounter;
            flowToggle = ((i6 & 0x65) - ~(i6 | 0x65) - 1) % 128;
            // The success response carries the Basic result with null for the other two arguments.
            ServerOobResponse serverOobResponse = new ServerOobResponse(basic, null, null);
            int i8 = flowToggle;
            int i9 = (i8 & 0x33) + (i8 | 0x33);
            flowCounter = i9 % 128;
            if (i9 % 2 != 0) {
                int i10 = 72 / 0;
            }
            return serverOobResponse;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Static bridge that lets the anonymous callback reach the private postResponse of the given
     * instance; the response and callback are passed through unchanged.
     */
    public static void dispatchResponse(UnregistrationManager unregistrationManager, OobUnregistrationCallback oobUnregistrationCallback, ServerOobResponse serverOobResponse) {
        int i2 = flowToggle;
        int i3 = i2 ^ 0x53;
        int i4 = ((i2 & 0x53 | i3) << 1) - i3;
        flowCounter = i4 % 128;
        int i5 = i4 % 2;
        unregistrationManager.postResponse(oobUnregistrationCallback, serverOobResponse);
        if (i5 != 0) {
            throw null;
        }
        int i6 = flowToggle + 101;
        flowCounter = i6 % 128;
        if (i6 % 2 != 0) {
            int i7 = 35 / 0;
        }
    }

    /**
     * Returns once the request is handed to the query; later results arrive through the
     * FaultCallback below and are posted to the main thread. An OobException or ServiceException
     * raised while obtaining the service or starting the request is instead reported to the
     * callback directly, on the calling thread, before this method returns.
     */
    private void unregisterAsync(@NonNull final OobUnregistrationCallback oobUnregistrationCallback, @Nullable OobRequestParameter oobRequestParameter) {
        try {
            flowCounter = (flowToggle + 47) % 128;
            if (Environment.getChainProvider().isDebuggerAttached()) {
                String message = decodeString("")
                        .intern();
                throw new FormattedRuntimeException(message, new Object[0]);
            }
            SecureCodec.requireAllNotNull(oobUnregistrationCallback);
            // Adapter handed to the query: onFault wraps the received Basic response as a success
            // response, and onClose turns a ServiceException into a failure response. Both go
            // through dispatchResponse, so the user callback runs on the main thread.
            FaultCallback messageDigest = new FaultCallback() {
                private byte[] encodedNames = null;
                private int encodedSeed;
                private int callbackCounter;
                private int callbackToggle;

                {
                    // Each callback instance has its own table, separate from the outer static one
                    // and read only by its own decodeName.
                    initEncodedNames();
                    callbackCounter = 0;
                    callbackToggle = 1;
                }

                @Override
                public void onFault(Responses.Basic basic) {
                    UnregistrationManager.dispatchResponse(UnregistrationManager.this, oobUnregistrationCallback, new ServerOobResponse(basic, null, null));
                    callbackToggle = (callbackCounter + 63) % 128;
                }

                @Override
                public void onClose(ServiceException serviceException) {
                    try {
                        UnregistrationManager unregistrationManager = UnregistrationManager.this;
                        OobUnregistrationCallback oobUnregistrationCallback2 = oobUnregistrationCallback;
                        byte b3 = (byte) 1;
                        byte b4 = (byte) (b3 - 1);
                        byte b5 = (byte) (b4 + 1);
                        Throwable cause;
                        byte b6;
                        byte b7;
                        byte b8;
                        try {
                            // The cause and the message are read by reflection through this
                            // callback's own decodeName, with (1,0,1) and (0,0,0), not through the
                            // outer static one.
                            cause = (Throwable) ServiceException.class.getMethod(decodeName(b3, b4, b5), null).invoke(serviceException, null);
                            b6 = (byte) 0;
                            b7 = (byte) b6;
                            b8 = (byte) b7;
                        } catch (Throwable th) {
                            Throwable inner = th.getCause();
                            if (inner != null) {
                                throw inner;
                            }
                            throw th;
                        }
                        String message;
                        try {
                            message = (String) ServiceException.class.getMethod(decodeName(b6, b7, b8), null).invoke(serviceException, null);
                        } catch (Throwable th) {
                            Throwable inner = th.getCause();
                            if (inner != null) {
                                throw inner;
                            }
                            throw th;
                        }
                        OobException oobException = new OobException(cause, message);
                        UnregistrationManager.dispatchResponse(unregistrationManager, oobUnregistrationCallback2, new ServerOobResponse(oobException));
                        int i7 = callbackCounter;
                        callbackToggle = (((i7 | 0x53) << 1) - (i7 ^ 0x53)) % 128;
                    } catch (Throwable undeclared) {
                        throw rethrow(undeclared);
                    }
                }

                private void initEncodedNames() {
                    encodedNames = new byte[]{};
                    encodedSeed = 176;
                }

                /**
                 * Rebuilds a string from this callback's {@link #encodedNames}.
                 */
                private String decodeName(short s, byte b1, int i1) {
                    byte[] bs = encodedNames;
                    int i2 = i1 * 2;
                    int i3 = b1 * 2 + 103;
                    int i4 = s * 9 + 4;
                    byte[] bs1 = new byte[10 - i2];
                    int i5 = 9 - i2;
                    // The labelled block lets a one-byte result leave before the loop; otherwise
                    // the first table entry is read here and the loop handles the rest.
                    decode: {
                        int i6;
                        int i7;
                        if (bs == null) {
                            i6 = i5;
                            i7 = 0;
                        } else {
                            i7 = 0;
                            bs1[i7] = (byte) i3;
                            if (i7 == i5) {
                                break decode;
                            }
                            i6 = bs[i4];
                            i7++;
                        }
                        while (true) {
                            i3 = i3 + -i6 - 9;
                            i4++;
                            bs1[i7] = (byte) i3;
                            if (i7 == i5) {
                                break;
                            }
                            i6 = bs[i4];
                            i7++;
                        }
                    }
                    return new String(bs1, 0);
                }

                private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                    throw (T) thrown;
                }
            };
            // getService is inside the try, so a provider failure is reported to the callback just
            // like a failure to start the query.
            try {
                SessionManager service = provider.getService();
                // Without a parameter the plain async query is used; with one, the headers are
                // built as in unregisterInternal and the header-taking async variant is used.
                if (oobRequestParameter == null) {
                    int i1 = flowCounter;
                    int i2 = (i1 ^ 0x27) + ((i1 & 0x27) << 1);
                    flowToggle = i2 % 128;
                    int i3 = i2 % 2;
                    if (i3 != 0) {
                        service.getQuery().unregisterClientAsync(idBytes, messageDigest);
                    } else {
                        service.getQuery().unregisterClientAsync(idBytes, messageDigest);
                        throw null;
                    }
                    int i4 = flowCounter;
                    int i5 = i4 ^ 0x65;
                    int i6 = (i4 & 0x65) << 1;
                    flowToggle = (((i5 | i6) << 1) - (i6 ^ i5)) % 128;
                } else {
                    Map<String, String> map = FieldValidator.copyHeaders(oobRequestParameter.getHeaders());
                    Headers headers = new Headers.HeadersBuilder(map).build();
                    service.getQuery().unregisterClientAsyncWithHeaders(idBytes, messageDigest, headers);
                    int i1 = flowToggle;
                    int i2 = i1 & 0x67;
                    flowCounter = (((i1 | 0x67) & ~i2) + (i2 << 1)) % 128;
                }
                flowCounter = (flowToggle + 97) % 128;
                flowToggle = (flowCounter + 3) % 128;
            } catch (OobException e2) {
                // Delivered directly on the calling thread, unlike responses routed through
                // dispatchResponse.
                oobUnregistrationCallback.onOobUnregistrationResponse(new ServerOobResponse(e2));
                flowToggle = (flowCounter + 3) % 128;
            } catch (ServiceException e) {
                String message;
                try {
                    Class cls = ServiceException.class;
                    byte b1 = (byte) 0;
                    byte b2 = (byte) (b1 + 1);
                    message = (String) cls.getMethod(decodeName(b1, b2, (byte) b2), null).invoke(e, null);
                } catch (Throwable th) {
                    Throwable inner = th.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw th;
                }
                OobException oobException = new OobException(e, message);
                oobUnregistrationCallback.onOobUnregistrationResponse(new ServerOobResponse(oobException));
                flowToggle = (flowCounter + 3) % 128;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Start a synchronous unregistration request.
     */
    @Override
    public OobResponse unregister() {
        // Blocking call with no extra headers; it hands a null parameter to unregisterInternal.
        int i1 = flowCounter;
        int i2 = i1 & 0x69;
        int i3 = -(-(i1 | 0x69));
        int i4 = (i2 & i3) + (i3 | i2);
        flowToggle = i4 % 128;
        if (i4 % 2 == 0) {
            unregisterInternal(null);
            throw null;
        }
        return unregisterInternal(null);
    }

    /**
     * Rebuilds a string from the given encoded text using {@link #stringKey}.
     */
    private static String decodeString(String str) {
        // The first input char is the seed c. Each later char at position i becomes cArr[i] ^ (i *
        // c) ^ stringKey cut to 16 bits, so the output is one char shorter than the input. For
        // example, with seed 2 the char at position 3 is XORed with 6 and then with the key.
        Object obj = str;
        flowToggle = (flowCounter + 83) % 128;
        if (str != null) {
            obj = str.toCharArray();
            flowCounter = (flowToggle + 103) % 128;
        }
        char[] cArr = (char[]) obj;
        char c = cArr[0];
        int length = cArr.length;
        int i = 1;
        char[] cArr2 = new char[length - 1];
        flowCounter = (flowToggle + 35) % 128;
        for (; i < cArr.length; i++) {
            flowToggle = (flowCounter + 87) % 128;
            cArr2[i - 1] = (char) (int) (cArr[i] ^ i * c ^ stringKey);
        }
        return new String(cArr2);
    }

    /**
     * Start a synchronous unregistration request with the specified {@link OobRequestParameter}s
     * applied to the request.
     */
    @Override
    public OobResponse unregister(OobRequestParameter oobRequestParameter) {
        // Blocking call with caller-supplied headers; a null parameter takes the same plain path
        // as unregister().
        int i1 = flowToggle;
        int i2 = i1 ^ 0x4f;
        int i3 = (i1 & 0x4f) << 1;
        flowCounter = ((i2 & i3) + (i3 | i2)) % 128;
        OobResponse unregisterInternal = unregisterInternal(oobRequestParameter);
        int i4 = flowCounter;
        int i5 = (i4 & 0x6f) - ~-(-(i4 | 0x6f)) - 1;
        flowToggle = i5 % 128;
        if (i5 % 2 == 0) {
            throw null;
        }
        return unregisterInternal;
    }

    /**
     * Perform an async unregistration with the specified
     * {@link OobUnregistrationCallback}.
     */
    @Override
    public void unregister(OobUnregistrationCallback oobUnregistrationCallback) {
        // Callback call with no extra headers; it hands a null parameter to unregisterAsync.
        int i1 = flowCounter;
        int i2 = i1 & 0x2b;
        int i3 = (i1 | 0x2b) & ~i2;
        int i4 = i2 << 1;
        int i5 = (i3 ^ i4) + ((i3 & i4) << 1);
        flowToggle = i5 % 128;
        int i6 = i5 % 2;
        unregisterAsync(oobUnregistrationCallback, (OobRequestParameter) null);
        if (i6 == 0) {
            throw null;
        }
        int i7 = flowToggle;
        int i8 = i7 & 0x51;
        int i9 = (i7 | 0x51) & ~i8;
        int i10 = i8 << 1;
        int i11 = ((i9 | i10) << 1) - (i9 ^ i10);
        flowCounter = i11 % 128;
        if (i11 % 2 != 0) {
            throw null;
        }
    }

    /**
     * Perform an async unregistration with the specified
     * {@link OobUnregistrationCallback} and {@link OobRequestParameter} to attach
     * additional information to the unregistration request.
     */
    @Override
    public void unregister(OobUnregistrationCallback oobUnregistrationCallback, OobRequestParameter oobRequestParameter) {
        // Callback call with headers; a null parameter takes the plain async query.
        int i1 = flowCounter;
        int i2 = i1 & 0xf;
        int i3 = -(-(i1 ^ 0xf | i2));
        flowToggle = ((i2 ^ i3) + ((i3 & i2) << 1)) % 128;
        unregisterAsync(oobUnregistrationCallback, oobRequestParameter);
        int i4 = flowCounter;
        int i5 = i4 & 5;
        int i6 = (i4 ^ 5 | i5) << 1;
        int i7 = -((i4 | 5) & ~i5);
        int i8 = ((i6 | i7) << 1) - (i7 ^ i6);
        flowToggle = i8 % 128;
        if (i8 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Posts the delivery as a Runnable to a Handler on the main looper, so the callback runs on
     * the UI thread after this method returns, whatever thread called it.
     */
    private void postResponse(@NonNull final OobUnregistrationCallback oobUnregistrationCallback, @NonNull final ServerOobResponse serverOobResponse) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            private int runCounter;
            private int runToggle = 1;

            @Override
            public void run() {
                int i1 = runCounter + 36;
                runToggle = (~i1 + (i1 << 1)) % 128;
                // Runs on the main thread and uses the final parameters captured from
                // postResponse.
                oobUnregistrationCallback.onOobUnregistrationResponse(serverOobResponse);
                int i4 = runToggle;
                int i5 = (i4 ^ 0x35) + ((i4 & 0x35) << 1);
                runCounter = i5 % 128;
                if (i5 % 2 != 0) {
                    int i6 = 65 / 0;
                }
            }
        });
        int i2 = flowCounter;
        int i3 = (i2 & 0x1f) + (i2 | 0x1f);
        flowToggle = i3 % 128;
        if (i3 % 2 == 0) {
            throw null;
        }
    }

    /**
     * Fills the static table read by the static decodeName.
     */
    private static void initEncodedNames() {
        encodedNames = new byte[]{};
        encodedSeed = 86;
    }

    /**
     * Rebuilds a string from {@link #encodedNames}.
     */
    private static String decodeName(byte b1, byte b2, int i1) {
        int i2 = 13 - b2 * 9;
        int i3 = 103 - b1 * 3;
        byte[] bs = encodedNames;
        int i4 = i1 * 2;
        byte[] bs1 = new byte[i4 + 8];
        int i5 = i4 + 7;
        int i6;
        if (bs == null) {
            i6 = 0;
            i2++;
            i3 = i3 + i5 - 9;
        } else {
            i6 = 0;
        }
        while (true) {
            bs1[i6] = (byte) i3;
            if (i6 == i5) {
                return new String(bs1, 0);
            }
            i6++;
            byte b3 = bs[i2];
            i2++;
            i3 = i3 + b3 - 9;
        }
    }

    /**
     * Throws the argument unchanged; the erased cast lets checked throwables escape methods that
     * declare none.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
