/*
 * Receives the single outcome of an asynchronous SDK operation: a string on success or an
 * ErrorCode on failure.
 */
package util.otp2;

public interface OtpCallback {
    void onSuccess(final String otpCode);
    void onError(final OtpModel.ErrorCode errorCode);
}
