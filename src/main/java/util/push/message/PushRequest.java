/*
 * Builds a push-service request whose SerialName-annotated fields a MessageParser encodes into
 * bytes. The constructor fixes the version, method, security method, id and timestamp, and creates
 * empty SecurityParameters and MessageParameters. The setters then fill in the credentials and the
 * message body: message ids, platform, alias, application id, notification profiles and content.
 * serialize encodes the whole object, picking the encoder setup by whether a response delay was
 * set. It then overwrites the five credential strings with empty ones, so any later serialize
 * sends blank credentials unless they are set again.
 */
package util.push.message;

import android.os.Build;

import java.util.Iterator;
import java.util.List;

import util.push.sdk.annotation.SerialName;
import util.push.sdk.codec.ByteCodec;
import util.network.session.ServiceException;
import util.push.sdk.json.MessageParser;
import util.push.sdk.json.MessageParserBuilder;
import util.push.sdk.json.NotificationProfile;
import util.push.sdk.json.NotificationProfileList;
import util.codec2.ByteUtils;

public class PushRequest
{
    @SerialName(value = "version")
    public int version;

    @SerialName(value = "method")
    public String method;

    @SerialName(value = "securityMethod")
    public String securityMethod;

    /**
     * Created once in the constructor and reused; serialize blanks its credential strings but
     * keeps utcTimestamp and domain.
     */
    @SerialName(value = "securityParameters")
    public SecurityParameters securityParameters;

    @SerialName(value = "methodParameters")
    public MessageParameters methodParameters;

    /**
     * Checks method, securityMethod and id before assigning anything, so a rejected call leaves no
     * half-built object. The id is stored as the security domain and time as its utcTimestamp, and
     * the new body starts with a response delay of -1 and no profiles.
     */
    public PushRequest(int version, String method, String securityMethod, String id, long time) throws ServiceException
    {
        if (ByteUtils.isEmpty(method) || ByteUtils.isEmpty(securityMethod) || ByteUtils.isEmpty(id)) {
            throw new IllegalArgumentException(unscramble("").intern());
        }
        this.version = version;
        this.method = method;
        this.securityMethod = securityMethod;
        this.securityParameters = new SecurityParameters(time, id);
        this.methodParameters = new MessageParameters();
    }

    private static int stateIndex = 1;
    private static int tempIndex;
    private static long xorKey = -8911367926921280099L;

    // Decodes an obfuscated string: every char after the first is XORed with its index times the first char and the key.
    private static String unscramble(String raw) {
        Object data = raw;
        if (raw != null) {
            int next = stateIndex + 31;
            tempIndex = next % 128;
            if (next % 2 != 0) {
                data = raw.toCharArray();
                int unused = 65 / 0;
            } else {
                data = raw.toCharArray();
            }
        }
        char[] currentData = (char[]) data;
        char first = currentData[0];
        char[] newData = new char[currentData.length - 1];
        tempIndex = (stateIndex + 65) % 128;
        for (int i = 1; i < currentData.length; i++) {
            newData[i - 1] = (char) (currentData[i] ^ (first * i) ^ xorKey);
        }
        return new String(newData);
    }

    /**
     * Any delay of zero or more makes serialize use the default parser setup instead of format 2;
     * for example, passing 30 yields a non-negative delay, so the else branch of serialize runs.
     */
    public void setMessageIdWithDelay(String messageId, int responseDelay) {
        tempIndex = (stateIndex + 87) % 128;
        MessageParameters params = methodParameters;
        params.messageId = messageId;
        MessageParameters.setResponseDelaySeconds(params, responseDelay);
        tempIndex = (stateIndex + 101) % 128;
    }

