package com.welrotec.idp.mobile.core;

import java.util.Set;

/**
 * Result of operation performed by some IDP subsystem.
 *
 */
public interface IdpResult {

    /**
     * Returns result domain. This is one of the {@code ...Domain} classes
     *
     * @return domain
     */
    int getDomain();

    /**
     * Returns result code. This is one of the {@code ...Code} classes
     *
     * @return result code
     */
    int getCode();

    /**
     * Returns result success flag
     *
     * @return result success flag
     */
    boolean isSucceeded();

    /**
     * Returns result failed flag
     *
     * @return result failed flag
     */
    boolean isFailed();

    /**
     * Returns result message
     *
     * @return result message
     */
    String getMessage();

    /**
     * If present, returns extra object related to this result. Keys for the objects are defined in result class.
     * @param key key of the extra information
     * @return requested extra information or {@code null}
     */
    Object getUserInfo(String key);

    /**
     * Returns all keys in {@code getUserInfo}
     * @return all info keys
     */
    Set<String> getUserInfoKeys();

    /**
     * Returns exception that caused the failure if available
     * @return exception
     */
    Exception getException();
}
