package com.welrotec.idp.mobile.core.util;

/**
 * Interface for Secure data in general.
 * <p/>
 * Support for explicit destruction is provided via the wipe() interface.
 */
public interface SecureContainer {
  /**
   * Perform a wipe of the container.
   */
  void wipe();

  SecureContainer clone();

  @Override
  int hashCode();

  @Override
  boolean equals(Object obj);
}
