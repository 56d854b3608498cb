package util.oob.impl;

import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.OobException;
import com.welrotec.idp.mobile.oob.OobMessageResponse;
import com.welrotec.idp.mobile.oob.OobRequestParameter;
import com.welrotec.idp.mobile.oob.OobResponse;
import com.welrotec.idp.mobile.oob.message.OobAcknowledgeCallback;
import com.welrotec.idp.mobile.oob.message.OobErrorMessage;
import com.welrotec.idp.mobile.oob.message.OobFetchMessageCallback;
import com.welrotec.idp.mobile.oob.message.OobFetchMessageResponse;
import com.welrotec.idp.mobile.oob.message.OobGenericOutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobIncomingMessage;
import com.welrotec.idp.mobile.oob.message.OobMessageManager;
import com.welrotec.idp.mobile.oob.message.OobOutgoingMessage;
import com.welrotec.idp.mobile.oob.message.OobSendMessageCallback;
import com.welrotec.idp.mobile.oob.message.OobUserMessageAttachment;
import com.welrotec.idp.mobile.oob.message.OobUserToProviderMessage;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

import util.callback.ResponseCallback;
import util.callback.SuccessCallback;
import util.callback.WarningCallback;
import util.oob.client.OobServiceProvider;
import util.device.SecureCodec;
import util.errors2.Environment;
import util.errors3.FormattedRuntimeException;
import util.oob.sdk.fields.FieldValidator;
import util.oob.sdk.keystore.KeystoreWriter;
import util.keystore2.OobResponseBase;
import util.keystore2.ServerOobResponse;
import util.keystore2.WrappedException;
import util.sdk.core.callbacks.PendingWriteCallback;
import util.net.request.Credential;
import util.net.request.Headers;
import util.net.request.Basic;
import util.net.request.Endpoint;
import util.net.request.Retry;
import util.net.request.Secured;
import util.network.session.ServiceException;
import util.network.session.SessionManager;
import util.oob.sdk.text.CharMath;

public class OobMessageManagerImpl implements OobMessageManager {

    private final OobServiceProvider session;
    private final String senderId;
    private final byte[] key;

    public OobMessageManagerImpl(final OobServiceProvider session, final String key, final String senderId) {
        SecureCodec.requireAllNotNull(session, key, senderId);

        this.session = session;

        try {
            this.key = key.getBytes(toCharArray("", (byte) 90, 5).intern());
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(toCharArray("", (byte) 60, 20).intern());
        }

        this.senderId = senderId;
    }

    @Override
    public OobUserToProviderMessage createUserToProviderMessage(
            final String providerId,
            final Date dateTime,
            final SecureString content,
            final String transactionDetails,
            final String title,
            final String contentType,
            final String subject,
            final String originalMessageId,
            final SecureByteArray base64binaryData,
            final OobUserMessageAttachment[] attachments,
            final Map<String, String> extension) {

        SecureCodec.requireAllNotNull(providerId, content, title, originalMessageId, base64binaryData);
        final UserToProviderMessage message = new UserToProviderMessage(providerId, dateTime, content, transactionDetails, title, contentType, subject, originalMessageId, base64binaryData, attachments, extension);
        message.senderId = senderId;
        int next = flowStateA + 77;
        flowStateB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return message;
    }

    @Override
    public OobUserMessageAttachment createUserMessageAttachment(
            final SecureString contentID,
            final String title,
            final SecureByteArray content,
            final Map<String, String> extension) {
        SecureCodec.requireAllNotNull(contentID, title, content);
        final UserMessageAttachment attachment = new UserMessageAttachment(contentID, title, content, extension);
        int state = flowStateA;
        int sum = ((state | 0x11) << 1) - (state ^ 0x11);
        flowStateB = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return attachment;
    }

    @Override
    public OobGenericOutgoingMessage createGenericOutgoingMessage(final String type, final SecureByteArray content) {
        SecureCodec.requireAllNotNull(type, content);
        final GenericOutgoingMessage message = new GenericOutgoingMessage(type, content);
        message.senderId = senderId;
        int state = flowStateA;
        int sum = (state ^ 1) + ((state & 1) << 1);
        flowStateB = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return message;
    }

    @Override
    public OobErrorMessage createOobError(
            final int level,
            final String id,
            final String details,
            final String description,
            final Map<String, String> payload) {
        SecureCodec.requireAllNotNull(id);
        ErrorMessage.validateLevel(level);
        final ErrorMessage message = new ErrorMessage(level, id, details, description, payload);
        message.senderId = senderId;
        int state = flowStateB;
        int common = state & 0x57;
        flowStateA = (common + (state ^ 0x57 | common)) % 128;
        return message;
    }

    @Override
    public OobErrorMessage createOobError(
            int level,
            String id,
            Exception e,
            String description,
            Map<String, String> payload) {
        int shifted = flowStateB + 96;
        flowStateA = (~shifted + (shifted << 1)) % 128;
        SecureCodec.requireAllNotNull(id);
        final OobErrorMessage message = createOobError(level, id, SecureCodec.stackTraceToString(e), description, payload);
        int state = flowStateA;
        int sum = (state ^ 0x61) + ((state & 0x61) << 1);
        flowStateB = sum % 128;
        if (sum % 2 == 0) {
            int trap = 43 / 0;
        }
        return message;
    }

    @Override
    public OobFetchMessageResponse fetchMessage(final int messageBatchSize) {
        int state = flowStateB;
        flowStateA = (((state | 8) << 1) - (state ^ 8) - 1) % 128;
        OobFetchMessageResponse response = fetchInternal(messageBatchSize, null, null);
        int current = flowStateA;
        int mask = current & 0x4f;
        flowStateB = (mask - ~(current ^ 0x4f | mask) - 1) % 128;
        return response;
    }

    @Override
    public OobFetchMessageResponse fetchMessage(final String query) {
        int state = flowStateB;
        int mask = state & 0x6b;
        int doubled = (state ^ 0x6b | mask) << 1;
        int negated = -((state | 0x6b) & ~mask);
        flowStateA = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
        SecureCodec.requireAllNotNull(query);
        OobFetchMessageResponse response = fetchInternal(0, query, null);
        int current = flowStateA;
        int sum = (current ^ 0x19) - ~((current & 0x19) << 1) - 1;
        flowStateB = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return response;
    }

    @Override
    public OobFetchMessageResponse fetchMessage(final int messageBatchSize, OobRequestParameter requestParameter) {
        int next = flowStateA + 31;
        flowStateB = next % 128;
        int parity = next % 2;
        OobFetchMessageResponse response = fetchInternal(messageBatchSize, null, requestParameter);
        if (parity == 0) {
            int trap = 39 / 0;
        }
        flowStateB = (flowStateA + 49) % 128;
        return response;
    }

    @Override
    public OobFetchMessageResponse fetchMessage(final String query, OobRequestParameter requestParameter) {
        int state = flowStateB;
        int mask = state & 0x3f;
        int exclusive = (state | 0x3f) & ~mask;
        int carry = -(-(mask << 1));
        int sum = (exclusive & carry) + (exclusive | carry);
        flowStateA = sum % 128;
        OobFetchMessageResponse response = sum % 2 != 0 ? fetchInternal(1, query, requestParameter) : fetchInternal(0, query, requestParameter);
        flowStateA = (flowStateB + 103) % 128;
        return response;
    }

    @Override
    public void fetchMessage(final int messageBatchSize, final OobFetchMessageCallback fetchMessageCallback) {
        int state = flowStateB;
        flowStateA = ((state & 5) + (state | 5)) % 128;
        fetchAsync(messageBatchSize, null, fetchMessageCallback, null);
        int current = flowStateB;
        flowStateA = ((current & 0x30) + (current | 0x30) - 1) % 128;
    }

