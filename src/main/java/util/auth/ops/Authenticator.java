/*
 * Declares the operations a package-private implementation must supply: requesting a session for a
 * user, authenticating against that session, signing content, checking credentials through a
 * DocumentLoader, and encrypting or deriving values from SecureString inputs. Every method except
 * verify can throw CodedException, and encrypt also declares GeneralSecurityException.
 */
package util.auth.ops;

import com.welrotec.idp.mobile.core.util.SecureString;
import util.error2.CodedException;
import util.otp.store.DocumentLoader;

import java.security.GeneralSecurityException;
import java.util.Hashtable;
import java.util.List;

interface Authenticator {
    String authenticate(String userId, Session session) throws CodedException;

    String sign(String content, String[] params, SecureString secret) throws CodedException;

    /**
     * Returns the Session type that authenticate takes as its second argument.
     */
    Session requestSession(String user, Hashtable<String, String> params, String hint) throws CodedException;

    boolean verify(DocumentLoader loader, List<SecureString> creds);

    String encryptWithParams(SecureString secret, SecureString salt, int rounds, SecureString first,
                             SecureString second, SecureString third, SecureString fourth, SecureString fifth)
            throws CodedException;

    String encrypt(SecureString data, SecureString key, SecureString iv) throws CodedException, GeneralSecurityException;

    String[] deriveParts(SecureString secret, SecureString salt, SecureString seed, int count, SecureString extra)
            throws CodedException;
}
