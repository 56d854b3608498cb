/*
 * Runs one provisioning exchange for a key store entry. It builds a Provisioner for the store's
 * protocol version, creates a credential envelope, posts it to the store's URL, and hands the
 * server reply back to the provisioner to produce the result. Version 5 posts the raw envelope
 * bytes and wraps the reply as an HTTP 200 payload; other versions send a labelled string and
 * parse the textual reply. getResult is the public entry point: it turns CodecException into
 * IdpRuntimeException and releases StringDecoder state afterward. Static tables feed two private
 * decoders that build message strings and a reflective method name.
 */
package util.provisioning2;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.otp.provisioning.IdpProvisioningException;
import com.welrotec.idp.mobile.otp.provisioning.MobileProvisioningProtocol;

import java.net.HttpURLConnection;
import java.net.URL;

import util.crypto.block.BlockCipher;
import util.crypto2.ProvisioningParser;
import util.device.SecureCodec;
import util.device.StringHolder;
import util.entropy.SecureRandomSource;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import util.errors2.StringDecoder;
import util.errors3.FormattedRuntimeException;
import util.error.CodecException;
import util.network.HttpClient;

public class ProvisioningExecutor implements ProvisioningResultProvider {
    private ProvisioningKeyStore request = null;
    private HttpClient transport = null;
    private SecureRandomSource randomSource = null;
    private String clientId = null;

    static {
        initTables();
        constants = new int[]{};
    }

    public ProvisioningExecutor(
            ProvisioningKeyStore request,
            HttpClient transport,
            SecureRandomSource randomSource,
            String clientId
    ) {
        // The client id is the only constructor argument that is not checked for null.
        SecureCodec.requireAllNotNull(request);
        SecureCodec.requireAllNotNull(transport);
        SecureCodec.requireAllNotNull(randomSource);

        this.request = request;
        this.transport = transport;
        this.randomSource = randomSource;
        this.clientId = clientId;
    }

    @Override
    public ProvisioningResult getResult() throws IdpNetworkException, IdpProvisioningException, NativeCallException {
        try {
            // Each call runs a full new exchange; no result is cached.
            return provision(transport, randomSource);
        } catch (CodecException e) {
            // The message accessor is looked up by its encoded name.
            String message;
            try {
                message = (String) CodecException.class
                        .getMethod(decodeName(0, 0, (byte) 0), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable t) {
                // Reflection wraps failures of the invoked method, so the underlying cause is
                // rethrown when there is one.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw sneakyThrow(cause);
                }
                throw sneakyThrow(t);
            }
            // Wraps the codec failure together with the message read above.
            throw new IdpRuntimeException(e, message, new Object[0]);
        } finally {
            // Runs after success and after every exception path.
            StringDecoder.release();
        }
    }

    private ProvisioningResult provision(HttpClient client, SecureRandomSource randomSource)
            throws CodecException, IdpNetworkException, IdpProvisioningException, NativeCallException {

        // Aborts before any key or network work when a debugger is attached.
        if (Environment.getChainProvider().isDebuggerAttached())
        {
            throw new FormattedRuntimeException(decode(new int[]{}, 17).intern());
        }

        KeyEnvelope envelope = null;
        ProvisioningPayload payload = null;

        ProvisioningResult res = null;
        StringHolder strPayload = null;

        Provisioner prov = null;

        try
        {
            // The key store's limit serves as the protocol version: it selects the provisioner
            // here and the request format below.
            prov = ProvisionerFactory.createWithConfig(this.request.getLimit(), client, this.clientId);
            envelope = prov.createCredential(
                    request.getSecret(),
                    request.getAccountName(),
                    request.getEncodedKey(),
                    request.getPublicKeyBytes(),
                    randomSource
            );

            this.request.getSecret();
            URL url = this.request.getUrl();

            // Version 5 sends the envelope bytes unwrapped and treats any reply that arrives as an
            // HTTP 200 body in that version.
            if (MobileProvisioningProtocol.PROVISIONING_PROTOCOL_V5.getVersion() == this.request.getLimit())
            {
                strPayload = client.postRaw(url, envelope.getData());

                payload = new ProvisioningPayload(
                        HttpURLConnection.HTTP_OK,
                        null,
                        strPayload.toByteArray(),
                        this.request.getLimit()
                );
            } else
            {
                strPayload = client.postWrapped(
                        url,
                        ProvisioningParser.buildLabelledString(
                                request.getLimit(),
                                request.getClientId(),
                                envelope.getData()
                        )
                );

                payload = ProvisioningParser.parseProvisioning(strPayload.toString());
            }

            // Rejects a reply whose declared version differs from the one that was requested.
            if( payload.getVersion() != this.request.getLimit() )
            {
                throw new IdpRuntimeException(decode(new int[]{}, 94).intern());
            }


            res = prov.provision(envelope, payload);
        }
        finally
        {

            // Sensitive buffers are wiped on both success and failure; each one is null-checked
            // because an earlier step may have thrown before it was assigned.
            if( envelope != null)
            {
                envelope.wipe();
            }

            if (strPayload != null)
            {

                strPayload.wipe();
            }

            if( payload != null)
            {
                payload.clear();
            }

            {
                this.request.getSecret();

            }

        }

        return res;
    }

