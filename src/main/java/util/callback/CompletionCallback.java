package util.callback;

import util.sdk.core.net.request.CompletionResponse;
import util.network.session.ServiceException;

public interface CompletionCallback {

    void onComplete(CompletionResponse response);

    void onFailure(ServiceException e);
}
