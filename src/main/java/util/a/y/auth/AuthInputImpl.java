package util.a.y.auth;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.sun.jna.Pointer;

/**
 * Authentication input backed by native memory.
 */
public interface AuthInputImpl extends AuthInput {

    /**
     * Method to return the JNA <code>Pointer</code> of this input.
     *
     * @return <code>Pointer</code>
     */
    Pointer getPointer();

}
