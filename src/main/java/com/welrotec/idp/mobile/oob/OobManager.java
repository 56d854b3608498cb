package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.oob.message.OobMessageManager;
import com.welrotec.idp.mobile.oob.notification.OobNotificationManager;
import com.welrotec.idp.mobile.oob.registration.OobRegistrationManager;
import com.welrotec.idp.mobile.oob.registration.OobUnregistrationManager;

public interface OobManager {

    /**
     * Retrieves an instance of the class responsible for managing device registration and unregistration to the OOB server.
     * @return {@link OobRegistrationManager} An instance of the class used to register and unregister the device to the OOB server.
     */
    OobRegistrationManager getOobRegistrationManager();

    /**
     * Retrieves an instance of the class responsible for managing OOB messages for a specific clientId.
     * @param clientId The clientId of the services for which you want to manage the OOB messages.
     * @param domain The domain of the clientId parameter above.
     * @return {@link OobMessageManager} An instance of the class used to manage the OOB messages for the registered and authenticated user.
     */
    OobMessageManager getOobMessageManager(String clientId, String domain);

    /**
     * Retrieves an instance of the class responsible for unregistering the device to the OOB server.
     * @param deregistrationCode The deregistrationCode reveived for unregistering the device.
     * @return {@link OobUnregistrationManager} An instance of the class used to unregister the device to the OOB server.
     */
    OobUnregistrationManager getOobUnregistrationManager(String deregistrationCode);

    /**
     * Retrieves an instance of the class responsible for managing the RemoteMessage received from the OobMessageManager
     * and trigger the user notification
     * @param domain The domain.
     * @return {@link OobNotificationManager} An instance of the class used to trigger the user notification on getting a Remote Message received from the OobMessageManager
     */
    OobNotificationManager getOobNotificationManager(String domain);

}
