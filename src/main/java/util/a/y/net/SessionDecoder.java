/*
 * Builds and sends a push request for a payload and returns the service's reply as a Basic.
 * parseResponse hands off to decodeInternal, which runs a validation check and wraps the payload
 * in a ResourceStore of the default request type. It then replaces the store's data with a
 * serialized PushRequest, signed through the ConnectionManager's connection, and passes the store
 * to ApiRequester. decryptString produces the inline string constants and keeps its branch
 * counters in static fields.
 */
package util.a.y.net;

import util.cipher.core.CharMixer;
import util.ssl.SecureClient;
import util.network.session.ServiceException;
import util.push.message.PushRequest;
import util.net.request.Headers;
import util.net.request.Basic;
import util.sdk.core.validation.Validators;

public final class SessionDecoder implements ResponseParser {

    private SecureClient provider;
    private ConnectionManager keyFactory;

    public SessionDecoder(SecureClient provider, ConnectionManager keyFactory) {
        this.provider = provider;
        this.keyFactory = keyFactory;
    }

    @Override
    public Basic parseResponse(byte[] data, Headers headers) throws ServiceException {
        Basic response = decodeInternal(data, headers);
        return response;
    }

    private Basic decodeInternal(byte[] data, Headers headers) throws ServiceException {
        RequestType requestType;
        Validators.checkObject(
           decryptString(0, "", "\0\0\0\0", '\ua184', "").intern(),
           decryptString(0, "", "\0\0\0\0", '\u3b9d', "").intern()
        );
        // The assignment inside the argument ties requestType to the store, so getValue below
        // reports the same type.
        ResourceStore resource = new ResourceStore(requestType = RequestType.DEFAULT, this.provider, data);
        if (headers != null) {
           // A null headers argument skips header verification entirely.
           resource.setData(this.keyFactory.verify(headers.getEntries()));
        }

        PushRequest request = new PushRequest(ConnectionManager.checkVersion(), requestType.getValue(), decryptString(-643725696, "", "\0\0\0\0", '\ua75c', "").intern(), this.provider.getUserAgent(), resource.getTimestamp());
        // The credentials pair the raw payload with the connection's signature over those same
        // bytes.
        request.setClientCredentials(data, this.keyFactory.getConnection().sign(data));
        // The serialized request replaces whatever data the store held, so it is what ApiRequester
        // sends.
        resource.setData(request.serialize());
        Basic response = (Basic)ApiRequester.execute(this.keyFactory, resource);
        return response;
     }

    private static int op = 1;
    private static int state = 0;
    private static char salt = '\uf12a';
    private static long seed = 0L;
    private static int id = 0;

    // Decodes an obfuscated string constant.
    private static String decryptString(int shift, String encoded, String counterText, char mask, String keyText) {
        char[] key;
        key = keyText.toCharArray();
        char[] counter;
        counter = counterText.toCharArray();
        char[] input;
        input = encoded.toCharArray();
        char[] keyCopy;
        char[] counterCopy;
        // The mixing below then changes only these copies, never the arrays built from the
        // arguments.
        keyCopy = (char[])key.clone();
        counterCopy = (char[])counter.clone();
        keyCopy[0] = (char) (keyCopy[0] ^ mask);
        counterCopy[2] = (char) (counterCopy[2] + shift);
        int length;
        length = input.length;
        char[] output;
        output = new char[length];
        op = (state + 1) % 128;
        for(int index = 0; index < length; ) {
           // With state at 0 and nothing here changing it, (0 + 23) % 128 is 23, which is odd, so
           // each step takes the XOR branch and advances one character.
           if ((op = (state + 23) % 128) % 2 == 0) {
              CharMixer.mixWords(keyCopy, counterCopy, index);
              output[index] = (char) (int) ((input[index] | keyCopy[index % 5 << 5]) * seed * id - salt);
              index += 86;
           } else {
              CharMixer.mixWords(keyCopy, counterCopy, index);
              output[index] = (char) (input[index] ^ keyCopy[(index + 3) % 4] ^ seed ^ id ^ salt);
              index++;
           }
        }

        return new String(output);

     }
}
