package com.welrotec.idp.mobile.otp.dsformatting;

/**
 * Error codes specific to DS formatting IDs.
 */
public class DsFormattingResultCode
{
    /** <b>IV</b> check digits is invalid */
    public static final int TOKEN_DS_INVALID_CHECK_DIGIT = 0x1068;
}