    /**
     * Each credential is copied only when its array is non-null and non-empty, so passing null or
     * a zero-length array leaves the value set earlier in place.
     */
    public void setSecurityBytes(byte[] otp, byte[] registrationCode, byte[] userId) {
        if (otp != null) {
            int state = (tempIndex + 41) % 128;
            stateIndex = state;
            if (otp.length != 0) {
                int mixed = ((state | 0x65) << 1) - (state ^ 0x65);
                tempIndex = mixed % 128;
                if (mixed % 2 != 0) {
                    securityParameters.setOtp(otp);
                    int unused = 37 / 0;
                } else {
                    securityParameters.setOtp(otp);
                }
                tempIndex = (stateIndex + 23) % 128;
            }
        }
        if (registrationCode != null) {
            int state = tempIndex;
            stateIndex = ((state & 0x2f) + (state | 0x2f)) % 128;
            if (registrationCode.length != 0) {
                state += 83;
                stateIndex = state % 128;
                if (state % 2 == 0) {
                    securityParameters.setRegistrationCode(registrationCode);
                    throw null;
                }
                securityParameters.setRegistrationCode(registrationCode);
            }
        }
        if (userId != null) {
            int state = tempIndex + 23;
            stateIndex = state % 128;
            if (state % 2 == 0) {
                int length = userId.length;
                throw null;
            }
            if (userId.length != 0) {
                securityParameters.setUserId(userId);
            }
        }
        int state = stateIndex;
        int mixed = (state & 0x77) + (state | 0x77);
        tempIndex = mixed % 128;
        if (mixed % 2 != 0) {
            throw null;
        }
    }

    /**
     * Replaces platform and alias, and rebuilds the profile list from profiles, so a null list
     * leaves an empty list rather than the previous one.
     */
    public void setPlatformInfo(String platform, String userAlias, List<String> profiles) {
        int state = stateIndex;
        int mixed = (state & 0x41) + (state | 0x41);
        tempIndex = mixed % 128;
        if (mixed % 2 == 0) {
            MessageParameters params = methodParameters;
            params.platform = platform;
            params.userAlias = userAlias;
            setNotificationProfiles(profiles);
            return;
        }
        MessageParameters params = methodParameters;
        params.platform = platform;
        params.userAlias = userAlias;
        setNotificationProfiles(profiles);
        throw null;
    }

    public void setApplicationId(String appId) {
        int state = stateIndex = (tempIndex + 107) % 128;
        methodParameters.applicationId = appId;
        tempIndex = (state + 111) % 128;
    }

    /**
     * Overwrites only messageId; the response delay and other body fields keep their current
     * values.
     */
    public void setMessageId(String messageId) {
        int state = stateIndex;
        int mixed = (state & 93) + (state | 93);
        int next = mixed % 128;
        tempIndex = next;
        if (mixed % 2 != 0) {
            methodParameters.messageId = messageId;
            throw null;
        }
        methodParameters.messageId = messageId;
        int result = (next & 11) + (next | 11);
        stateIndex = result % 128;
        if (result % 2 == 0) {
            throw null;
        }
    }

    /**
     * Inner class holding the authentication fields; each byte-array setter turns its bytes into a
     * String with the platform default charset.
     */
    public class SecurityParameters
    {
        @SerialName(value = "clientId")
        public String clientId;

        @SerialName(value = "authToken")
        public String authToken;

        @SerialName(value = "otp")
        public String otp;

        @SerialName(value = "registrationCode")
        public String registrationCode;

        @SerialName(value = "userId")
        public String userId;

        @SerialName(value = "utcTimestamp")
        public long utcTimestamp;

        @SerialName(value = "domain")
        public String domain;

        private static int counterA = 1;
        private static int counterB;

        /**
         * Called from the PushRequest constructor with the request id as domain and the caller's
         * time as utcTimestamp.
         */
        public SecurityParameters(long utcTimestamp, String domain)
        {
            this.utcTimestamp = utcTimestamp;
            this.domain = domain;
        }

        public void setAuthToken(byte[] authToken) {
            this.authToken = new String(authToken);
            counterA = (((counterB | 0x31) << 1) - (counterB ^ 0x31)) % 128;
        }

        public void setRegistrationCode(byte[] registrationCode) {
            this.registrationCode = new String(registrationCode);
            int next = counterB + 99;
            counterA = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
        }

