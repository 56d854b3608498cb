package util.sdk.core.notification;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.OobResponse;
import com.welrotec.idp.mobile.oob.notification.OobClearNotificationProfileCallback;
import com.welrotec.idp.mobile.oob.notification.OobGetNotificationProfileCallback;
import com.welrotec.idp.mobile.oob.notification.OobNotificationManager;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfile;
import com.welrotec.idp.mobile.oob.notification.OobNotificationProfilesResponse;
import com.welrotec.idp.mobile.oob.notification.OobSetNotificationProfileCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import util.callback.AbortCallback;
import util.callback.CompletionCallback;
import util.device.SecureCodec;
import util.oob.client.OobServiceProvider;
import util.crypto.block.CharMixer;
import util.errors2.Environment;
import util.errors3.FormattedRuntimeException;
import util.keystore2.ServerOobResponse;
import util.sdk.core.oob.WriteQueue;
import util.sdk.core.callbacks.PendingWriteCallback;
import util.net.request.Headers;
import util.net.request.Responses;
import util.network.session.ServiceException;
import util.network.session.SessionManager;
import util.sdk.core.validation.FieldValidator;

public final class NotificationManager implements OobNotificationManager {
    private final OobServiceProvider sessionProvider;
    private final byte[] sessionKey;
    private static long xorKey;
    private static byte[] keyBytes = (byte[]) null;
    private static int keyIndex;
    private static int stateIndex;
    private static int nextState;
    private static char xorSeed;
    private static int xorOffset;

    static {
        initKeyBytes();
        stateIndex = 0;
        nextState = 1;
        xorSeed = '\0';
        xorOffset = 0;
        xorKey = -7003986186963940254L;
    }

