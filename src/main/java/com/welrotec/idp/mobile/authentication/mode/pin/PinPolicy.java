package com.welrotec.idp.mobile.authentication.mode.pin;

/**
 * The PIN policy a token's PIN changes follow (held by {@link util.pin.ops.PinChanger}).
 */
public interface PinPolicy {
}
