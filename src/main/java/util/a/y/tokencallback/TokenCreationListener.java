/*
 * Adapts provisioning results to a TokenManager token creation callback. Success and error reports
 * are re-posted to the Android main looper, so the wrapped callback always runs on the main
 * thread. Token lookups are delegated to the manager.
 */
package util.a.y.tokencallback;

import android.os.Handler;
import android.os.Looper;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.Token;
import com.welrotec.idp.mobile.otp.TokenManager;
import com.welrotec.idp.mobile.otp.cap.CapToken;

import java.util.Map;

import util.token.ProvisionCallback;

class TokenCreationListener implements ProvisionCallback {

    final CapTokenManagerImpl manager;
    final TokenManager.TokenCreationCallback callback;

    public TokenCreationListener(CapTokenManagerImpl manager, TokenManager.TokenCreationCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }



    @Override
    public void onSuccess(final Token token, final Map<String,String> normalized) {
        // Each report gets a new main-looper Handler; post returns at once, and the callback runs
        // later in the main queue's order.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new SuccessNotifier(this, token, normalized));
    }



    @Override
    public void onError(final IdpException e) {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new ErrorNotifier(this, e));
    }



    @Override
    public Token createToken(String tokenID, byte[] salt) throws IdpException {
        CapToken token;

        // A null salt uses the manager's one-argument lookup. Any non-null salt, even an empty
        // array, uses the salted overload.
        if (salt == null) {
            token = manager.getToken(tokenID);
        } else {
            token = manager.getToken(tokenID, salt);
        }
        return token;
    }

}
