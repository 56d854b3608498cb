package util.provisioning4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.welrotec.idp.mobile.authentication.mode.pin.PinAuthInput;
import com.welrotec.idp.mobile.core.IdpCore;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManager;
import com.welrotec.idp.mobile.core.util.SecureContainer;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.cap.CapService;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapDevice;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapSettings;
import com.welrotec.idp.mobile.otp.cap.soft.SoftCapToken;

import util.network.RequestCallback;
import util.security.DeviceId;

/**
 * OtpGenerator is used to generate OTP pin code. It uses the CAP service to generate OTP code.
 * This uses the getOtpMode2 method from the CAP library.
 */

public class OtpGenerator {

    public static final String TAG = "";
    public String otpPrefix = "0";

    @SuppressLint("StaticFieldLeak")
    public Context context;
    public CapService capService;
    public String tokenName;
    public PinAuthInput pinInput;
    public RequestCallback tokenStore;

    public OtpGenerator(Context context, CapService capService,
                        String tokenName, PinAuthInput pin) {

        this.context = context;
        this.capService = capService;
        this.tokenName = tokenName;
        this.pinInput = pin;
    }

    /**
     * Converts the hex string to byte array
     * @param hex String
     * @return byte[]
     */
    public final byte[] hexToBytes(String hex) {
        int len = hex.length();
        if (len % 2 != 0) {
            throw new IllegalArgumentException("Odd length");
        }
        byte[] data = new byte[len / 2];
        for (int i = 0; i < data.length; i++) {
            int index = i * 2;
            data[i] = (byte) Integer.parseInt(hex.substring(index, index + 2), 16);
        }
        return data;
    }

    /**
     * Generate OTP code with getOtpMode2 method from the CAP library
     * @return String
     */
    public String generateOtp() {
        SecureContainer secureContainer = null;

        try {
            // check if Idp Core is logged in
            PasswordManager passwordManager = IdpCore.getInstance().getPasswordManager();
            if (!passwordManager.isLoggedIn()) {
                passwordManager.login();
            }

            // get ID for current device
            String uniqueId = DeviceId.getUniqueId(context);
            byte[] deviceId = uniqueId.getBytes();

            // get token by name
            SoftCapToken capToken = (SoftCapToken) capService
                    .getTokenManager()
                    .getToken(tokenName, deviceId);

            SoftCapDevice softCapDevice = capService
                    .getFactory()
                    .createSoftCapDevice(capToken, createSoftCapSettings2());

            SecureString otp = softCapDevice.getOtpMode2(this.pinInput);
            secureContainer = otp;

            if (otp.length() == 4)
                return "00"+otp.toString();

            return otpPrefix + otp.toString();
        } catch (Error | Exception e) {
            Log.d(TAG, Log.getStackTraceString(e));
        }
        finally {
            if (pinInput != null) {
                pinInput.wipe();
            }
            if (secureContainer != null) {
                secureContainer.wipe();
            }
        }
        return null;
    }

    /**
     * Creates the SoftCapSettings object
     * @return SoftCapSettings object
     */
    public SoftCapSettings createSoftCapSettings2() {

        SoftCapSettings softCapSettings = capService.getFactory().createSoftCapSettings();

        softCapSettings.setCdol(new byte[0]);
        softCapSettings.setIpb(new byte[0]);
        softCapSettings.setIad(new byte[0]);
        softCapSettings.setIaf((byte) 0x40);
        return softCapSettings;
    }

    /**
     * Parses a hex string as a single byte value.
     *
     * @param key hex string
     * @return null if the hex string does not hold exactly one byte, otherwise that byte.
     */
    public Byte getByteValue(String key) {
        byte[] array = parseHexKey(key);
        return (array.length == 1) ? array[0] : null;
    }

    public final byte[] parseHexKey(String key) {
        return hexToBytes(key);
    }
}
