package com.welrotec.idp.mobile.ui;

/**
 * The UI module; the secure input (PIN pad) service is created from it.
 */
public class UiModule {
  private UiModule() {
  }

  public static UiModule create() {
    return new UiModule();
  }
}
