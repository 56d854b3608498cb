/*
 * Adds to OtpCallback hooks for validation failure with an error code and validation success with
 * a message.
 */
package util.viewmodel;

import org.jetbrains.annotations.NotNull;
import util.otp2.OtpCallback;
import util.otp2.OtpModel;

public interface OtpValidationCallback extends OtpCallback {
    void onValidationFailed(@NotNull OtpModel.ErrorCode errorCode);

    void onValidationSucceeded(@NotNull String message);
}
