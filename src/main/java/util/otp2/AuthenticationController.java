package util.otp2;

import static util.settings.ProtocolParameter.TOKEN_NAME;

import android.content.Context;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;

import util.otp2.OtpModel.AuthMethod;
import util.otp2.OtpModel.ErrorCode;
import util.otp2.OtpModel.HaveMode;
import util.otp2.OtpModel.TransportMode;
import util.provisioning4.OtpGenerator;

public class AuthenticationController {
    public OtpCallback callback;

    /**
     * Generates an OTP with the given PIN.
     *
     * @param pin           PIN used to generate the OTP.
     * @param authMethod    authentication method.
     * @param transportMode transport mode.
     */
    public void authenticate(final Context context, final String pin, final AuthMethod authMethod, final HaveMode haveMode, final TransportMode transportMode,
                             final String appMode, final OtpCallback cb) {
        this.callback = cb;
        final PinAuthInput pinAuthInput = ServerManager.pinAuthService.createAuthInput(pin);

        final OtpGenerator otpGenerator = new OtpGenerator(context, ServerManager.capService,
                ServerManager.getPref(TOKEN_NAME.getKey()), pinAuthInput);
        final String generatedOTP = otpGenerator.generateOtp();

        if (generatedOTP != null) {
            cb.onSuccess(generatedOTP);
        } else {
            cb.onError(ErrorCode.GENERAL_ERROR);
        }
    }

    /**
     * Generates an OTP with the stored PIN; only allowed for fingerprint authentication.
     *
     * @param authMethod    authentication method.
     * @param transportMode transport mode.
     */
    public void authenticateStoredPin(final Context context, final AuthMethod authMethod, final HaveMode haveMode, final TransportMode transportMode,
                                      final String appMode, final OtpCallback cb) {
        if (authMethod.equals(AuthMethod.FINGERPRINT)) {
            final String pin = ServerManager.storage.getString("pinREC");
            authenticate(context, pin, authMethod, haveMode, transportMode, appMode, cb);
        } else {
            cb.onError(ErrorCode.PARAMETER_ERROR);
        }
    }
}
