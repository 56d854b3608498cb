/*
 * Contract for turning a message and key material into bytes.
 */
package util.fingerprint.crypto;

import util.errors2.NativeCallException;

public interface Transformer2 {
    byte[] process(byte[] message, byte[] keyMaterial) throws NativeCallException;
}