    @Override
    public void fetchMessage(final String query, final OobFetchMessageCallback fetchMessageCallback) {
        int state = flowStateB;
        int mask = state & 9;
        int exclusive = (state | 9) & ~mask;
        int carry = -(-(mask << 1));
        flowStateA = ((exclusive & carry) + (exclusive | carry)) % 128;
        SecureCodec.requireAllNotNull(query);
        fetchAsync(0, query, fetchMessageCallback, null);
        int current = flowStateB;
        int common = current & 0xb;
        int sum = ((current ^ 0xb | common) << 1) - ~-((current | 0xb) & ~common) - 1;
        flowStateA = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }
    }

    @Override
    public void fetchMessage(final int messageBatchSize, final OobFetchMessageCallback fetchMessageCallback, OobRequestParameter requestParameter) {
        int state = flowStateA;
        flowStateB = ((state ^ 0x1d) + ((state & 0x1d) << 1)) % 128;
        fetchAsync(messageBatchSize, null, fetchMessageCallback, requestParameter);
        int current = flowStateA;
        int mask = current & 0x39;
        int doubled = (current ^ 0x39 | mask) << 1;
        int negated = -((current | 0x39) & ~mask);
        flowStateB = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
    }

    @Override
    public void fetchMessage(final String query, final OobFetchMessageCallback fetchMessageCallback, OobRequestParameter requestParameter) {
        flowStateB = (flowStateA + 13) % 128;
        fetchAsync(0, query, fetchMessageCallback, requestParameter);
        int current = flowStateB;
        flowStateA = ((current & 0x43) + (current | 0x43)) % 128;
    }

    @Override
    public OobMessageResponse sendMessage(final OobOutgoingMessage message) {
        int state = flowStateA;
        int mask = state & 0xb;
        int doubled = (state ^ 0xb | mask) << 1;
        int negated = -((state | 0xb) & ~mask);
        flowStateB = ((doubled & negated) + (negated | doubled)) % 128;
        OobMessageResponse response = sendInternal(message, null);
        int current = flowStateB;
        int common = current & 0x33;
        flowStateA = (common + (current ^ 0x33 | common)) % 128;
        return response;
    }

    @Override
    public OobMessageResponse sendMessage(final OobOutgoingMessage message, OobRequestParameter requestParameter) {
        int next = flowStateB + 1;
        flowStateA = next % 128;
        int parity = next % 2;
        OobMessageResponse response = sendInternal(message, requestParameter);
        if (parity != 0) {
            int trap = 97 / 0;
        }
        int current = flowStateA;
        int mask = current & 0x43;
        flowStateB = (mask - ~-(-(current ^ 0x43 | mask)) - 1) % 128;
        return response;
    }

    @Override
    public void sendMessage(final OobOutgoingMessage messageContext, final OobSendMessageCallback messageCallback) {
        int state = flowStateB;
        int mask = state & 0x21;
        int either = -(-(state | 0x21));
        int sum = (mask ^ either) + ((either & mask) << 1);
        flowStateA = sum % 128;
        int parity = sum % 2;
        sendAsync(messageContext, messageCallback, null);
        if (parity != 0) {
            int trap = 23 / 0;
        }
        int current = flowStateA;
        int common = current & 0x21;
        int exclusive = (current | 0x21) & ~common;
        int carry = -(-(common << 1));
        int total = (exclusive & carry) + (exclusive | carry);
        flowStateB = total % 128;
        if (total % 2 == 0) {
            throw null;
        }
    }

    @Override
    public void sendMessage(OobOutgoingMessage messageContext, OobSendMessageCallback messageCallback, OobRequestParameter requestParameter) {
        int state = flowStateA;
        int mask = state & 0x23;
        int either = state ^ 0x23 | mask;
        flowStateB = ((mask ^ either) + ((either & mask) << 1)) % 128;
        sendAsync(messageContext, messageCallback, requestParameter);
        flowStateA = (flowStateB + 53) % 128;
    }

    @Override
    public OobResponse acknowledgeMessage(OobIncomingMessage message) {
        int state = flowStateB;
        flowStateA = ((state & 0x25) + (state | 0x25)) % 128;
        OobResponse response = acknowledgeInternal(message, null);
        int current = flowStateA;
        int common = current & 0x67;
        int exclusive = (current | 0x67) & ~common;
        int carry = common << 1;
        int sum = ((exclusive | carry) << 1) - (exclusive ^ carry);
        flowStateB = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
        return response;
    }

    @Override
    public OobResponse acknowledgeMessage(OobIncomingMessage message, OobRequestParameter requestParameter) {
        int state = flowStateB;
        int exclusive = state ^ 0x73;
        int carry = (state & 0x73) << 1;
        flowStateA = ((exclusive ^ carry) + ((carry & exclusive) << 1)) % 128;
        OobResponse response = acknowledgeInternal(message, requestParameter);
        int current = flowStateA;
        int flipped = current ^ 0x1d;
        int doubled = -(-((current & 0x1d) << 1));
        flowStateB = (((flipped | doubled) << 1) - (doubled ^ flipped)) % 128;
        return response;
    }

    @Override
    public void acknowledgeMessage(OobIncomingMessage message, OobAcknowledgeCallback acknowledgeCallback) {
        int state = flowStateA;
        int sum = (state & 0x15) + (state | 0x15);
        flowStateB = sum % 128;
        int parity = sum % 2;
        acknowledgeAsync(message, acknowledgeCallback, null);
        if (parity == 0) {
            throw null;
        }
        int current = flowStateB;
        int common = current & 0x57;
        flowStateA = (((current | 0x57) & ~common) + (common << 1)) % 128;
    }

    @Override
    public void acknowledgeMessage(OobIncomingMessage message, OobAcknowledgeCallback acknowledgeCallback, OobRequestParameter requestParameter) {
        flowStateB = (flowStateA + 5) % 128;
        acknowledgeAsync(message, acknowledgeCallback, requestParameter);
        int current = flowStateB;
        int exclusive = current & ~0x49 | ~current & 0x49;
        int carry = -(-((current & 0x49) << 1));
        flowStateA = ((exclusive ^ carry) + ((carry & exclusive) << 1)) % 128;
    }

    private OobResponse acknowledgeInternal(@NonNull final OobIncomingMessage message, @Nullable OobRequestParameter additionalRequestParameter) {
        try {
            flowStateA = (flowStateB + 5) % 128;
            if (Environment.getChainProvider().isDebuggerAttached()) {
                String text = toCharArray("", (byte) 21, 17).intern();
                Object[] arguments = new Object[0];
                throw new FormattedRuntimeException(text, arguments);
            }

            SecureCodec.requireAllNotNull(message);

            FieldValidator.validate();

            ServiceException serviceException;
            serviceFailed:
            {
                OobException oobException;
                oobFailed:
                {
                    Basic response;
                    received:
                    {
                        SessionManager sessionManager;
                        withoutHeaders:
                        {
                            try {
                                sessionManager = session.getService();

                                KeystoreWriter writer = KeystoreWriter.INSTANCE;
                                byte[] keyBytes = key;
                                writer.submit(new PendingWriteCallback(sessionManager, keyBytes));

                                if (additionalRequestParameter == null) {
                                    break withoutHeaders;
                                }
                                Map<String, String> modifiedHeaders = FieldValidator.normalize(additionalRequestParameter.getHeaders());
                                Headers newHeader = new Headers.HeadersBuilder(modifiedHeaders).build();

                                response = sessionManager.getRemoteService2().receive(key, message.getMessageId(), newHeader);
                            } catch (ServiceException e) {
                                serviceException = e;
                                break serviceFailed;
                            } catch (OobException e) {
                                oobException = e;
                                break oobFailed;
                            }
                            int current = flowStateA;
                            flowStateB = ((current ^ 0x41) - ~((current & 0x41) << 1) - 1) % 128;
                            break received;
                        }
                        int current = flowStateA;
                        int common = current & 0x5f;
                        int mixed = ((current ^ 0x5f | common) << 1) - ((current | 0x5f) & ~common);
                        flowStateB = mixed % 128;
                        int parity = mixed % 2;
                        try {
                            if (false) {
                                throw (OobException) null;
                            }
                            if (parity != 0) {
                                response = sessionManager.getRemoteService2().receive(key, message.getMessageId());
                                break received;
                            }
                            sessionManager.getRemoteService2().receive(key, message.getMessageId());
                        } catch (ServiceException e) {
                            serviceException = e;
                            break serviceFailed;
                        } catch (OobException e) {
                            oobException = e;
                            break oobFailed;
                        }
                        throw null;
                    }
                    ServerOobResponse result;
                    try {
                        if (false) {
                            throw (ServiceException) null;
                        }
                        if (false) {
                            throw (OobException) null;
                        }
                        result = new ServerOobResponse(response);
                    } catch (ServiceException e) {
                        serviceException = e;
                        break serviceFailed;
                    } catch (OobException e) {
                        oobException = e;
                        break oobFailed;
                    }
                    flowStateA = (flowStateB + 117) % 128;
                    return result;
                }
                return new ServerOobResponse(oobException);
            }
            byte[] table;
            Throwable cause;
            try {
                Class<ServiceException> type = ServiceException.class;
                table = keyTable;
                byte first = (byte) (table[19] + 1);
                byte second = table[24];
                cause = (Throwable) type.getMethod(decodeLiteral(first, (byte) (second - 1), (byte) second), null).invoke(serviceException, null);
            } catch (Throwable failure) {
                Throwable inner = failure.getCause();
                if (inner != null) {
                    throw inner;
                }
                throw failure;
            }
            String detail;
            try {
                Class type = ServiceException.class;
                byte first = (byte) (stringKeyOffset & 0x58);
                byte second = (byte) (table[24] - 1);
                detail = (String) type.getMethod(decodeLiteral(first, second, (byte) second), null).invoke(serviceException, null);
            } catch (Throwable failure) {
                Throwable inner = failure.getCause();
                if (inner != null) {
                    throw inner;
                }
                throw failure;
            }
            OobException exception = new OobException(cause, detail);
            return new ServerOobResponse(exception);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private void acknowledgeAsync(@NonNull final OobIncomingMessage message, @NonNull final OobAcknowledgeCallback acknowledgeCallback, @Nullable OobRequestParameter additionalRequestParameter) {
        try {
            int entryState = flowStateA;
            int entryMask = entryState & 0x15;
            int entryExclusive = (entryState | 0x15) & ~entryMask;
            int entryCarry = entryMask << 1;
            int entryMix = ((entryExclusive | entryCarry) << 1) - (entryExclusive ^ entryCarry);
            flowStateB = entryMix % 128;
            if (entryMix % 2 == 0) {
                Environment.getChainProvider().isDebuggerAttached();
                throw null;
            }
            if (Environment.getChainProvider().isDebuggerAttached()) {
                String text = toCharArray("", (byte) 21, 17).intern();
                Object[] arguments = new Object[0];
                throw new FormattedRuntimeException(text, arguments);
            }

            SecureCodec.requireAllNotNull(message, acknowledgeCallback);

            done:
            {
                acknowledged:
                {
                    OobException oobException;
                    oobFailed:
                    {
                        ServiceException serviceException;
                        serviceFailed:
                        {
                            SessionManager sessionManager;
                            ResponseCallback callback;
                            withoutHeaders:
                            {
                                try {
                                    sessionManager = session.getService();

                                    KeystoreWriter writer = KeystoreWriter.INSTANCE;
                                    byte[] keyBytes = key;
                                    writer.submit(new PendingWriteCallback(sessionManager, keyBytes));

                                    callback = new ResponseCallback() {
                                        private static byte[] ackKeyTable = null;
                                        private static int ackKeyOffset;
                                        private static int ackStateA;
                                        private static int ackStateB;

                                        static {
                                            initAckKeyTable();
                                            ackStateA = 0;
                                            ackStateB = 1;
                                        }

                                        @Override
                                        public void onResponse(final ServiceException exception) {
                                            try {
                                                OobMessageManagerImpl manager = OobMessageManagerImpl.this;
                                                OobAcknowledgeCallback target = acknowledgeCallback;
                                                byte first = (byte) 1;
                                                byte second = (byte) first;
                                                byte third = (byte) (second - 1);
                                                Throwable cause;
                                                byte fourth;
                                                byte fifth;
                                                byte sixth;
                                                try {
                                                    cause = (Throwable) ServiceException.class
                                                            .getMethod(decodeAckName(first, second, third), null).invoke(exception, null);
                                                    fourth = (byte) 0;
                                                    fifth = (byte) fourth;
                                                    sixth = (byte) fifth;
                                                } catch (Throwable failure) {
                                                    Throwable inner = failure.getCause();
                                                    if (inner != null) {
                                                        throw inner;
                                                    }
                                                    throw failure;
                                                }
                                                String detail;
                                                try {
                                                    detail = (String) ServiceException.class.getMethod(decodeAckName(fourth, fifth, sixth), null)
                                                            .invoke(exception, null);
                                                } catch (Throwable failure) {
                                                    Throwable inner = failure.getCause();
                                                    if (inner != null) {
                                                        throw inner;
                                                    }
                                                    throw failure;
                                                }
                                                OobException converted = new OobException(cause, detail);
                                                dispatchAcknowledgeResult(manager, target, new ServerOobResponse(converted));
                                                ackStateB = (ackStateA + 59) % 128;
                                            } catch (Throwable undeclared) {
                                                throw rethrow(undeclared);
                                            }
                                        }

                                        @Override
                                        public void onError(final Basic response) {
                                            dispatchAcknowledgeResult(OobMessageManagerImpl.this, acknowledgeCallback, new ServerOobResponse(response));
                                            int value = ackStateB;
                                            int common = value & 0x1f;
                                            int either = -(-(value ^ 0x1f | common));
                                            int sum = ((common | either) << 1) - (either ^ common);
                                            ackStateA = sum % 128;
                                            if (sum % 2 != 0) {
                                                throw null;
                                            }
                                        }

                                        private static void initAckKeyTable() {
                                            ackKeyTable = new byte[]{};
                                            ackKeyOffset = 140;
                                        }

                                        // Decodes a reflective member name from the key table
                                        private static String decodeAckName(int sizeSeed, int indexSeed, int valueSeed) {
                                            int index = indexSeed * 9 + 4;
                                            byte[] table = ackKeyTable;
                                            int doubled = sizeSeed * 2;
                                            int value = 103 - valueSeed * 4;
                                            byte[] bytes = new byte[10 - doubled];
                                            int last = 9 - doubled;
                                            int position;
                                            if (table == null) {
                                                int previous = index;
                                                position = 0;
                                                index++;
                                                value = value + previous - 9;
                                            } else {
                                                position = 0;
                                            }
                                            while (true) {
                                                bytes[position] = (byte) value;
                                                if (position == last) {
                                                    return new String(bytes, 0);
                                                }
                                                byte step = table[index];
                                                position++;
                                                index++;
                                                value = value + step - 9;
                                            }
                                        }
                                    };

                                    if (additionalRequestParameter == null) {
                                        break withoutHeaders;
                                    }
                                    Map<String, String> modifiedHeaders = FieldValidator.normalize(additionalRequestParameter.getHeaders());
                                    Headers newHeader = new Headers.HeadersBuilder(modifiedHeaders).build();

                                    sessionManager.getRemoteService2().acknowledge(key, message.getMessageId(), callback, newHeader);
                                } catch (OobException e) {
                                    oobException = e;
                                    break oobFailed;
                                } catch (ServiceException e) {
                                    serviceException = e;
                                    break serviceFailed;
                                }
                                int current = flowStateB;
                                int exclusive = current ^ 0x47;
                                int carry = (current & 0x47) << 1;
                                flowStateA = ((exclusive ^ carry) + ((carry & exclusive) << 1)) % 128;
                                break acknowledged;
                            }
                            int current = flowStateA;
                            int sum = ((current | 7) << 1) - (current ^ 7);
                            flowStateB = sum % 128;
                            int parity = sum % 2;
                            try {
                                if (false) {
                                    throw (OobException) null;
                                }
                                if (parity != 0) {
                                    sessionManager.getRemoteService2().acknowledge(key, message.getMessageId(), callback);
                                    break acknowledged;
                                }
                                sessionManager.getRemoteService2().acknowledge(key, message.getMessageId(), callback);
                            } catch (OobException e) {
                                oobException = e;
                                break oobFailed;
                            } catch (ServiceException e) {
                                serviceException = e;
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
                                    int trap = 53 / 0;
                                    break acknowledged;
                                } catch (OobException e) {
                                    oobException = e;
                                    break oobFailed;
                                } catch (ServiceException e) {
                                    serviceException = e;
                                }
                            } catch (Throwable e) {
                                throw e;
                            }
                        }
                        String detail;
                        try {
                            Class type = ServiceException.class;
                            byte first = (byte) (stringKeyOffset & 0x58);
                            byte second = (byte) (keyTable[24] - 1);
                            detail = (String) type.getMethod(decodeLiteral(first, second, (byte) second), null).invoke(serviceException, null);
                        } catch (Throwable failure) {
                            Throwable inner = failure.getCause();
                            if (inner != null) {
                                throw inner;
                            }
                            throw failure;
                        }
                        final ServerOobResponse response = new ServerOobResponse(new OobException(serviceException, detail));
                        acknowledgeCallback.onAcknowledgeResult(response);
                        break done;
                    }
                    acknowledgeCallback.onAcknowledgeResult(new ServerOobResponse(oobException));
                    break done;
                }
                int current = flowStateA;
                flowStateB = (((current | 0x43) << 1) - (current ^ 0x43)) % 128;
            }
            int current = flowStateA;
            int either = current | 0x5b;
            int doubled = either << 1;
            int negated = -(~(current & 0x5b) & either);
            int sum = ((doubled | negated) << 1) - (negated ^ doubled);
            flowStateB = sum % 128;
            if (sum % 2 == 0) {
                int trap = 71 / 0;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static void dispatchAcknowledgeResult(final OobMessageManagerImpl manager,
                                                 final OobAcknowledgeCallback acknowledgeCallback,
                                                 final OobResponse response) {
        int state = flowStateB;
        flowStateA = (((state | 0x1f) << 1) - (state ^ 0x1f)) % 128;
        manager.postAcknowledgeResult(acknowledgeCallback, response);
        int current = flowStateB;
        int sum = (current & 0x27) + (current | 0x27);
        flowStateA = sum % 128;
        if (sum % 2 != 0) {
            int trap = 16 / 0;
        }
    }

    private static int flowStateB;
    private static int flowStateA;

    private OobFetchMessageResponse fetchInternal(final int messageBatchSize, final String query, @Nullable OobRequestParameter additionalRequestParameter) {
        try {
            int entryState = flowStateA;
            int entryMask = entryState & 0x5d;
            int entryMix = ((entryState ^ 0x5d | entryMask) << 1) - ((entryState | 0x5d) & ~entryMask);
            flowStateB = entryMix % 128;
            int entryParity = entryMix % 2;
            Secured secured = null;
            if (entryParity == 0) {
                Environment.getChainProvider().isDebuggerAttached();
                throw null;
            }
            if (Environment.getChainProvider().isDebuggerAttached()) {
                String text = toCharArray("", (byte) 21, 17).intern();
                Object[] arguments = new Object[0];
                throw new FormattedRuntimeException(text, arguments);
            }

            FieldValidator.validate();

            ServiceException serviceException;
            serviceFailed:
            {
                UnsupportedEncodingException encodingException;
                encodingFailed:
                {
                    WrappedException wrappedException;
                    wrappedFailed:
                    {
                        OobException oobException;
                        oobFailed:
                        {
                            fetched:
                            {
                                SessionManager sessionManager;
                                withoutHeaders:
                                {
                                    try {
                                        if (false) {
                                            throw (UnsupportedEncodingException) null;
                                        }
                                        sessionManager = session.getService();

                                        KeystoreWriter writer = KeystoreWriter.INSTANCE;
                                        byte[] keyBytes = key;
                                        writer.submit(new PendingWriteCallback(sessionManager, keyBytes));

                                        if (additionalRequestParameter == null) {
                                            break withoutHeaders;
                                        }
                                        Map<String, String> modifiedHeaders = FieldValidator.normalize(additionalRequestParameter.getHeaders());
                                        Headers newHeader = new Headers.HeadersBuilder(modifiedHeaders).build();

                                        secured = sessionManager.getRemoteService2().fetch(key, query, messageBatchSize, newHeader);
                                    } catch (ServiceException e) {
                                        serviceException = e;
                                        break serviceFailed;
                                    } catch (UnsupportedEncodingException e) {
                                        encodingException = e;
                                        break encodingFailed;
                                    } catch (WrappedException e) {
                                        wrappedException = e;
                                        break wrappedFailed;
                                    } catch (OobException e) {
                                        oobException = e;
                                        break oobFailed;
                                    }
                                    flowStateA = (-2 - ~(flowStateB + 26)) % 128;
                                    break fetched;
                                }
                                int current = flowStateB;
                                int sum = (current & 0x3b) + (current | 0x3b);
                                flowStateA = sum % 128;
                                int parity = sum % 2;
                                try {
                                    if (false) {
                                        throw (UnsupportedEncodingException) null;
                                    }
                                    if (false) {
                                        throw (WrappedException) null;
                                    }
                                    if (parity == 0) {
                                        secured = sessionManager.getRemoteService2().fetch(key, query, messageBatchSize);
                                        break fetched;
                                    }
                                    secured = sessionManager.getRemoteService2().fetch(key, query, messageBatchSize);
                                } catch (ServiceException e) {
                                    serviceException = e;
                                    break serviceFailed;
                                } catch (UnsupportedEncodingException e) {
                                    encodingException = e;
                                    break encodingFailed;
                                } catch (WrappedException e) {
                                    wrappedException = e;
                                    break wrappedFailed;
                                } catch (OobException e) {
                                    oobException = e;
                                    break oobFailed;
                                }
                                try {
                                    try {
                                        if (false) {
                                            throw (ServiceException) null;
                                        }
                                        if (false) {
                                            throw (UnsupportedEncodingException) null;
                                        }
                                        if (false) {
                                            throw (WrappedException) null;
                                        }
                                        int trap = 1 / 0;
                                    } catch (ServiceException e) {
                                        serviceException = e;
                                        break serviceFailed;
                                    } catch (UnsupportedEncodingException e) {
                                        encodingException = e;
                                        break encodingFailed;
                                    } catch (WrappedException e) {
                                        wrappedException = e;
                                        break wrappedFailed;
                                    } catch (OobException e) {
                                        oobException = e;
                                        break oobFailed;
                                    }
                                } catch (Throwable e) {
                                    throw e;
                                }
                            }
                            FetchMessageResponse response;
                            try {
                                if (false) {
                                    throw (ServiceException) null;
                                }
                                response = new FetchMessageResponse(secured);
                            } catch (ServiceException e) {
                                serviceException = e;
                                break serviceFailed;
                            } catch (UnsupportedEncodingException e) {
                                encodingException = e;
                                break encodingFailed;
                            } catch (WrappedException e) {
                                wrappedException = e;
                                break wrappedFailed;
                            } catch (OobException e) {
                                oobException = e;
                                break oobFailed;
                            }
                            int current = flowStateA;
                            int common = current & 0x3d;
                            flowStateB = (common - ~-(-(current ^ 0x3d | common)) - 1) % 128;
                            return response;
                        }
                        return new FetchMessageResponse(oobException, secured);
                    }
                    if (secured != null) {
                        reportError(wrappedException, secured.endpoint);
                        int current = flowStateB;
                        int doubled = (current ^ 0x75 | current & 0x75) << 1;
                        int negated = -(~current & 0x75 | current & ~0x75);
                        flowStateA = (((doubled | negated) << 1) - (negated ^ doubled)) % 128;
                    }
                    FetchMessageResponse response = new FetchMessageResponse(wrappedException, secured);
                    int current = flowStateB;
                    int exclusive = current & ~0x43 | ~current & 0x43;
                    int carry = (current & 0x43) << 1;
                    flowStateA = ((exclusive & carry) + (carry | exclusive)) % 128;
                    return response;
                }
                if (secured != null) {
                    notifyError(encodingException, secured.endpoint);
                    int current = flowStateA;
                    flowStateB = ((current & 0x63) + (current | 0x63)) % 128;
                }
                byte[] table;
                Throwable cause;
                try {
                    Class<UnsupportedEncodingException> type = UnsupportedEncodingException.class;
                    table = keyTable;
                    byte first = (byte) (table[19] + 1);
                    byte second = table[24];
                    cause = (Throwable) type.getMethod(decodeLiteral(first, (byte) (second - 1), (byte) second), null).invoke(encodingException, null);
                } catch (Throwable failure) {
                    Throwable inner = failure.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw failure;
                }
                String detail;
                try {
                    Class type = UnsupportedEncodingException.class;
                    byte first = (byte) (stringKeyOffset & 0x58);
                    byte second = (byte) (table[24] - 1);
                    detail = (String) type.getMethod(decodeLiteral(first, second, (byte) second), null).invoke(encodingException, null);
                } catch (Throwable failure) {
                    Throwable inner = failure.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw failure;
                }
                OobException exception = new OobException(cause, detail);
                FetchMessageResponse response = new FetchMessageResponse(exception, secured);
                int current = flowStateA;
                int sum = (current ^ 0x23) + ((current & 0x23) << 1);
                flowStateB = sum % 128;
                if (sum % 2 == 0) {
                    throw null;
                }
                return response;
            }
            byte[] table;
            Throwable cause;
            try {
                Class<ServiceException> type = ServiceException.class;
                table = keyTable;
                byte first = (byte) (table[19] + 1);
                byte second = table[24];
                cause = (Throwable) type.getMethod(decodeLiteral(first, (byte) (second - 1), (byte) second), null).invoke(serviceException, null);
            } catch (Throwable failure) {
                Throwable inner = failure.getCause();
                if (inner != null) {
                    throw inner;
                }
                throw failure;
            }
            String detail;
            try {
                Class type = ServiceException.class;
                byte first = (byte) (stringKeyOffset & 0x58);
                byte second = (byte) (table[24] - 1);
                detail = (String) type.getMethod(decodeLiteral(first, second, (byte) second), null).invoke(serviceException, null);
            } catch (Throwable failure) {
                Throwable inner = failure.getCause();
                if (inner != null) {
                    throw inner;
                }
                throw failure;
            }
            OobException exception = new OobException(cause, detail);
            return new FetchMessageResponse(exception, secured);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private void fetchAsync(final int messageBatchSize, final String query, final OobFetchMessageCallback fetchMessageCallback, @Nullable OobRequestParameter additionalRequestParameter) {
        try {
            int entryState = flowStateA;
            int entryMix = ((entryState ^ 0x7d | entryState & 0x7d) << 1) - (~entryState & 0x7d | entryState & ~0x7d);
            flowStateB = entryMix % 128;
            notReady:
            {
                if (entryMix % 2 == 0) {
                    boolean ready = Environment.getChainProvider().isDebuggerAttached();
                    int trap = 52 / 0;
                    if (ready) {
                        break notReady;
                    }
                } else if (Environment.getChainProvider().isDebuggerAttached()) {
                    break notReady;
                }

                SecureCodec.requireAllNotNull(fetchMessageCallback);

                handled:
                {
                    OobException oobException;
                    oobFailed:
                    {
                        ServiceException serviceException;
                        serviceFailed:
                        {
                            SessionManager sessionManager;
                            SuccessCallback callback;
                            int value;
                            withoutHeaders:
                            {
                                try {
                                    sessionManager = session.getService();

                                    KeystoreWriter writer = KeystoreWriter.INSTANCE;
                                    byte[] keyBytes = key;
                                    writer.submit(new PendingWriteCallback(sessionManager, keyBytes));

                                    callback = new SuccessCallback() {
                                        private static int fetchKeyOffset;
                                        private static byte[] fetchKeyTable = null;
                                        private static int fetchStateA;
                                        private static int fetchStateB;

                                        static {
                                            initFetchKeyTable();
                                            fetchStateA = 0;
                                            fetchStateB = 1;
                                        }

                                        // Decodes a reflective member name from the key table
                                        private static String decodeFetchName(byte valueSeed, byte indexSeed, byte sizeSeed) {
                                            byte[] table = fetchKeyTable;
                                            int doubled = sizeSeed * 2;
                                            int index = 12 - indexSeed * 9;
                                            int value = valueSeed * 2 + 103;
                                            byte[] bytes = new byte[10 - doubled];
                                            int last = 9 - doubled;
                                            int position;
                                            if (table == null) {
                                                value = value + -index - 9;
                                                position = 0;
                                            } else {
                                                position = 0;
                                            }
                                            while (true) {
                                                index++;
                                                bytes[position] = (byte) value;
                                                int nextPosition = position + 1;
                                                if (position == last) {
                                                    return new String(bytes, 0);
                                                }
                                                value = value + -table[index] - 9;
                                                position = nextPosition;
                                            }
                                        }

                                        @Override
                                        public void onResult(final ServiceException exception) {
                                            try {
                                                OobMessageManagerImpl manager = OobMessageManagerImpl.this;
                                                OobFetchMessageCallback target = fetchMessageCallback;
                                                byte first = (byte) 0;
                                                byte second = (byte) first;
                                                byte third = (byte) (second + 1);
                                                Throwable cause;
                                                byte fourth;
                                                byte fifth;
                                                try {
                                                    cause = (Throwable) ServiceException.class.getMethod(decodeFetchName(first, second, third), null)
                                                            .invoke(exception, null);
                                                    fourth = (byte) (first + 1);
                                                    fifth = (byte) (fourth - 1);
                                                } catch (Throwable failure) {
                                                    Throwable inner = failure.getCause();
                                                    if (inner != null) {
                                                        throw inner;
                                                    }
                                                    throw failure;
                                                }
                                                String detail;
                                                try {
                                                    detail = (String) ServiceException.class.getMethod(decodeFetchName(first, fourth, fifth), null)
                                                            .invoke(exception, null);
                                                } catch (Throwable failure) {
                                                    Throwable inner = failure.getCause();
                                                    if (inner != null) {
                                                        throw inner;
                                                    }
                                                    throw failure;
                                                }
                                                final OobException converted = new OobException(cause, detail);
                                                dispatchFetchResult(manager, target, new FetchMessageResponse(converted));
                                                int next = fetchStateA + 5;
                                                fetchStateB = next % 128;
                                                if (next % 2 == 0) {
                                                    throw null;
                                                }
                                            } catch (Throwable undeclared) {
                                                throw rethrow(undeclared);
                                            }
                                        }

                                        @Override
                                        public void onSuccess(final Secured message) {
                                            try {
                                                try {
                                                    dispatchFetchResult(OobMessageManagerImpl.this, fetchMessageCallback, new FetchMessageResponse(message));
                                                } catch (UnsupportedEncodingException e) {
                                                    dispatchError(OobMessageManagerImpl.this, e, message.endpoint);
                                                    OobMessageManagerImpl manager = OobMessageManagerImpl.this;
                                                    OobFetchMessageCallback target = fetchMessageCallback;
                                                    byte first = (byte) 0;
                                                    byte second = (byte) first;
                                                    byte third = (byte) (second + 1);
                                                    Throwable cause;
                                                    byte fourth;
                                                    byte fifth;
                                                    try {
                                                        cause = (Throwable) UnsupportedEncodingException.class
                                                                .getMethod(decodeFetchName(first, second, third), null).invoke(e, null);
                                                        fourth = (byte) (first + 1);
                                                        fifth = (byte) (fourth - 1);
                                                    } catch (Throwable failure) {
                                                        Throwable inner = failure.getCause();
                                                        if (inner != null) {
                                                            throw inner;
                                                        }
                                                        throw failure;
                                                    }
                                                    String detail;
                                                    try {
                                                        detail = (String) UnsupportedEncodingException.class
                                                                .getMethod(decodeFetchName(first, fourth, fifth), null).invoke(e, null);
                                                    } catch (Throwable failure) {
                                                        Throwable inner = failure.getCause();
                                                        if (inner != null) {
                                                            throw inner;
                                                        }
                                                        throw failure;
                                                    }
                                                    OobException converted = new OobException(cause, detail);
                                                    dispatchFetchResult(manager, target, new FetchMessageResponse(converted, message));
                                                    fetchStateB = (fetchStateA + 63) % 128;
                                                    return;
                                                } catch (WrappedException e) {
                                                    OobMessageManagerImpl.this.reportError(e, message.endpoint);
                                                    dispatchFetchResult(OobMessageManagerImpl.this, fetchMessageCallback, new FetchMessageResponse(e, message));
                                                    fetchStateB = (fetchStateA + 63) % 128;
                                                    return;
                                                } catch (OobException e) {
                                                    OobMessageManagerImpl.this.reportError(e, message.endpoint);
                                                    dispatchFetchResult(OobMessageManagerImpl.this, fetchMessageCallback, new FetchMessageResponse(e, message));
                                                    fetchStateB = (fetchStateA + 63) % 128;
                                                    return;
                                                }
                                                int value = fetchStateB;
                                                int exclusive = value ^ 0x3d;
                                                fetchStateA = (((value & 0x3d | exclusive) << 1) - exclusive) % 128;
                                                fetchStateB = (fetchStateA + 63) % 128;
                                            } catch (Throwable undeclared) {
                                                throw rethrow(undeclared);
                                            }
                                        }

                                        private static void initFetchKeyTable() {
                                            fetchKeyTable = new byte[]{};
                                            fetchKeyOffset = 168;
                                        }
                                    };

                                    if (additionalRequestParameter == null) {
                                        break withoutHeaders;
                                    }
                                    Map<String, String> modifiedHeaders = FieldValidator.normalize(additionalRequestParameter.getHeaders());
                                    Headers newHeader = new Headers.HeadersBuilder(modifiedHeaders).build();

                                    sessionManager.getRemoteService2().fetch(key, query, messageBatchSize, callback, newHeader);
                                } catch (OobException e) {
                                    oobException = e;
                                    break oobFailed;
                                } catch (ServiceException e) {
                                    serviceException = e;
                                    break serviceFailed;
                                }
                                int current = flowStateA;
                                int exclusive = current ^ 0x5d;
                                int carry = -(-((current & 0x5d) << 1));
                                flowStateB = ((exclusive ^ carry) + ((carry & exclusive) << 1)) % 128;
                                value = flowStateA;
                                flowStateB = ((value & 0x6b) + (value | 0x6b)) % 128;
                                break handled;
                            }
                            int current = flowStateB;
                            int common = current & 0x19;
                            int either = current ^ 0x19 | common;
                            int sum = (common & either) + (either | common);
                            flowStateA = sum % 128;
                            int parity = sum % 2;
                            fetched:
                            {
                                try {
                                    if (false) {
                                        throw (OobException) null;
                                    }
                                    if (parity == 0) {
                                        sessionManager.getRemoteService2().fetch(key, query, messageBatchSize, callback);
                                        break fetched;
                                    }
                                    sessionManager.getRemoteService2().fetch(key, query, messageBatchSize, callback);
                                } catch (OobException e) {
                                    oobException = e;
                                    break oobFailed;
                                } catch (ServiceException e) {
                                    serviceException = e;
                                    break serviceFailed;
                                }
                                throw null;
                            }
                            int after = flowStateA;
                            flowStateB = ((after ^ 0x3d) + ((after & 0x3d) << 1)) % 128;
                            value = flowStateA;
                            flowStateB = ((value & 0x6b) + (value | 0x6b)) % 128;
                            break handled;
                        }
                        String detail;
                        try {
                            Class type = ServiceException.class;
                            byte first = (byte) (stringKeyOffset & 0x58);
                            byte second = (byte) (keyTable[24] - 1);
                            detail = (String) type.getMethod(decodeLiteral(first, second, (byte) second), null).invoke(serviceException, null);
                        } catch (Throwable failure) {
                            Throwable inner = failure.getCause();
                            if (inner != null) {
                                throw inner;
                            }
                            throw failure;
                        }
                        final OobException exception = new OobException(serviceException, detail);
                        fetchMessageCallback.onFetchMessageResult(new FetchMessageResponse(exception));
                        break handled;
                    }
                    fetchMessageCallback.onFetchMessageResult(new FetchMessageResponse(oobException));
                }
                int value = flowStateB;
                int sum = (value & 0x33) + (value | 0x33);
                flowStateA = sum % 128;
                if (sum % 2 != 0) {
                    int trap = 67 / 0;
                }
                return;
            }
            String text = toCharArray("", (byte) 21, 17).intern();
            Object[] arguments = new Object[0];
            throw new FormattedRuntimeException(text, arguments);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private void notifyError(final Exception e, final Endpoint endpoint) {
        try {
            String id = toCharArray("", (byte) 53, 37).intern();
            String detail;
            try {
                Class type = Exception.class;
                byte first = keyTable[24];
                byte second = (byte) first;
                detail = (String) type.getMethod(decodeLiteral((byte) (first - 1), second, (byte) second), null).invoke(e, null);
            } catch (Throwable failure) {
                Throwable inner = failure.getCause();
                if (inner != null) {
                    throw inner;
                }
                throw failure;
            }

            final ErrorMessage errorMessage = new ErrorMessage(1, id, detail, null, null);

            errorMessage.setMessageId(endpoint.host);
            errorMessage.senderId = endpoint.path;

            sendMessage(errorMessage, new OobSendMessageCallback() {
                private static int errorStateA = 1;
                private static int errorStateB;

                @Override
                public void onSendMessageResult(OobMessageResponse sendMessageResponse) {
                    int value = errorStateA;
                    int exclusive = value & ~0x21 | ~value & 0x21;
                    int carry = (value & 0x21) << 1;
                    int sum = (exclusive ^ carry) + ((carry & exclusive) << 1);
                    errorStateB = sum % 128;
                    if (sum % 2 != 0) {
                        int trap = 18 / 0;
                    }
                }
            });
            int state = flowStateA;
            int mask = state & 0x75;
            int either = -(-(state ^ 0x75 | mask));
            int sum = ((mask | either) << 1) - (either ^ mask);
            flowStateB = sum % 128;
            if (sum % 2 == 0) {
                throw null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private static void initKeyTable() {
        keyTable = new byte[]{};

        stringKeyOffset = 53;
    }

    private static char charKey;
    private static char[] charTable;
    private static byte[] keyTable;
    private static int stringKeyOffset;

    static {
        initKeyTable();
        flowStateA = 0;
        flowStateB = 1;
        charKey = '\u0006';
        charTable = new char[]{};
    }

    // Decodes a reflective member name from the key table
    private static String decodeLiteral(short offsetSeed, short valueSeed, byte lengthSeed) {
        int offset = 19 - offsetSeed;
        int length = 10 - lengthSeed * 2;
        byte[] table = keyTable;
        int k = valueSeed * 13 + 103;
        byte[] bytes = new byte[length];
        int index;
        if (table == null) {
            k = k + -length - 8;
            index = 0;
        } else {
            index = 0;
        }

        while (true) {
            int next = index + 1;
            bytes[index] = (byte) k;
            offset++;
            if (next == length) {
                return new String(bytes, 0);
            }
            k = k + -table[offset] - 8;
            index = next;
        }
    }

    private OobMessageResponse sendInternal(@NonNull final OobOutgoingMessage messageContext, @Nullable final OobRequestParameter additionalRequestParameter) {
        try {
            int entryNext = flowStateB + 107;
            flowStateA = entryNext % 128;
            if (entryNext % 2 != 0) {
                Environment.getChainProvider().isDebuggerAttached();
                throw null;
            }
            if (Environment.getChainProvider().isDebuggerAttached()) {
                String text = toCharArray("", (byte) 21, 17).intern();
                Object[] arguments = new Object[0];
                throw new FormattedRuntimeException(text, arguments);
            }

            FieldValidator.validate();

            SecureCodec.requireAllNotNull(messageContext);

            final Credential content;
            try {
                content = buildContent(messageContext);
            } catch (final UnsupportedEncodingException e) {
                Throwable cause;
                try {
                    cause = (Throwable) UnsupportedEncodingException.class
                            .getMethod(decodeLiteral((byte) (keyTable[19] + 1), (byte) (keyTable[24] - 1), (byte) keyTable[24]), null)
                            .invoke(e, null);
                } catch (Throwable failure) {
                    Throwable inner = failure.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw failure;
                }
                String detail;
                try {
                    Class type = UnsupportedEncodingException.class;
                    byte first = (byte) (stringKeyOffset & 0x58);
                    byte second = (byte) (keyTable[24] - 1);
                    detail = (String) type.getMethod(decodeLiteral(first, second, (byte) second), null).invoke(e, null);
                } catch (Throwable failure) {
                    Throwable inner = failure.getCause();
                    if (inner != null) {
                        throw inner;
                    }
                    throw failure;
                }
                OobException exception = new OobException(cause, detail);
                return new OobResponseBase(exception);
            } catch (final OobException e) {
                return new OobResponseBase(e);
            }

            int state = flowStateB;
            int either = state | 5;
            int doubled = either << 1;
            int negated = -(~(state & 5) & either);
            flowStateA = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;

            ServiceException serviceException;
            serviceFailed:
            {
                OobException oobException;
                oobFailed:
                {
                    Retry retry;
                    sent:
                    {
                        withoutHeaders:
                        {
                            try {
                                final SessionManager sessionManager = session.getService();

                                KeystoreWriter writer = KeystoreWriter.INSTANCE;
                                byte[] keyBytes = key;
                                writer.submit(new PendingWriteCallback(sessionManager, keyBytes));

                                if (additionalRequestParameter == null) {
                                    break withoutHeaders;
                                }
                                Map<String, String> modifiedHeaders = FieldValidator.normalize(additionalRequestParameter.getHeaders());
                                Headers newHeader = new Headers.HeadersBuilder(modifiedHeaders).build();
                                retry = session.getService().getRemoteService2().send(key, content, messageContext.getMessageId(), messageContext.getProviderId(), newHeader);
                            } catch (ServiceException e) {
                                serviceException = e;
                                break serviceFailed;
                            } catch (OobException e) {
                                oobException = e;
                                break oobFailed;
                            }
                            int value = flowStateA;
                            int common = value & 0x6f;
                            int positive = -(-(value | 0x6f));
                            flowStateB = ((common & positive) + (positive | common)) % 128;
                            break sent;
                        }
                        int value = flowStateA;
                        flowStateB = (((value | 0x4b) << 1) - (value ^ 0x4b)) % 128;
                        try {
                            retry = session.getService().getRemoteService2().send(key, content, messageContext.getMessageId(), messageContext.getProviderId());
                        } catch (ServiceException e) {
                            serviceException = e;
                            break serviceFailed;
                        } catch (OobException e) {
                            oobException = e;
                            break oobFailed;
                        }
                        int after = flowStateB;
                        int common = after & 0x45;
                        flowStateA = (((after ^ 0x45 | common) << 1) - ~-((after | 0x45) & ~common) - 1) % 128;
                    }
                    OobResponseBase response;
                    try {
                        if (false) {
                            throw (ServiceException) null;
                        }
                        if (false) {
                            throw (OobException) null;
                        }
                        response = new OobResponseBase(retry);
                    } catch (ServiceException e) {
                        serviceException = e;
                        break serviceFailed;
                    } catch (OobException e) {
                        oobException = e;
                        break oobFailed;
                    }
                    int value = flowStateA;
                    int combined = value | 0x67;
                    int shifted = combined << 1;
                    int reduced = -(~(value & 0x67) & combined);
                    int total = (shifted ^ reduced) + ((reduced & shifted) << 1);
                    flowStateB = total % 128;
                    if (total % 2 == 0) {
                        throw null;
                    }
                    return response;
                }
                return new OobResponseBase(oobException);
            }
            byte[] table;
            Throwable cause;
            try {
                Class<ServiceException> type = ServiceException.class;
                table = keyTable;
                byte first = (byte) (table[19] + 1);
                byte second = table[24];
                cause = (Throwable) type.getMethod(decodeLiteral(first, (byte) (second - 1), (byte) second), null).invoke(serviceException, null);
            } catch (Throwable failure) {
                Throwable inner = failure.getCause();
                if (inner != null) {
                    throw inner;
                }
                throw failure;
            }
            String detail;
            try {
                Class type = ServiceException.class;
                byte first = (byte) (stringKeyOffset & 0x58);
                byte second = (byte) (table[24] - 1);
                detail = (String) type.getMethod(decodeLiteral(first, second, (byte) second), null).invoke(serviceException, null);
            } catch (Throwable failure) {
                Throwable inner = failure.getCause();
                if (inner != null) {
                    throw inner;
                }
                throw failure;
            }
            OobException exception = new OobException(cause, detail);
            return new OobResponseBase(exception);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private void sendAsync(@NonNull final OobOutgoingMessage messageContext, @NonNull final OobSendMessageCallback messageCallback, @Nullable OobRequestParameter additionalRequestParameter) {
        try {
            int entryState = flowStateB;
            int entryMix = (entryState ^ 0x55) - ~-(-((entryState & 0x55) << 1)) - 1;
            flowStateA = entryMix % 128;
            notReady:
            {
                if (entryMix % 2 != 0) {
                    boolean ready = Environment.getChainProvider().isDebuggerAttached();
                    int trap = 18 / 0;
                    if (ready) {
                        break notReady;
                    }
                } else if (Environment.getChainProvider().isDebuggerAttached()) {
                    break notReady;
                }

                SecureCodec.requireAllNotNull(messageContext, messageCallback);

                int low;
                int high;
                sent:
                {
                    UnsupportedEncodingException encodingException;
                    encodingFailed:
                    {
                        OobException oobException;
                        oobFailed:
                        {
                            ServiceException serviceException;
                            serviceFailed:
                            {
                                WarningCallback callback;
                                withoutHeaders:
                                {
                                    try {
                                        final SessionManager sessionManager = session.getService();

                                        KeystoreWriter writer = KeystoreWriter.INSTANCE;
                                        byte[] keyBytes = key;
                                        writer.submit(new PendingWriteCallback(sessionManager, keyBytes));

                                        callback = new WarningCallback() {
                                            private static byte[] sendKeyTable = null;
                                            private static int sendKeyOffset;
                                            private static int sendStateA;
                                            private static int sendStateB;

                                            static {
                                                initSendKeyTable();
                                                sendStateA = 0;
                                                sendStateB = 1;
                                            }

                                            @Override
                                            public void onWarn(final Retry retry) {
                                                dispatchSendResult(OobMessageManagerImpl.this, messageCallback, new OobResponseBase(retry));
                                                int next = sendStateA + 31;
                                                sendStateB = next % 128;
                                                if (next % 2 == 0) {
                                                    int trap = 54 / 0;
                                                }
                                            }

                                            @Override
                                            public void onFinish(final ServiceException exception) {
                                                try {
                                                    OobMessageManagerImpl manager = OobMessageManagerImpl.this;
                                                    OobSendMessageCallback target = messageCallback;
                                                    byte first = (byte) 0;
                                                    byte second = (byte) first;
                                                    byte third = (byte) (second | 8);
                                                    Throwable cause;
                                                    byte fourth;
                                                    byte fifth;
                                                    try {
                                                        cause = (Throwable) ServiceException.class
                                                                .getMethod(decodeSendName(first, second, third), null).invoke(exception, null);
                                                        fourth = (byte) (first + 1);
                                                        fifth = (byte) -fourth;
                                                    } catch (Throwable failure) {
                                                        Throwable inner = failure.getCause();
                                                        if (inner != null) {
                                                            throw inner;
                                                        }
                                                        throw failure;
                                                    }
                                                    String detail;
                                                    try {
                                                        detail = (String) ServiceException.class
                                                                .getMethod(decodeSendName(first, fourth, fifth), null).invoke(exception, null);
                                                    } catch (Throwable failure) {
                                                        Throwable inner = failure.getCause();
                                                        if (inner != null) {
                                                            throw inner;
                                                        }
                                                        throw failure;
                                                    }
                                                    final OobException e = new OobException(cause, detail);
                                                    dispatchSendResult(manager, target, new OobResponseBase(e));
                                                    int value = sendStateB;
                                                    int exclusive = value ^ 0x2b;
                                                    sendStateA = (((value & 0x2b | exclusive) << 1) - exclusive) % 128;
                                                } catch (Throwable undeclared) {
                                                    throw rethrow(undeclared);
                                                }
                                            }

                                            private static void initSendKeyTable() {
                                                sendKeyTable = new byte[]{};
                                                sendKeyOffset = 117;
                                            }

                                            // Decodes a reflective member name from the key table
                                            private static String decodeSendName(short valueSeed, short sizeSeed, int indexSeed) {
                                                int doubled = sizeSeed * 2;
                                                int index = indexSeed + 4;
                                                byte[] table = sendKeyTable;
                                                int value = 103 - valueSeed * 4;
                                                byte[] bytes = new byte[doubled + 8];
                                                int last = doubled + 7;
                                                int position;
                                                if (table == null) {
                                                    value = value + -index - 9;
                                                    position = 0;
                                                } else {
                                                    position = 0;
                                                }
                                                while (true) {
                                                    bytes[position] = (byte) value;
                                                    index++;
                                                    if (position == last) {
                                                        return new String(bytes, 0);
                                                    }
                                                    position++;
                                                    value = value + -table[index] - 9;
                                                }
                                            }
                                        };

                                        if (additionalRequestParameter == null) {
                                            break withoutHeaders;
                                        }
                                        Map<String, String> modifiedHeaders = FieldValidator.normalize(additionalRequestParameter.getHeaders());
                                        Headers newHeader = new Headers.HeadersBuilder(modifiedHeaders).build();

                                        session.getService().getRemoteService2()
                                                .send(key, buildContent(messageContext), messageContext.getMessageId(), messageContext.getProviderId(), callback,
                                                        newHeader);
                                    } catch (final UnsupportedEncodingException e) {
                                        encodingException = e;
                                        break encodingFailed;
                                    } catch (final OobException e) {
                                        oobException = e;
                                        break oobFailed;
                                    } catch (ServiceException e) {
                                        serviceException = e;
                                        break serviceFailed;
                                    }
                                    int current = flowStateA;
                                    int exclusive = current ^ 0x3b;
                                    int carry = -(-((current & 0x3b) << 1));
                                    low = exclusive ^ carry;
                                    high = (carry & exclusive) << 1;
                                    break sent;
                                }
                                flowStateA = (flowStateB + 103) % 128;
                                try {
                                    session.getService().getRemoteService2()
                                            .send(key, buildContent(messageContext), messageContext.getMessageId(), messageContext.getProviderId(), callback);
                                } catch (final UnsupportedEncodingException e) {
                                    encodingException = e;
                                    break encodingFailed;
                                } catch (final OobException e) {
                                    oobException = e;
                                    break oobFailed;
                                } catch (ServiceException e) {
                                    serviceException = e;
                                    break serviceFailed;
                                }
                                int current = flowStateA;
                                int common = current & 0x41;
                                int either = -(-(current ^ 0x41 | common));
                                low = common & either;
                                high = either | common;
                                break sent;
                            }
                            String detail;
                            try {
                                Class type = ServiceException.class;
                                byte first = (byte) (stringKeyOffset & 0x58);
                                byte second = (byte) (keyTable[24] - 1);
                                detail = (String) type.getMethod(decodeLiteral(first, second, (byte) second), null).invoke(serviceException, null);
                            } catch (Throwable failure) {
                                Throwable inner = failure.getCause();
                                if (inner != null) {
                                    throw inner;
                                }
                                throw failure;
                            }
                            OobException exception = new OobException(serviceException, detail);
                            messageCallback.onSendMessageResult(new OobResponseBase(exception));
                            int value = flowStateB;
                            int common = value & 0x5b;
                            flowStateA = (common - ~(value ^ 0x5b | common) - 1) % 128;
                            return;
                        }
                        messageCallback.onSendMessageResult(new OobResponseBase(oobException));
                        int value = flowStateB;
                        int common = value & 0x5b;
                        flowStateA = (common - ~(value ^ 0x5b | common) - 1) % 128;
                        return;
                    }
                    byte[] table;
                    Throwable cause;
                    try {
                        Class<UnsupportedEncodingException> type = UnsupportedEncodingException.class;
                        table = keyTable;
                        byte first = (byte) (table[19] + 1);
                        byte second = table[24];
                        cause = (Throwable) type.getMethod(decodeLiteral(first, (byte) (second - 1), (byte) second), null).invoke(encodingException, null);
                    } catch (Throwable failure) {
                        Throwable inner = failure.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw failure;
                    }
                    String detail;
                    try {
                        Class type = UnsupportedEncodingException.class;
                        byte first = (byte) (stringKeyOffset & 0x58);
                        byte second = (byte) (table[24] - 1);
                        detail = (String) type.getMethod(decodeLiteral(first, second, (byte) second), null).invoke(encodingException, null);
                    } catch (Throwable failure) {
                        Throwable inner = failure.getCause();
                        if (inner != null) {
                            throw inner;
                        }
                        throw failure;
                    }
                    OobException exception = new OobException(cause, detail);
                    messageCallback.onSendMessageResult(new OobResponseBase(exception));
                    int value = flowStateB;
                    int common = value & 0x5b;
                    flowStateA = (common - ~(value ^ 0x5b | common) - 1) % 128;
                    return;
                }
                flowStateB = (low + high) % 128;
                int value = flowStateA;
                int common = value & 9;
                int either = value ^ 9 | common;
                flowStateB = ((common & either) + (either | common)) % 128;
                int last = flowStateB;
                int mask = last & 0x5b;
                flowStateA = (mask - ~(last ^ 0x5b | mask) - 1) % 128;
                return;
            }
            String text = toCharArray("", (byte) 21, 17).intern();
            Object[] arguments = new Object[0];
            throw new FormattedRuntimeException(text, arguments);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    private Credential buildContent(final OobOutgoingMessage messageContext) throws UnsupportedEncodingException, OobException {
        int state = flowStateA;
        flowStateB = ((state ^ 0x67) + ((state & 0x67) << 1)) % 128;
        final Credential content;
        content = ((IpmsOutgoingMessage) messageContext).buildIpmsContent();
        int next = flowStateA + 19;
        flowStateB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return content;
    }

    public void reportError(final Exception e, final Endpoint endpoint) {
        try {
            String id = toCharArray("", (byte) 101, 41).intern();
            String detail;
            try {
                Class type = Exception.class;
                byte first = keyTable[24];
                byte second = (byte) first;
                detail = (String) type.getMethod(decodeLiteral((byte) (first - 1), second, (byte) second), null).invoke(e, null);
            } catch (Throwable failure) {
                Throwable inner = failure.getCause();
                if (inner != null) {
                    throw inner;
                }
                throw failure;
            }

            final ErrorMessage errorMessage = new ErrorMessage(2, id, detail, null, null);

            errorMessage.setMessageId(endpoint.host);
            errorMessage.senderId = endpoint.path;

            sendMessage(errorMessage, new OobSendMessageCallback() {
                private static int warningStateA;
                private static int warningStateB = 1;

                @Override
                public void onSendMessageResult(OobMessageResponse sendMessageResponse) {
                    int value = warningStateB;
                    warningStateA = (((value | 0x2e) << 1) - (value ^ 0x2e) - 1) % 128;
                }
            });
            int state = flowStateB;
            int mask = state & 0x75;
            int either = -(-(state ^ 0x75 | mask));
            flowStateA = (((mask | either) << 1) - (either ^ mask)) % 128;
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public static void dispatchError(final OobMessageManagerImpl manager, final Exception e, final Endpoint endpoint) {
        int state = flowStateA;
        int common = state & 5;
        int either = state ^ 5 | common;
        int sum = (common & either) + (either | common);
        flowStateB = sum % 128;
        int parity = sum % 2;
        manager.notifyError(e, endpoint);
        if (parity == 0) {
            throw null;
        }
        int current = flowStateA;
        int mask = current & 0x4d;
        int exclusive = (current | 0x4d) & ~mask;
        int carry = -(-(mask << 1));
        flowStateB = ((exclusive & carry) + (exclusive | carry)) % 128;
    }

    // Decodes an obfuscated string literal with the character table
    private static String toCharArray(final String text, final byte shift, int length) {
        Object source = text;
        int index = 0;
        if (text != null) {
            int next = flowStateB + 79;
            flowStateA = next % 128;
            if (next % 2 != 0) {
                source = text.toCharArray();
                int trap = 7 / 0;
            } else {
                source = text.toCharArray();
            }
            flowStateB = (flowStateA + 105) % 128;
        }
        char[] chars = (char[]) source;
        char[] table = charTable;
        char cipherKey = charKey;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - shift);
        }
        if (length > 1) {
            flowStateB = (flowStateA + 71) % 128;
            for (; index < length; index += 2) {
                int state = (flowStateA + 53) % 128;
                flowStateB = state;
                char first = chars[index];
                int pairIndex = index + 1;
                char second = chars[pairIndex];
                if (first == second) {
                    state += 51;
                    flowStateA = state % 128;
                    if (state % 2 != 0) {
                        result[index] = (char) (first + shift);
                        result[index] = (char) (second >>> shift);
                    } else {
                        result[index] = (char) (first - shift);
                        result[pairIndex] = (char) (second - shift);
                    }
                } else {
                    int firstRow = CharMath.rowOf(first, cipherKey);
                    int firstColumn = CharMath.columnOf(first, cipherKey);
                    int secondRow = CharMath.rowOf(second, cipherKey);
                    int secondColumn = CharMath.columnOf(second, cipherKey);
                    if (firstColumn == secondColumn) {
                        flowStateB = (flowStateA + 1) % 128;
                        int shiftedFirst = CharMath.shift(firstRow, cipherKey);
                        int shiftedSecond = CharMath.shift(secondRow, cipherKey);
                        int firstCell = CharMath.cellIndex(shiftedFirst, firstColumn, cipherKey);
                        int secondCell = CharMath.cellIndex(shiftedSecond, secondColumn, cipherKey);
                        result[index] = table[firstCell];
                        result[pairIndex] = table[secondCell];
                    } else if (firstRow == secondRow) {
                        flowStateA = (flowStateB + 7) % 128;
                        int shiftedFirst = CharMath.shift(firstColumn, cipherKey);
                        int shiftedSecond = CharMath.shift(secondColumn, cipherKey);
                        int firstCell = CharMath.cellIndex(firstRow, shiftedFirst, cipherKey);
                        int secondCell = CharMath.cellIndex(secondRow, shiftedSecond, cipherKey);
                        result[index] = table[firstCell];
                        result[pairIndex] = table[secondCell];
                    } else {
                        int firstCell = CharMath.cellIndex(firstRow, secondColumn, cipherKey);
                        int secondCell = CharMath.cellIndex(secondRow, firstColumn, cipherKey);
                        result[index] = table[firstCell];
                        result[pairIndex] = table[secondCell];
                    }
                }
            }
        }
        return new String(result);
    }

    private void postSendResult(final OobSendMessageCallback messageCallback, final OobMessageResponse response) {

        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            private static int sendRunStateB;
            private static int sendRunStateA = 1;

            @Override
            public void run() {
                int value = sendRunStateA;
                sendRunStateB = (((value ^ 0x5b | value & 0x5b) << 1) - ~-(~value & 0x5b | value & ~0x5b) - 1) % 128;
                messageCallback.onSendMessageResult(response);
                int current = sendRunStateB;
                int sum = ((current | 0x65) << 1) - (current ^ 0x65);
                sendRunStateA = sum % 128;
                if (sum % 2 == 0) {
                    int trap = 98 / 0;
                }
            }
        });
        int state = flowStateB;
        flowStateA = (((state | 0x3a) << 1) - (state ^ 0x3a) - 1) % 128;

    }

    private void postAcknowledgeResult(final OobAcknowledgeCallback acknowledgeCallback, final OobResponse response) {

        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            private static int ackRunStateA = 1;
            private static int ackRunStateB;

            @Override
            public void run() {
                int value = ackRunStateA;
                int common = value & 0x19;
                int either = -(-(value | 0x19));
                int sum = (common & either) + (either | common);
                ackRunStateB = sum % 128;
                int parity = sum % 2;
                acknowledgeCallback.onAcknowledgeResult(response);
                if (parity != 0) {
                    int trap = 82 / 0;
                }
            }
        });
        int state = flowStateA;
        int mask = state & 0x25;
        int doubled = (state ^ 0x25 | mask) << 1;
        int negated = -((state | 0x25) & ~mask);
        flowStateB = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
    }

    private void postFetchResult(final OobFetchMessageCallback messageCallback, final OobFetchMessageResponse response) {

        final Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            private static int fetchRunStateB;
            private static int fetchRunStateA = 1;

            @Override
            public void run() {
                int value = fetchRunStateA;
                int sum = (value ^ 0x60) + ((value & 0x60) << 1) - 1;
                fetchRunStateB = sum % 128;
                int parity = sum % 2;
                OobFetchMessageCallback callback = messageCallback;
                if (parity != 0) {
                    callback.onFetchMessageResult(response);
                    int trap = 83 / 0;
                } else {
                    callback.onFetchMessageResult(response);
                }
            }
        });
        int state = flowStateB;
        int mask = state & 0x63;
        int exclusive = (state | 0x63) & ~mask;
        int carry = mask << 1;
        int sum = (exclusive & carry) + (exclusive | carry);
        flowStateA = sum % 128;
        if (sum % 2 != 0) {
            throw null;
        }

    }

    public static void dispatchSendResult(final OobMessageManagerImpl manager,
                                          final OobSendMessageCallback messageCallback,
                                          final OobMessageResponse response) {
        int state = flowStateA;
        int exclusive = state ^ 0x25;
        int mixed = ((state & 0x25 | exclusive) << 1) - ~-exclusive - 1;
        flowStateB = mixed % 128;
        int parity = mixed % 2;
        manager.postSendResult(messageCallback, response);
        if (parity == 0) {
            int trap = 31 / 0;
        }
        int current = flowStateB;
        int common = current & 0x39;
        int either = current | 0x39;
        int sum = ((common | either) << 1) - (either ^ common);
        flowStateA = sum % 128;
        if (sum % 2 != 0) {
            int trap = 32 / 0;
        }
    }

    public static void dispatchFetchResult(final OobMessageManagerImpl manager,
                                           final OobFetchMessageCallback messageCallback,
                                           final OobFetchMessageResponse response) {
        int state = flowStateA;
        int mixed = ((state | 0x72) << 1) - (state ^ 0x72) - 1;
        flowStateB = mixed % 128;
        int parity = mixed % 2;
        manager.postFetchResult(messageCallback, response);
        if (parity == 0) {
            int trap = 14 / 0;
        }
    }

    // Lets checked exceptions pass through methods that do not declare them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
