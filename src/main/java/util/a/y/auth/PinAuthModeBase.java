package util.a.y.auth;

import com.welrotec.idp.mobile.authentication.IdpAuthException;

/**
 * Stores and checks a Pin.
 */
public interface PinAuthModeBase {

    /**
     * Store a Pin.
     *
     * @param pin
     * @throws IdpAuthException
     */
    void store(String pin) throws IdpAuthException;


    /**
     * Verify if a Pin matches the stored one.
     *
     * @param pin
     * @return <code>true</code> if the Pins are same; <code>false</code> otherwise.
     * @throws IdpAuthException
     */
    boolean check(String pin) throws IdpAuthException;

}