        public void setOtp(byte[] otp) {
            this.otp = new String(otp);
            counterA = ((counterB & 51) + (counterB | 51)) % 128;
        }

        public void setUserId(byte[] userId) {
            this.userId = new String(userId);
            int mixed = ((counterA | 77) << 1) - (counterA ^ 77);
            counterB = mixed % 128;
            if (mixed % 2 != 0) {
                throw null;
            }
        }

        public void setClientId(byte[] clientId) {
            this.clientId = new String(clientId);
            counterB = (counterA + 29) % 128;
        }
    }

    /**
     * Body of the request, created only by the enclosing PushRequest through its private
     * constructor.
     */
    public class MessageParameters
    {
        @SerialName(value = "userAlias")
        public String userAlias;

        @SerialName(value = "platform")
        public String platform;

        @SerialName(value = "applicationId")
        public String applicationId;

        @SerialName(value = "providerId")
        public String providerId;

        @SerialName(value = "messageId")
        public String messageId;

        /**
         * The value -1 means no delay was requested; serialize checks for a negative value to
         * choose format 2.
         */
        @SerialName(value = "responseDelaySeconds")
        private int responseDelaySeconds = -1;

        /**
         * Each body gets its own DeviceInfo, so the OS version is sampled when the request is
         * constructed.
         */
        @SerialName(value = "clientData")
        public DeviceInfo clientData = new DeviceInfo();

        @SerialName(value = "contentType")
        public String contentType;

        /**
         * Stays null until setNotificationProfiles or setPlatformInfo runs; after that it is a
         * list, possibly empty.
         */
        @SerialName(value = "notificationProfiles")
        public NotificationProfileList notificationProfiles;

        @SerialName(value = "content")
        public String content;

        private static int counterA = 1;
        private static int counterB;

        private MessageParameters() {}

        /**
         * Static accessor taking the instance because the field is private; it returns the delay
         * it stored.
         */
        public static int setResponseDelaySeconds(MessageParameters instance, int delay) {
            int next = (counterA + 101) % 128;
            counterB = next;
            instance.responseDelaySeconds = delay;
            int mixed = ((next | 31) << 1) - (next ^ 31);
            counterA = mixed % 128;
            if (mixed % 2 == 0) {
                throw null;
            }
            return delay;
        }

        /**
         * Static reader used by serialize to decide the encoder format.
         */
        public static int getResponseDelaySeconds(MessageParameters instance) {
            int next = counterA + 77;
            counterB = next % 128;
            int parity = next % 2;
            int delay = instance.responseDelaySeconds;
            if (parity != 0) {
                throw null;
            }
            return delay;
        }
    }

    public class DeviceInfo
    {
        @SerialName(value = "osVersion")
        public String osVersion = Build.VERSION.RELEASE;

        private DeviceInfo() {}
    }

    // Serializes the request, then blanks the security credentials.
    public byte[] serialize()
    {
        new MessageParser();
        MessageParser messageParser;
        int low;
        int high;
        // A negative delay, such as the initial -1, selects the builder with setFormat(2); a delay
        // of 0 or more selects the plain defaults.
        if (MessageParameters.getResponseDelaySeconds(methodParameters) < 0)
        {
            messageParser = new MessageParserBuilder().useDefaults().setFormat(2).build();
            int state = stateIndex;
            low = state & 11;
            high = state | 11;
        } else {
            messageParser = new MessageParserBuilder().useDefaults().build();
            int state = stateIndex;
            low = state & 95;
            high = state | 95;
        }
        tempIndex = (low + high) % 128;
        // Encoding must happen before the credentials are blanked below, otherwise the payload
        // would carry empty strings.
        byte[] payload = messageParser.encode(this).getBytes();
        // Uses an empty byte array so that each SecurityParameters setter stores an empty String
        // in place of the earlier credential.
        byte[] emptyBytes = "".getBytes();
        SecurityParameters params = securityParameters;
        if (params != null) {
            int state = stateIndex;
            tempIndex = ((state ^ 89) + ((state & 89) << 1)) % 128;
            // Blanks clientId, authToken, otp, registrationCode and userId in that order;
            // utcTimestamp and domain are left as they are.
            params.setClientId(emptyBytes);
            securityParameters.setAuthToken(emptyBytes);
            securityParameters.setOtp(emptyBytes);
            securityParameters.setRegistrationCode(emptyBytes);
            securityParameters.setUserId(emptyBytes);
            int temp = tempIndex;
            stateIndex = ((temp ^ 7) + ((temp & 7) << 1)) % 128;
        }
        int next = stateIndex + 69;
        tempIndex = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return payload;
    }

