/*
 * Static facade over HookDetector that returns the detected names, switches detection on or off,
 * and sets or clears the hooking detection listener.
 */
package com.welrotec.idp.mobile.core;

import java.util.Set;

import util.errors2.HookDetector;
import util.store.MethodMarker;

public class SecurityDetectionService {

  @MethodMarker
  public static Set<String> getPotentialOverlayAttackAppInfo( ) {
    return HookDetector.getDetectedNames();
  }

  @MethodMarker
  public static void setDebuggerDetection(Boolean enabled) {
    HookDetector.setEnabled(enabled);
  }

  @MethodMarker
  public static void setHookingDetectionListener(HookingDetectionListener hookingDetectionListener) {
    HookDetector.setListener(hookingDetectionListener);
  }

  /**
   * Unlike the other three methods, this one carries no MethodMarker annotation.
   */
  public static void clearHookingDetectionListener() {
    HookDetector.clearListener();
  }

}
