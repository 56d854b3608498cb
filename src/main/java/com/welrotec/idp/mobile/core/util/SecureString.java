package com.welrotec.idp.mobile.core.util;

/**
 * Secure string, sort of a cross between a StringBuilder and a SecureByteArray.
 */
public interface SecureString extends SecureByteArray {

    SecureString append(SecureString secureString);

    @Override
    String toString();

    int stringLength();

    SecureString clone();
}
