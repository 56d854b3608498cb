/*
 * Holds static state and helpers shared by the request classes. These are the storage and
 * decrypted preferences, the in-memory mkey values, app version and mode, and the authentication
 * services. init configures the core library and creates the PIN, CAP and secure-input services.
 * storage has no assignment in this class and must be set before any request or the hasMkey checks
 * run. Preferences must be loaded before getPref and buildUrl, because the request classes take
 * both their parameter names and their endpoint paths from them.
 */
package util.otp2;

import android.content.Context;
import android.util.Log;

import com.welrotec.idp.mobile.authentication.AuthenticationModule;
import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthService;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRule;
import com.welrotec.idp.mobile.authentication.mode.pin.PinRuleIdentical;
import com.welrotec.idp.mobile.core.ApplicationContextHolder;
import com.welrotec.idp.mobile.core.IdpConfiguration;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.SecurityDetectionService;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.root.RootDetector;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.welrotec.idp.mobile.otp.OtpModule;
import com.welrotec.idp.mobile.otp.cap.CapService;
import com.welrotec.idp.mobile.ui.UiModule;
import com.welrotec.idp.mobile.ui.secureinput.SecureInputService;

import util.otp2.OtpModel.HaveMode;
import util.otp2.OtpModel.TransportMode;
import util.otp2.OtpModel.ErrorCode;
import util.security.PropertyLoader;
import util.settings.ProtocolParameter;
import util.storage.PrefsContract;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class ServerManager {

  public static final String DATE_FORMAT = "yyyy-MM-dd";
  public static final String TIME_FORMAT = "HH:mm:ss";
  public static final String MILLIS_FORMAT = ".SSS";
  /**
   * Composes to "yyyy-MM-dd'T'HH:mm:ss.SSS". The quoted T is literal text in the pattern.
   */
  public static final String DATE_TIME_FORMAT = DATE_FORMAT + "'T'" + TIME_FORMAT + MILLIS_FORMAT;

  public static final String TAG = "q";
  public static IdpCore idpCore;

  public static PinAuthService pinAuthService;

  public static CapService capService;

  public static SecureInputService secureInputService;
  public static PrefsContract storage;
  public static String appVersion;
  /**
   * This holds the re-encrypted mkey from ActivateRequest until its onSuccess persists it.
   */
  public static String encryptedMkey;

  public static PropertyLoader prefs = new PropertyLoader();
  public static HaveMode appMode = HaveMode.HAVE1;
  public static String mkey = null;
  /**
   * This holds the wrapped key produced by secret rotation. It is hex-encoded into storage on
   * activation success.
   */
  public static byte[] mkeyBytes = null;

  public static byte[] getMkeyBytes() {
    return mkeyBytes;
  }

  public static void setMkeyBytes(byte[] pinChangedMkey) {
    ServerManager.mkeyBytes = pinChangedMkey;
  }

  public static void storePinForFingerprint(String requestPin, boolean isAppActivate) {
    // Example: with the fingerprint preference on, no activation and "pinREC" already present, the
    // stored PIN is kept. With activation, it is overwritten.
    if ((prefs.getBooleanProperty(ProtocolParameter.USE_FINGER_PRINT.getKey())) && (isAppActivate || !storage.contains("pinREC"))) {
      storage.put("pinREC", requestPin);
    }
  }

  public static String urlEncode(String value) {
    String enc = null;
    try {
      // This uses the platform default charset. If that charset is unsupported, the exception is
      // logged and null is returned.
      enc = URLEncoder.encode(value, Charset.defaultCharset().name());
    } catch (UnsupportedEncodingException ex) {
      Log.e(TAG,"Character encoding UTF-8 should always be supported",ex);
    }
    return enc;
  }

  public static ErrorCode toResultCode(int errorCode,String responseMessage) {
    ErrorCode resultCode = ErrorCode.ERROR_MESSAGE_FROM_SERVER;
    if (errorCode == resultCode.getCode()) {
      // setMessage is called on the shared enum constant, so the text remains on it until a later
      // call replaces it.
      resultCode.setMessage(responseMessage);
    } else {
      resultCode = ErrorCode.INFORMATION_MESSAGE_FROM_SERVER;
      if (errorCode == resultCode.getCode()) {
        resultCode.setMessage(responseMessage);
      } else {
        resultCode = ErrorCode.fromCode(errorCode);
      }
    }
    return resultCode;
  }

  public static void setDebuggerDetectionEnabled(boolean enable) {
    SecurityDetectionService.setDebuggerDetection(enable);
  }

  public static boolean isHookingDetected() {
    return false;
  }


  public static void setHookingDetectionEnabled(boolean isHookingDetectionEnabled) {
    if (isHookingDetectionEnabled) {
      // The method reference registers isHookingDetected as the detection listener.
      SecurityDetectionService.setHookingDetectionListener(ServerManager::isHookingDetected);
    } else {
      SecurityDetectionService.clearHookingDetectionListener();
    }
  }

  public static void logRootStatus(boolean isRootLoggingEnabled) {
    if (isRootLoggingEnabled) {
      // This only logs the root status and takes no other action.
      if (idpCore.getRootDetector().getRootStatus() == RootDetector.RootStatus.ROOTED) {
        Log.i(TAG,"enableJailBreakAndRootDetection: Device detected as rooted ");
      } else {
        Log.i(TAG,"enableJailBreakAndRootDetection: Device detected as clean ");
      }
    }
  }

  public static void init(Context context,  boolean localLoggingEnabled) {
    // Detection is switched off before any core setup runs.
    setDebuggerDetectionEnabled(false);
    setHookingDetectionEnabled(false);

    // The JVM temp directory is pointed at the app-private "files" directory before the core
    // preloads.
    System.setProperty("java.io.tmpdir", context.getDir("files", 0).getPath());

    IdpCore.preLoad();
    ApplicationContextHolder.setContext(context);
    // The core is configured only on the first call. Later calls reuse the existing instance, so a
    // changed configuration has no effect once it is set.
    if (!IdpCore.isConfigured()) {
      idpCore = IdpCore.configure(new IdpConfiguration[]{
          new OtpConfiguration.Builder()
              .setRootPolicy(OtpConfiguration.TokenRootPolicy.REMOVE_ALL_TOKENS)
              .setRootPolicy(OtpConfiguration.TokenRootPolicy.IGNORE)
              .build()
      });
    } else {
      idpCore = IdpCore.getInstance();
    }

    logRootStatus(false);


    try {
      PasswordManager passwordManager = idpCore.getPasswordManager();
      // Login happens only when needed. A login failure is logged and init continues to create the
      // services.
      if (!passwordManager.isLoggedIn()) {
        passwordManager.login();
      }

    } catch (PasswordManagerException e) {
      Log.e(TAG,"Password manager login failed",e);
    }

    pinAuthService = PinAuthService.create(AuthenticationModule.create());
    List<PinRule> rules = new ArrayList<>();
    rules.add(new PinRuleIdentical());
    // The rules are set statically on PinAuthService rather than on the instance created above.
    PinAuthService.setPinValidationRules(rules);

    capService = CapService.create(OtpModule.create());

    secureInputService = SecureInputService.create(UiModule.create());
  }

  public static boolean hasMkey() {
    return storage.contains("mkeyREC");
  }

  public static boolean hasEncryptedMkey() {
    return storage.contains("encryptedMkeyREC");
  }

  public static void setAppVersion(String appVersion) {
    ServerManager.appVersion = appVersion;
  }

  public static String getAppVersion() {
    return appVersion;
  }

  public static void setEncryptedMkey(String encryptedMkey) {
    ServerManager.encryptedMkey = encryptedMkey;
  }

  public static String getEncryptedMkey() {
    return encryptedMkey;
  }

  public static void setMkey(String mkey) {
    ServerManager.mkey = mkey;
  }

  public static String getMkey() {
    return mkey;
  }

  public static void setAppMode(HaveMode appmode) {
    appMode = appmode;
  }

  public static HaveMode getAppMode() {
    return appMode;
  }

  public static void loadPreferencesResource(Context context,int resourceId) {
    prefs.loadEncryptedResource(context,resourceId);
  }

  public static void loadPreferencesFile(Context context,String fileName) {
    prefs.loadEncryptedAsset(context,fileName);
  }

  public static String getPref(String key) {
    return prefs.getProperty(key);
  }
  public static String getPrefOrDefault(String key, String defaultValue) {
    return prefs.getPropertyOrDefault(key,defaultValue);
  }
  /**
   * Boolean.valueOf gives true only for "true" in any case. A missing key gives false.
   */
  public static Boolean getBooleanPref(String key) {
    return Boolean.valueOf(prefs.getProperty(key));
  }
  public static Integer getIntPref(String key) {
    // Integer.valueOf throws NumberFormatException for a missing or non-numeric value.
    return Integer.valueOf(prefs.getProperty(key));
  }
  public static TransportMode getPrefValue(String key) {
    return prefs.getStatusProperty(key);
  }

  public static String buildUrl(ProtocolParameter path) {
    String url = String.format("%s://%s/%s",
        prefs.getProperty(ProtocolParameter.URL_PROTOCOL.getKey()),
        prefs.getProperty(ProtocolParameter.URL_HOST_NAME.getKey()),
        prefs.getProperty(path.getKey())
    );

    return url;
  }

}
