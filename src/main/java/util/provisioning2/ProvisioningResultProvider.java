/*
 * Single-method source of a ProvisioningResult that lets network, storage, password-manager,
 * device-fingerprint, provisioning and native-call failures reach the caller as checked
 * exceptions.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import util.errors2.NativeCallException;

public interface ProvisioningResultProvider {
    ProvisioningResult getResult() throws IdpNetworkException, IdpStorageException, PasswordManagerException, DeviceFingerprintException, IdpProvisioningException, NativeCallException;
}
