/*
 * Drives a two-round device provisioning exchange over HTTP on behalf of a caller-supplied
 * PinPolicyService. execute stores the request values and calls createRequest, which serializes
 * the first request onto a CookieFetcher worker, sets phase to 10, registers this object as the
 * worker's listener, starts the worker and joins it. run dispatches on phase. Phase 10 parses the
 * first reply, builds the PIN policy and sealed key material, gets a PIN through the handler and
 * sends a second request under phase 20. Phase 20 parses that reply and fills the fields the
 * getters return. Failures travel through the shared errorCode field, which throwError sets before
 * it throws, so execute still sees a failure that run has caught.
 */
package util.auth.ops;

import android.util.Pair;

import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.net.DskppTlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.DskppPinPolicy;

import java.net.HttpCookie;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import util.codec.Checks;
import util.codec.HexCodec;
import util.device.StringHolder;
import util.entropy.SecureRandomSource;
import util.error2.CodedException;
import util.otp.store.DocumentParser;

public class NativeBinder3 implements Runnable {

    private static byte[] emptyBytes;

    private static int keyOffset;

    private static char[] encodedChars;

    private static long xorKey;

    private static int stateSeedA;

    private static int stateSeedB;

    static {
        try {
            initStatics();
            stateSeedA = 0;
            stateSeedB = 1;
            xorKey = -8686694176036697639L;
            byte[] bytes = "".getBytes("ISO-8859-1");
            char[] chars = new char[1980];
            ByteBuffer.wrap(bytes).asCharBuffer().get(chars, 0, 1980);
            encodedChars = chars;
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static final int START = 30;

    boolean listLoaded = false;

    /**
     * Passed to every CookieFetcher built by initWorker; set only by execute.
     */
    private DskppTlsConfiguration tlsConfiguration;

    private DskppPinPolicy pinPolicy;

    /**
     * Copied from the first reply in fetchParams; when true, submitPin also sends serverUrl.
     */
    private boolean pinEnabled = false;

    /**
     * Shared result code: throwError writes it, run resets it to 0 and then sets it from a caught
     * exception, and execute reads it after the worker thread has been joined.
     */
    private int errorCode = 0;

    private ParamStore requestParams = null; // The contents of the request
    private PinPolicyService responseHandler = null; // Callback to handle the response
    /**
     * Extra name/value pairs forwarded unchanged into the first request.
     */
    private List<Pair<String, SecureString>> extraParams = null;
    private List<SecureString> secureParams = null;

    private SecureString primarySecret = null;
    private SecureString secondarySecret = null;
    /**
     * Used as the worker URL in initWorker and as the third input to the seal step.
     */
    private SecureString tertiarySecret = null;

    /**
     * Built in fetchParams from the first reply; submitPin, storeResult and getPayload all rely on
     * it existing, so they are valid only after phase 10 has got that far.
     */
    private TokenExchange requestBuilder;
    /**
     * Output of TokenExchange.seal, sent as sealed data in the second request.
     */
    private String sealedData;
    private String serverUrl = null;
    private String pin = "";
    private String transactionId = "";

    /**
     * Only 10 (START / 3) and 20 (START / 3 * 2) are handled by run; any other value makes run
     * fail with code 5.
     */
    private int phase = START; // Track what the thread is doing
    /**
     * Cookies captured from the first worker, replayed on the second so both requests share the
     * server session.
     */
    private ArrayList<HttpCookie> cookies = null;
    private Session activationResult = null;
    private CookieFetcher workerThread = null;
    /**
     * Created fresh by createRequest and filled in exchange order: first request body, first
     * response body, second request body. storeResult hands the whole list to verify.
     */
    private Vector<String> collectedNames = null;
    Authenticator cryptoProvider = new CryptoServiceImpl();
    private String deviceId = null;
    private String activationUrl = null;
    private String activationState = null;
    private String statusText = null;
    private String serverNonce = null;
    private SecureString otpSeed = null;
    private String serverAddress = null;

    public NativeBinder3() {
        requestParams = null;
        responseHandler = null;
        pinEnabled = false;
    }

    /**
     * Applies the policy bounds to the trimmed PIN, both bounds inclusive. With minimum 4 and
     * maximum 8, the PIN " 123 " trims to length 3 and fails with code 12.
     */
    private void validatePin() throws CodedException {
        Checks.log(false, getClass(), decodeString(1945, 14, '\u2eff').intern());

        if (pin == null || (pin.trim().length() < pinPolicy.getMinimumLength()) || (pin.trim()
                .length() > pinPolicy.getMaximumLength())) {
            throwError(12, decodeString(1945, 14, '\u2eff').intern(), decodeString(1959, 18, '\0').intern());
        }
    }

    /**
     * Returns false for a null request or one whose isValid fails, logging each case as an error;
     * execute maps false to return code 2.
     */
    private boolean isRequestReady(final ParamStore request) {
        boolean stopProcessing = false;

        if (request == null) {
            Checks.log(true, getClass(), decodeString(7, 40, '\0').intern());
            stopProcessing = true;
        } else if (!request.isValid()) {
            Checks.log(true, getClass(), decodeString(47, 44, '\u9337').intern());
            stopProcessing = true;
        }

        return (!stopProcessing);
    }

    /**
     * Must run before any other exchange step, because it creates collectedNames and the first
     * worker. The worker is joined here, so this returns only once phase 10 has finished. A
     * failure inside run does not surface as an exception; it is left in errorCode.
     */
    private void createRequest() throws CodedException {
        collectedNames = new Vector<String>();
        initWorker(false);

        ActivationRequest params = new ActivationRequest();
        params.setSecret(
                requestParams.getSecure(ParamStore.ParamKey.PRIMARY_SECRET));
        params.setDeviceName(
                requestParams.getString(ParamStore.ParamKey.DEVICE_NAME));
        params.setDeviceModel(
                requestParams.getString(ParamStore.ParamKey.DEVICE_MODEL));
        params.setOsName(
                requestParams.getString(ParamStore.ParamKey.OS_NAME));
        params.setOsVersion(
                requestParams.getString(ParamStore.ParamKey.OS_VERSION));
        params.setAppVersion(
                requestParams.getString(ParamStore.ParamKey.APP_VERSION));
        params.setSdkVersion(
                requestParams.getString(ParamStore.ParamKey.SDK_VERSION));
        params.setExtraParams(extraParams);
        params.setLocale(requestParams.getString(ParamStore.ParamKey.LOCALE));
        params.setClientId(
                new StringHolder(requestParams.getString(ParamStore.ParamKey.CLIENT_ID)));
        params.setPlatform(
                requestParams.getString(ParamStore.ParamKey.PLATFORM));

        requestActivation(workerThread, params, secureParams);

        // Set before start so the listener callback sees phase 10.
        phase = START / 3;
        workerThread.setListener(this);
        workerThread.start();

        try {
            Checks.log(false, getClass(), decodeString(116, 27, '\0').intern());
            workerThread.join();
        } catch (Exception e) {
            // An interrupted join reuses whatever code is already in errorCode rather than a fixed
            // one.
            throwError(errorCode, decodeString(143, 24, '\ue2d1').intern(), decodeString(167, 28, '\0').intern());
        } finally {
            // The request's secret material is wiped whether or not the join succeeded.
            params.wipe();
        }

        return;
    }

    /**
     * Handles the second reply: checks it against the expected message type, stores its fields,
     * then reports the transaction id through onComplete. With no entries in the reply, that id
     * stays "".
     */
    private void loadPinPolicy() throws CodedException {
        Checks.log(false, getClass(), decodeString(336, 29, '\u805a').intern());

        processResult(20, decodeString(365, 27, '\0').intern());
        storeResult(20);

        if (responseHandler != null) {
            responseHandler.onComplete(getTransactionId());
        }
    }

    /**
     * SERVER_PIN policies ask the handler for a PIN and keep it in pin. Any other type only
     * informs the handler, so pin keeps its earlier value, "" unless the handler changed nothing.
     * Needs pinPolicy, so fetchParams must run first.
     */
    private void applyPinPolicy() {
        if (responseHandler != null) {
            if (pinPolicy.getPinType() == DskppPinPolicy.PinType.SERVER_PIN) {
                pin = responseHandler.getPin(pinPolicy);
            } else {
                responseHandler.onPinPolicy(pinPolicy);
            }
        }
    }

    /**
     * Phase 10 work. The order matters: the reply must be parsed before its challenge is read,
     * fetchParams must build pinPolicy before applyPinPolicy and verifyPinPolicy use it, and
     * cookies must be read from the first worker before submitPin replaces it.
     */
    private void performActivation() throws CodedException, URISyntaxException {
        processResult(10, decodeString(249, 24, '\ua1a6').intern());

        ProvisioningResponse response = (ProvisioningResponse) activationResult;
        // A null response gives the handler a null challenge instead of failing here.
        SecureString qrEncoding = (response == null) ? null : response.getChallenge();

        ArrayList<Pair<String, SecureString>> params = new ArrayList<Pair<String, SecureString>>();

        if (responseHandler != null) {
            // Any non-zero result from the handler aborts with code 14; for example, a handler
            // returning 1 ends phase 10 before any PIN work.
            int resultFlags = responseHandler.collectParams(qrEncoding, params);
            if (resultFlags != 0) {
                throwError(14, decodeString(273, 26, '\0').intern(), decodeString(299, 37, '\0').intern());
            }
        }

        fetchParams(START / 3);

        try {
            applyPinPolicy();
        } catch (IdpRuntimeException e) {
            // A runtime failure inside the handler's PIN callbacks becomes code 15.
            throw new CodedException(15);
        }

        verifyPinPolicy();

        cookies = workerThread.getCookies();

        // Do we have a pin to validate?
        if (hasPinValue() == true) {
            validatePin();
            submitPin(pin, params);
        } else {
            submitPin("", params);
        }

        // Wipes the first reply's data once the second request has completed.
        response.wipe();

        return;
    }

    /**
     * Parses the current worker's response body, using its declared response type, into
     * activationResult. The field is cleared before parsing, so a failed parse leaves no earlier
     * reply in place.
     */
    private void requestRegistration() throws CodedException
    {
        String deviceKeyEnc = workerThread.getResponseBody();
        Checks.log(false, getClass(), decodeString(660, 35, '\0').intern() + deviceKeyEnc);

        activationResult = null;
        HexCodec.decode(deviceKeyEnc);

        Session session = cryptoProvider.parseResponse(decodeString(626, 3, '\0').intern(), workerThread.getResponseType(), deviceKeyEnc);
        activationResult = session;
    }


    /**
     * Maps the worker status: 0 passes, 3 gives code 4, 2 gives code 8, and any other non-zero
     * value gives code 5. Code 4 is outside execute's accepted set, so callers finally see 5.
     */
    private void handleStatus() throws CodedException {
        Checks.log(false, getClass(), decodeString(695, 15, '\0').intern());

        int status = workerThread.getStatus();

        if (status == 3) {
            throwError(4, decodeString(695, 15, '\0').intern(), decodeString(710, 36, '\uea48').intern());
        }

        if (status == 2) {
            throwError(8, decodeString(695, 15, '\0').intern(), decodeString(746, 32, '\0').intern());
        }

        if (status != 0) {
            throwError(5, decodeString(695, 15, '\0').intern(), decodeString(778, 31, '\u4de8').intern());
        }
    }

    /**
     * A successful reply returns at once. Otherwise the reply is read as a StatusResponse and its
     * status string is matched against three known values, giving codes 9, 10 or 11; any other
     * status gives code 5.
     */
    private void handleResponseType() throws CodedException {
        String callerName = decodeString(809, 17, '\0').intern();

        Checks.log(false, getClass(), callerName);

        if (activationResult.isSuccess()) {
            Checks.log(false, getClass(), decodeString(826, 26, '\uf704').intern());
            return;
        }

        String activationErrorStatus = ((StatusResponse) activationResult).getStatus();

        if (activationErrorStatus.equals(decodeString(852, 20, '\ua65c').intern())) {
            throwError(9, callerName, decodeString(872, 31, '\0').intern());
        } else if (activationErrorStatus.equals(decodeString(903, 25, '\ud587').intern())) {
            throwError(10, callerName, decodeString(928, 36, '\u6798').intern());
        } else if (activationErrorStatus.equals(decodeString(964, 5, '\0').intern())) {
            throwError(11, callerName, decodeString(969, 16, '\u6d23').intern());
        } else {
            throwError(5, callerName, decodeString(985, 16, '[').intern());
        }
    }

    /**
     * True only for a non-null, non-empty PIN; whitespace alone counts as a value here.
     */
    private boolean hasPinValue() {
        if ((pin == null) || (pin.length() == 0)) {
            return false;
        }

        return true;
    }

    /**
     * Phase dispatcher. Exceptions are not rethrown, only turned into errorCode, so whoever joins
     * the worker must read errorCode.
     */
    @Override
    public void run() {
        errorCode = 0;

        try {
            if (phase == START / 3) {
                Checks.log(false, getClass(), decodeString(439, 40, '\u86fc').intern());
                performActivation();
            } else if (phase == START / 3 * 2) {
                Checks.log(false, getClass(), decodeString(479, 43, '\0').intern());
                loadPinPolicy();
            } else {
                throw new CodedException(5, decodeString(522, 15, '\0').intern());
            }
        } catch (CodedException te) {
            Checks.log(true, getClass(), decodeString(537, 1, '\u3060').intern() + te.getMessage());
            errorCode = te.getCode();
        } catch (URISyntaxException e) {
            errorCode = 5;
        }

        // Wipes the parsed reply after either branch, whether it succeeded or a CodedException or
        // URISyntaxException was handled.
        if (activationResult != null) {
            activationResult.wipe();
        }
    }

    public String getServerNonce() {
        // Return the extracted nonce
        return serverNonce;
    }

    public String getStatusText() {
        // Return the extracted status
        return statusText;
    }

    /**
     * With a non-zero minimum, a PIN outside [min, max] after trimming fails with code 5 if it has
     * characters and code 6 if it is null or empty. With minimum 0, any non-empty PIN fails with
     * code 7; for example, a minimum of 0 and the PIN "1234" gives 7.
     */
    public void verifyPinPolicy() throws CodedException {
        Checks.log(false, getClass(), decodeString(1423, 47, '\uaf9f').intern());

        int policyLength = pinPolicy.getMinimumLength();

        if (policyLength != 0) {
            Checks.log(false, getClass(), decodeString(1470, 61, '\0').intern());
            if ((pin == null) || (pin.trim().length() < pinPolicy.getMinimumLength()) || (pin.trim()
                    .length() > pinPolicy.getMaximumLength())) {
                if (pin != null && pin.length() != 0) {
                    Checks.log(true, getClass(), decodeString(1641, 68, '\uc7da').intern());
                    throwError(5, decodeString(1423, 47, '\uaf9f').intern(), decodeString(1602, 39, '\0').intern());
                } else {
                    Checks.log(true, getClass(), decodeString(1531, 71, '\u7503').intern());
                    throwError(6, decodeString(1423, 47, '\uaf9f').intern(), decodeString(1602, 39, '\0').intern());
                }
            }
        } else {
            Checks.log(false, getClass(), decodeString(1709, 71, '\u01f7').intern());
            if (pin != null) {
                if (pin.length() > 0) {
                    Checks.log(true, getClass(), decodeString(1780, 110, '\u438a').intern());
                    throwError(7, decodeString(1423, 47, '\uaf9f').intern(), decodeString(1890, 55, '\u114a').intern());
                }
            }
        }
    }

    public String getServerAddress() {
        // Return the extracted address
        return serverAddress;
    }

    public String getTransactionId() {
        // Return the extracted id
        return transactionId;
    }

    public String getActivationState() {
        return activationState;
    }

    public String getActivationUrl() {
        // Return the extracted url
        return activationUrl;
    }

    /**
     * Stores the code in the field before throwing, so callers that catch and ignore the
     * exception, as execute does, still see it. The message is the simple class name, a separator,
     * the caller label, a second separator and the detail.
     */
    public void throwError(int errorCode, String caller, String errorMessage) throws CodedException {
        this.errorCode = errorCode;
        throw new CodedException(this.errorCode,
                getClass().getSimpleName() + decodeString(1977, 1, '\0').intern() + caller +
                        decodeString(1978, 2, '\u8b76').intern() + errorMessage);
    }

    /**
     * Returns a fixed name taken from the encoded table.
     */
    public String getTypeName() {
        return decodeString(0, 7, '\0').intern();
    }

    /**
     * Replaces workerThread with a new CookieFetcher, so per-request state such as body and
     * cookies starts empty. Content type and Accept are set to the same value.
     */
    private void initWorker(boolean installKey) {
        Checks.log(false, getClass(), decodeString(538, 21, '\u4c32').intern() + tertiarySecret);
        workerThread = new CookieFetcher(installKey, tlsConfiguration);
        workerThread.setUrl(this.tertiarySecret);
        workerThread.setContentType(decodeString(559, 21, '\u434f').intern());
        workerThread.setAccept(decodeString(559, 21, '\u434f').intern());
        workerThread.setUserAgent(decodeString(580, 18, '\u49cd').intern());
        workerThread.setMethod(decodeString(598, 8, '\u4bcf').intern());
    }

    // Builds a name from the embedded byte table
    private static String decodeChunk(short base, byte lengthIndex, short start) {
        int value = base * 2 + 116;
        int lengthOffset = lengthIndex * 4;
        int index = 4 - start * 4;
        byte[] source = emptyBytes;
        byte[] out = new byte[8 - lengthOffset];
        int last = 7 - lengthOffset;
        int position = 0;

        if (source == null) {
            index++;
            value = last + value + 2;
        }

        while (true) {
            out[position] = (byte) value;
            if (position == last) {
                return new String(out, 0);
            }

            byte step = source[index];
            position++;
            index++;
            value = value + step + 2;
        }
    }

    /**
     * Each output char is the table char at offset + i, XORed with the low bits of i * xorKey and
     * then with key. At i = 0 the product is 0, so the first char is just the table char XOR key.
     * offset + length must stay within the 1980-char table.
     */
    private static String decodeString(int offset, int length, char key) {
        char[] chars = new char[length];

        for (int i = 0; i < length; ++i) {
            chars[i] = (char) (encodedChars[offset + i] ^ (int) ((long) i * xorKey) ^ key);
            stateSeedA = (stateSeedB + 107) % 128;
        }

        return new String(chars);
    }

    private static void initStatics() {
        emptyBytes = new byte[]{};
        keyOffset = 113;
    }

    /**
     * The cast to T is erased at run time, so a checked Throwable escapes without being declared
     * or wrapped. The RuntimeException return type lets callers write throw at the call site.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Serializes the given request through cryptoProvider and installs it as the worker's request
     * body. It also appends the body to collectedNames, which must already exist. On any failure
     * the exception's message is fetched and reported as code 5.
     */
    private void requestActivation(CookieFetcher activationWorker, Session requestBuilder, List<SecureString> secureParams) throws CodedException {
        String input_otp_envx = decodeString(606, 20, '\0').intern();
        Checks.log(false, getClass(), input_otp_envx);

        try {
            // The provider is loaded with the bundles only on the first call. The second call
            // passes null, and by then the load is already done.
            ensureListLoaded(secureParams);

            String devKey = cryptoProvider.serialize(decodeString(626, 3, '\0').intern(), requestBuilder);

            Checks.log(false, getClass(), decodeString(629, 31, '\0').intern());
            activationWorker.setRequestBody(devKey);

            collectedNames.addElement(devKey);
        } catch (Exception e) {
            String message;
            // The message accessor is resolved by name through reflection
            try {
                message = (String) Exception.class
                        .getMethod(decodeChunk((short) 0, (byte) 0, (short) 0), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable t) {
                // A reflective call that fails wraps the real error as its cause; that cause is
                // rethrown unchanged, or the wrapper itself if there is none.
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrowUnchecked(cause);
                }
                throw rethrowUnchecked(t);
            }
            throwError(5, input_otp_envx, message);
        }
    }

    /**
     * Builds and sends the second request on a new worker and joins it, so this returns only after
     * phase 20 has run. The key store carries the device id and the client nonce, key data and key
     * info from the first exchange, plus the sealed data, the PIN and the handler's parameters.
     */
    private void submitPin(String pin, List<Pair<String, SecureString>> responseParams) throws CodedException {
        initWorker(false);
        workerThread.setCookies(cookies);

        // requestBuilder must have been prepared by fetchParams; otherwise the request is refused
        // with code 5.
        if (!requestBuilder.isReady()) {
            throwError(5, decodeString(195, 24, '\0').intern(), decodeString(219, 30, '\0').intern());
        }

        SecureKeyStore keyStore = new SecureKeyStore();

        // Construct the final post body
        keyStore.setDeviceId(deviceId);
        keyStore.setClientNonce(new StringHolder(requestBuilder.getClientNonce()));
        keyStore.setSecret(this.primarySecret);
        keyStore.setKeyData(requestBuilder.getKeyData());
        keyStore.setKeyInfo(requestBuilder.getKeyInfo());
        keyStore.setSealedData(new StringHolder(this.sealedData));
        keyStore.setPin(pin);
        keyStore.setExtraParams(responseParams);

        if (pinEnabled) {
            keyStore.setServerUrl(serverUrl);
        }

        requestActivation(workerThread, keyStore, null);

        // Switched to 20 before start so the listener sees the second phase.
        phase = START / 3 * 2;
        workerThread.setListener(this);
        workerThread.start();

        try {
            workerThread.join();
        } catch (Exception e) {
            throwError(5, decodeString(195, 24, '\0').intern(),
                    decodeString(167, 28, '\0').intern());
        } finally {
            // Wiped in finally so the PIN and secrets are cleared even if the join fails.
            keyStore.wipe();
        }
    }

    /**
     * The device id in the second reply must equal the one from the first, or the step fails. Only
     * the first entry is read. verify gets every body recorded in collectedNames, in exchange
     * order, together with the reply's IV and token.
     */
    private void storeResult(final int nextPhase) throws CodedException {
        try {
            if (((PinSecretStore) activationResult).getDeviceId().equals(deviceId) == false) {
                throwError(5, decodeString(392, 23, '\uef11').intern(), decodeString(415, 24, '\0').intern());
            }

            EntryList entries = ((PinSecretStore) activationResult).getEntries(0);
            if (entries.size() > 0) {
                Settings2 netResult = entries.get(0);

                activationUrl = netResult.getUrl();
                activationState = netResult.getState();
                otpSeed = netResult.getSeed();
                serverAddress = netResult.getAddress();
                statusText = netResult.getStatus();
                serverNonce = netResult.getNonce();

                SecureString response_ivx =
                        ((PinSecretStore) activationResult).getIv();
                SecureString response_token =
                        ((PinSecretStore) activationResult).getToken();

                // copyInto keeps Vector order, so with three recorded bodies tokenNames[0] is the
                // first request and tokenNames[2] is the second.
                String[] tokenNames = new String[collectedNames.size()];
                collectedNames.copyInto(tokenNames);
                requestBuilder.verify(tokenNames,
                        response_ivx,
                        response_token);

                transactionId = (netResult.getTransactionId());
            }
        } catch (Exception e) {
            String message;
            try {
                message = (String) Exception.class
                        .getMethod(decodeChunk((short) 0, (byte) 0, (short) 0), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrowUnchecked(cause);
                }
                throw rethrowUnchecked(t);
            }
            // Any failure in the block, including a verify failure, is reported as code 5 with the
            // exception's message.
            throwError(5, decodeString(392, 23, '\uef11').intern(), message);
        }
    }

    /**
     * Returns 3 for a null request or handler, and 2 for a request that fails isRequestReady,
     * before any field is changed. Otherwise it copies the inputs, runs the whole exchange
     * synchronously and returns errorCode, with 0 meaning success.
     */
    public int execute(ParamStore request, List<Pair<String, SecureString>> extras, List<SecureString> bundles,
            PinPolicyService handler, DskppTlsConfiguration configuration) {
        if (request == null || handler == null) {
            return 3;
        }

        if (!isRequestReady(request)) {
            return 2;
        }

        requestParams = request;
        responseHandler = handler;
        extraParams = extras;
        secureParams = bundles;
        tlsConfiguration = configuration;
        primarySecret = request.getSecure(ParamStore.ParamKey.PRIMARY_SECRET);
        secondarySecret = request.getSecure(ParamStore.ParamKey.SECONDARY_SECRET);
        tertiarySecret = request.getSecure(ParamStore.ParamKey.TERTIARY_SECRET);
        serverUrl = request.getString(ParamStore.ParamKey.SERVER_URL);

        try {
            // Failures inside the worker thread never reach here as exceptions; they show up only
            // in errorCode.
            createRequest();
        } catch (CodedException e) {
            // errorCode already holds the failure
        }

        // Codes outside this set are reported as a generic failure
        switch (errorCode) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 14:
            case 15:
                break;
            default:
                // For example, status 3 in handleStatus sets code 4, which is not listed, so
                // execute returns 5.
                errorCode = 5;
                break;
        }

        if (errorCode != 0) {
            Checks.log(true, getClass(), decodeString(91, 25, '\0').intern() + Integer.toString(errorCode));
        }

        return errorCode;
    }

    /**
     * Reads the first reply's key-exchange fields and device id and derives the PIN type. A server
     * PIN wins; minimum and maximum both 0 gives NO_PIN; anything else gives USER_PIN, so 4 and 6
     * without a server PIN is USER_PIN. Then every required field is checked and the token
     * exchange material is sealed.
     */
    private void fetchParams(final int nextPhase) throws CodedException {
        String caller = decodeString(1107, 23, '\u7aa8').intern();
        String responseBody = workerThread.getResponseBody();
        // The response body is recorded after the first request body, keeping the exchange order
        // storeResult relies on.
        collectedNames.addElement(responseBody);

        ProvisioningResponse response = (ProvisioningResponse) activationResult;
        SecureString nonce = response.getNonce();
        SecureString serverId = response.getServerId();
        SecureString keyType = response.getKeyType();
        SecureString algorithm = response.getAlgorithm();
        SecureString publicKey = response.getPublicKey();
        SecureString keyPackage = response.getKeyPackage();
        deviceId = response.getDeviceId();
        boolean serverPin = response.isServerPin();
        DskppPinPolicy.PinComplexity complexity = response.getPinComplexity();
        int minLength = response.getPinMinLength();
        int maxLength = response.getPinMaxLength();

        // pinPolicy is set before the field checks below, so it stays set even if one of those
        // checks fails.
        if (serverPin) {
            pinPolicy = new DskppPinPolicy(DskppPinPolicy.PinType.SERVER_PIN, complexity, minLength, maxLength);
        } else if (minLength == 0 && maxLength == 0) {
            pinPolicy = new DskppPinPolicy(DskppPinPolicy.PinType.NO_PIN, complexity, minLength, maxLength);
        } else {
            pinPolicy = new DskppPinPolicy(DskppPinPolicy.PinType.USER_PIN, complexity, minLength, maxLength);
        }

        pinEnabled = response.isPinEnabled();

        if (HexCodec.isEmpty(nonce)) {
            throwError(5, caller, decodeString(1130, 40, '\u4907').intern());
        }
        if (HexCodec.isEmpty(keyType)) {
            throwError(5, caller, decodeString(1170, 37, '\uc369').intern());
        }
        if (HexCodec.isEmpty(serverId)) {
            throwError(5, caller, decodeString(1207, 36, '\0').intern());
        }
        if (HexCodec.isEmpty(algorithm)) {
            throwError(5, caller, decodeString(1243, 39, '\0').intern());
        }
        if (HexCodec.isEmpty(publicKey)) {
            throwError(5, caller, decodeString(1282, 35, '\u2fa4').intern());
        }
        if (HexCodec.isEmpty(keyPackage)) {
            throwError(5, caller, decodeString(1317, 33, '\0').intern());
        }
        if (HexCodec.isBlank(deviceId)) {
            throwError(5, caller, decodeString(1350, 33, '\0').intern());
        }
        // Bounds are checked only for order; equal bounds such as 4 and 4 pass.
        if (minLength > maxLength) {
            throwError(5, caller, decodeString(1383, 25, '\u63f9').intern());
        }
        // A server PIN with minimum -1 is rejected with code 5.
        if (response.isServerPin()) {
            if (minLength == -1) {
                throwError(5, caller, decodeString(1408, 15, '\u3ff7').intern());
            }
        }

        requestBuilder = new TokenExchange(publicKey, nonce, keyType, keyPackage, cryptoProvider);
        try {
            // The client nonce gets as many random bytes as the exchange asks for, and must be set
            // before seal, which uses it.
            byte[] nonceBytes = new SecureRandomSource().nextBytes(requestBuilder.getNonceLength());
            requestBuilder.setNonce(nonceBytes);
            sealedData = requestBuilder.seal(primarySecret, secondarySecret, tertiarySecret);
        } catch (Exception e) {
            StringBuilder builder = new StringBuilder().append(decodeString(537, 1, '\u3060').intern());
            String message;
            try {
                message = (String) Exception.class
                        .getMethod(decodeChunk((short) 0, (byte) 0, (short) 0), (Class<?>[]) null)
                        .invoke(e, (Object[]) null);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) {
                    throw rethrowUnchecked(cause);
                }
                throw rethrowUnchecked(t);
            }
            throwError(5, caller, builder.append(message).toString());
        }
    }

