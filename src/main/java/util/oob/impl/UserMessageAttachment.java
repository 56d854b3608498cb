package util.oob.impl;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.oob.message.OobUserMessageAttachment;

import java.util.HashMap;
import java.util.Map;

import util.device.StringHolder;
import util.core.sdk.serialization.Persisted;
import util.core.sdk.serialization.SerialName;

/**
 * Attachment of an out-of-band user message.
 */
public class UserMessageAttachment implements OobUserMessageAttachment {

    @SerialName(name = "subject")
    @Persisted
    private SecureString subject;

    @SerialName(name = "contentType")
    @Persisted
    private String contentType;

    @SerialName(name = "content")
    @Persisted
    private SecureByteArray content;

    @SerialName(name = "meta")
    @Persisted
    private Map<String, String> meta;

    public UserMessageAttachment(SecureString subject,String contentType, SecureByteArray content, Map<String, String> meta) {
        this.subject = subject;
        this.contentType = contentType;
        this.content = (content != null) ? content.clone() : null;
        if (meta != null) {
            this.meta = meta;
        } else {
            this.meta = new HashMap<String, String>();
        }

    }

    /**
     * The binary content of this attachment.
     *
     * @return a copy of the content of this attachment. if no content was set "null" will be returned.
     */
    @Override
    public SecureByteArray getContent() {
        if (content != null) {
            return content.clone();
        }
        return null;

    }

    /**
     * The String content of this attachment.
     * If you need to use another charset. Use {@link #getContentStr(String)}
     *
     * @return the content of this attachment. if no content was set "null" will be returned.
     */
    @Override
    public SecureString getContentStr() {

        if (content != null) {
            return new StringHolder(content.toByteArray(), true);
        }
        return null;
    }

    /**
     * @return the content type for the attachment.
     */
    @Override
    public String getContentType() {
        return contentType;
    }

    /**
     * An map of key values pairs that can be set.
     *
     * @return the meta information.
     */
    @Override
    public Map<String, String> getMeta() {

        if (meta == null) {
            meta = new HashMap<String, String>();
        }
        return meta;
    }

    /**
     * The subject of the attachment.
     *
     * @return a copy of the subject or null if none was set.
     */
    @Override
    public SecureString getSubject() {

        return (subject != null) ? subject.clone() : null;
    }

    /**
     * Wipes the content and the subject from memory.
     */
    @Override
    public void wipe() {

        if (content != null) {
            content.wipe();
        }
        if (subject != null) {

            subject.wipe();
        }

    }

    /**
     * The String content of this attachment, decoded with the specified charset.
     *
     *@param charset
     *            Name of a registered charset, as in IANA Charset Registry.
     * @return the content of this attachment. if no content was set "null" will be returned.
     */
    @Override
    public SecureString getContentStr(String charset) {

        if (content == null) {
            return null;
        }
        return new StringHolder(content.toByteArray(),charset,true);


    }
}
