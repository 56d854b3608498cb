/*
 * Declares derivation of a key as bytes from a SecureString password and salt bytes.
 */
package util.auth.ops;

import com.welrotec.idp.mobile.core.util.SecureString;

interface KeyDeriver {
    byte[] deriveKey(SecureString password, byte[] salt);
}