    /**
     * Sets providerId, messageId, content and contentType on the body together; content is decoded
     * with ByteCodec before being stored as a String.
     */
    public void setMessageDetails(String providerId, String messageId, byte[] content, String contentType) {
        int next = tempIndex + 113;
        int state = next % 128;
        stateIndex = state;
        int parity = next % 2;
        String decodedContent = null;
        if (parity == 0) {
            MessageParameters params = methodParameters;
            params.providerId = providerId;
            params.messageId = messageId;
            throw null;
        }
        MessageParameters params = methodParameters;
        params.providerId = providerId;
        params.messageId = messageId;
        if (content != null) {
            // ByteCodec.decode turns the raw bytes into the content bytes, which become a String
            // in the platform default charset.
            decodedContent = new String(ByteCodec.decode(content));
            int temp = tempIndex;
            stateIndex = (((temp | 77) << 1) - (temp ^ 77)) % 128;
        } else {
            state += 35;
            tempIndex = state % 128;
        }
        // When content is null, decodedContent stays null, so any earlier content is cleared
        // rather than kept.
        params.content = decodedContent;
        methodParameters.contentType = contentType;
        int current = stateIndex;
        tempIndex = ((current ^ 91) + ((current & 91) << 1)) % 128;
    }

    /**
     * Accepts the pair only when clientId is not empty according to ByteUtils.isEmpty and auth is
     * non-null with at least one byte; only then are both stored.
     */
    public void setClientCredentials(byte[] clientId, byte[] auth) throws ServiceException {
        stateIndex = (tempIndex + 7) % 128;
        if (!ByteUtils.isEmpty(clientId)) {
            int state = tempIndex;
            stateIndex = ((state ^ 39) + ((state & 39) << 1)) % 128;
            if (auth != null) {
                state += 25;
                stateIndex = state % 128;
                if (auth.length != 0) {
                    securityParameters.setClientId(clientId);
                    securityParameters.setAuthToken(auth);
                    int temp = tempIndex;
                    int mixed = (temp ^ 49) + ((temp & 49) << 1);
                    stateIndex = mixed % 128;
                    if (mixed % 2 == 0) {
                        int unused = 82 / 0;
                    }
                    return;
                }
            }
        }
        // Reached when clientId is empty, auth is null or auth has length zero, so a rejected pair
        // leaves the stored credentials unchanged.
        throw new ServiceException(unscramble("").intern());
    }

    /**
     * Builds a fresh NotificationProfileList and wraps each string in a NotificationProfile in
     * iteration order; a null list produces an empty list.
     */
    public void setNotificationProfiles(List<String> profiles) {
        NotificationProfileList profileElements = new NotificationProfileList();
        if (profiles != null) {
            int next = tempIndex + 99;
            stateIndex = next % 128;
            Iterator<String> iterator;
            if (next % 2 == 0) {
                iterator = profiles.iterator();
                int unused = 82 / 0;
            } else {
                iterator = profiles.iterator();
            }
            stateIndex = (tempIndex + 109) % 128;
            while (iterator.hasNext())
            {
                String iteratorElement = iterator.next();
                profileElements.add(new NotificationProfile(iteratorElement));
            }
        }
        // Replaces any previous profile list instead of appending to it, so two calls keep only
        // the second call's profiles.
        methodParameters.notificationProfiles = profileElements;
        int temp = tempIndex;
        stateIndex = ((temp ^ 59) + ((temp & 59) << 1)) % 128;
    }
}
