package util.a.y.net;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import util.net.request.ResponseBuilder;
import util.sdk.core.api.response.ResponseResult;
import util.sdk.core.api.response.ServerCredentials;
import util.codec2.ByteUtils;
import util.codec2.HexEncoder;
import util.codec2.Preconditions;
import util.sdk.core.crypto.EncryptedResult;
import util.sdk.core.crypto.Session;
import util.sdk.core.crypto.SessionConstants;
import util.sdk.core.crypto.SessionException;
import util.sdk.core.crypto.SessionFactory;
import util.sdk.core.crypto.SessionHandle;
import util.network.session.ServiceException;
import util.http.client.HttpException;
import util.http.client.HttpResponse2;
import util.http.client.SecureHttpClient;
import util.sdk.core.message.Message;
import util.sdk.core.message.MessageException;
import util.sdk.core.message.MessageParser;
import util.push.message.SessionResponse;

public final class ApiRequester {

    private static byte[] cipherKey;
    private static int cipherSeed;
    private static char[] stringTable;
    private static long stringKey;
    private static int rotation;
    private static int cursor;
    private static final String TAG;
    private static final byte[] SEPARATOR;

    static {
        initCipherKey();
        rotation = 0;
        cursor = 1;
        initStringTable();
        TAG = decodeString('\uee78', 860, 5).intern() + ApiRequester.class.getSimpleName();
        SEPARATOR = decodeString('\0', 865, 1).intern().getBytes();
        int r = rotation;
        int c = (r & 0x47) + (r | 0x47);
        cursor = c % 128;
        if (c % 2 == 0) {
            int trap = 48 / 0;
        }
    }

    private static byte[] buildMessage(int status, String description, int formatStatusCode, String formatStatusDescription) {
        Message message = new Message();
        message.put(decodeString('\0', 611, 10).intern(), Integer.valueOf(status));
        message.putString(decodeString('\u568b', 621, 17).intern(), description);
        message.put(decodeString('\0', 638, 16).intern(), Integer.valueOf(formatStatusCode));
        message.putString(decodeString('\0', 654, 23).intern(), formatStatusDescription);
        byte[] bytes = new MessageParser().serialize(message).getBytes();
        int r = rotation;
        cursor = ((r & 0x79) + (r | 0x79)) % 128;
        return bytes;
    }

