package com.welrotec.idp.mobile.otp.cap.soft;

import com.welrotec.idp.mobile.otp.cap.CapDevice;

/**
 * A CAP device computing with a {@link SoftCapToken}.
 */
public interface SoftCapDevice extends CapDevice {
}
