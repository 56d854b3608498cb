package util.callback;

import util.sdk.core.net.request.ProgressResponse;
import util.network.session.ServiceException;

public interface ProgressCallback {

    void onUpdate(ProgressResponse response);

    void onStart(ServiceException e);
}
