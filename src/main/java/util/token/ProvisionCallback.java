package util.token;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.Token;

import java.util.Map;

/**
 * Told how an asynchronous token provisioning ends (util.provisioning.OtpProvisioner): createToken opens the
 * stored token under its name once the provisioned key is in the token store, then onSuccess or onError reports.
 */
public interface ProvisionCallback {
    Token createToken(String name, byte[] salt) throws IdpException;

    void onSuccess(Token token, Map<String, String> attributes);

    void onError(IdpException exception);
}
