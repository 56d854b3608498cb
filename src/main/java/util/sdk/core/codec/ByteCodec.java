package util.sdk.core.codec;

import android.util.Base64;

/** Text-to-bytes codec of the version-3 provisioning answers (ProvisioningParser). */
public final class ByteCodec {
    private ByteCodec() {}

    // The stand-in's choice: version 3 carries its data as URL-safe Base64.
    public static byte[] transform(byte[] text) {
        return Base64.decode(text, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
