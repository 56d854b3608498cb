package util.oob.client;

import com.welrotec.idp.mobile.oob.OobException;

import util.network.session.SessionManager;

/**
 * This interface provides the underlying {@link SessionManager} to be used by any of the 
 * service oriented operations.
 */
public interface OobServiceProvider {

    /**
     * Get the {@link SessionManager} used by this service.<br><br>
     *
     * May throw an {@link OobException}.
     */
    SessionManager getService() throws OobException;

}
