/*
 * Callback whose warn hook takes Responses.Retry and whose finish hook takes a ServiceException.
 */
package util.callback;

import util.net.request.Responses.Retry;
import util.network.session.ServiceException;

public interface WarningCallback {

    void onWarn(Retry response);

    void onFinish(ServiceException e);
}
