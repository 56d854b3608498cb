package com.welrotec.idp.mobile.authentication;

/**
 * The authentication module; the authentication services are created from it.
 */
public class AuthenticationModule {
  private AuthenticationModule() {
  }

  public static AuthenticationModule create() {
    return new AuthenticationModule();
  }
}
