/*
 * Callback that receives either a ServiceException or a Responses.Listed result, through separate
 * hooks.
 */
package util.callback;

import util.net.request.Responses.Listed;
import util.network.session.ServiceException;

public interface CompletionCallback {

    void onComplete(ServiceException e);

    void onFailure(Listed response);
}
