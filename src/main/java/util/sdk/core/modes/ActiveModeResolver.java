package util.sdk.core.modes;

import com.welrotec.idp.mobile.authentication.AuthMode;
import com.welrotec.idp.mobile.core.IdpException;

import java.util.HashSet;
import java.util.Set;

import util.a.y.auth.AuthInputHandler;
import util.device.token.CardEngine;
import util.device.token.TokenKeyInfo;
import util.pin.NativePinAuthMode;

/**
 * The authentication modes activated on a token (util.token.OtpTokenManager), read from the flags of its record.
 */
public class ActiveModeResolver {
    private final CardEngine engine;

    public ActiveModeResolver(CardEngine engine, TokenKeyInfo keyInfo) {
        this.engine = engine;
    }

    public Set<AuthMode> getActivatedModes() throws IdpException {
        Set<AuthMode> modes = new HashSet<>();
        AuthInputHandler pin = new NativePinAuthMode();
        // The stand-in's choice: a mode is active when the token's flags hold the bit of its type.
        if ((engine.getFlags() & pin.getType()) != 0) {
            modes.add(pin);
        }
        return modes;
    }
}
