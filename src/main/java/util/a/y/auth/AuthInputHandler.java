package util.a.y.auth;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.authentication.IdpAuthException;

/**
 * Public interface for <code>AuthInputHandler</code>: an authentication mode.
 */
public interface AuthInputHandler extends AuthMode {

    /**
     * Method to return the Type of an authentication method.
     *
     * @return authentication type
     */
    public int getType();

    /**
     * Sets the Label of an authentication method.
     *
     * @param label
     * @throws IdpAuthException
     */
    public void setLabel(String label) throws IdpAuthException;

    /**
     * Returns the <code>PinAuthModeBase</code> of this mode.
     *
     * @return <code>PinAuthModeBase</code> instance
     */
    public PinAuthModeBase getStore();

    public void submit(String value, AuthInput input) throws IdpAuthException;
}
