package com.welrotec.idp.mobile.core;

/**
 * Told when hooking is detected; its answer says whether the detection stands.
 */
public interface HookingDetectionListener {
  boolean onHookingDetected();
}
