package com.welrotec.idp.mobile.ui.secureinput;

import com.welrotec.idp.mobile.ui.UiModule;

/**
 * The secure input service, which builds the SDK's PIN pads.
 */
public class SecureInputService {
  private SecureInputService(UiModule module) {
  }

  public static SecureInputService create(UiModule module) {
    return new SecureInputService(module);
  }
}
