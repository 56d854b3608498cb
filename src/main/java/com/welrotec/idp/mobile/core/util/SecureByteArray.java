/*
 * Adds a length, a typed clone and export to a plain byte array on top of SecureContainer.
 */
package com.welrotec.idp.mobile.core.util;

/**
 * Secure byte[] data.
 */
public interface SecureByteArray extends SecureContainer {

    int length();

    SecureByteArray clone();

    byte[] toByteArray();
}
