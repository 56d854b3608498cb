/*
 * Sends a form to a local port that has no listener and waits for HttpRequest2's callback. The
 * refused connection must arrive through onError with a code that maps to the communication error.
 */
package util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import util.otp2.OtpModel;

/** A server that can't be reached reaches the request's callback as a communication error. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequest2Test {

  @Test
  public void unreachableServerIsACommunicationError() throws Exception {
    int port;
    // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
    // there.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    // -1 means no callback yet; onSuccess writes 0 and onError writes the code it was given.
    final int[] code = {-1};
    new HttpRequest2(new RequestCallback() {
      @Override
      public void onSuccess(String response) {
        code[0] = 0;
      }

      @Override
      public void onError(String message, int errorCode) {
        code[0] = errorCode;
      }
    }, RuntimeEnvironment.getApplication()).send(Collections.singletonMap("Procedure", "X"), "http://localhost:" + port + "/otp");

    long deadline = System.currentTimeMillis() + 20_000;
    while (code[0] == -1 && System.currentTimeMillis() < deadline) {
      // Callbacks that reach the main looper run only when the Robolectric looper is idled, so
      // each pass idles it, for at most 20 seconds.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue(code[0] != -1);
    assertEquals(OtpModel.ErrorCode.COMMUNICATION_ERROR, OtpModel.ErrorCode.fromCode(code[0]));
  }
}
