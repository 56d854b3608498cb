package eu.quamera.netsid.internal.sms;

/** Receives the outcome of waiting for the verification SMS: its code, an error or a timeout. */
public interface OtpListener {
    void onOTPReceived(String otp);

    void onOTPReceivedError(String error);

    void onTimeout();
}
