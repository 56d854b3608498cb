package util.callback;

import util.sdk.core.net.request.ResultResponse;
import util.network.session.ServiceException;

public interface SuccessCallback {

    void onResult(ResultResponse response);

    void onSuccess(ServiceException e);
}
