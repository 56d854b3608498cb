/*
 * Starts IssuerServer as a separate JVM on a free port for the whole class, then drives an SMS
 * enrolment through HttpRequest2. Field names, procedure names and paths come from the app's
 * encrypted settings. The server's merged output is queued line by line, which is how the test
 * learns the printed SMS code.
 */
package util.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import util.otp2.OtpModel;
import util.security.PropertyLoader;

/**
 * The app's transport and settings against the stand-in issuer's server (stubs/issuer-server), started here:
 * the encrypted settings are read through PropertyLoader, the forms are posted by HttpRequest2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IssuerServerRoundTripTest {
  private static Process server;
  private static int port;
  /**
   * Filled by the reader thread started in startServer; the test drains it with poll while it
   * looks for the SMS line.
   */
  private static final BlockingQueue<String> output = new LinkedBlockingQueue<>();

  @BeforeClass
  public static void startServer() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // The java launcher compiles the source file before running it, so the server may need a while
    // before it listens; stderr is merged into the same stream.
    server = new ProcessBuilder(java, "stubs/issuer-server/IssuerServer.java", String.valueOf(port), "src/main/settings")
        .redirectErrorStream(true).start();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
        for (String line; (line = in.readLine()) != null; ) {
          output.add(line);
        }
      } catch (Exception ignored) {
        // the server stopped
      }
    });
    // A daemon thread, so a server that never closes its output cannot keep the test JVM alive.
    reader.setDaemon(true);
    reader.start();
    long deadline = System.currentTimeMillis() + 30_000;
    while (true) {
      // Succeeds once something accepts on the port; until then it retries every 100 ms, and after
      // 30 seconds it fails with all server output read so far.
      try (Socket probe = new Socket("localhost", port)) {
        return;
      } catch (Exception notYet) {
        if (System.currentTimeMillis() > deadline) {
          throw new IllegalStateException("the stand-in server did not start: " + output);
        }
        Thread.sleep(100);
      }
    }
  }

  @AfterClass
  public static void stopServer() {
    // Null when startServer failed before the process was created.
    if (server != null) {
      server.destroy();
    }
  }

  /** What HttpRequest2 handed to its callback. */
  private static final class Answer implements RequestCallback {
    String text;
    /**
     * Stays -1 until a callback arrives, then holds 0 for onSuccess or the server's error code.
     */
    int code = -1;
    boolean done;

    @Override
    public void onSuccess(String response) {
      text = response;
      code = 0;
      done = true;
    }

    @Override
    public void onError(String message, int errorCode) {
      text = message;
      code = errorCode;
      done = true;
    }
  }

  private PropertyLoader settings() {
    PropertyLoader loader = new PropertyLoader();
    Application app = RuntimeEnvironment.getApplication();
    // The three settings files, in the order the server loads its plain copies.
    loader.loadEncryptedAsset(app, "shared.properties");
    loader.loadEncryptedAsset(app, "mobileotpsdk.properties");
    loader.loadEncryptedAsset(app, "issuer.properties");
    return loader;
  }

  private Answer post(PropertyLoader p, String path, Map<String, String> fields) throws InterruptedException {
    Answer answer = new Answer();
    new HttpRequest2(answer, RuntimeEnvironment.getApplication())
        .send(fields, p.getProperty("urlProtocol") + "://localhost:" + port + "/" + p.getProperty(path));
    long deadline = System.currentTimeMillis() + 20_000;
    while (!answer.done && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue("no answer from the stand-in server", answer.done);
    return answer;
  }

  private Map<String, String> form(PropertyLoader p, String procedure, String userId) {
    Map<String, String> fields = new LinkedHashMap<>();
    fields.put(p.getProperty("parameterNameProcedure"), p.getProperty(procedure));
    fields.put(p.getProperty("parameterNameProtocolVersion"), p.getProperty("protocolVersion"));
    fields.put(p.getProperty("parameterNameIssuer"), p.getProperty("issuer"));
    fields.put(p.getProperty("parameterNameUserId"), userId);
    return fields;
  }

  @Test
  public void smsCodeRequestThenRegistrationWithAWrongAndTheRightCode() throws Exception {
    PropertyLoader p = settings();

    // For self activation UserId carries the national id; later requests send the SMS code in that
    // field.
    Map<String, String> selfActivation = form(p, "procedureNameSelfActivation", "19876543210");
    selfActivation.put(p.getProperty("parameterNamePhoneNumber"), "4712345678");
    selfActivation.put(p.getProperty("parameterNameActivate"), "true");
    assertEquals(0, post(p, "urlSelfActivation", selfActivation).code);

    String code = null;
    Pattern sms = Pattern.compile("SMS to 4712345678: .*?(\\d{8})");
    // Each poll waits up to 10 seconds for a line; the loop ends at the first match or at the
    // first timeout, which leaves code null.
    for (String line; code == null && (line = output.poll(10, TimeUnit.SECONDS)) != null; ) {
      Matcher m = sms.matcher(line);
      if (m.find()) {
        code = m.group(1);
      }
    }
    assertNotNull("the server printed no SMS code", code);

    // The wrong code is whichever of two fixed codes differs from the real one, so it can never
    // match by chance, and the server finds no session for it.
    Answer wrong = post(p, "urlPersonalize", form(p, "procedureNameRegistrate", code.equals("00000000") ? "11111111" : "00000000"));
    assertEquals(OtpModel.ErrorCode.NO_OUTSTANDING_SMS, OtpModel.ErrorCode.fromCode(wrong.code));

    Answer right = post(p, "urlPersonalize", form(p, "procedureNameRegistrate", code));
    assertEquals(0, right.code);
    // The registration answer has no leading success element, yet it reaches onSuccess with its
    // text unchanged.
    assertEquals("mkey=null", right.text);
  }
}
