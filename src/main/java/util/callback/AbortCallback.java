/*
 * Callback with one hook for a ServiceException and one for a Responses object.
 */
package util.callback;

import util.net.request.Responses;
import util.network.session.ServiceException;

public interface AbortCallback {

    void onAbort(ServiceException e);

    void onAbortError(Responses response);
}
