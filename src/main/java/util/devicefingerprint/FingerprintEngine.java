package util.devicefingerprint;

import android.os.Build;
import android.provider.Settings;

import com.welrotec.idp.mobile.core.ApplicationContextHolder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Collects the device's identifying data for the fingerprint collectors and hashes it into the
 * fingerprint (SHA-256 of everything appended since the last reset).
 */
public class FingerprintEngine {
    private final ByteArrayOutputStream collected = new ByteArrayOutputStream();

    // Which device properties each collection step appends is the stand-in's choice.
    public void prepare() {
        appendText(Build.MANUFACTURER, Build.MODEL);
    }

    public void load() {
        appendText(Build.BRAND, Build.DEVICE);
    }

    public void verify() {
        appendText(Build.BOARD, Build.HARDWARE);
    }

    public void check() {
        appendText(Build.PRODUCT, String.valueOf(Build.VERSION.SDK_INT));
    }

    public void verifyService() {
        appendText(Build.FINGERPRINT);
    }

    public void appendAndroidId() {
        appendText(Settings.Secure.getString(ApplicationContextHolder.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    public void appendHashedIdentifier() {
        appendBytes(sha256(String.valueOf(Build.SERIAL).getBytes(StandardCharsets.UTF_8)));
    }

    public void appendBytes(byte[] data) {
        if (data != null) {
            collected.write(data, 0, data.length);
        }
    }

    public byte[] getCollectedBytes() {
        return sha256(collected.toByteArray());
    }

    public byte[] buildFingerprint() {
        return getCollectedBytes();
    }

    public byte[] initTables() {
        return getCollectedBytes();
    }

    public void reset() {
        collected.reset();
    }

    public void release() {
        collected.reset();
    }

    private void appendText(String... values) {
        for (String value : values) {
            appendBytes(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
