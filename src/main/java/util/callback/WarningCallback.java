package util.callback;

import util.sdk.core.net.request.WarningResponse;
import util.network.session.ServiceException;

public interface WarningCallback {

    void onWarn(WarningResponse response);

    void onFinish(ServiceException e);
}
