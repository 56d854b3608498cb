/*
 * Turns a Base64 text input into bytes and passes them with the salt to CipherUtil.decryptBlock,
 * returning that block's result as the key.
 */
package util.auth.ops;

import android.util.Base64;

import com.welrotec.idp.mobile.core.util.SecureString;

import util.codec4.CipherUtil;

public class Base64Decryptor implements KeyDeriver {

    @Override
    public byte[] deriveKey(SecureString input, byte[] salt) {
        byte[] decoded = Base64.decode(input.toString(), Base64.DEFAULT);
        return CipherUtil.decryptBlock(decoded, salt);
    }
}
