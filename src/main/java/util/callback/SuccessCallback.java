/*
 * Callback with a result hook taking a ServiceException and a success hook taking
 * Responses.Secured.
 */
package util.callback;

import util.net.request.Responses.Secured;
import util.network.session.ServiceException;

public interface SuccessCallback {

    void onResult(ServiceException e);

    void onSuccess(Secured response);
}
