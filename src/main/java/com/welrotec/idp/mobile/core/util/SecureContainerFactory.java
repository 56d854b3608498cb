/*
 * Declares how secure strings and secure byte arrays are built from plain strings or from byte
 * arrays.
 */
package com.welrotec.idp.mobile.core.util;

/**
 * Creator/accessor for containers of secure data.
 */
public interface SecureContainerFactory {
  SecureString fromString(String secureString);

  SecureString fromString(String secureString, String encoding);

  SecureString fromByteArray(byte[] secureBytes, boolean wipeSource);


  SecureByteArray createByteArray(byte[] secureBytes, boolean wipeSource);
}
