/*
 * Hands the stored key, device and input handles plus two byte arrays and a result array to a
 * NativeBuffer, then reads back a status int and an int array that it copies into the caller's
 * array.
 */
package util.vic.session;

import com.sun.jna.Pointer;

import java.io.IOException;

import util.nativebuf.NativeBuffer;

/**
 * Bridge to the native crypto engine
 */
public class SessionCryptoBridge {
    public static SessionCryptoBridge INSTANCE = new SessionCryptoBridge();

    /**
     * The byte arrays go to swapped slots: otpSecretKeyBuffer goes to slot B and PIN to slot A, so
     * callers must keep this parameter order.
     */
    public int encryptBlock(Pointer masterKeyHandle, Pointer
            randomSeedHandle, Pointer clientCardNumber,
                            byte[] otpSecretKeyBuffer, byte[] PIN,
                            int[] outMeta) {
        int result;
        try {
            NativeBuffer buf = new NativeBuffer();
            buf.writePointerSlotA(masterKeyHandle);
            buf.writePointerSlotB(randomSeedHandle);
            buf.writePointerSlotC(clientCardNumber);
            buf.writeByteArrayB(otpSecretKeyBuffer);
            buf.writeByteArrayA(PIN);
            buf.writeIntArray(outMeta);

            result = buf.readInt();
            int[] temp = buf.readIntArray();
            // Copies the returned ints into the caller's outMeta in place, which is how
            // verifyIssuerCode receives its result flag.
            System.arraycopy(temp, 0, outMeta, 0, temp.length);

        } catch (IOException e) {
            // Any IOException from the buffer becomes status -100 instead of propagating.
            result = -100; // signal error
        }

        return result;
    }

}
