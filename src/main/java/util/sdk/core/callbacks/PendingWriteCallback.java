/*
 * Writes a stored byte array through the session manager's query when the callback is invoked.
 */
package util.sdk.core.callbacks;

import util.idp.jna.NativeBridge;
import util.network.session.ServiceException;
import util.network.session.SessionManager;

public class PendingWriteCallback implements NativeBridge.Callbacks.NativeCallback {

    private SessionManager writer;
    private byte[] data;

    public PendingWriteCallback(SessionManager writer, byte[] data) {
        this.writer = writer;
        this.data = data;
    }

    @Override
    public void callback() {
        // With a null writer the callback does nothing. A ServiceException from the write is
        // caught here, so the caller never sees the failure.
        if (writer != null) {
            try {
                writer.getQuery().write(data);
            } catch (ServiceException e) {
                // the data is dropped
            }
        }
    }
}
