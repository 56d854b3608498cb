/*
 * Entry point of the OTP SDK: a facade whose methods create a new request or controller object on
 * each call and pass it the stored Context. Persistent state lives in static fields of
 * ServerManager, chiefly storage, which initialize assigns. isInitialized only tests storage,
 * while the other static checks dereference it, so initialize must run first. Several operations
 * choose between two implementations by the stored "generation" value: missing or "old" selects
 * the direct request classes, and anything else selects the controller classes.
 */
package util.otp2;

import android.content.Context;

import util.storage.PrefsContract;

//Main init class of the OTP SDK
public class OtpSdk {
    /**
     * Set by the constructor and used by every instance method as the Context for new requests.
     */
    public Context context;
    /**
     * Created by the first initialize call and returned by every later one.
     */
    public static OtpSdk instance = null;

    public OtpSdk() {
    }

    public static boolean isInitialized() {
        return ServerManager.storage != null;
    }

    public static boolean hasPin() {
        return ServerManager.storage.contains("pinREC");
    }

    /**
     * Only the first call creates the instance and calls ServerManager.init, so a later call keeps
     * the first Context and secureFlag. The app version, the storage and the three property files
     * are set again on every call, and storage is built from the newest context.
     */
    public static OtpSdk initialize(Context context, String appVersion, boolean secureFlag) {
        if (instance == null) {
            instance = new OtpSdk(context);
            ServerManager.init(context, secureFlag);
        }
        ServerManager.setAppVersion(appVersion);
        ServerManager.storage = new PrefsContract(context);
        ServerManager.loadPreferencesFile(context, "shared.properties");
        ServerManager.loadPreferencesFile(context, "mobileotpsdk.properties");
        ServerManager.loadPreferencesFile(context, "issuer.properties");
        return instance;
    }

    public static boolean isActivated() {
        // Boolean.parseBoolean returns false for null and for anything other than "true" in any
        // letter case, so an unset flag reads as not activated.
        return Boolean.parseBoolean(ServerManager.storage.getValue("activatedREC"));
    }

    public static boolean isOldGeneration() {

        // A missing value counts as old, which matches the negated test used by changePin,
        // generateOtp and the other branching methods.
        return ServerManager.storage.getValue("generation") == null ||
                ServerManager.storage.getValue("generation").equals("old");
    }

    public static boolean hasSession() {
        return ServerManager.storage.contains("sessionIDREC");
    }

    public static boolean isUnlocked() {
        return !ServerManager.hasMkey();
    }

    public static void clear() {
        ServerManager.storage.clear();
    }

    public OtpSdk(Context context) {
        this.context = context;
    }

    /**
     * A new generation sends the old pin to VerifyOtpController; an old generation runs
     * ActivationController with both pins.
     */
    public void changePin(String oldPin, String newPin, String appMode, OtpCallback callback) {
        if (ServerManager.storage.getValue("generation") != null && !ServerManager.storage.getValue("generation").equals("old")) {
            new VerifyOtpController().verifyOtp(this.context, oldPin, appMode, callback);
        } else {
            new ActivationController().activate(this.context, oldPin, newPin, appMode, callback);
        }
    }

    /**
     * Uses the same generation test as changePin, but a new generation goes to ChangePinController
     * and an old generation goes to ActivateRequest.
     */
    public void changePinForGeneration(String oldPin, String newPin, String appMode, OtpCallback callback) {
        if (ServerManager.storage.getValue("generation") != null && !ServerManager.storage.getValue("generation").equals("old")) {
            new ChangePinController().changePin(this.context, oldPin, newPin, appMode, callback);
        } else {
            new ActivateRequest().requestActivate(this.context, oldPin, newPin, appMode, callback);
        }
    }

    public void deleteAccount(OtpCallback callback) {
        new DeleteAccountController().deleteAccount(this.context, callback);
    }

    public void requestSmsCode(String appMode, String userId, String phoneNumber, OtpCallback callback) {
        new SelfActivateRequest().requestSelfActivate(this.context, userId, phoneNumber, appMode, callback);
    }

    /**
     * Both branches fix the transport to HTTPS_TRANSPORT, so OtpRequest on the old path decrypts
     * the OTP from the server response.
     */
    public void generateOtp(String pin, OtpModel.AuthMethod authenticationMethod, OtpModel.HaveMode mode, String appMode, OtpCallback callback) {
        if (ServerManager.storage.getValue("generation") != null && !ServerManager.storage.getValue("generation").equals("old")) {
            new AuthenticationController().authenticate(this.context, pin, authenticationMethod, mode, OtpModel.TransportMode.HTTPS_TRANSPORT, appMode, callback);
        } else {
            new OtpRequest().sendOtpRequest(this.context, pin, authenticationMethod, mode, OtpModel.TransportMode.HTTPS_TRANSPORT, appMode, callback);
        }
    }

    /**
     * Works like generateOtp without a typed pin; on the old path only the FINGERPRINT method is
     * accepted, and the stored pin is used.
     */
    public void generateOtpWithoutPin(OtpModel.AuthMethod authenticationMethod, OtpModel.HaveMode mode, String appMode, OtpCallback callback) {
        if (ServerManager.storage.getValue("generation") != null && !ServerManager.storage.getValue("generation").equals("old")) {
            new AuthenticationController().authenticateStoredPin(this.context, authenticationMethod, mode, OtpModel.TransportMode.HTTPS_TRANSPORT, appMode, callback);
        } else {
            new OtpRequest().requestFingerprintOtp(this.context, authenticationMethod, mode, OtpModel.TransportMode.HTTPS_TRANSPORT, appMode, callback);
        }

    }

    public void requestCurrentHave2(String appMode, OtpCallback callback) {
        new CurrentHave2Request().requestCurrentHave2(this.context, callback);
    }
    public PrefsContract getStorage() {
        return ServerManager.storage;
    }

    public void requestGeneration(OtpCallback callback) {
        new UserStatusController().requestUserStatus(this.context, callback);
    }

    public void reportIncident(final OtpModel.IncidentType incidentType, String appMode, final OtpCallback callback) {
        new SecurityIncidentRequest().requestSecurityIncident(this.context, incidentType, appMode, ServerManager.getAppVersion(), callback);
    }

    /**
     * Registration is sent only while no session id is stored; otherwise the method returns
     * without calling the callback.
     */
    public void register(String personalizationCode, String appMode, boolean smsCodeTapped, OtpCallback callback) {
        if (!hasSession()) {
            new PersonalizationRequest().register(this.context, personalizationCode, appMode, smsCodeTapped, callback);
        }
    }

    public void registerDeviceToken(String token, OtpModel.PushType pushType, boolean forceRegister, String appMode, OtpCallback callback) {
        new RegisterDeviceTokenController().registerDeviceToken(this.context, token, pushType.getValue(), forceRegister, callback);
    }

    /**
     * Shortcut that fixes the push type to GCM.
     */
    public void registerGcmDevice(String token, boolean forceRegister, String appMode, OtpCallback callback) {
        this.registerDeviceToken(token, OtpModel.PushType.GCM, forceRegister, appMode, callback);
    }

    public void fetchMkey(String appMode, OtpCallback callback) {
        new MkeyRequest().requestMkey(this.context, callback);
    }

    public void verifyHave2Otp(String otp, String requestId, String appMode, OtpCallback callback) {
        Have2OtpRequest have2OtpRequest = new Have2OtpRequest();
        // The stored pin is read here and passed along, so the caller does not supply it.
        String pin = ServerManager.storage.getValue("pinREC");
        have2OtpRequest.requestHave2Otp(this.context, otp, requestId, appMode, pin, callback);
    }
}
