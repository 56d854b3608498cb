package com.welrotec.idp.mobile.authentication.mode.pin;

import com.welrotec.idp.mobile.authentication.AuthMode;

/**
 * The PIN authentication mode (implemented by {@link util.pin.NativePinAuthMode}).
 */
public interface PinAuthMode extends AuthMode {
}
