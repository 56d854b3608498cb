/*
 * Passes a provisioning error to the owning listener's token creation callback when run, so the
 * report can be posted to another thread.
 */
package util.a.y.tokencallback;

import com.welrotec.idp.mobile.core.IdpException;

class ErrorNotifier implements Runnable {

    final TokenCreationListener owner;
    final IdpException error;

    public ErrorNotifier(TokenCreationListener owner, IdpException error) {
        this.owner = owner;
        this.error = error;
    }

    @Override
    public void run() {
        owner.callback.onError(error);
    }
}
