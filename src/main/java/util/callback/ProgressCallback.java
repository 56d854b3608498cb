/*
 * Callback whose update hook takes Responses.Detailed and whose start hook takes a
 * ServiceException.
 */
package util.callback;

import util.net.request.Responses.Detailed;
import util.network.session.ServiceException;

public interface ProgressCallback {

    void onUpdate(Detailed response);

    void onStart(ServiceException e);
}
