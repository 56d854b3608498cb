package com.welrotec.idp.mobile.core;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;

import util.errors2.Environment;

/**
 * The SDK's entry point: configured once with the modules' configurations, then reached through
 * {@link #getInstance()}. Its implementation is {@link Environment}.
 */
public abstract class IdpCore {

  /**
   * Configures the SDK once; a second call is refused by {@link Environment#init}. No licence ships
   * with the app, so features that need one stay off.
   */
  public static IdpCore configure(IdpConfiguration... configurations) {
    return Environment.init(true, null, configurations);
  }

  /** The configured instance; throws IllegalStateException before {@link #configure}. */
  public static IdpCore getInstance() {
    return Environment.requireInstance();
  }

  public static boolean isConfigured() {
    return Environment.isInitialized();
  }

  /** Loads and initialises the core's class ahead of {@link #configure}. */
  public static void preLoad() {
    Environment.isInitialized();
  }

  public abstract PasswordManager getPasswordManager();

  public abstract RootDetector getRootDetector();

  public abstract SecureContainerFactory getSecureContainerFactory();
}
