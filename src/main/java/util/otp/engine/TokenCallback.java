/*
 * Runs when native code calls back. It fetches an OtpConfiguration from Environment under a name
 * built by decode and acts on its TokenRootPolicy. For REMOVE_ALL_TOKENS, every name from a new
 * OtpTokenManager goes to checkToken, and then StringDecoder.store is called. For REMOVE_TOKEN,
 * one name read from the callback pointer goes to checkToken. IGNORE and any other policy do
 * nothing. Any Throwable leaves through rethrowUnchecked.
 */
package util.otp.engine;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.otp.OtpConfiguration;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;

import util.errors2.Environment;
import util.errors2.StringDecoder;
import util.memory.NativeSession;
import util.token.OtpTokenManager;

/**
 * Native callback that applies the configured token root policy.
 */
public class TokenCallback implements NativeSession.Callbacks.NativeCallback {
	 private static int state;
	 private static int counter = 1;
	 /**
	  * decode reads byteTable when it is not null and falls back to shortTable otherwise.
	  */
	 private static short[] shortTable;
	 private static byte[] byteTable = {};
	 /**
	  * lengthBias is added to the length and to table entries, tableOffset shifts table indexes,
	  * and charOffset is added to the first character.
	  */
	 private static int lengthBias = 7;
	 private static int tableOffset = -384653666;
	 private static int charOffset = 904588991;


	/**
	 * The first character is firstChar plus charOffset, and each later one is derived from the
	 * previous character and a table entry combined with shift and mask. The length is length plus
	 * lengthBias, so 3 gives 10 characters. Only when that sum is -1 is the length read from the
	 * table at position plus tableOffset.
	 */
	private static String decode(int position, short shift, int firstChar, byte mask, int length) {
		StringBuilder builder = new StringBuilder();
		int bias = lengthBias;
		int count = length + bias;
		int index = 1;
		int fromTable = (count != -1 ? 1 : 0) ^ 1;
		if (fromTable != 0) {
			byte[] bytes = byteTable;
			if (bytes != null) {
				count = (byte) (bytes[tableOffset + position] + bias);
			} else {
				count = (short) (shortTable[tableOffset + position] + bias);
			}
		}
		if (count > 0) {
			state = (counter + 17) % 128;
			int cursor = position + count - 2 + tableOffset + fromTable;
			char current = (char) (firstChar + charOffset);
			builder.append(current);
			for (; index < count; index++) {
				byte[] bytes = byteTable;
				int next;
				short delta;
				if (bytes != null) {
					int flow = counter + 25;
					state = flow % 128;
					// The parity of counter plus 25 picks the step. Odd shifts the character right
					// by the shifted, masked entry and moves the cursor ahead 101. Even adds the
					// entry plus shift, masked, and steps back one.
					if (flow % 2 != 0) {
						next = cursor + 101;
						current >>= (byte) (bytes[cursor] << shift) ^ mask;
					} else {
						next = cursor - 1;
						delta = (byte) (bytes[cursor] + shift);
						current += delta ^ mask;
					}
				} else {
					short[] shorts = shortTable;
					next = cursor - 1;
					delta = (short) (shorts[cursor] + shift);
					current += delta ^ mask;
				}
				cursor = next;
				builder.append(current);
			}
		}
		return builder.toString();
	}

    @Override
    public void callback(Pointer callback) {
        try {
            int flow = counter;
            state = ((flow & ~0x6b | ~flow & 0x6b) + ((flow & 0x6b) << 1)) % 128;
            String rootNode = decode(384653666, (short) -35, -904588912, (byte) 0, 3).intern();
            // If the configuration found is another type, the cast throws, and the outer handler
            // passes that on.
            OtpConfiguration rootPolicyHolder = (OtpConfiguration) Environment.requireInstance().findConfiguration(rootNode);
            OtpConfiguration.TokenRootPolicy rootPolicy = rootPolicyHolder.getPolicy();
            // IGNORE skips creating a token manager.
            if(rootPolicy != OtpConfiguration.TokenRootPolicy.IGNORE) {
                OtpTokenManager tokenManager = new OtpTokenManager();
                switch(rootPolicy) {
                    case REMOVE_ALL_TOKENS: {
                        try {
                            Iterator<String> tokenNames = tokenManager.getTokenNames().iterator();
                            int current = state;
                            int both = current & 0x7d;
                            int either = current | 0x7d;
                            counter = (((both | either) << 1) - (either ^ both)) % 128;
                            while (tokenNames.hasNext()) {
                                current = state;
                                int flipped = current & ~0xf | ~current & 0xf;
                                int doubled = -(-((current & 0xf) << 1));
                                counter = ((flipped & doubled) + (doubled | flipped)) % 128;
                                tokenManager.checkToken(tokenNames.next());
                                int after = counter;
                                state = ((after ^ 0x6b) - ~((after & 0x6b) << 1) - 1) % 128;
                            }
                            current = state;
                            both = current & 0x57;
                            counter = (both - ~-(-(current ^ 0x57 | both)) - 1) % 128;
                        } catch (IdpException e) {
                            // stops the removal; the store below is still called
                        }
                        try {
                            // A failing store breaks out of the switch and skips the state update
                            // after it.
                            StringDecoder.store();
                        } catch (IOException e) {
                            break;
                        }
                        int stored = counter;
                        int mixed = stored ^ 0x39;
                        state = (((stored & 0x39 | mixed) << 1) - mixed) % 128;
                        break;
                    }
                    case REMOVE_TOKEN: {
                        String tokenName;
                        try {
                            Class<?> cBytes = Class.forName("");
                            Method mtBytes = cBytes.getMethod("getString", long.class);
                            // The name comes from calling getString(long) reflectively with offset
                            // 0 on the callback pointer. An Exception, or an Exception cause of
                            // the failure, breaks out without calling checkToken. An Error escapes
                            // to the outer handler.
                            tokenName = (String) mtBytes.invoke(callback, Long.valueOf(0));
                        } catch (Throwable thrown) {
                            try {
                                Throwable cause = thrown.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw thrown;
                            } catch (Exception e) {
                                break;
                            }
                        }
                        try {
                            tokenManager.checkToken(tokenName);
                        } catch (Exception e) {
                            break;
                        }
                        counter = (state + 87) % 128;
                        break;
                    }
                    default:
                        break;
                }
            }
            int last = state;
            int sum = (last & 99) + (99 | last);
            counter = sum % 128;
            if (sum % 2 == 0) {
            	throw null;
            }
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * It never returns. The unchecked cast to T lets a checked throwable leave a method that does
     * not declare it, and the RuntimeException return type lets callers write throw to end the
     * flow.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable toThrow) throws T {
        throw (T) toThrow;
    }

}