    private static void initKeyBytes() {
        keyBytes = new byte[] {};
        keyIndex = 94;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T
    {
        throw (T) t;
    }

    public NotificationManager(OobServiceProvider sessionProvider, String sessionKey) {
        if (sessionKey != null && sessionKey.trim().length() > 0 && sessionProvider != null) {
            this.sessionProvider = sessionProvider;
            try {
                this.sessionKey = sessionKey.getBytes(decryptText("", '\u8796', "", -1640948507, "").intern());
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(decryptText("", '\u0000', "", 0, "").intern());
            }
        } else {
            throw new IllegalArgumentException(decryptText("", '\u96db', "", -1747637910, "").intern());
        }
    }

    @Override
    public OobResponse clearNotificationProfiles() {
        int state = stateIndex;
        int next = (state & ~0x3f | ~state & 0x3f) - ~-(-((state & 0x3f) << 1)) - 1;
        nextState = next % 128;
        if (next % 2 == 0) {
            clearProfiles((OobRequestParameter) null);
            throw null;
        }
        return clearProfiles((OobRequestParameter) null);
    }

    @Override
    public OobResponse clearNotificationProfiles(OobRequestParameter requestParameter) {
        int state = stateIndex;
        int xor = state ^ 0x75;
        int carry = -(-((state & 0x75) << 1));
        nextState = ((xor & carry) + (carry | xor)) % 128;
        OobResponse response = clearProfiles(requestParameter);
        int last = nextState;
        int mask = last & 0x5d;
        int sum = -(-(last | 0x5d));
        stateIndex = ((mask & sum) + (sum | mask)) % 128;
        return response;
    }

    @Override
    public void clearNotificationProfiles(OobClearNotificationProfileCallback clearProfileCallback) {
        nextState = (stateIndex + 89) % 128;
        clearProfilesAsync(clearProfileCallback, null);
        int state = stateIndex;
        int next = (state & 0x16) + (state | 0x16) - 1;
        nextState = next % 128;
        if (next % 2 == 0) {
            int fault = 10 / 0;
        }
    }

    @Override
    public void clearNotificationProfiles(OobClearNotificationProfileCallback clearProfileCallback, OobRequestParameter requestParameter) {
        int state = nextState;
        int next = ((state | 0x7b) << 1) - (state ^ 0x7b);
        stateIndex = next % 128;
        int parity = next % 2;
        clearProfilesAsync(clearProfileCallback, requestParameter);
        if (parity != 0) {
            throw null;
        }
        int last = stateIndex;
        int lastNext = (last ^ 0x6a) + ((last & 0x6a) << 1) - 1;
        nextState = lastNext % 128;
        if (lastNext % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void getNotificationProfiles(OobGetNotificationProfileCallback getProfilesCallback) {
        int next = stateIndex + 69;
        nextState = next % 128;
        int parity = next % 2;
        getProfilesAsync(getProfilesCallback, null);
        if (parity == 0) {
            throw null;
        }
        int state = stateIndex;
        int mask = state & 0x51;
        int sum = ((state | 0x51) & ~mask) - ~(mask << 1) - 1;
        nextState = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void getNotificationProfiles(OobGetNotificationProfileCallback getProfilesCallback, OobRequestParameter requestParameter) {
        nextState = (-2 - ~(stateIndex + 60)) % 128;
        getProfilesAsync(getProfilesCallback, requestParameter);
        int state = nextState;
        int flipped = state & ~0x1b | ~state & 0x1b;
        int carry = -(-((state & 0x1b) << 1));
        stateIndex = (((flipped | carry) << 1) - (carry ^ flipped)) % 128;
    }

    @Override
    public OobNotificationProfilesResponse getNotificationProfiles() {
        int state = nextState;
        int mask = state & 0x37;
        int sum = state ^ 0x37 | mask;
        stateIndex = ((mask ^ sum) + ((sum & mask) << 1)) % 128;
        OobNotificationProfilesResponse response = fetchProfiles(null);
        int last = nextState;
        stateIndex = (((last | 5) << 1) - (last ^ 5)) % 128;
        return response;
    }

    @Override
    public OobNotificationProfilesResponse getNotificationProfiles(OobRequestParameter requestParameter) {
        int next = stateIndex + 123;
        nextState = next % 128;
        if (next % 2 == 0) {
            fetchProfiles(requestParameter);
            throw null;
        }
        return fetchProfiles(requestParameter);
    }

    @Override
    public void setNotificationProfiles(List<OobNotificationProfile> profiles, OobSetNotificationProfileCallback setProfilesCallback) {
        int state = nextState;
        stateIndex = ((state & 0x43) - ~-(-(state | 0x43)) - 1) % 128;
        setProfilesAsync(profiles, setProfilesCallback, null);
        int last = nextState;
        stateIndex = (((last | 0x6c) << 1) - (last ^ 0x6c) - 1) % 128;
    }

    @Override
    public void setNotificationProfiles(List<OobNotificationProfile> profiles, OobSetNotificationProfileCallback setProfilesCallback, OobRequestParameter requestParameter) {
        int state = stateIndex;
        int xor = state ^ 0x11;
        int shifted = (state & 0x11 | xor) << 1;
        int negated = -xor;
        int next = (shifted & negated) + (shifted | negated);
        nextState = next % 128;
        int parity = next % 2;
        setProfilesAsync(profiles, setProfilesCallback, requestParameter);
        if (parity == 0) {
            throw null;
        }
    }

    @Override
    public OobResponse setNotificationProfiles(List<OobNotificationProfile> profiles) {
        int next = nextState + 51;
        stateIndex = next % 128;
        int parity = next % 2;
        OobResponse response = setProfilesSync(profiles, null);
        if (parity != 0) {
            int fault = 22 / 0;
        }
        int sum = stateIndex + 104;
        int last = ~sum + (sum << 1);
        nextState = last % 128;
        if (last % 2 == 0) {
            throw null;
        }
        return response;
    }

    @Override
    public OobResponse setNotificationProfiles(List<OobNotificationProfile> profiles, OobRequestParameter requestParameter) {
        int state = stateIndex;
        int mask = state & 0x35;
        int sum = -(-(state ^ 0x35 | mask));
        nextState = (((mask | sum) << 1) - (sum ^ mask)) % 128;
        OobResponse response = setProfilesSync(profiles, requestParameter);
        int next = nextState + 109;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return response;
    }

    private OobResponse setProfilesSync(@NonNull List<OobNotificationProfile> profiles, @Nullable OobRequestParameter requestParameter) {
        try {
            int state = nextState;
            stateIndex = ((state & 0x17) + (state | 0x17)) % 128;
            if (Environment.getChainProvider().isDebuggerAttached()) {
                String message = decryptText("", '\ufa88', "", 603402305, "").intern();
                Object[] arguments = new Object[0];
                throw new FormattedRuntimeException(message, arguments);
            }
            FieldValidator.checkSyncCall();
            List<String> profileStrings = toStringList(profiles);
            ServerOobResponse response;
            done: {
                ServiceException serviceError;
                serviceFailed: {
                    OobException oobError;
                    oobFailed: {
                        Responses.Basic result;
                        stored: {
                            SessionManager session;
                            withoutHeaders: {
                                try {
                                    session = sessionProvider.getService();
                                    WriteQueue queue = WriteQueue.INSTANCE;
                                    byte[] key = sessionKey;
                                    queue.enqueue(new PendingWriteCallback(session, key));
                                    if (requestParameter == null) {
                                        break withoutHeaders;
                                    }
                                    Map<String, String> headerMap = FieldValidator.toHeaderMap(requestParameter.getHeaders());
                                    Headers headers = new Headers.HeadersBuilder(headerMap).build();
                                    result = session.getListService().storeProfilesWithHeaders(sessionKey, profileStrings, headers);
                                } catch (ServiceException caught) {
                                    serviceError = caught;
                                    break serviceFailed;
                                } catch (OobException caught) {
                                    oobError = caught;
                                    break oobFailed;
                                }
                                stateIndex = (-2 - ~(nextState + 74)) % 128;
                                break stored;
                            }
                            int current = stateIndex;
                            int xor = current ^ 0x33;
                            int carry = (current & 0x33) << 1;
                            int next = (xor ^ carry) + ((carry & xor) << 1);
                            nextState = next % 128;
                            if (next % 2 == 0) {
                                try {
                                    if (false) {
                                        throw (OobException) null;
                                    }
                                    result = session.getListService().storeProfiles(sessionKey, profileStrings);
                                } catch (ServiceException caught) {
                                    serviceError = caught;
                                    break serviceFailed;
                                } catch (OobException caught) {
                                    oobError = caught;
                                    break oobFailed;
                                }
                                try {
                                    try {
                                        if (false) {
                                            throw (ServiceException) null;
                                        }
                                        if (false) {
                                            throw (OobException) null;
                                        }
                                        int fault = 32 / 0;
                                    } catch (ServiceException caught) {
                                        serviceError = caught;
                                        break serviceFailed;
                                    } catch (OobException caught) {
                                        oobError = caught;
                                        break oobFailed;
                                    }
                                } catch (Throwable failure) {
                                    throw failure;
                                }
                            } else {
                                try {
                                    if (false) {
                                        throw (OobException) null;
                                    }
                                    result = session.getListService().storeProfiles(sessionKey, profileStrings);
                                } catch (ServiceException caught) {
                                    serviceError = caught;
                                    break serviceFailed;
                                } catch (OobException caught) {
                                    oobError = caught;
                                    break oobFailed;
                                }
                            }
                            int value = stateIndex;
                            int mask = value & 0x63;
                            nextState = (mask + (value ^ 0x63 | mask)) % 128;
                        }
                        try {
                            if (false) {
                                throw (ServiceException) null;
                            }
                            if (false) {
                                throw (OobException) null;
                            }
                            response = new ServerOobResponse(result);
                        } catch (ServiceException caught) {
                            serviceError = caught;
                            break serviceFailed;
                        } catch (OobException caught) {
                            oobError = caught;
                            break oobFailed;
                        }
                        int current = stateIndex;
                        nextState = (-2 - ~(((current | 0x22) << 1) - (current ^ 0x22))) % 128;
                        break done;
                    }
                    response = new ServerOobResponse(oobError);
                    break done;
                }
                byte base = (byte) 0;
                byte size = (byte) (base + 1);
                byte offset = (byte) (size - 1);
                Throwable cause;
                byte nextSize;
                byte nextOffset;
                try {
                    cause = (Throwable) ServiceException.class.getMethod(decodeText(base, size, offset), null).invoke(serviceError, null);
                    nextSize = (byte) base;
                    nextOffset = (byte) (nextSize + 1);
                } catch (Throwable failure) {
                    Throwable innerCause = failure.getCause();
                    if (innerCause != null) {
                        throw innerCause;
                    }
                    throw failure;
                }
                String message;
                try {
                    message = (String) ServiceException.class.getMethod(decodeText(base, nextSize, nextOffset), null).invoke(serviceError, null);
                } catch (Throwable failure) {
                    Throwable innerCause = failure.getCause();
                    if (innerCause != null) {
                        throw innerCause;
                    }
                    throw failure;
                }
                OobException wrapped = new OobException(cause, message);
                response = new ServerOobResponse(wrapped);
            }
            int last = nextState;
            int lastMask = last & 0x3b;
            int lastNext = lastMask - ~(last ^ 0x3b | lastMask) - 1;
            stateIndex = lastNext % 128;
            if (lastNext % 2 != 0) {
                int fault = 15 / 0;
            }
            return response;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private OobResponse clearProfiles(@Nullable OobRequestParameter requestParameter) {
        try {
            int state = nextState;
            int next = (state & 0x1d) + (state | 0x1d);
            stateIndex = next % 128;
            operation: {
                if (next % 2 != 0) {
                    boolean blocked = Environment.getChainProvider().isDebuggerAttached();
                    int fault = 18 / 0;
                    if (blocked) {
                        break operation;
                    }
                } else if (Environment.getChainProvider().isDebuggerAttached()) {
                    break operation;
                }
                FieldValidator.checkSyncCall();
                ServerOobResponse response;
                done: {
                    ServiceException serviceError;
                    serviceFailed: {
                        OobException oobError;
                        oobFailed: {
                            Responses.Basic result;
                            cleared: {
                                SessionManager session;
                                withoutHeaders: {
                                    try {
                                        session = sessionProvider.getService();
                                        FieldValidator.prepareSession(session, sessionKey);
                                        if (requestParameter == null) {
                                            break withoutHeaders;
                                        }
                                        Map<String, String> headerMap = FieldValidator.toHeaderMap(requestParameter.getHeaders());
                                        Headers headers = new Headers.HeadersBuilder(headerMap).build();
                                        result = session.getListService().storeProfilesWithHeaders(sessionKey, null, headers);
                                    } catch (ServiceException caught) {
                                        serviceError = caught;
                                        break serviceFailed;
                                    } catch (OobException caught) {
                                        oobError = caught;
                                        break oobFailed;
                                    }
                                    int current = stateIndex;
                                    nextState = ((current & ~0x39 | ~current & 0x39) + ((current & 0x39) << 1)) % 128;
                                    break cleared;
                                }
                                int current = stateIndex;
                                int mask = current & 0x63;
                                nextState = (mask + (current ^ 0x63 | mask)) % 128;
                                try {
                                    if (false) {
                                        throw (OobException) null;
                                    }
                                    result = session.getListService().storeProfiles(sessionKey, null);
                                } catch (ServiceException caught) {
                                    serviceError = caught;
                                    break serviceFailed;
                                } catch (OobException caught) {
                                    oobError = caught;
                                    break oobFailed;
                                }
                                nextState = (stateIndex + 19) % 128;
                            }
                            try {
                                if (false) {
                                    throw (ServiceException) null;
                                }
                                if (false) {
                                    throw (OobException) null;
                                }
                                response = new ServerOobResponse(result);
                            } catch (ServiceException caught) {
                                serviceError = caught;
                                break serviceFailed;
                            } catch (OobException caught) {
                                oobError = caught;
                                break oobFailed;
                            }
                            int current = stateIndex;
                            int mask = current & 0x33;
                            int shifted = (current ^ 0x33 | mask) << 1;
                            int negated = -((current | 0x33) & ~mask);
                            nextState = (((shifted | negated) << 1) - (negated ^ shifted)) % 128;
                            break done;
                        }
                        response = new ServerOobResponse(oobError);
                        break done;
                    }
                    byte base = (byte) 0;
                    byte size = (byte) (base + 1);
                    byte offset = (byte) (size - 1);
                    Throwable cause;
                    byte nextSize;
                    byte nextOffset;
                    try {
                        cause = (Throwable) ServiceException.class.getMethod(decodeText(base, size, offset), null).invoke(serviceError, null);
                        nextSize = (byte) base;
                        nextOffset = (byte) (nextSize + 1);
                    } catch (Throwable failure) {
                        Throwable innerCause = failure.getCause();
                        if (innerCause != null) {
                            throw innerCause;
                        }
                        throw failure;
                    }
                    String message;
                    try {
                        message = (String) ServiceException.class.getMethod(decodeText(base, nextSize, nextOffset), null).invoke(serviceError, null);
                    } catch (Throwable failure) {
                        Throwable innerCause = failure.getCause();
                        if (innerCause != null) {
                            throw innerCause;
                        }
                        throw failure;
                    }
                    OobException wrapped = new OobException(cause, message);
                    response = new ServerOobResponse(wrapped);
                }
                int last = stateIndex;
                int lastXor = last ^ 0x4f;
                int lastCarry = (last & 0x4f) << 1;
                int lastNext = (lastXor & lastCarry) + (lastCarry | lastXor);
                nextState = lastNext % 128;
                if (lastNext % 2 == 0) {
                    int fault = 97 / 0;
                }
                return response;
            }
            String message = decryptText("", '\ufa88', "", 603402305, "").intern();
            Object[] arguments = new Object[0];
            throw new FormattedRuntimeException(message, arguments);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private OobNotificationProfilesResponse fetchProfiles(@Nullable OobRequestParameter requestParameter) {
        try {
            int state = stateIndex;
            int xor = state ^ 0x5f;
            int shifted = (state & 0x5f | xor) << 1;
            int negated = -xor;
            int next = (shifted ^ negated) + ((shifted & negated) << 1);
            nextState = next % 128;
            if (next % 2 == 0) {
                Environment.getChainProvider().isDebuggerAttached();
                throw null;
            }
            if (Environment.getChainProvider().isDebuggerAttached()) {
                throw new FormattedRuntimeException(decryptText("", '\ufa88', "", 603402305, "").intern());
            }
            FieldValidator.checkSyncCall();
            OobNotificationProfilesResponse response;
            done: {
                Exception error;
                failed: {
                    Responses.Listed listed;
                    fetched: {
                        SessionManager session;
                        withoutHeaders: {
                            try {
                                session = sessionProvider.getService();
                                WriteQueue.INSTANCE.enqueue(new PendingWriteCallback(session, sessionKey));
                                if (requestParameter == null) {
                                    break withoutHeaders;
                                }
                                Map<String, String> headerMap = FieldValidator.toHeaderMap(requestParameter.getHeaders());
                                Headers headers = new Headers.HeadersBuilder(headerMap).build();
                                listed = session.getListService().requestProfilesWithHeaders(sessionKey, headers);
                            } catch (ServiceException | OobException caught) {
                                error = caught;
                                break failed;
                            }
                            nextState = (stateIndex + 103) % 128;
                            break fetched;
                        }
                        int current = stateIndex;
                        int mask = current & 0x17;
                        int sum = -(-(current ^ 0x17 | mask));
                        nextState = ((mask & sum) + (sum | mask)) % 128;
                        try {
                            if (false) {
                                throw (OobException) null;
                            }
                            listed = session.getListService().requestProfiles(sessionKey);
                        } catch (ServiceException | OobException caught) {
                            error = caught;
                            break failed;
                        }
                        int value = stateIndex;
                        int doubled = (value | 0x7d) << 1;
                        int flipped = -(~value & 0x7d | value & ~0x7d);
                        nextState = (((doubled | flipped) << 1) - (flipped ^ doubled)) % 128;
                    }
                    try {
                        if (false) {
                            throw (ServiceException) null;
                        }
                        if (false) {
                            throw (OobException) null;
                        }
                        response = parseProfiles(listed);
                    } catch (ServiceException | OobException caught) {
                        error = caught;
                        break failed;
                    }
                    int current = stateIndex;
                    int mask = current ^ 0x5d;
                    int sum = -(-((current & 0x5d) << 1));
                    nextState = ((mask & sum) + (sum | mask)) % 128;
                    break done;
                }
                response = new ProfilesResult(error);
            }
            int last = nextState;
            int lastShifted = (last | 0x45) << 1;
            int lastFlipped = -(~last & 0x45 | last & ~0x45);
            int lastNext = (lastShifted & lastFlipped) + (lastFlipped | lastShifted);
            stateIndex = lastNext % 128;
            if (lastNext % 2 != 0) {
                int fault = 2 / 0;
            }
            return response;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    private void setProfilesAsync(@NonNull final List<OobNotificationProfile> profiles, @NonNull final OobSetNotificationProfileCallback callback, @Nullable final OobRequestParameter requestParameter) {
        try {
            int state = nextState;
            int doubled = ((state | 0x22) << 1) - (state ^ 0x22);
            int next = ~doubled + (doubled << 1);
            stateIndex = next % 128;
            operation: {
                if (next % 2 != 0) {
                    boolean blocked = Environment.getChainProvider().isDebuggerAttached();
                    int fault = 98 / 0;
                    if (blocked) {
                        break operation;
                    }
                } else if (Environment.getChainProvider().isDebuggerAttached()) {
                    break operation;
                }
                SecureCodec.requireAllNotNull(callback);
                FieldValidator.checkAsyncCall();
                OobException oobError;
                oobFailed: {
                    ServiceException serviceError;
                    serviceFailed: {
                        SessionManager session;
                        List<String> strList;
                        AbortCallback abortCallback;
                        withoutHeaders: {
                            try {
                                session = this.sessionProvider.getService();
                                strList = this.toStringList(profiles);
                                abortCallback = new AbortCallback() {
                                    private static byte[] keyBytes = null;
                                    private static int keyIndex;
                                    private static int stateIndex;
                                    private static int nextState;

                                    static {
                                        initKeyBytes();
                                        stateIndex = 0;
                                        nextState = 1;
                                    }

                                    private static void initKeyBytes() {
                                        keyBytes = new byte[]{};
                                        keyIndex = 49;
                                    }

                                    // Builds a method name of ServiceException for the reflective lookup below.
                                    private static String decodeName(byte base, short offset, short size) {
                                        int shrink = size * 2;
                                        byte[] source = keyBytes;
                                        int value = 103 - base * 2;
                                        int position = 12 - offset * 9;
                                        byte[] out = new byte[10 - shrink];
                                        int last = 9 - shrink;
                                        int index;
                                        if (source == null) {
                                            value = value + -position - 9;
                                            index = 0;
                                        } else {
                                            index = 0;
                                        }
                                        while (true) {
                                            position++;
                                            out[index] = (byte) value;
                                            if (index == last) {
                                                return new String(out, 0);
                                            }
                                            index++;
                                            value = value + -source[position] - 9;
                                        }
                                    }

                                    @Override
                                    public void onAbort(ServiceException error) {
                                        try {
                                            byte base = (byte) 0;
                                            byte offset = (byte) base;
                                            byte size = (byte) (offset + 1);
                                            Throwable cause;
                                            byte nextOffset;
                                            byte nextSize;
                                            try {
                                                cause = (Throwable) ServiceException.class.getMethod(decodeName(base, offset, size), null)
                                                        .invoke(error, null);
                                                nextOffset = (byte) (base + 1);
                                                nextSize = (byte) (nextOffset - 1);
                                            } catch (Throwable failure) {
                                                Throwable innerCause = failure.getCause();
                                                if (innerCause != null) {
                                                    throw innerCause;
                                                }
                                                throw failure;
                                            }
                                            String message;
                                            try {
                                                message = (String) ServiceException.class.getMethod(decodeName(base, nextOffset, nextSize), null)
                                                        .invoke(error, null);
                                            } catch (Throwable failure) {
                                                Throwable innerCause = failure.getCause();
                                                if (innerCause != null) {
                                                    throw innerCause;
                                                }
                                                throw failure;
                                            }
                                            OobException oe = new OobException(cause, message);
                                            ServerOobResponse result = new ServerOobResponse(oe);
                                            NotificationManager.forwardSetResult(NotificationManager.this, callback, result);
                                            int next = stateIndex + 45;
                                            nextState = next % 128;
                                            if (next % 2 == 0) {
                                                int fault = 34 / 0;
                                            }
                                        } catch (Throwable undeclared) {
                                            throw sneakyThrow(undeclared);
                                        }
                                    }

                                    @Override
                                    public void onAbortError(Responses.Basic basic) {
                                        ServerOobResponse result = new ServerOobResponse(basic);
                                        NotificationManager.forwardSetResult(NotificationManager.this, callback, result);
                                        int state = stateIndex;
                                        nextState = ((state ^ 0x1d) + ((state & 0x1d) << 1)) % 128;
                                    }

                                    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                                        throw (T) thrown;
                                    }
                                };
                                if (requestParameter == null) {
                                    break withoutHeaders;
                                }
                                Map<String, String> headerMap = FieldValidator.toHeaderMap(requestParameter.getHeaders());
                                Headers headers = new Headers.HeadersBuilder(headerMap).build();
                                session.getListService().storeProfilesAsyncWithHeaders(sessionKey, strList, abortCallback, headers);
                            } catch (OobException caught) {
                                oobError = caught;
                                break oobFailed;
                            } catch (ServiceException caught) {
                                serviceError = caught;
                                break serviceFailed;
                            }
                            int current = stateIndex;
                            int shifted = (current ^ 0x39 | current & 0x39) << 1;
                            int negated = -(~current & 0x39 | current & ~0x39);
                            nextState = ((shifted & negated) + (negated | shifted)) % 128;
                            stateIndex = (nextState + 29) % 128;
                            int value = stateIndex;
                            int mask = value & 0x4d;
                            nextState = (((value ^ 0x4d | mask) << 1) - ((value | 0x4d) & ~mask)) % 128;
                            return;
                        }
                        int current = nextState;
                        int mask = current & 0x33;
                        int combined = current ^ 0x33 | mask;
                        int step = (mask & combined) + (combined | mask);
                        stateIndex = step % 128;
                        int parity = step % 2;
                        sent: {
                            try {
                                if (false) {
                                    throw (OobException) null;
                                }
                                if (parity == 0) {
                                    session.getListService().storeProfilesAsync(sessionKey, strList, abortCallback);
                                    break sent;
                                }
                                session.getListService().storeProfilesAsync(sessionKey, strList, abortCallback);
                            } catch (OobException caught) {
                                oobError = caught;
                                break oobFailed;
                            } catch (ServiceException caught) {
                                serviceError = caught;
                                break serviceFailed;
                            }
                            try {
                                try {
                                    if (false) {
                                        throw (OobException) null;
                                    }
                                    if (false) {
                                        throw (ServiceException) null;
                                    }
                                    int fault = 64 / 0;
                                } catch (OobException caught) {
                                    oobError = caught;
                                    break oobFailed;
                                } catch (ServiceException caught) {
                                    serviceError = caught;
                                    break serviceFailed;
                                }
                            } catch (Throwable failure) {
                                throw failure;
                            }
                        }
                        int shifted = nextState + 72;
                        stateIndex = (~shifted + (shifted << 1)) % 128;
                        stateIndex = (nextState + 29) % 128;
                        int value = stateIndex;
                        int valueMask = value & 0x4d;
                        nextState = (((value ^ 0x4d | valueMask) << 1) - ((value | 0x4d) & ~valueMask)) % 128;
                        return;
                    }
                    String description;
                    try {
                        Class type = ServiceException.class;
                        byte base = (byte) 0;
                        byte size = (byte) base;
                        description = (String) type.getMethod(decodeText(base, size, (byte) (size + 1)), null).invoke(serviceError, null);
                    } catch (Throwable failure) {
                        Throwable innerCause = failure.getCause();
                        if (innerCause != null) {
                            throw innerCause;
                        }
                        throw failure;
                    }
                    OobException oob = new OobException(serviceError, description);
                    callback.onSetNotificationProfileResult(new ProfilesResult(oob));
                    int current = stateIndex;
                    int mask = current & 0x4d;
                    nextState = (((current ^ 0x4d | mask) << 1) - ((current | 0x4d) & ~mask)) % 128;
                    return;
                }
                callback.onSetNotificationProfileResult(new ProfilesResult(oobError));
                int current = stateIndex;
                int mask = current & 0x4d;
                nextState = (((current ^ 0x4d | mask) << 1) - ((current | 0x4d) & ~mask)) % 128;
                return;
            }
            String message = decryptText("", '\ufa88', "", 603402305, "").intern();
            Object[] arguments = new Object[0];
            throw new FormattedRuntimeException(message, arguments);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static void forwardSetResult(NotificationManager manager, OobSetNotificationProfileCallback callback, ServerOobResponse response) {
        int state = stateIndex;
        int mask = state & 0x65;
        int sum = -(-(state ^ 0x65 | mask));
        nextState = ((mask ^ sum) + ((sum & mask) << 1)) % 128;
        manager.postSetResult(callback, response);
        int last = stateIndex;
        int next = (last & 0x42) + (last | 0x42) - 1;
        nextState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    private void getProfilesAsync(@NonNull final OobGetNotificationProfileCallback getProfilesCallback, @Nullable final OobRequestParameter requestParameter) {
        try {
            int state = nextState;
            int sum = (state & 0x2a) + (state | 0x2a);
            int next = ~sum + (sum << 1);
            stateIndex = next % 128;
            if (next % 2 != 0) {
                Environment.getChainProvider().isDebuggerAttached();
                throw null;
            }
            if (Environment.getChainProvider().isDebuggerAttached()) {
                String message = decryptText("", '\ufa88', "", 603402305, "").intern();
                Object[] arguments = new Object[0];
                throw new FormattedRuntimeException(message, arguments);
            }
            SecureCodec.requireAllNotNull(getProfilesCallback);
            done: {
                requested: {
                    OobException oobError;
                    oobFailed: {
                        ServiceException serviceError;
                        serviceFailed: {
                            SessionManager session;
                            CompletionCallback callback;
                            withoutHeaders: {
                                try {
                                    session = this.sessionProvider.getService();
                                    WriteQueue queue = WriteQueue.INSTANCE;
                                    byte[] key = sessionKey;
                                    queue.enqueue(new PendingWriteCallback(session, key));
                                    callback = new CompletionCallback() {
                                        private static int stateIndex;
                                        private static int nextState = 1;

                                        @Override
                                        public void onComplete(ServiceException error) {
                                            try {
                                                ProfilesResult result = new ProfilesResult(error);
                                                NotificationManager.forwardGetResult(NotificationManager.this, getProfilesCallback, result);
                                                nextState = (stateIndex + 77) % 128;
                                            } catch (Throwable undeclared) {
                                                throw sneakyThrow(undeclared);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Responses.Listed listed) {
                                            int state = stateIndex;
                                            int mask = state & 0x2d;
                                            nextState = (mask - ~(state ^ 0x2d | mask) - 1) % 128;
                                            OobNotificationProfilesResponse profiles = NotificationManager.parseResponse(NotificationManager.this, listed);
                                            NotificationManager.forwardGetResult(NotificationManager.this, getProfilesCallback, profiles);
                                            int last = stateIndex;
                                            nextState = ((last ^ 0x22) + ((last & 0x22) << 1) - 1) % 128;
                                        }

                                        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
                                                throws T {
                                            throw (T) thrown;
                                        }
                                    };
                                    if (requestParameter == null) {
                                        break withoutHeaders;
                                    }
                                    Map<String, String> headerMap = FieldValidator.toHeaderMap(requestParameter.getHeaders());
                                    Headers headers = new Headers.HeadersBuilder(headerMap).build();
                                    session.getListService().requestProfilesAsyncWithHeaders(sessionKey, callback, headers);
                                } catch (OobException caught) {
                                    oobError = caught;
                                    break oobFailed;
                                } catch (ServiceException caught) {
                                    serviceError = caught;
                                    break serviceFailed;
                                }
                                int current = stateIndex;
                                int mask = current & 0x59;
                                nextState = (mask + (current ^ 0x59 | mask)) % 128;
                                break requested;
                            }
                            int current = nextState;
                            int mask = current & 0x75;
                            int combined = current ^ 0x75 | mask;
                            int step = (mask ^ combined) + ((combined & mask) << 1);
                            stateIndex = step % 128;
                            int parity = step % 2;
                            try {
                                if (false) {
                                    throw (OobException) null;
                                }
                                if (parity == 0) {
                                    session.getListService().requestProfilesAsync(sessionKey, callback);
                                    break requested;
                                }
                                session.getListService().requestProfilesAsync(sessionKey, callback);
                            } catch (OobException caught) {
                                oobError = caught;
                                break oobFailed;
                            } catch (ServiceException caught) {
                                serviceError = caught;
                                break serviceFailed;
                            }
                            throw null;
                        }
                        String message;
                        try {
                            Class type = ServiceException.class;
                            byte base = (byte) 0;
                            byte size = (byte) base;
                            message = (String) type.getMethod(decodeText(base, size, (byte) (size + 1)), null).invoke(serviceError, null);
                        } catch (Throwable failure) {
                            Throwable innerCause = failure.getCause();
                            if (innerCause != null) {
                                throw innerCause;
                            }
                            throw failure;
                        }
                        OobException wrapped = new OobException(serviceError, message);
                        getProfilesCallback.onGetNotificationProfileResult(new ProfilesResult(wrapped));
                        break done;
                    }
                    getProfilesCallback.onGetNotificationProfileResult(new ProfilesResult(oobError));
                    break done;
                }
                int current = stateIndex;
                int mask = current & 0x3d;
                int shifted = (current ^ 0x3d | mask) << 1;
                int negated = -((current | 0x3d) & ~mask);
                nextState = ((shifted ^ negated) + ((negated & shifted) << 1)) % 128;
            }
            int last = stateIndex;
            int lastMask = last & 0x29;
            int lastSum = -(-(last | 0x29));
            nextState = (((lastMask | lastSum) << 1) - (lastSum ^ lastMask)) % 128;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    // Builds a method name of ServiceException for reflective lookup.
    private static String decodeText(short base, byte size, short offset) {
        int position = 13 - offset * 9;
        byte[] source = keyBytes;
        int value = 103 - base * 2;
        int shrink = size * 2;
        byte[] out = new byte[10 - shrink];
        int last = 9 - shrink;
        int index = -1;
        if (source == null) {
            position++;
            value = value + last - 9;
        }
        while (true) {
            index++;
            out[index] = (byte) value;
            if (index == last) {
                return new String(out, 0);
            }
            byte delta = source[position];
            position++;
            value = value + delta - 9;
        }
    }

    // Decodes an obfuscated string constant.
    private static String decryptText(String cipherText, char seed, String keyText, int shift, String stateText) {
        Object stateSource = stateText;
        Object keySource = keyText;
        Object cipherSource = cipherText;
        int next = nextState + 89;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        char[] encKey = (char[]) (stateText != null ? stateText.toCharArray() : stateSource);
        if (keyText != null) {
            int check = stateIndex + 99;
            nextState = check % 128;
            if (check % 2 == 0) {
                keyText.toCharArray();
                throw null;
            }
            keySource = keyText.toCharArray();
        }
        char[] symbolSet = (char[]) keySource;
        char[] cipher = (char[]) (cipherText != null ? cipherText.toCharArray() : cipherSource);
        char[] mixState = (char[]) encKey.clone();
        char[] mixKey = (char[]) symbolSet.clone();
        int i = 0;
        mixState[0] = (char) (seed ^ mixState[0]);
        mixKey[2] += (char) shift;
        int len = cipher.length;
        char[] decrypted = new char[len];
        for (; i < len; i++) {
            stateIndex = (nextState + 105) % 128;
            CharMixer.mix(mixState, mixKey, i);
            decrypted[i] = (char) (int) (cipher[i] ^ mixState[(i + 3) % 4] ^ xorKey ^ xorOffset ^ xorSeed);
        }
        return new String(decrypted);
    }

    private OobNotificationProfilesResponse parseProfiles(Responses.Listed entity) {
        List<OobNotificationProfile> profiles = new ArrayList<>();
        String error;
        parsed: {
            if (entity != null) {
                int state = nextState;
                int combined = state | 0x31;
                int sum = (combined << 1) - ~-(~(state & 0x31) & combined) - 1;
                int current = sum % 128;
                stateIndex = current;
                if (sum % 2 != 0) {
                    List<String> headers = entity.headers;
                    throw null;
                }
                List<String> headers = entity.headers;
                if (headers != null) {
                    int flipped = current & ~0x6d | ~current & 0x6d;
                    int carry = -(-((current & 0x6d) << 1));
                    nextState = ((flipped ^ carry) + ((carry & flipped) << 1)) % 128;
                    Iterator<String> iterator = headers.iterator();
                    int counter = nextState;
                    int mask = counter & 0xb;
                    stateIndex = (((counter | 0xb) & ~mask) - ~-(-(mask << 1)) - 1) % 128;
                    while (iterator.hasNext()) {
                        int step = nextState;
                        int doubled = ((step | 0x4a) << 1) - (step ^ 0x4a);
                        stateIndex = (~doubled + (doubled << 1)) % 128;
                        String entry = iterator.next();
                        int sep = entry.indexOf(decryptText("", '\u219c', "", -86350760, "").intern());
                        if (sep < 0) {
                            int check = nextState;
                            int checkMask = check & 0x5d;
                            stateIndex = (checkMask + (check ^ 0x5d | checkMask)) % 128;
                            error = decryptText("", '\u0000', "", 0, "").intern();
                            stateIndex = (nextState + 15) % 128;
                            break parsed;
                        }
                        String key = entry.substring(0, sep);
                        int low = sep & 1;
                        int high = sep | 1;
                        String value = entry.substring((low ^ high) + ((high & low) << 1));
                        profiles.add(new OobNotificationProfile(key, value));
                        nextState = (stateIndex + 11) % 128;
                    }
                }
            }
            error = null;
        }
        ProfilesResult result = new ProfilesResult(entity, profiles, error);
        int last = nextState;
        int xor = last ^ 0x71;
        int shifted = (last & 0x71 | xor) << 1;
        int negated = -xor;
        int next = (shifted ^ negated) + ((shifted & negated) << 1);
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return result;
    }

    private List<String> toStringList(final List<OobNotificationProfile> profileList) {
        int state = stateIndex;
        int next = (state & 0x17) - ~(state | 0x17) - 1;
        nextState = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        if (profileList == null) {
            nextState = ((state ^ 0x3b) + ((state & 0x3b) << 1)) % 128;
            return null;
        }
        List<String> profiles = new ArrayList<>();
        Iterator<OobNotificationProfile> iterator = profileList.iterator();
        int current = stateIndex;
        nextState = ((current & 0x13) + (current | 0x13)) % 128;
        while (iterator.hasNext()) {
            int step = nextState + 69;
            stateIndex = step % 128;
            if (step % 2 != 0) {
                profiles.add(FieldValidator.toProfileString(iterator.next()));
                throw null;
            }
            profiles.add(FieldValidator.toProfileString(iterator.next()));
            int value = stateIndex;
            int flipped = value & ~0x11 | ~value & 0x11;
            int carry = (value & 0x11) << 1;
            nextState = (((flipped | carry) << 1) - (carry ^ flipped)) % 128;
        }
        stateIndex = (-2 - ~(nextState + 4)) % 128;
        return profiles;
    }

    public static OobNotificationProfilesResponse parseResponse(NotificationManager manager, Responses.Listed response) {
        int state = stateIndex;
        nextState = (((state | 0x25) << 1) - (state ^ 0x25)) % 128;
        OobNotificationProfilesResponse profileResp = manager.parseProfiles(response);
        int next = nextState + 37;
        stateIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return profileResp;
    }

    private void postSetResult(@NonNull final OobSetNotificationProfileCallback callback, @NonNull final ServerOobResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            private static int stateIndex = 1;
            private static int nextState;

            @Override
            public void run() {
                int state = stateIndex;
                int mask = state & 0x4f;
                int shifted = (state ^ 0x4f | mask) << 1;
                int negated = -((state | 0x4f) & ~mask);
                int next = (shifted & negated) + (negated | shifted);
                nextState = next % 128;
                int parity = next % 2;
                callback.onSetNotificationProfileResult(response);
                if (parity != 0) {
                    throw null;
                }
                stateIndex = (nextState + 25) % 128;
            }
        });
        int state = nextState;
        int mask = state & 5;
        int sum = state ^ 5 | mask;
        stateIndex = (((mask | sum) << 1) - (sum ^ mask)) % 128;
    }

    private void postGetResult(@NonNull final OobGetNotificationProfileCallback callback, @NonNull final OobNotificationProfilesResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            private static int stateIndex;
            private static int nextState = 1;

            @Override
            public void run() {
                int state = stateIndex;
                nextState = ((state ^ 0x43) + ((state & 0x43) << 1)) % 128;
                callback.onGetNotificationProfileResult(response);
                int last = stateIndex;
                int mask = last & 0xf;
                int sum = -(-(last ^ 0xf | mask));
                int next = ((mask | sum) << 1) - (sum ^ mask);
                nextState = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
            }
        });
        int state = stateIndex;
        nextState = (((state | 1) << 1) - (state ^ 1)) % 128;
    }

    private void postClearResult(@NonNull final OobClearNotificationProfileCallback callback, @NonNull final ServerOobResponse response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            private static int nextState;
            private static int stateIndex = 1;

            @Override
            public void run() {
                nextState = (stateIndex + 31) % 128;
                callback.onClearNotificationProfileResult(response);
                int state = stateIndex;
                int flipped = state & ~0x7d | ~state & 0x7d;
                int carry = (state & 0x7d) << 1;
                nextState = ((flipped ^ carry) + ((carry & flipped) << 1)) % 128;
            }
        });
        nextState = (stateIndex + 75) % 128;
    }

    private void clearProfilesAsync(@NonNull final OobClearNotificationProfileCallback clearProfileCallback, @Nullable final OobRequestParameter requestParameter) {
        try {
            int next = stateIndex + 87;
            nextState = next % 128;
            operation: {
                if (next % 2 == 0) {
                    boolean blocked = Environment.getChainProvider().isDebuggerAttached();
                    int fault = 76 / 0;
                    if (blocked) {
                        break operation;
                    }
                } else if (Environment.getChainProvider().isDebuggerAttached()) {
                    break operation;
                }
                SecureCodec.requireAllNotNull(clearProfileCallback);
                FieldValidator.checkAsyncCall();
                reported: {
                    sent: {
                        OobException oobError;
                        oobFailed: {
                            ServiceException serviceError;
                            serviceFailed: {
                                SessionManager session;
                                AbortCallback abortCallback;
                                withoutHeaders: {
                                    try {
                                        session = this.sessionProvider.getService();
                                        abortCallback = new AbortCallback() {
                                            private static byte[] keyBytes = null;
                                            private static int keyIndex;
                                            private static int nextState;
                                            private static int stateIndex;

                                            static {
                                                initKeyBytes();
                                                nextState = 0;
                                                stateIndex = 1;
                                            }

                                            @Override
                                            public void onAbortError(Responses.Basic basic) {
                                                ServerOobResponse result = new ServerOobResponse(basic);
                                                NotificationManager.forwardClearResult(NotificationManager.this, clearProfileCallback, result);
                                                int state = stateIndex;
                                                int flipped = state & ~0x25 | ~state & 0x25;
                                                int carry = (state & 0x25) << 1;
                                                nextState = (((flipped | carry) << 1) - (carry ^ flipped)) % 128;
                                            }

                                            @Override
                                            public void onAbort(ServiceException error) {
                                                try {
                                                    byte size = (byte) 0;
                                                    byte base = (byte) size;
                                                    byte offset = (byte) (base | 8);
                                                    Throwable cause;
                                                    try {
                                                        cause = (Throwable) ServiceException.class
                                                                .getMethod(decodeName(size, base, offset), null).invoke(error, null);
                                                    } catch (Throwable failure) {
                                                        Throwable innerCause = failure.getCause();
                                                        if (innerCause != null) {
                                                            throw innerCause;
                                                        }
                                                        throw failure;
                                                    }
                                                    String message;
                                                    try {
                                                        Class type = ServiceException.class;
                                                        byte lookupSize = (byte) (keyBytes[0] - 1);
                                                        byte lookupBase = (byte) (lookupSize - 1);
                                                        message = (String) type.getMethod(decodeName(lookupSize, lookupBase, (byte) (lookupBase - 1)), null)
                                                                .invoke(error, null);
                                                    } catch (Throwable failure) {
                                                        Throwable innerCause = failure.getCause();
                                                        if (innerCause != null) {
                                                            throw innerCause;
                                                        }
                                                        throw failure;
                                                    }
                                                    OobException oe = new OobException(cause, message);
                                                    ServerOobResponse result = new ServerOobResponse(oe);
                                                    NotificationManager.forwardClearResult(NotificationManager.this, clearProfileCallback, result);
                                                    stateIndex = (nextState + 53) % 128;
                                                } catch (Throwable undeclared) {
                                                    throw sneakyThrow(undeclared);
                                                }
                                            }

                                            private static void initKeyBytes() {
                                                keyBytes = new byte[]{};
                                                keyIndex = 220;
                                            }

                                            // Builds a method name of ServiceException for the reflective lookup above.
                                            private static String decodeName(int size, short base, int offset) {
                                                int length = size * 2 + 8;
                                                int position = offset + 4;
                                                int value = 103 - base * 4;
                                                byte[] source = keyBytes;
                                                byte[] out = new byte[length];
                                                int index;
                                                if (source == null) {
                                                    value = position + length - 9;
                                                    index = 0;
                                                } else {
                                                    index = 0;
                                                }
                                                while (true) {
                                                    int following = index + 1;
                                                    out[index] = (byte) value;
                                                    position++;
                                                    if (following == length) {
                                                        return new String(out, 0);
                                                    }
                                                    value = value + source[position] - 9;
                                                    index = following;
                                                }
                                            }

                                            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown)
                                                    throws T {
                                                throw (T) thrown;
                                            }
                                        };
                                        if (requestParameter == null) {
                                            break withoutHeaders;
                                        }
                                        Map<String, String> headerMap = FieldValidator.toHeaderMap(requestParameter.getHeaders());
                                        Headers headers = new Headers.HeadersBuilder(headerMap).build();
                                        session.getListService().storeProfilesAsyncWithHeaders(sessionKey, null, abortCallback, headers);
                                    } catch (OobException caught) {
                                        oobError = caught;
                                        break oobFailed;
                                    } catch (ServiceException caught) {
                                        serviceError = caught;
                                        break serviceFailed;
                                    }
                                    int current = nextState;
                                    int mask = current & 0xf;
                                    int rest = (current | 0xf) & ~mask;
                                    int carry = -(-(mask << 1));
                                    stateIndex = ((rest & carry) + (rest | carry)) % 128;
                                    break sent;
                                }
                                int current = nextState;
                                int step = (current & 0x5f) - ~(current | 0x5f) - 1;
                                stateIndex = step % 128;
                                int parity = step % 2;
                                try {
                                    if (false) {
                                        throw (OobException) null;
                                    }
                                    if (parity == 0) {
                                        session.getListService().storeProfilesAsync(sessionKey, null, abortCallback);
                                        break sent;
                                    }
                                    session.getListService().storeProfilesAsync(sessionKey, null, abortCallback);
                                } catch (OobException caught) {
                                    oobError = caught;
                                    break oobFailed;
                                } catch (ServiceException caught) {
                                    serviceError = caught;
                                    break serviceFailed;
                                }
                                try {
                                    try {
                                        if (false) {
                                            throw (OobException) null;
                                        }
                                        if (false) {
                                            throw (ServiceException) null;
                                        }
                                        int fault = 50 / 0;
                                        break sent;
                                    } catch (OobException caught) {
                                        oobError = caught;
                                        break oobFailed;
                                    } catch (ServiceException caught) {
                                        serviceError = caught;
                                    }
                                } catch (Throwable failure) {
                                    throw failure;
                                }
                            }
                            String message;
                            try {
                                Class type = ServiceException.class;
                                byte base = (byte) 0;
                                byte size = (byte) base;
                                message = (String) type.getMethod(decodeText(base, size, (byte) (size + 1)), null).invoke(serviceError, null);
                            } catch (Throwable failure) {
                                Throwable innerCause = failure.getCause();
                                if (innerCause != null) {
                                    throw innerCause;
                                }
                                throw failure;
                            }
                            OobException wrapped = new OobException(serviceError, message);
                            clearProfileCallback.onClearNotificationProfileResult(new ServerOobResponse(wrapped));
                            break reported;
                        }
                        clearProfileCallback.onClearNotificationProfileResult(new ServerOobResponse(oobError));
                        break reported;
                    }
                    int current = nextState;
                    int mask = current & 0x53;
                    stateIndex = (mask + (current ^ 0x53 | mask)) % 128;
                }
                int last = nextState;
                int lastMask = last & 0x67;
                int lastNext = ((last | 0x67) & ~lastMask) + (lastMask << 1);
                stateIndex = lastNext % 128;
                if (lastNext % 2 != 0) {
                    int fault = 23 / 0;
                }
                return;
            }
            String message = decryptText("", '\ufa88', "", 603402305, "").intern();
            Object[] arguments = new Object[0];
            throw new FormattedRuntimeException(message, arguments);
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    public static void forwardGetResult(NotificationManager manager,
                                        OobGetNotificationProfileCallback callback,
                                        OobNotificationProfilesResponse response) {
        int state = stateIndex;
        int mask = state & 0x51;
        int sum = -(-(state | 0x51));
        int next = (mask & sum) + (sum | mask);
        nextState = next % 128;
        int parity = next % 2;
        manager.postGetResult(callback, response);
        if (parity == 0) {
            throw null;
        }
        int last = nextState;
        stateIndex = ((last & ~0x3d | ~last & 0x3d) + ((last & 0x3d) << 1)) % 128;
    }

    public static void forwardClearResult(NotificationManager manager, OobClearNotificationProfileCallback callback, ServerOobResponse response) {
        int state = nextState;
        int mask = state & 1;
        int shifted = (state ^ 1 | mask) << 1;
        int negated = -((state | 1) & ~mask);
        int next = ((shifted | negated) << 1) - (negated ^ shifted);
        stateIndex = next % 128;
        int parity = next % 2;
        manager.postClearResult(callback, response);
        if (parity != 0) {
            throw null;
        }
        int last = nextState;
        int lastMask = last & 1;
        int rest = (last | 1) & ~lastMask;
        int carry = lastMask << 1;
        stateIndex = (((rest | carry) << 1) - (rest ^ carry)) % 128;
    }
}
