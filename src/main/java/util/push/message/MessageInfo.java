package util.push.message;

import util.push.sdk.annotation.SerialName;

/**
 * Holds one push message's identifiers, provider, content type and content, its expiry time and
 * whether a read notification was requested; each public field carries a SerialName key equal to
 * its own name.
 */
public class MessageInfo
{
    @SerialName(value = "readNotificationRequested")
    public boolean readNotificationRequested;

    @SerialName(value = "contentType")
    public String contentType;

    @SerialName(value = "utcMessageExpireDate")
    public long utcMessageExpireDate;

    @SerialName(value = "providerId")
    public String providerId;

    @SerialName(value = "content")
    public String content;

    @SerialName(value = "messageId")
    public String messageId;
}
