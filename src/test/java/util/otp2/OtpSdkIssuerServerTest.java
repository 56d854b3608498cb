package util.otp2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import util.network.HttpRequest2;
import util.network.RequestCallback;
import util.security.OtpHelper;
import util.storage.PrefsContract;

/**
 * The old generation's server calls as the app makes them through OtpSdk, against the stand-in issuer's server
 * (stubs/issuer-server, started here), with ServerManager's settings and storage set as OtpSdk.initialize sets them
 * after ServerManager.init; then the rules these calls rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OtpSdkIssuerServerTest {
  private static final String PIN = "1357";
  private static Process server;
  private static int port;
  private static final BlockingQueue<String> output = new LinkedBlockingQueue<>();
  private OtpSdk sdk;

  @BeforeClass
  public static void startServer() throws Exception {
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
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
    reader.setDaemon(true);
    reader.start();
    long deadline = System.currentTimeMillis() + 30_000;
    while (true) {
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
    if (server != null) {
      server.destroy();
    }
  }

  @Before
  public void initializeAsOtpSdkDoesAfterInit() {
    Application app = RuntimeEnvironment.getApplication();
    sdk = new OtpSdk(app);
    ServerManager.setAppVersion("3.0.3.44");
    ServerManager.storage = new PrefsContract(app);
    ServerManager.loadPreferencesFile(app, "shared.properties");
    ServerManager.loadPreferencesFile(app, "mobileotpsdk.properties");
    ServerManager.loadPreferencesFile(app, "issuer.properties");
    // the settings name the server's usual port; this one was started on a free port
    ServerManager.prefs.getProperties().setProperty("urlHostName", "localhost:" + port);
  }

  /** What the app's callback received. */
  private static final class Outcome implements OtpCallback, RequestCallback {
    String text;
    OtpModel.ErrorCode error;
    int code = -1;
    boolean done;

    @Override
    public void onSuccess(String answer) {
      text = answer;
      code = 0;
      done = true;
    }

    @Override
    public void onError(OtpModel.ErrorCode errorCode) {
      error = errorCode;
      code = errorCode.getCode();
      done = true;
    }

    @Override
    public void onError(String message, int errorCode) {
      text = message;
      code = errorCode;
      done = true;
    }
  }

  private static Outcome call(Consumer<Outcome> request) throws InterruptedException {
    Outcome outcome = new Outcome();
    request.accept(outcome);
    long deadline = System.currentTimeMillis() + 20_000;
    while (!outcome.done && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertTrue("the callback was not reached", outcome.done);
    return outcome;
  }

  /** The code the server "sent", from its output. */
  private static String sent(String prefix) throws InterruptedException {
    Pattern pattern = Pattern.compile(Pattern.quote(prefix) + ": Your activation code is (\\d+)");
    for (String line; (line = output.poll(10, TimeUnit.SECONDS)) != null; ) {
      Matcher m = pattern.matcher(line);
      if (m.find()) {
        return m.group(1);
      }
    }
    throw new AssertionError("the server sent no code for " + prefix);
  }

  /** SMS code, registration with it and activation with the e-mailed code, as the app's screens call them. */
  private void activate(String nationalId, String phone) throws InterruptedException {
    assertEquals(0, call(cb -> sdk.requestSmsCode("normal", nationalId, phone, cb)).code);
    String smsCode = sent("SMS to " + phone);
    assertEquals(0, call(cb -> sdk.register(smsCode, "normal", true, cb)).code);
    assertEquals("old", sdk.getStorage().getValue("generation"));
    assertTrue(OtpSdk.hasSession());
    assertFalse(OtpSdk.isActivated());
    String activationCode = sent("E-mail to user " + nationalId);
    assertEquals(0, call(cb -> sdk.changePin(activationCode, PIN, "normal", cb)).code);
    assertTrue(OtpSdk.isActivated());
  }

  @Test
  public void smsCodeRegistrationActivationThenAnOtpTheServerIssued() throws Exception {
    activate("19876543210", "4712345678");
    Outcome otp = call(cb -> sdk.generateOtp(PIN, OtpModel.AuthMethod.PIN, OtpModel.HaveMode.HAVE1, "normal", cb));
    assertTrue(otp.text, otp.text.matches("\\d{8}"));

    // the server takes the OTP the app decrypted as the one it issued
    Map<String, String> verify = new LinkedHashMap<>();
    verify.put(ServerManager.getPref("parameterNameProcedure"), ServerManager.getPref("procedureNameVerifyOtp"));
    verify.put(ServerManager.getPref("parameterNameProtocolVersion"), ServerManager.getPref("protocolVersion"));
    verify.put(ServerManager.getPref("parameterNameIssuer"), ServerManager.getPref("issuer"));
    verify.put(ServerManager.getPref("parameterNameUserId"), sdk.getStorage().getValue("sessionIDREC"));
    verify.put(ServerManager.getPref("parameterNameOtpValue"), otp.text);
    Application app = RuntimeEnvironment.getApplication();
    assertEquals(0, call(cb -> new HttpRequest2(cb, app).send(verify, ServerManager.buildUrl(util.settings.ProtocolParameter.URL_VERIFY_OTP))).code);
  }

  @Test
  public void aWrongSmsCodeReachesTheCallbackWithTheServersCode() throws Exception {
    assertEquals(0, call(cb -> sdk.requestSmsCode("normal", "29876543210", "4787654321", cb)).code);
    String smsCode = sent("SMS to 4787654321");
    String wrong = smsCode.equals("00000000") ? "11111111" : "00000000";
    Outcome refused = call(cb -> sdk.register(wrong, "normal", true, cb));
    assertEquals(OtpModel.ErrorCode.NO_OUTSTANDING_SMS, refused.error);
    assertFalse(OtpSdk.hasSession());
  }

  @Test
  public void eachOtpRequestMovesTheCounterByTwoAndAWrongPinsMotpIsRefused() throws Exception {
    activate("39876543210", "4711111111");
    assertEquals("2", sdk.getStorage().getValue("atcREC"));
    Outcome refused = call(cb -> sdk.generateOtp("2468", OtpModel.AuthMethod.PIN, OtpModel.HaveMode.HAVE1, "normal", cb));
    assertEquals(OtpModel.ErrorCode.VERIFICATION_FAILED, refused.error);
    assertEquals("4", sdk.getStorage().getValue("atcREC"));
    assertEquals(0, call(cb -> sdk.generateOtp(PIN, OtpModel.AuthMethod.PIN, OtpModel.HaveMode.HAVE1, "normal", cb)).code);
    assertEquals("6", sdk.getStorage().getValue("atcREC"));
  }

  @Test
  public void personalizationAnswerIsStoredWithoutStatusAndEmptyFields() {
    PersonalizeRequest request = new PersonalizeRequest();
    request.personalizationCode = "12345678";
    request.callback = new Outcome();
    request.onSuccess("0,mkey=00112233445566778899AABBCCDDEEFF,gidVersion=03,mkey2=");
    PrefsContract storage = ServerManager.storage;
    assertEquals("00112233445566778899AABBCCDDEEFF", storage.getValue("mkeyREC"));
    assertEquals("03", storage.getValue("gidversionREC"));
    assertEquals("false", storage.getValue("activatedREC"));
    assertEquals("12345678", storage.getValue("sessionIDREC"));
  }

  @Test
  public void encOtpIsTheSixteenHexDigitsAfterTheStatus() {
    assertEquals("0123456789ABCDEF", OtpHelper.extractEncOtp("0,encOTP=0123456789ABCDEF"));
    assertNull(OtpHelper.extractEncOtp("0,encOTP=0123"));
    assertEquals("0123456789ABCDEF", OtpHelper.extractEncOtp("encOTP=0123456789ABCDEF"));
    assertNull(OtpHelper.extractEncOtp("0,otp=0123456789ABCDEF"));
  }

  @Test
  public void anEmptyMkeyInTheRegistrationAnswerTakesTheOldGeneration() throws Exception {
    assertEquals(0, call(cb -> sdk.requestSmsCode("normal", "49876543210", "4722222222", cb)).code);
    String smsCode = sent("SMS to 4722222222");
    Outcome registered = call(cb -> {
      PersonalizationRequest request = new PersonalizationRequest();
      request.context = RuntimeEnvironment.getApplication();
      request.personalizationCode = smsCode;
      request.appMode = "normal";
      request.smsCodeTapped = "true";
      request.callback = cb;
      request.onSuccess("mkey=");
    });
    assertEquals(0, registered.code);
    assertEquals("old", sdk.getStorage().getValue("generation"));
    assertTrue(OtpSdk.hasSession());
  }

  @Test
  public void serverMessagesKeepTheServersTextAndOtherCodesMapByNumber() {
    OtpModel.ErrorCode error = ServerManager.toResultCode(101, "Card blocked");
    assertEquals(OtpModel.ErrorCode.ERROR_MESSAGE_FROM_SERVER, error);
    assertEquals("Card blocked", error.getMessage());
    assertEquals("Call us", ServerManager.toResultCode(102, "Call us").getMessage());
    assertEquals(OtpModel.ErrorCode.NO_OUTSTANDING_SMS, ServerManager.toResultCode(33, "Wrong code"));
  }
}
