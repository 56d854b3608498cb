package com.welrotec.idp.mobile.otp.cap;

import com.welrotec.idp.mobile.otp.Token;

/**
 * A CAP (chip authentication) token.
 */
public interface CapToken extends Token {
}