    /**
     * Common reply pipeline for both phases: the HTTP status must be 0, the body is parsed into
     * activationResult, its message type must equal caller, and a reply that is not a success is
     * mapped to an error code.
     */
    private void processResult(final int nextPhase, final String caller) throws CodedException {
        String requestId = workerThread.getStatusLine();

        Checks.log(false, getClass(), decodeString(1090, 17, '\uaf2c').intern() + requestId);

        handleStatus();
        requestRegistration();
        verifyValue(caller);
        handleResponseType();
    }

    public SecureString getOtpSeed() {
        return this.otpSeed;
    }

    /**
     * Loads the provider's definitions once per instance; listLoaded is set only after load
     * returns, so a failed load is tried again on the next call.
     */
    private void ensureListLoaded(final List<SecureString> bundles) throws CodedException {
        if (!listLoaded) {
            cryptoProvider.load(new DocumentParser(), bundles);
            listLoaded = true;
        }
    }

    /**
     * Fails with code 5 if there is no parsed reply, if it has no message type, or if the type
     * differs from callee; compareTo returning 0 means the strings are equal.
     */
    private void verifyValue(final String callee) throws CodedException {
        Checks.log(false, getClass(), decodeString(1001, 18, '\0').intern());

        if (activationResult == null) {
            throwError(5, decodeString(1001, 18, '\0').intern(), decodeString(1019, 26, '\u5ce0').intern());
        }

        String serializedTerms = activationResult.getMessageType();
        if (serializedTerms == null) {
            throwError(5, decodeString(1001, 18, '\0').intern(), decodeString(1045, 12, '\u8f45').intern());
        }

        int compareValue = serializedTerms.compareTo(callee);

        if (compareValue != 0) {
            throwError(5, decodeString(1001, 18, '\0').intern(), decodeString(1057, 33, '\uf048').intern());
        }
    }

    /**
     * Delegates to the token exchange, so it needs fetchParams to have run first.
     */
    public byte[] getPayload() {
        return requestBuilder.getPayload();
    }
}
