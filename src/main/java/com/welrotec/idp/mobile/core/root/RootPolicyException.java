/*
 * Unchecked exception for root policy violations whose message is built with String.format.
 */
package com.welrotec.idp.mobile.core.root;

import com.welrotec.idp.mobile.core.IdpRuntimeException;

import java.util.Locale;

public class RootPolicyException extends IdpRuntimeException {
  public RootPolicyException() {
    super();
  }

  public RootPolicyException(String format, Object... args) {
    this(null, format, args);
  }

  public RootPolicyException(Throwable cause, String format, Object... args) {
    // Locale.US keeps numbers in the formatted message the same on every device locale.
    super(String.format(Locale.US, format, args), cause);
  }
}
