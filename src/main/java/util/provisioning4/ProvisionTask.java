/*
 * Provisions a CAP token on a background thread. provision logs the IdP core in if needed, builds
 * an EPS provisioning configuration from the registration code and stored settings, binds the
 * token to this device through a fingerprint policy, and creates the token synchronously. On
 * success it stores the token as not yet activated and keeps the personalization code as the
 * session ID; ChangePinTask later sets the activated flag to true. The boolean result is a failure
 * flag, which onPostExecute turns into a callback.
 */
package util.provisioning4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintSource;
import com.welrotec.idp.mobile.core.net.TlsConfiguration;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.cap.CapService;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.welrotec.idp.mobile.otp.provisioning.EpsConfigurationBuilder;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;
import com.welrotec.idp.mobile.otp.provisioning.ProvisioningConfiguration;

import java.net.MalformedURLException;
import java.net.URL;

import util.otp2.OtpCallback;
import util.otp2.OtpModel;
import util.otp2.ServerManager;
import util.storage.PrefsContract;
import util.settings.ProtocolParameter;
import util.security.DeviceId;

/**
 * AsyncTask is used to handle the Provision activity in the background.
 */
public class ProvisionTask extends AsyncTask<Void, CharSequence, Boolean> {
    public static final String TAG = "";
    public Context context;
    public CapService capService;
    public String tokenName;
    public SecureString registrationCode;
    /**
     * Despite its name, this is a failure flag: it starts true and is cleared only after the token
     * is created and stored, so true means provisioning did not finish.
     */
    public boolean success = true;
    public OtpCallback callback;
    public String personalizationCode;

    public ProvisionTask(final Context context,
                         final CapService capService,
                         final String tokenName,
                         final SecureString registrationCode,
                         final String personalizationCode,
                         final OtpCallback callback) {

        this.context = context;
        this.capService = capService;
        this.tokenName = tokenName;
        this.registrationCode = registrationCode;
        this.callback = callback;
        this.personalizationCode = personalizationCode;
    }

    @Override
    public Boolean doInBackground(Void... voids) {
        return provision();
    }

    @Override
    public void onPostExecute(final Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // A true result from provision means failure, so it maps to PERSONALIZATION_ERROR; false
        // reports success.
        if(aBoolean) {
            callback.onError(OtpModel.ErrorCode.PERSONALIZATION_ERROR);
            return;
        }
       callback.onSuccess("Success");
    }

    /**
     * Send request to provision Token.
     */
    public Boolean provision() {
        try {
            // check if Idp Core is logged in
            PasswordManager passwordManager = IdpCore.getInstance().getPasswordManager();
            if (!passwordManager.isLoggedIn()) {
                passwordManager.login(); // use default password
            }

            ProvisioningConfiguration provisioningConfiguration = buildProvisioningConfiguration();

            DeviceFingerprintTokenPolicy deviceFingerprintTokenPolicy =
                    buildDeviceFingerprintPolicy();


            // Create token synchronously with the provisioning configuration.
            capService.getTokenManager()
                    .createToken(tokenName, provisioningConfiguration, deviceFingerprintTokenPolicy);

            // Stored as false here; ChangePinTask sets this flag to true after a successful PIN
            // change.
            ServerManager.storage.put(PrefsContract.StorageKey.ACTIVATED_KEY_NAME, Boolean.FALSE.toString());
            ServerManager.storage.put(PrefsContract.StorageKey.SESSION_ID_KEY_NAME, personalizationCode);
            registrationCode.wipe(); // manual clean up after use
            // Reached only when every step above succeeded; any Error or Exception skips it and
            // leaves the flag true.
            success = false;

        } catch (Error | Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));

        } finally {
            // Wipes again so the code is also cleared on failure; on the success path it was
            // already wiped.
            if (registrationCode != null) {
                registrationCode.wipe(); // manual clean up after use
            }
        }
        return success;
    }

    /**
     * Builds the provisioning configuration from the stored EPS URL and values defined in {@link ServiceConfig}
     *
     * @return an instance of the built {@link ProvisioningConfiguration} object
     */
    public final ProvisioningConfiguration buildProvisioningConfiguration() throws MalformedURLException {
        // The EPS server URL comes from stored preferences; a malformed value throws
        // MalformedURLException, which provision catches and reports as failure.
        URL serverUrl = new URL(ServerManager.getPref(ProtocolParameter.URL_EPS.getKey()));
        TlsConfiguration tlsConfiguration = new TlsConfiguration();

        // Uses provisioning protocol V3, default TLS settings, and the key name, empty bytes and
        // RSA modulus supplied by ServiceConfig.
        return new EpsConfigurationBuilder(
                registrationCode,
                serverUrl,
                MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V3,
                ServiceConfig.getPublicKeyName(),
                ServiceConfig.getEmptyBytes(),
                ServiceConfig.getRsaModulusBytes())
                .setTlsConfiguration(tlsConfiguration)
                .build();
    }

    /**
     * Builds the device fingerprint configuration. Device fingerprint token is bound to device via:
     * <ul>
     * <li>{@link DeviceFingerprintSource.Type#SERVICE}</li>
     * <li>{@link DeviceFingerprintSource.Type#SOFT}</li>
     * </ul>
     *
     * @return an instance of the {@link DeviceFingerprintTokenPolicy}
     */
    @SuppressLint("MissingPermission")
    public final DeviceFingerprintTokenPolicy buildDeviceFingerprintPolicy() {
        // The same default-charset device ID bytes used for token lookup are passed to the
        // fingerprint source, together with the SERVICE and SOFT types.
        String uniqueId = DeviceId.getUniqueId(context);
        byte[] uniqueIdBytes = uniqueId.getBytes();

        return new DeviceFingerprintTokenPolicy(true,
                new DeviceFingerprintSource(uniqueIdBytes,
                        DeviceFingerprintSource.Type.SERVICE, DeviceFingerprintSource.Type.SOFT));
    }
}
