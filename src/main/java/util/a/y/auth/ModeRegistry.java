package util.a.y.auth;

import java.util.ArrayList;
import java.util.List;

import util.auth.fingerprint.BioFingerprintAuthModeImpl;

/**
 * Registry of the available authentication modes.
 */
public class ModeRegistry {
    
    private static List<AuthInputHandler> modes = new ArrayList<AuthInputHandler>();
    
    /**
     * Registers the built-in <code>BioFingerprintAuthModeImpl</code>.
     */
    static {
        
        register(new BioFingerprintAuthModeImpl());
    }
    
    /**
     * Add an authentication handler to the list, unless a handler of the same type is already registered.
     * @param handler
     */
    public static void register(AuthInputHandler handler) {
        for (AuthInputHandler mode : modes) {
            if (mode.getType() == handler.getType()) {
                return;
            }
        }
        modes.add(handler);
    }
    
    /**
     * Method to get a copy of the list of authentication methods.
     * @return Authentication methods.
     */
    public static List<AuthInputHandler> getModes() {
        return new ArrayList<AuthInputHandler>(modes);
    }

}
