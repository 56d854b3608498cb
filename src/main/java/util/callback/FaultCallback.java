/*
 * Callback with a close hook taking a ServiceException and a fault hook taking Responses.
 */
package util.callback;

import util.net.request.Responses;
import util.network.session.ServiceException;

public interface FaultCallback {

    void onClose(ServiceException e);

    void onFault(Responses response);
}
