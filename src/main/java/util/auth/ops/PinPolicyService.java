/*
 * Declares PIN handling under a policy: applying it, describing it as text, setting a PIN id, and
 * changing the PIN while reporting violations.
 */
package util.auth.ops;

import android.util.Pair;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.DskppPinPolicy;

import java.util.List;

public interface PinPolicyService {
    int changePin(SecureString result, List<Pair<String, SecureString>> policyViolation);

    void setPinId(String pinId);

    String getPolicyMessage(DskppPinPolicy policy);

    void applyPolicy(DskppPinPolicy policy);


}
