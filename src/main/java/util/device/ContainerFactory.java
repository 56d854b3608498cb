package util.device;

import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureContainerFactory;
import com.welrotec.idp.mobile.core.util.SecureString;

import java.io.UnsupportedEncodingException;

public final class ContainerFactory implements SecureContainerFactory {

    private static int idpobfuscate_valsForPart = 1;
    private static int idpobfuscate_keysForPart = 0;
    private static char idpobfuscate_charsTable[] = {};

    @Override
    public SecureByteArray createByteArray(byte[] bytes, boolean wipeSource) {
        ByteArrayHolder holder = new ByteArrayHolder(bytes, wipeSource);
        int keyState = idpobfuscate_keysForPart;
        idpobfuscate_valsForPart = ((keyState + 87) % 128);
        return holder;
    }

    @Override
    public SecureString fromByteArray(byte[] bytes, boolean wipeSource) {
        StringHolder holder = new StringHolder(bytes, wipeSource);
        int keyState = idpobfuscate_valsForPart;
        idpobfuscate_keysForPart = (keyState + 65) % 128;
        return holder;
    }

    @Override
    public SecureString fromString(String unprotected) {
        int secondLen = -2 - ~(idpobfuscate_keysForPart + 30);
        idpobfuscate_valsForPart = (secondLen % 128);
        return fromString(unprotected,
                (secondLen % 2 == 0 ? unscrambleChars(new int[]{}, true, "")
                        : unscrambleChars(new int[]{}, false, "")).intern());
    }

    @Override
    public SecureString fromString(String unprotected, String charsetName) {
        StringHolder holder = new StringHolder(unprotected, charsetName);
        int i = idpobfuscate_valsForPart;
        int check = (i & ~0x57 | ~i & 0x57) + ((i & 0x57) << 1);
        idpobfuscate_keysForPart = check % 128;
        if (check % 2 != 0) {
            throw null;
        }
        return holder;
    }

    private static String unscrambleChars(int unscrambleParameters[],
                                          boolean obfuscaterKeyParam, String value) {
        int orderScrambler = idpobfuscate_valsForPart + 43;
        idpobfuscate_keysForPart = orderScrambler % 128;
        if (orderScrambler % 2 != 0) {
            throw null;
        }

        byte[] bytesToUnscramble;
        try {
            bytesToUnscramble = value != null ? value.getBytes("") : null;
        } catch (UnsupportedEncodingException e) {
            throw sneakyThrow(e);
        }

        int num1Seed = unscrambleParameters[0];
        int num1Key = unscrambleParameters[1];
        int noiseRange = unscrambleParameters[2];
        int rotation = unscrambleParameters[3];
        char[] rootedChars = new char[num1Key];
        System.arraycopy(idpobfuscate_charsTable, num1Seed, rootedChars, 0, num1Key);

        if (bytesToUnscramble != null) {
            int check = idpobfuscate_keysForPart + 23;
            idpobfuscate_valsForPart = check % 128;
            char[] rawChars;
            char index;
            if (check % 2 == 0) {
                rawChars = new char[num1Key];
                index = '\u0001';
            } else {
                rawChars = new char[num1Key];
                index = '\0';
            }
            // each char depends on the previous decoded one
            for (int idx = index; idx < num1Key; idx++) {
                if (bytesToUnscramble[idx] == 1) {
                    int branch = idpobfuscate_valsForPart + 39;
                    idpobfuscate_keysForPart = branch % 128;
                    if (branch % 2 != 0) {
                        rawChars[idx] = (char) (0 % index);
                    } else {
                        rawChars[idx] = (char) (((rootedChars[idx] << 1) + 1) - index);
                    }
                } else {
                    rawChars[idx] = (char) ((rootedChars[idx] << 1) - index);
                }
                index = rawChars[idx];
            }
            rootedChars = rawChars;
        }

        if (rotation > 0) {
            char[] scrambledChars = new char[num1Key];
            System.arraycopy(rootedChars, 0, scrambledChars, 0, num1Key);
            int symmetricInt = num1Key - rotation;
            System.arraycopy(scrambledChars, 0, rootedChars, symmetricInt, rotation);
            System.arraycopy(scrambledChars, rotation, rootedChars, 0, symmetricInt);
        }

        if (obfuscaterKeyParam) {
            char[] scrambledChars = new char[num1Key];
            for (int idx = 0; idx < num1Key; idx++)
                scrambledChars[idx] = rootedChars[num1Key - idx - 1];

            rootedChars = scrambledChars;
        }

        if (noiseRange > 0) {
            idpobfuscate_keysForPart = ((idpobfuscate_valsForPart + 41) % 128);
            for (int idx = 0; idx < num1Key; idx++)
                rootedChars[idx] -= unscrambleParameters[2];

        }
        String result = new String(rootedChars);
        idpobfuscate_keysForPart = (idpobfuscate_valsForPart + 79) % 128;

        return result;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
