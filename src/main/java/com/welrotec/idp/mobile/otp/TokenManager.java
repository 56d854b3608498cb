package com.welrotec.idp.mobile.otp;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;

import java.util.Map;
import java.util.Set;

/**
 * Lists and removes the stored tokens.
 */
public interface TokenManager {
  /** Told on the main thread how an asynchronous token creation ended. */
  interface TokenCreationCallback {
    void onSuccess(Token token, Map<String, String> extensions);

    void onError(IdpException exception);
  }

  Set<String> getTokenNames() throws IdpStorageException;

  boolean removeToken(String tokenName) throws IdpException;

  boolean removeToken(Token token) throws IdpException;
}
