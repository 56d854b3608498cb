package com.welrotec.idp.mobile.authentication;

/**
 * A secret the user gave to authenticate (a PIN, a fingerprint); wipe it once it has been used.
 */
public interface AuthInput {
  void wipe();
}
