package com.welrotec.idp.mobile.oob;

import com.welrotec.idp.mobile.core.IdpResult;

/**
 * Response object for OOB operations
 */
public interface OobResponse extends IdpResult {

    /**
     * <p>Contains code value of technical status of the operation.</p>
     * <p>
     * If there is no technical problem, then key is not set.
     * </p>
     */
    String USER_INFO_KEY_OOB_STATUS_CODE = "OOB_STATUS_CODE";

    /**
     * <p>Contains message of technical status of the operation.</p>
     * <p>
     * If there is no technical problem, then key is not set.
     * </p>
     */
    String USER_INFO_KEY_OOB_STATUS_MESSAGE = "OOB_STATUS_MESSAGE";

    /**
     * <p>Contains code value of business status of the operation.</p>
     * <p>
     * If there is no business problem, then key is not set.
     * </p>
     */
    String USER_INFO_KEY_OOB_DEP_STATUS_CODE = "OOB_DEP_STATUS_CODE";

    /**
     * <p>Contains message of business status of the operation.</p>
     * <p>
     * If there is no business problem, then key is not set.
     * </p>
     */
    String USER_INFO_KEY_OOB_DEP_STATUS_MESSAGE = "OOB_DEP_STATUS_MESSAGE";

}
