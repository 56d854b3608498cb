package util.push.message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.push.core.annotations.SerialName;
import util.net.request.Credential;
import util.push.core.codec.ByteCodec;
import util.push.core.json.MessageParseException;
import util.push.core.json.MessageParser;
import util.push.core.json.ValueArray;
import util.push.core.reflect.TypeCapture;

public class SessionResponse {

    // Shared counters stepped by every method; some branches fail depending on their parity.
    private static int flipState;
    private static long xorKey = 4302400665988665071L;
    private static int opState = 1;
    @SerialName(name = "statusCode")
    private int statusCode = -1;
    @SerialName(name = "statusDescription")
    private String statusDescription;
    @SerialName(name = "formatStatusCode")
    private int formatStatusCode = 0;
    @SerialName(name = "formatStatusDescription")
    private String formatStatusDescription = decryptString("").intern();
    @SerialName(name = "clientId")
    private String clientId;
    private MessageInfo primaryCredentials;
    private MessageInfo secondaryCredentials;
    @SerialName(name = "authToken")
    private String authToken;
    @SerialName(name = "sessionCredentials")
    private String sessionCredentials;
    @SerialName(name = "messagesPending")
    private boolean messagesPending;
    @SerialName(name = "notificationProfiles")
    private ValueArray notificationProfiles;

    /**
     * Parse provided bytes into object instance.
     * @param messageData raw byte array data which will be parsed.
     * @return new SessionResponse instance with parsed values.
     * @throws MessageParseException if exception occurred during parsing.
     */
    @SuppressWarnings("unchecked")
    public static SessionResponse parse(byte[] messageData) throws MessageParseException {
        SessionResponse sessionResponse = new MessageParser().parse(new String(messageData), SessionResponse.class);
        Map<String, Object> credentials = (Map<String, Object>) new MessageParser().parseTyped(new String(messageData), new TypeCapture<Map<String, Object>>() { }.getType());
        Set<Map.Entry<String, Object>> entries = credentials.entrySet();
        for (Map.Entry<String, Object> entry : entries) {
            opState = (flipState + 5) % 128;
            if (entry.getKey().equals(decryptString("").intern())) {
                int state = flipState + 61;
                opState = state % 128;
                if (state % 2 == 0) {
                    sessionResponse.secondaryCredentials = parseEntry(entry);
                    throw null;
                }
                sessionResponse.secondaryCredentials = parseEntry(entry);
                opState = (flipState + 23) % 128;
            }
            if (entry.getKey().equals(decryptString("").intern())) {
                flipState = (opState + 59) % 128;
                sessionResponse.primaryCredentials = parseEntry(entry);
            }
        }
        flipState = (opState + 13) % 128;
        return sessionResponse;
    }

    @SuppressWarnings("unchecked")
    private static MessageInfo parseEntry(Map.Entry<String, Object> entry) {
        MessageInfo info = new MessageInfo();
        Map<String, Object> value = (Map<String, Object>) entry.getValue();
        if (value.containsKey(decryptString(""))) {
            info.providerId = (String) value.get(decryptString(""));
            opState = (flipState + 1) % 128;
        }
        if (value.containsKey(decryptString(""))) {
            flipState = (opState + 31) % 128;
            info.messageId = (String) value.get(decryptString(""));
            flipState = (opState + 73) % 128;
        }
        if (value.containsKey(decryptString(""))) {
            int state = flipState + 23;
            opState = state % 128;
            if (state % 2 == 0) {
                info.readNotificationRequested = (Boolean) value.get(decryptString(""));
                throw null;
            }
            info.readNotificationRequested = (Boolean) value.get(decryptString(""));
        }
        if (value.containsKey(decryptString(""))) {
            info.content = (String) value.get(decryptString(""));
            flipState = (opState + 123) % 128;
        }
        if (value.containsKey(decryptString(""))) {
            int state = flipState + 11;
            opState = state % 128;
            if (state % 2 == 0) {
                info.contentType = (String) value.get(decryptString(""));
                throw null;
            }
            info.contentType = (String) value.get(decryptString(""));
        }
        if (value.containsKey(decryptString(""))) {
            opState = (flipState + 107) % 128;
            info.utcMessageExpireDate = ((Double) value.get(decryptString(""))).longValue();
            flipState = (opState + 61) % 128;
        }
        return info;
    }

    /**
     * Provide bytes representation of sessionCredentials value.
     * @return byte array representation of sessionCredentials or null if sessionCredentials is also null.
     */
    public byte[] getSessionCredentialsBytes() {
        byte[] credentialBytes = null;
        int state = opState + 51;
        flipState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        if (sessionCredentials != null) {
            credentialBytes = sessionCredentials.getBytes();
            state = flipState + 69;
            opState = state % 128;
            if (state % 2 == 0) {
                throw null;
            }
        } else {
            flipState = (opState + 109) % 128;
        }
        return credentialBytes;
    }

    /**
     * Provide secondary auth credentials information.
     * @return MessageInfo object that contains secondary credentials data.
     */
    public MessageInfo getSecondaryCredentials() {
        opState = (flipState + 107) % 128;
        int state = opState + 5;
        flipState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        return secondaryCredentials;
    }

    /**
     * Null all credentials of session response object.
     */
    public void clear() {
        int state = flipState + 11;
        opState = state % 128;
        if (state % 2 == 0) {
            authToken = null;
            clientId = null;
            sessionCredentials = null;
            throw null;
        }
        authToken = null;
        clientId = null;
        sessionCredentials = null;
        opState = (flipState + 39) % 128;
    }

    /**
     * Provide format status description.
     * @return format status description as String.
     */
    public String getFormatStatusDescription() {
        int state = opState + 81;
        flipState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        return formatStatusDescription;
    }

