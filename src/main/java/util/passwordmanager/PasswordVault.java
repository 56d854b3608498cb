/*
 * Declares loading and deleting a named secret, with any failure reported as a
 * PasswordManagerException.
 */
package util.passwordmanager;

import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;

public interface PasswordVault {
    SecureByteArray loadSecret(String keyName) throws PasswordManagerException;

    void deleteSecret(String keyName) throws PasswordManagerException;
}
