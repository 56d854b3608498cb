/*
 * Declares a byte transform of input under a key and an integer mode, which may fail with
 * CodedException.
 */
package util.auth.ops;

import util.error2.CodedException;

interface BlockCipher {
    byte[] transform(byte[] input, byte[] key, int mode) throws CodedException;
}
