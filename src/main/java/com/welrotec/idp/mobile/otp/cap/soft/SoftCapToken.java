package com.welrotec.idp.mobile.otp.cap.soft;

import com.welrotec.idp.mobile.otp.cap.CapToken;

/**
 * A CAP token held in software on the device.
 */
public interface SoftCapToken extends CapToken {
}
