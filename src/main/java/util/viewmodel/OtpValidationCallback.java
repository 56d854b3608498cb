package util.viewmodel;

import util.Q5.l;
import util.otp2.OtpCallback;
import util.otp2.OtpModel;

/**
 * Adds validation outcomes on top of the plain OTP callback outcomes.
 */
public interface OtpValidationCallback extends OtpCallback {
    void onValidationFailed(@l OtpModel.ErrorCode errorCode);

    void onValidationSucceeded(@l String message);
}