    /**
     * Called from the static initializer, which runs before the later field declarations.
     */
    private static void initTables()
    {
        nameBytes = new byte[] {};
        static_legacy = 65;
    }

    private static int[] constants;

    /**
     * This declaration's null initializer runs after the static block, so it resets the table that
     * initTables filled; static_legacy has no initializer and keeps 65.
     */
    private static byte [] nameBytes = null;
    private static int static_legacy;

    // Rebuilds a reflective member name from the byte table.
    private static String decodeName(final int leftN, final int rightN, byte startOffset)
    {
        // With arguments (0, 0, 0), offset is 4, n is 0, leftNIdx is 103 and len is 9, so the
        // result holds 10 bytes.
        int offset = startOffset * 2 + 4;
        int n = rightN * 4;
        int leftNIdx = 103 + leftN * 2;

        byte[] table = nameBytes;

        int len = 9 - n;

        int strIdx = offset;

        byte[] newByte =  new byte[len + 1];

        // Without a table, the starting value comes from len and offset instead, and reading
        // starts one byte later.
        if (table == null)
        {
            leftNIdx = len - strIdx - 7;
            ++strIdx;
        }

        for (int i = 0; true; i++) {
            newByte[i] = (byte) leftNIdx;
            if (i == len) {
                break;
            }
            // Each next byte is the previous value minus the table byte, minus 7, truncated to a
            // byte when stored.
            leftNIdx = leftNIdx + (0 - table[strIdx] ) - 7;

            ++strIdx;
        }


        // The hibyte constructor with 0 maps each byte to the char 0 through 255 with the same low
        // eight bits.
        return new String(newByte, 0);
    }

    // Decodes an encoded string: each int pair is split into four chars and run through the block cipher.
    private static String decode(int[] encodedText, int textLen) {

        // Each pair of ints yields four chars, so the buffer holds twice as many chars as there
        // are ints.
        char[] decodedCharList = new char[encodedText.length << 1];

        // Works on a clone, so any change processBlock makes to the key array stays local to this
        // call.
        int[] legacyVariable = (int[]) constants.clone();

        for (int i = 0; i < encodedText.length; i+=2) {
        	int op1Hi = encodedText[i];
            int op1Lo = encodedText[i+1];
            // For example, op1Hi 0x00410042 splits into the chars 0x0041 and 0x0042.
            int operand1_hi16 = (op1Hi >> 16) & 0xffff;
            int operand1_lo16 = op1Hi & 0xffff;
            int operand2_hi16 = (op1Lo >> 16) & 0xffff;
            int operand2_lo16 = op1Lo & 0xffff;

            char[] alternateTable = {
                (char) operand1_hi16,
                (char) operand1_lo16,
                (char) operand2_hi16,
                (char) operand2_lo16
            };

            BlockCipher.processBlock(alternateTable, legacyVariable, false);

            decodedCharList[i << 1] = alternateTable[ 0 ];
            decodedCharList[(i << 1) + 1] = alternateTable[ 1 ];
            decodedCharList[(i << 1) + 2] = alternateTable[ 2 ];
            decodedCharList[(i << 1) + 3] = alternateTable[ 3 ];

        }


        // textLen trims the cipher output and must not exceed twice the input length, or the
        // String constructor throws.
        String decodedText = new String(decodedCharList, 0, textLen);

        return decodedText;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }


}
