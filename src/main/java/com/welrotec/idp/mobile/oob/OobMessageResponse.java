package com.welrotec.idp.mobile.oob;

public interface OobMessageResponse extends OobResponse {
    
    /**
     * Returns true if there is another pending LASTEST unseen message to be read
     * for the same service, the same translation mode and device.
     *
     * This is intended to inform that one of the message related to the service
     * is still waiting for your response for such a device.
     *
     * @return true if there is at least another pending and unseen message for the same service and
     * the same translation mode, false otherwise.
     */
    boolean isMessagePending();
}