    public static synchronized Object execute(ConnectionManager manager, ResourceStore store) throws ServiceException {
        try {
            Preconditions.check(TAG, decodeString('\u42bd', 0, 28).intern());
            int attempts = manager.getTimeout();
            cursor = (rotation + 115) % 128;
            SessionResponse response = null;
            while (true) {
                ServiceException error;
                try {
                    Preconditions.check(TAG, decodeString('\u5fb9', 28, 26).intern() + attempts);
                    response = performRequest(manager, store);
                    error = null;
                } catch (ServiceException e) {
                    error = e;
                }
                retry:
                {
                    if (error == null) {
                        rotation = (cursor + 49) % 128;
                    } else {
                        byte indexSeed = 0;
                        byte valueSeed = indexSeed;
                        byte lengthSeed = valueSeed;
                        Object message;
                        try {
                            message = ServiceException.class.getMethod(decryptString(indexSeed, valueSeed, lengthSeed), (Class[]) null)
                                    .invoke(error, (Object[]) null);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        if (message != null) {
                            cursor = (rotation + 43) % 128;
                            String text;
                            try {
                                text = (String) ServiceException.class.getMethod(decryptString(indexSeed, valueSeed, lengthSeed), (Class[]) null)
                                        .invoke(error, (Object[]) null);
                            } catch (Throwable t) {
                                Throwable cause = t.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw t;
                            }
                            // Only two specific error messages lead to another attempt.
                            if (!text.equals(decodeString('\u4b9a', 54, 18).intern())) {
                                String otherText;
                                try {
                                    otherText = (String) ServiceException.class.getMethod(decryptString(indexSeed, valueSeed, lengthSeed), (Class[]) null)
                                            .invoke(error, (Object[]) null);
                                } catch (Throwable t) {
                                    Throwable cause = t.getCause();
                                    if (cause != null) {
                                        throw cause;
                                    }
                                    throw t;
                                }
                                if (!otherText.equals(decodeString('\0', 72, 24).intern())) {
                                    break retry;
                                }
                            }
                            attempts--;
                            try {
                                Thread.sleep(2000L);
                            } catch (InterruptedException ignored) {
                            }
                            if (attempts > 0) {
                                continue;
                            }
                        }
                    }
                }
                ByteUtils.fillWithFF(store.getData());
                if (error != null) {
                    throw error;
                }
                return handleResponse(manager, store, response);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public static void initStringTable() {
        try {
            stringKey = 4319131153043270368L;
            char[] table = new char[866];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 866);
            stringTable = table;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static synchronized SessionResponse performRequest(ConnectionManager manager, ResourceStore store) throws ServiceException {
        try {
            String url = store.getSourceName();
            byte[] salt = store.getSalt();
            byte[] data = store.getData().clone();
            Session session = null;
            byte[] requestBody = null;
            byte[] payload = null;
            HttpResponse2 httpResponse = null;
            SessionResponse result = null;
            boolean messageFailed = false;
            try {
                try {
                    SessionHandle handle;
                    try {
                        if (store.getOwner() != RequestType.OPEN) {
                            session = manager.getConnection().openSession(salt);
                        }
                        if (session == null) {
                            session = SessionFactory.create();
                        }
                        handle = SessionFactory.open(session, store.getSource().getKey(), store.getKey(), data);
                    } catch (SessionException e) {
                        ByteUtils.fillWithFF(data);
                        byte indexSeed = 0;
                        byte valueSeed = indexSeed;
                        byte lengthSeed = valueSeed;
                        Object message;
                        try {
                            message = SessionException.class.getMethod(decryptString(indexSeed, valueSeed, lengthSeed), (Class[]) null)
                                    .invoke(e, (Object[]) null);
                        } catch (Throwable t) {
                            Throwable cause = t.getCause();
                            if (cause != null) {
                                throw cause;
                            }
                            throw t;
                        }
                        String text;
                        if (message != null) {
                            try {
                                text = (String) SessionException.class.getMethod(decryptString(indexSeed, valueSeed, lengthSeed), (Class[]) null)
                                        .invoke(e, (Object[]) null);
                            } catch (Throwable t) {
                                Throwable cause = t.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw t;
                            }
                        } else {
                            text = decodeString('\0', 205, 26).intern();
                        }
                        Preconditions.check(TAG, text);
                        throw new ServiceException(decodeString('\u8172', 231, 30).intern(), new Object[0]);
                    }
                    requestBody = handle.getKey();

                    ByteUtils.fillWithFF(data);
                    Preconditions.check(TAG, HexEncoder.encode(requestBody));
                    session = handle.getSession();
                    Map headers;
                    if (store.getEntries() == null) {
                        headers = new HashMap<>();
                    } else {
                        headers = store.getEntries();
                    }
                    Preconditions.check(TAG, decodeString('\0', 261, 15).intern() + ConnectionManager.checkVersion());
                    Preconditions.check(TAG, decodeString('\uf89b', 276, 13).intern() + store.getOwner().getValue());
                    // Known clients send their stored token with the request.
                    if (store.getOwner() != RequestType.SEND
                            && store.getOwner() != RequestType.OPEN
                            && manager.getConnection().containsKey(salt)) {
                        cursor = (rotation + 7) % 128;
                        byte[][] parts = new byte[3][];
                        parts[0] = decodeString('\ua266', 289, 6).intern().getBytes();
                        parts[1] = SEPARATOR;
                        parts[2] = manager.getConnection().load(salt);
                        headers.put(decodeString('\u98c8', 295, 13).intern(), ByteUtils.concat(parts));
                    }

                    headers.put(decodeString('\0', 308, 12).intern(), decodeString('\u5bae', 320, 40).intern().getBytes());
                    SecureHttpClient client = new SecureHttpClient(manager.getSettings(), manager.getTrustManager());
                    client.setTrustedHosts(manager.getHostList());
                    httpResponse = client.request(url, null, requestBody, decodeString('\0', 375, 4).intern(), headers,
                            manager.getSettings().getTimeout());
                    if (headers.containsKey(decodeString('\u98c8', 295, 13).intern())) {
                        headers.remove(decodeString('\u98c8', 295, 13).intern());
                    }
                    ByteUtils.fillWithFF(requestBody);
                    if (httpResponse == null) {
                        if (session != null) {
                            session.close();
                        }
                        throw new ServiceException(decodeString('\0', 497, 31).intern(), new Object[0]);
                    }

                    if (httpResponse.getBody() != null && httpResponse.getBody().length > 0
                            && httpResponse.getStatusCode() == 200) {
                        Preconditions.check(TAG, HexEncoder.encode(httpResponse.getBody()));
                        try {
                            EncryptedResult decrypted = SessionFactory.parse(httpResponse.getBody(), session);
                            Preconditions.check(TAG, decodeString('\0', 379, 11).intern() + decrypted.getStatus());
                            if (decrypted.getStatus() == SessionConstants.OK) {
                                payload = decrypted.getPayload();
                            } else {
                                Preconditions.check(TAG, decodeString('\uad33', 390, 27).intern());
                                int code = decrypted.getStatus().getCode();
                                payload = buildMessage(-1, "", code, describeStatus(code));
                            }
                        } catch (SessionException e) {
                            throw new ServiceException(decodeString('\ue9f9', 417, 35).intern(), new Object[0]);
                        }
                    } else {
                        if (session != null) {
                            session.close();
                        }
                        if (httpResponse.getStatusCode() != 401) {
                            throw new ServiceException(TAG,
                                    new Object[] {decodeString('\uffaa', 480, 17).intern() + httpResponse.getStatusCode()});
                        }
                        String authenticate = null;
                        Iterator<String> iterator = httpResponse.getHeaders().keySet().iterator();
                        while (iterator.hasNext()) {
                            String name = iterator.next();
                            if (name.equalsIgnoreCase(decodeString('\u48dd', 452, 16).intern())) {
                                cursor = (rotation + 99) % 128;
                                authenticate = httpResponse.getHeader(name);
                                break;
                            }
                        }
                        if (authenticate == null) {
                            throw new ServiceException(httpResponse.getUrl(), new Object[0]);
                        }
                        String[] parts = authenticate.split(decodeString('\uc64a', 468, 3).intern());
                        if (parts == null) {
                            throw new ServiceException(httpResponse.getUrl(), new Object[0]);
                        }
                        int counter = rotation + 59;
                        cursor = counter % 128;
                        if (counter % 2 == 0) {
                            if (parts.length < 1) {
                                throw new ServiceException(httpResponse.getUrl(), new Object[0]);
                            }
                        } else {
                            if (parts.length < 1) {
                                throw new ServiceException(httpResponse.getUrl(), new Object[0]);
                            }
                        }
                        if (!parts[0].equalsIgnoreCase(decodeString('\ua266', 289, 6).intern())) {
                            throw new ServiceException(httpResponse.getUrl(), new Object[0]);
                        }
                        payload = buildMessage(httpResponse.getStatusCode(), httpResponse.getUrl(), 0,
                                decodeString('\0', 471, 9).intern());
                    }

                    result = SessionResponse.parse(payload);
                    ByteUtils.fillWithFF(payload);
                } catch (MessageException e) {
                    messageFailed = true;
                    Preconditions.check(TAG, decodeString('\u2390', 528, 46).intern());
                    if (session != null) {
                        session.close();
                    }
                    if (httpResponse != null) {
                        throw new ServiceException(decodeString('\u1bb4', 574, 11).intern() + httpResponse.getStatusCode(),
                                new Object[0]);
                    }
                } catch (HttpException e) {
                    if (session != null) {
                        session.close();
                    }
                    StringBuilder builder = new StringBuilder().append(decodeString('\ud7c3', 585, 26).intern());
                    Class<?> errorClass = HttpException.class;
                    byte indexSeed = 0;
                    byte valueSeed = indexSeed;
                    byte lengthSeed = valueSeed;
                    String message;
                    try {
                        message = (String) errorClass.getMethod(decryptString(indexSeed, valueSeed, lengthSeed), (Class[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    String text = builder.append(message).toString();
                    String logged;
                    try {
                        logged = text != null
                                ? (String) HttpException.class.getMethod(decryptString(indexSeed, valueSeed, lengthSeed), (Class[]) null)
                                .invoke(e, (Object[]) null) : "";
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    Preconditions.check(TAG, logged);
                    String errorMessage;
                    try {
                        errorMessage = (String) HttpException.class.getMethod(decryptString(indexSeed, valueSeed, lengthSeed), (Class[]) null)
                                .invoke(e, (Object[]) null);
                    } catch (Throwable t) {
                        Throwable cause = t.getCause();
                        if (cause != null) {
                            throw cause;
                        }
                        throw t;
                    }
                    throw new ServiceException(errorMessage, new Object[0]);
                }
            } catch (Throwable t) {
                ByteUtils.fillWithFF(payload);
                ByteUtils.fillWithFF(data);
                ByteUtils.fillWithFF(requestBody);
                if (session != null) {
                    session.close();
                }
                throw t;
            }

            ByteUtils.fillWithFF(payload);
            ByteUtils.fillWithFF(data);
            ByteUtils.fillWithFF(requestBody);
            if (session != null) {
                if (messageFailed) {
                    int counter = rotation + 99;
                    cursor = counter % 128;
                    if (counter % 2 == 0) {
                        session.close();
                        int trap = 76 / 0;
                        return result;
                    }
                    session.close();
                } else {
                    cursor = (rotation + 101) % 128;
                    session.close();
                }
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private static String decodeString(char key, int offset, int length) {
        char[] chars = new char[length];
        cursor = (rotation + 17) % 128;
        int i = 0;
        while (i < length) {
            chars[i] = (char) (stringTable[offset + i] ^ i * stringKey ^ key);
            i++;
            cursor = (rotation + 13) % 128;
        }
        String decoded = new String(chars);
        rotation = (cursor + 113) % 128;
        return decoded;
    }

    public static synchronized Object handleResponse(ConnectionManager manager, ResourceStore store, SessionResponse response) throws ServiceException {
        int counter = rotation + 41;
        cursor = counter % 128;
        int variant = counter % 2;
        ResponseResult result = null;
        if (variant == 0) {
            Preconditions.check(TAG, decodeString('\ub130', 31, 98).intern());
            if (response == null) {
                Preconditions.check(TAG, decodeString('\u99a7', 180, 25).intern());
                return result;
            }
        } else {
            Preconditions.check(TAG, decodeString('\ub130', 96, 20).intern());
            if (response == null) {
                Preconditions.check(TAG, decodeString('\u99a7', 180, 25).intern());
                return result;
            }
        }
        RequestType type = store.getOwner();
        ResponseBuilder builder = new ResponseBuilder(response.getStatusCode(), response.getStatusDescription(),
                response.getFormatStatusCode(), response.getFormatStatusDescription());
        switch (type) {
            case OPEN:
                stored:
                {
                    if (response.getStatusCode() == 0) {
                        ClientSQL connection = manager.getConnection();
                        byte[] clientId = response.getClientIdBytes();
                        byte[] authToken = response.getAuthTokenBytes();
                        if (clientId != null && clientId.length != 0) {
                            rotation = (cursor + 49) % 128;
                            if (authToken != null && authToken.length != 0) {
                                manager.getConnection().put(clientId, null);
                                if (response.getSessionCredentialsBytes() != null) {
                                    connection.putCredentials(clientId, response.getSessionCredentialsBytes());
                                }
                                connection.update(clientId, authToken);
                                if (response.getSecondaryCredentials() != null) {
                                    ServerCredentials credentials = new ServerCredentials(response.getSecondaryCredentials().host,
                                            response.getSecondaryCredentials().path, response.getSecondaryCredentials().enabled,
                                            response.getSecondaryCredentials().timeout, response.getSecondaryOptions());
                                    result = builder.setBody(clientId).setPrimary(credentials)
                                            .setSecure(response.isMessagesPending()).buildDetailed();
                                    break stored;
                                }
                                result = builder.setBody(clientId).setSecure(response.isMessagesPending()).buildDetailed();
                                break stored;
                            }
                        }
                        response.clear();
                        throw new ServiceException(decodeString('\0', 116, 64).intern());
                    }
                    result = builder.buildDetailed();
                }
                response.clear();
                break;
            case SEND:
                if (response.getStatusCode() == 0) {
                    rotation = (cursor + 71) % 128;
                    if (response.getSessionCredentialsBytes() == null) {
                        response.clear();
                        throw new ServiceException(decodeString('\0', 116, 64).intern());
                    }
                    manager.getConnection().putCredentials(store.getSalt(), response.getSessionCredentialsBytes());
                    response.clear();
                    cursor = (rotation + 39) % 128;
                }
                result = builder.buildBasic();
                break;
            case RECEIVE:
                if (response.getStatusCode() == 0) {
                    int receiveCounter = rotation + 61;
                    cursor = receiveCounter % 128;
                    if (receiveCounter % 2 == 0) {
                        manager.getConnection().remove(store.getSalt());
                        throw null;
                    }
                    manager.getConnection().remove(store.getSalt());
                }
                result = builder.buildBasic();
                break;
            case CLOSE:
                result = builder.buildBasic();
                break;
            case SYNC:
                result = response.getStatusCode() == 0
                        ? builder.setHeaders(response.getNotificationProfiles()).buildHeaders()
                        : builder.buildHeaders();
                break;
            case QUERY:
                if (response.getStatusCode() == 0 && response.getSecondaryCredentials() != null) {
                    ServerCredentials credentials = new ServerCredentials(response.getSecondaryCredentials().host,
                            response.getSecondaryCredentials().path, response.getSecondaryCredentials().enabled,
                            response.getSecondaryCredentials().timeout, response.getSecondaryOptions());
                    result = builder.setSecure(response.isMessagesPending()).setPrimary(credentials)
                            .setSecure(response.isMessagesPending()).buildSecured();
                    break;
                }
                result = builder.buildSecured();
                break;
            case UPDATE:
                result = builder.buildBasic();
                break;
            case RETRY:
                if (response.getStatusCode() == 0) {
                    rotation = (cursor + 13) % 128;
                    if (response.getPrimaryCredentials() != null) {
                        result = builder.setFallback(new ServerCredentials(response.getPrimaryCredentials().host,
                                        response.getPrimaryCredentials().path, response.getPrimaryCredentials().enabled,
                                        response.getPrimaryCredentials().timeout, response.getPrimaryOptions()))
                                .setSecure(response.isMessagesPending()).buildRetry();
                        break;
                    }
                }
                result = builder.buildRetry();
                break;
            default:
                return null;
        }
        Preconditions.check(TAG, decodeString('\u99a7', 180, 25).intern());
        return result;
    }

    private static String describeStatus(int code) {
        int c = cursor;
        rotation = ((c & 0x77) + (c | 0x77)) % 128;
        if (code != 20) {
            switch (code) {
                case 10: {
                    String text = decodeString('\u0214', 677, 20).intern();
                    int current = cursor;
                    rotation = ((current ^ 1) + ((current & 1) << 1)) % 128;
                    return text;
                }
                case 11: {
                    String text = decodeString('\0', 697, 28).intern();
                    int next = rotation + 9;
                    cursor = next % 128;
                    if (next % 2 == 0) {
                        throw null;
                    }
                    return text;
                }
                case 12: {
                    String text = decodeString('\uee24', 725, 27).intern();
                    rotation = (cursor + 47) % 128;
                    return text;
                }
                case 13: {
                    String text = decodeString('\0', 773, 48).intern();
                    int next = cursor + 83;
                    rotation = next % 128;
                    if (next % 2 != 0) {
                        throw null;
                    }
                    return text;
                }
                case 14:
                    return decodeString('\udff0', 821, 39).intern();
                default:
                    return decodeString('\0', 752, 21).intern();
            }
        }
        String text = decodeString('\0', 752, 21).intern();
        cursor = (rotation + 9) % 128;
        return text;
    }

    private static void initCipherKey() {
        cipherKey = new byte[]{};
        cipherSeed = 55;
    }

    private static String decryptString(byte indexSeed, short valueSeed, byte lengthSeed) {
        byte[] key = cipherKey;
        int length = 10 - lengthSeed * 3;
        int value = 103 - valueSeed * 4;
        int index = 3 - indexSeed * 2;
        byte[] out = new byte[length];
        int position;
        if (key == null) {
            value = length + -value - 7;
            position = 0;
        } else {
            position = 0;
        }
        while (true) {
            index++;
            int next = position + 1;
            out[position] = (byte) value;
            if (next == length) {
                return new String(out, 0);
            }
            value = value + -key[index] - 7;
            position = next;
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
