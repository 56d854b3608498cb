package com.welrotec.idp.mobile.authentication.mode.pin;

/**
 * Marker interface for a rule a new PIN must satisfy.
 */
public interface PinRule {
}
