/*
 * Holds a created token and its map, and calls the owning listener's onSuccess with both when run,
 * on whichever thread runs it.
 */
package util.a.y.tokencallback;

import com.welrotec.idp.mobile.otp.Token;

import java.util.Map;

class SuccessNotifier implements Runnable {

    final TokenCreationListener owner;
    final Token token;
    final Map map;

    public SuccessNotifier(TokenCreationListener owner, Token token, Map map) {
        this.owner = owner;
        this.token = token;
        this.map = map;
    }

    @Override
    public void run() {
        owner.callback.onSuccess(token, map);
    }
}