    /**
     * Provide notification profiles information as List of strings.
     * @return null if notification profiles is null, otherwise a List of notification profiles represented as strings.
     */
    public List<String> getNotificationProfiles() {
        int state = opState + 79;
        flipState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        if (notificationProfiles != null) {
            List<String> profilesList = new ArrayList<>();
            int i = 0;
            while (i < notificationProfiles.size()) {
                int step = flipState + 51;
                opState = step % 128;
                if (step % 2 == 0) {
                    profilesList.add(notificationProfiles.get(i).asString());
                    i += 14;
                    continue;
                }
                profilesList.add(notificationProfiles.get(i).asString());
                i++;
            }
            state = flipState + 23;
            opState = state % 128;
            if (state % 2 == 0) {
                int failure = 71 / 0;
            }
            return profilesList;
        }
        return null;
    }

    /**
     * Provide client id value in bytes form.
     * @return represents client id in bytes or null if client id is null.
     */
    public byte[] getClientIdBytes() {
        int state = opState + 99;
        flipState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        if (clientId != null) {
            byte[] bytesId = clientId.getBytes();
            flipState = (opState + 119) % 128;
            return bytesId;
        }
        opState = (flipState + 25) % 128;
        flipState = (opState + 1) % 128;
        return null;
    }

    /**
     * Provide status description of this response object.
     * @return Status description string or null if not provided.
     */
    public String getStatusDescription() {
        flipState = (opState + 49) % 128;
        String statusDesc = statusDescription;
        int state = flipState + 17;
        opState = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return statusDesc;
    }

    /**
     * Build Credential objects from primary credential data provided in this response instance.
     * @return A Credential object build from primary credential data.
     */
    public Credential buildPrimaryAuth() {
        byte[] primaryAuth = null;
        if (primaryCredentials != null) {
            int state = flipState + 25;
            opState = state % 128;
            if (state % 2 == 0) {
                int failure = 64 / 0;
            }
            if (primaryCredentials.content != null) {
                primaryAuth = ByteCodec.decode(primaryCredentials.content);
                opState = (flipState + 13) % 128;
            }
        }
        String primaryCredentialType = null;
        if (primaryCredentials != null) {
            flipState = (opState + 105) % 128;
            if (primaryCredentials.contentType != null) {
                flipState = (opState + 37) % 128;
                primaryCredentialType = primaryCredentials.contentType;
            }
        }
        return new Credential.CredentialBuilder(primaryAuth, primaryCredentialType).build();
    }

    /**
     * Provide information about primary credentials.
     * @return MessageInfo object containing primary credentials data.
     */
    public MessageInfo getPrimaryCredentials() {
        int state = opState + 61;
        flipState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        flipState = (opState + 41) % 128;
        return primaryCredentials;
    }

    /**
     * Build Credential object from secondary credential data.
     * @return Credential object build from secondary credential data.
     */
    public Credential buildSecondaryAuth() {
        byte[] secondaryAuth = null;
        if (secondaryCredentials != null) {
            opState = (flipState + 19) % 128;
            if (secondaryCredentials.content != null) {
                flipState = (opState + 63) % 128;
                secondaryAuth = ByteCodec.decode(secondaryCredentials.content);
                flipState = (opState + 5) % 128;
            }
        }
        String secondaryCredentialType = null;
        if (secondaryCredentials != null) {
            int state = opState + 91;
            flipState = state % 128;
            if (state % 2 != 0) {
                throw null;
            }
            if (secondaryCredentials.contentType != null) {
                int next = flipState + 81;
                opState = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                secondaryCredentialType = secondaryCredentials.contentType;
            }
        }
        return new Credential.CredentialBuilder(secondaryAuth, secondaryCredentialType).build();
    }

    /**
     * Provide indication of messages are present in this response object.
     * @return boolean value, true if messages are present false otherwise.
     */
    public boolean isMessagesPending() {
        int state = flipState + 125;
        opState = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return messagesPending;
    }

    /**
     * Provide byte representation of authToken value.
     * @return represents authToken in byte form or null if authToken is null.
     */
    public byte[] getAuthTokenBytes() {
        byte[] bytesAuthToken = null;
        flipState = (opState + 71) % 128;
        if (authToken != null) {
            bytesAuthToken = authToken.getBytes();
            int state = opState + 27;
            flipState = state % 128;
            if (state % 2 != 0) {
                int failure = 49 / 0;
            }
            return bytesAuthToken;
        }
        int state = flipState + 123;
        opState = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return bytesAuthToken;
    }

    private static String decryptString(String strToDecrypt) {
        flipState = (opState + 47) % 128;
        char[] strArray = strToDecrypt.toCharArray();
        char xorChar = strArray[0];
        char[] newArray = new char[strArray.length-1];
        for (int i = 1; i < strArray.length; i++) {
            newArray[i-1] = (char) (((i * xorChar) ^ strArray[i])^xorKey);
        }
        int state = opState + 35;
        flipState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        return new String(newArray);
    }

    /**
     * Provide of status code of format status.
     * @return int representation of format status code.
     */
    public int getFormatStatusCode() {
        opState = (flipState + 35) % 128;
        int fsCode = formatStatusCode;
        int state = opState + 85;
        flipState = state % 128;
        if (state % 2 != 0) {
            throw null;
        }
        return fsCode;
    }

    /**
     * Provide status code of this response object.
     * @return int representation of status code.
     */
    public int getStatusCode() {
        flipState = (opState + 121) % 128;
        int statusCd = statusCode;
        int state = flipState + 29;
        opState = state % 128;
        if (state % 2 == 0) {
            throw null;
        }
        return statusCd;
    }
}
