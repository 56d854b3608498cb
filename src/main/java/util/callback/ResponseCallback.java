/*
 * Callback that delivers either a Responses object or a ServiceException through separate methods.
 */
package util.callback;

import util.net.request.Responses;
import util.network.session.ServiceException;

public interface ResponseCallback {

    void onResponse(Responses response);

    void onError(ServiceException e);
}
