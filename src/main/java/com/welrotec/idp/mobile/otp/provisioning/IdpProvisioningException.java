package com.welrotec.idp.mobile.otp.provisioning;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpResultCode;
import com.welrotec.idp.mobile.core.IdpResultDomain;

/**
 * Thrown when token provisioning fails.
 *
 * @see IdpException
 */
public class IdpProvisioningException extends IdpException {

    public IdpProvisioningException(String message) {
        // IdpResultCode has no provisioning code; provisioning protocol failures are reported as
        // TOKEN_NETWORK_ERROR, as the IdpNetworkException thrown by the provisioner.
        super(IdpResultDomain.IDP, IdpResultCode.TOKEN_NETWORK_ERROR, message);
    }
}
