/*
 * Runs one key-provisioning exchange for a single request. The constructor copies the request's
 * keys, secrets and settings into a parameter store. getResult hands control to doProvision, which
 * activates a session built by the message factory, passes the key details the server sent to the
 * app callback, and wraps the returned payload together with the collected PIN into a
 * protocol-version-1 result. During activation the session calls the anonymous PinPolicyService,
 * which routes policy strings, PIN requests and policy extensions to the request's provisioning
 * callback. A PIN request must run before the payload is built, because buildResponse consumes the
 * PIN stored in lastResult.
 */
package util.provisioning2;

import android.os.Handler;
import android.util.Pair;

import com.welrotec.idp.mobile.core.IdpNetworkException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.net.DskppTlsConfiguration;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.provisioning.DskppKeyInformation;
import com.welrotec.idp.mobile.otp.provisioning.DskppPinPolicy;
import com.welrotec.idp.mobile.otp.provisioning.DskppProvisioningCallback;
import com.welrotec.idp.mobile.otp.provisioning.DskppProvisioningProtocol;

import java.util.List;
import java.util.concurrent.Semaphore;

import util.internal.core.codec.CharScrambler;
import util.fingerprint.crypto.CipherEngine;
import util.auth.ops.ParamStore;
import util.auth.ops.PinPolicyService;
import util.auth.ops.ProvisioningSession;
import util.errors3.FormattedRuntimeException;
import util.pin.PinAuthenticator;
import util.entropy.SecureRandomSource;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import util.device.ByteArrayHolder;
import util.internal.core.types.DataUtils;
import util.device.StringHolder;

/**
 * One instance serves one request: the constructor fills h_parms once, and lastResult keeps
 * whatever PIN the latest request stored until buildResponse wipes it.
 */
public class DskppProvisioner implements ProvisioningResultProvider {
    // table used to decode reflectively looked-up method names
    private static byte[] nameTable;
    private static int nameSeed;
    // control-flow state; the parity checks on it guard trap branches
    private static int flowState;
    /**
     * flowSeed and flowState are static, so every instance and every thread reads and rewrites the
     * same two values; each update reduces its result with % 128.
     */
    private static int flowSeed;
    /**
     * These four chars are passed to CharScrambler.scramble in the order first, second, third,
     * fourth for every pair of chars that unscramble processes, and nowhere else.
     */
    private static char keyFourth;
    private static char keyFirst;
    private static char keyThird;
    private static char keySecond;

    static {
        initNameTable();
        flowState = 0;
        flowSeed = 1;
        keyFourth = '\u49ea';
        keyFirst = '\u5d14';
        keyThird = '\u7a8d';
        keySecond = '\ud30b';
    }

    /**
     * Stored exactly as given and handed unchanged to the session's activate call in doProvision.
     */
    private final DskppTlsConfiguration tlsConfig;
    /**
     * Source of the Handler, the provisioning callback, the query name and the protocol limit; the
     * anonymous callbacks reach it through getRequest.
     */
    private final ProvisioningRequest request;
    /**
     * createMessage on this factory produces the session that doProvision activates and then reads
     * for key details and payload.
     */
    private MessageFactory fctry_msg = new MessageFactory();
    /**
     * Filled only by the constructor and passed whole to activate, so any value that activation
     * needs must be placed here at construction.
     */
    private final ParamStore h_parms = new ParamStore();
    /**
     * buildResponse serializes and then wipes this value, so it stays null unless activation
     * triggered a local or server PIN request.
     */
    private PinAuthenticator lastResult = null;         // set by the PIN callbacks

    /**
     * Handed to activate as its callback object; the session calls these methods while activation
     * is running. callbackSeed and callbackState are static in this anonymous class, so instances
     * of the outer class share them.
     */
    private final PinPolicyService w_ppCallback = new PinPolicyService() {
        private static int callbackSeed = 1;
        private static int callbackState;

        @Override
        public void onPolicyStringReady(final String w_ppStr) {
            callbackSeed = (callbackState + 115) % 128;
            // The Handler may be null; in that case the if block is skipped and the direct call at
            // the end runs instead.
            final Handler h_handler = getRequest(DskppProvisioner.this).getHandler();
            final DskppProvisioningCallback h_callback = getRequest(DskppProvisioner.this).getProvisioningCallback();
            if (h_handler != null) {
                int cur = callbackState;
                int low = cur & 0x3f;
                int high = -(-(cur ^ 0x3f | low));
                int sum = ((low | high) << 1) - (high ^ low);
                callbackSeed = sum % 128;
                if (sum % 2 == 0) {
                    h_handler.getLooper().getThread();
                    Thread.currentThread();
                    throw null;
                }
                // Posting and then waiting from the Handler's own thread would deadlock, because
                // the posted Runnable could not run while that thread is blocked in acquire.
                if (h_handler.getLooper().getThread() != Thread.currentThread()) {
                    // With zero permits, acquire blocks until the Runnable releases one.
                    final Semaphore semaphore = new Semaphore(0);
                    h_handler.post(new Runnable() {
                        private static int runSeed = 1;
                        private static int runState;

                        @Override
                        public void run() {
                            h_callback.onPolicyStringProvided(getRequest(DskppProvisioner.this).getQueryName(), new StringHolder(w_ppStr));

                            // The release comes after onPolicyStringProvided returns, so the
                            // waiting thread resumes only after the app has received the string.
                            semaphore.release();
                            int cur = runState;
                            int mixed = cur ^ 0x3d;
                            int carry = (cur & 0x3d | mixed) << 1;
                            int negated = -mixed;
                            int sum = (carry & negated) + (carry | negated);
                            runSeed = sum % 128;
                            if (sum % 2 == 0) {
                                throw null;
                            }
                        }
                    });

                    try {
                        semaphore.acquire();
                        int seed = callbackSeed;
                        callbackState = (((seed | 0x2b) << 1) - (seed ^ 0x2b)) % 128;
                    } catch (final InterruptedException e) {
                        // an interrupted wait only skips the state update
                    }
                    int seed = callbackSeed;
                    int seedLow = seed & 0x5f;
                    int seedHigh = -(-(seed | 0x5f));
                    int total = (seedLow ^ seedHigh) + ((seedHigh & seedLow) << 1);
                    callbackState = total % 128;
                    if (total % 2 != 0) {
                        throw null;
                    }

                    // Returning here keeps the direct call below from delivering the string a
                    // second time.
                    return;
                }
            }

            // Direct path, taken when there is no Handler or when the current thread already is
            // the Handler's thread.
            h_callback.onPolicyStringProvided(getRequest(DskppProvisioner.this).getQueryName(), new StringHolder(w_ppStr));
            int cur = callbackState;
            int flipped = cur & ~0x41 | ~cur & 0x41;
            int carry = (cur & 0x41) << 1;
            callbackSeed = (((flipped | carry) << 1) - (carry ^ flipped)) % 128;
        }


        @Override
        public String getPolicyString(final DskppPinPolicy w_ppRef) {
            int cur = callbackState;
            int sum = (cur & 0x25) + (cur | 0x25);
            callbackSeed = sum % 128;
            int parity = sum % 2;
            final String v_PPStr = accessServerPin(DskppProvisioner.this, w_ppRef);
            if (parity == 0) {
                int trap = 94 / 0;
            }
            int seed = callbackSeed;
            int mixed = seed ^ 9;
            int carry = (seed & 9 | mixed) << 1;
            int negated = -mixed;
            int total = (carry ^ negated) + ((carry & negated) << 1);
            callbackState = total % 128;
            if (total % 2 != 0) {
                int trap = 8 / 0;
            }
            return v_PPStr;
        }

        @Override
        public void applyPolicy(final DskppPinPolicy w_ppRef) {
            int cur = callbackSeed;
            int sum = ((cur ^ 7 | cur & 7) << 1) - (~cur & 7 | cur & ~7);
            callbackState = sum % 128;
            if (sum % 2 != 0) {
                accessLocalPin(DskppProvisioner.this, w_ppRef);
                throw null;
            }
            accessLocalPin(DskppProvisioner.this, w_ppRef);
            int next = callbackState + 69;
            callbackSeed = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
        }


        @Override
        public int onPolicyExtension(final SecureString extnFrom, final List<Pair<String, SecureString>> extnData) {
            int cur = callbackState;
            int low = cur & 0x73;
            int high = (cur | 0x73) & ~low;
            // Default answer for the direct path; it changes to 0 only in the accepted branch with
            // even parity.
            int result = 1;
            int carry = -(-(low << 1));
            int sum = (high ^ carry) + ((high & carry) << 1);
            callbackSeed = sum % 128;
            final Handler handler;
            final DskppProvisioningCallback callback;
            if (sum % 2 == 0) {
                handler = getRequest(DskppProvisioner.this).getHandler();
                callback = getRequest(DskppProvisioner.this).getProvisioningCallback();
                int trap = 53 / 0;
            } else {
                handler = getRequest(DskppProvisioner.this).getHandler();
                callback = getRequest(DskppProvisioner.this).getProvisioningCallback();
            }
            // Same thread test as in onPolicyStringReady: post and wait only when a Handler exists
            // and belongs to another thread.
            if (handler != null && handler.getLooper().getThread() != Thread.currentThread()) {
                final Semaphore semaphore = new Semaphore(0);
                // A one-element array lets the Runnable, which can capture only effectively final
                // locals, hand its outcome back to the waiting thread.
                final int[] v_results = new int[1];

                handler.post(new Runnable() {
                    private static int runSeed = 1;
                    private static int runState;

                    @Override
                    public void run() {
                        int cur = runSeed;
                        int carry = (cur | 0x4f) << 1;
                        int negated = -(~cur & 0x4f | cur & ~0x4f);
                        runState = (((carry | negated) << 1) - (negated ^ carry)) % 128;
                        int outcome;
                        if (callback.onPolicyExtensionProvided(getRequest(DskppProvisioner.this).getQueryName(), extnFrom, extnData)) {
                            int state = runState;
                            int low = state & 0x23;
                            int high = -(-(state ^ 0x23 | low));
                            int sum = (low & high) + (high | low);
                            runSeed = sum % 128;
                            if (sum % 2 != 0) {
                                outcome = 0;
                            } else {
                                outcome = 1;
                            }
                        } else {
                            int seed = runSeed;
                            runState = ((seed ^ 0xa) + ((seed & 0xa) << 1) - 1) % 128;
                            outcome = 1;
                        }
                        // Written before release; a Semaphore release happens-before the matching
                        // acquire, so the waiter reads this value after acquire returns.
                        v_results[0] = outcome;
                        semaphore.release();
                        int state = runState;
                        int sum = (state & ~0x2b | ~state & 0x2b) + ((state & 0x2b) << 1);
                        runSeed = sum % 128;
                        if (sum % 2 == 0) {
                            throw null;
                        }
                    }
                });

                try {
                    semaphore.acquire();
                } catch (final InterruptedException e) {
                    // An interrupted wait answers 1 without reading v_results, since the Runnable
                    // may not have run yet.
                    return 1;
                }
                int state = callbackState;
                int seedAfter = ((state & 0x4d) + (state | 0x4d)) % 128;
                callbackSeed = seedAfter;
                int seedLow = seedAfter & 0x71;
                int seedHigh = (seedAfter | 0x71) & ~seedLow;
                int doubled = -(-(seedLow << 1));
                int stateAfter = ((seedHigh & doubled) + (doubled | seedHigh)) % 128;
                callbackState = stateAfter;
                // Read only after the semaphore has been acquired, so this is the value the
                // Runnable stored.
                final int z_Disc = v_results[0];
                int stateLow = stateAfter & 5;
                int total = stateLow + (stateAfter ^ 5 | stateLow);
                callbackSeed = total % 128;
                if (total % 2 == 0) {
                    throw null;
                }
                return z_Disc;
            }
            // Direct path, taken with no Handler or when the current thread is the Handler's
            // thread.
            if (callback.onPolicyExtensionProvided(getRequest(DskppProvisioner.this).getQueryName(), extnFrom, extnData)) {
                int seed = callbackSeed;
                int both = seed & 0x63;
                int shifted = (seed ^ 0x63 | both) << 1;
                int negated = -(~both & (seed | 0x63));
                int total = (shifted & negated) + (shifted | negated);
                callbackState = total % 128;
                if (total % 2 == 0) {
                    result = 0;
                }
                // This overwrites the callbackState computed just above; only the parity test that
                // came before it uses the earlier value.
                seed += 45;
                callbackState = seed % 128;
            } else {
                int seed = callbackSeed;
                callbackState = (((seed | 0x55) << 1) - (seed ^ 0x55)) % 128;
            }
            int state = callbackState;
            int last = (state & 0x39) + (state | 0x39);
            callbackSeed = last % 128;
            if (last % 2 == 0) {
                int trap = 22 / 0;
            }
            return result;
        }
    };

    /**
     * Copies the request into h_parms. Without a tertiary key, the endpoint URL and the primary
     * and secondary keys are stored; with one, only the tertiary key is stored, as a String. Each
     * key is cast to StringHolder, so a key of any other type fails here with ClassCastException.
     */
    public DskppProvisioner(final ProvisioningRequest req, final DskppTlsConfiguration tls) {
        // ensure parameters are set
        DataUtils.requireAllNotNull(req);
        this.request = req;
        this.tlsConfig = tls;

        // initialize parameter store
        if (req.getTertiaryKey() == null) {
            final StringHolder primSeed = (StringHolder) req.getPrimaryKey();
            final StringHolder secdSeed = (StringHolder) req.getSecondaryKey();
            final StringHolder sUrl = new StringHolder(req.getEndpointUrl().toString());
            h_parms.put(ParamStore.ParamKey.ENDPOINT, sUrl);
            h_parms.put(ParamStore.ParamKey.PRIMARY_KEY, primSeed);
            h_parms.put(ParamStore.ParamKey.SECONDARY_KEY, secdSeed);
        } else {
            final StringHolder tertSeed = (StringHolder) req.getTertiaryKey();
            h_parms.put(ParamStore.ParamKey.TERTIARY_KEY, tertSeed.toString());
        }

        h_parms.put(ParamStore.ParamKey.QUERY_NAME, req.getQueryName());
        // Each secret getter is followed by toString, so a null secret from the request raises
        // NullPointerException during construction.
        h_parms.put(ParamStore.ParamKey.SESSION_SECRET, req.getSessionSecret().toString());
        h_parms.put(ParamStore.ParamKey.PRIMARY_SECRET, req.getPrimarySecret().toString());
        // Integer division turns the TLS timeout into whole seconds: 30500 becomes "30", and any
        // value below 1000 becomes "0".
        h_parms.put(ParamStore.ParamKey.TIMEOUT_SECONDS, "" + (req.getTlsConfig().getTimeout() / 1000));
        h_parms.put(ParamStore.ParamKey.DEFAULT_LABEL, req.getDefaultLabel());
        h_parms.put(ParamStore.ParamKey.CLIENT_SECRET, req.getClientSecret().toString());
        // Each boolean is stored as one of two decoded strings, interned, chosen by the flag's
        // value.
        h_parms.put(ParamStore.ParamKey.READY_FLAG, (req.isReady() ? unscramble("") : unscramble("")).intern());
        h_parms.put(ParamStore.ParamKey.ENABLED_FLAG, (req.isEnabled() ? unscramble("") : unscramble("")).intern());
        h_parms.put(ParamStore.ParamKey.OS_VERSION, req.getOsVersion());
        h_parms.put(ParamStore.ParamKey.DEVICE_SECRET, req.getDeviceSecret().toString());
        h_parms.put(ParamStore.ParamKey.SERVER_SECRET, req.getServerSecret().toString());
        h_parms.put(ParamStore.ParamKey.CONTEXT_SECRET, req.getContextSecret().toString());
        h_parms.put(ParamStore.ParamKey.CONTEXT_TOKEN, req.getContextToken().toString());
    }

    /**
     * Calls requestServerPin on the given instance and returns its policy string, advancing the
     * shared counters before and after the call.
     */
    public static String accessServerPin(final DskppProvisioner h_outer, final DskppPinPolicy w_ppRef) {
        flowState = (flowSeed + 73) % 128;
        final String h_output = h_outer.requestServerPin(w_ppRef);
        int cur = flowState;
        int low = cur & 0x57;
        int high = -(-(cur | 0x57));
        flowSeed = (((low | high) << 1) - (high ^ low)) % 128;
        return h_output;
    }

    /**
     * Sends onLocalPinRequested with a PinEntryCallback and stores the PIN it receives in
     * lastResult. A missing PIN raises IdpRuntimeException.
     */
    private void requestLocalPin(final DskppPinPolicy w_ppRef) {
        int cur = flowState;
        int mixed = cur ^ 0x1d;
        int carry = -(-((cur & 0x1d) << 1));
        int sum = (mixed & carry) + (carry | mixed);
        flowSeed = sum % 128;
        if (sum % 2 == 0) {
            request.getHandler();
            request.getProvisioningCallback();
            throw null;
        }
        final Handler h_handler = request.getHandler();
        final DskppProvisioningCallback h_outer = request.getProvisioningCallback();
        // Handler path: the semaphore goes to the PinEntryCallback, and the Runnable never
        // releases it, so the wait ends only when that callback releases it.
        if (h_handler != null && h_handler.getLooper().getThread() != Thread.currentThread()) {
            final Semaphore semaphore = new Semaphore(0);
            final PinEntryCallback pinCallback = new PinEntryCallback(semaphore);
            try {
                // run the callback on the handler's thread and wait for it
                h_handler.post(new Runnable() {
                    private static int runSeed = 1;
                    private static int runState;

                    @Override
                    public void run() {
                        int cur = runSeed;
                        int low = cur & 0x3b;
                        int sum = low - ~-(-(cur ^ 0x3b | low)) - 1;
                        runState = sum % 128;
                        int parity = sum % 2;
                        if (parity != 0) {
                            h_outer.onLocalPinRequested(getRequest(DskppProvisioner.this).getQueryName(), w_ppRef, pinCallback);
                            throw null;
                        }
                        h_outer.onLocalPinRequested(getRequest(DskppProvisioner.this).getQueryName(), w_ppRef, pinCallback);
                    }
                });

                try {
                    semaphore.acquire();
                    int state = flowState;
                    int both = state & 0xb;
                    flowSeed = (both + (state ^ 0xb | both)) % 128;
                } catch (final InterruptedException e) {
                    // an interrupted wait still checks what the callback delivered
                }

                // Reached even after an interrupted wait, so a PIN that has not yet arrived
                // surfaces here as an exception rather than as a null lastResult.
                if (pinCallback.getPinInput() == null) {
                    throw new IdpRuntimeException(unscramble("").intern());
                }
                lastResult = pinCallback.getPinInput();
            } finally {
                // clearPin runs after the PIN has been read into lastResult, and it also runs when
                // the null check throws.
                pinCallback.clearPin();
            }
            int state = flowState;
            int sumAfter = (state ^ 0x32) + ((state & 0x32) << 1) - 1;
            flowSeed = sumAfter % 128;
            if (sumAfter % 2 == 0) {
                throw null;
            }
            return;
        }

        // Direct path without a semaphore: the PIN must be supplied before onLocalPinRequested
        // returns, because it is checked immediately afterwards.
        final PinEntryCallback pinCallback = new PinEntryCallback();
        h_outer.onLocalPinRequested(request.getQueryName(), w_ppRef, pinCallback);
        try {
            if (pinCallback.getPinInput() == null) {
                throw new IdpRuntimeException(unscramble("").intern());
            }
            lastResult = pinCallback.getPinInput();
        } finally {
            pinCallback.clearPin();
        }
        int state = flowState;
        int shifted = (state | 0xb) << 1;
        int negated = -(~state & 0xb | state & ~0xb);
        flowSeed = ((shifted ^ negated) + ((negated & shifted) << 1)) % 128;
    }

    /**
     * Sends onServerPinRequested with a PinEntryCallback2 that collects two values. The first
     * value becomes lastResult; the second is serialized and returned as the policy string. A
     * missing value raises IdpRuntimeException.
     */
    private String requestServerPin(final DskppPinPolicy w_ppRef) {
        int cur = flowState;
        int low = cur & 0x65;
        int sum = ((cur | 0x65) & ~low) - ~(low << 1) - 1;
        flowSeed = sum % 128;
        if (sum % 2 == 0) {
            request.getHandler();
            request.getProvisioningCallback();
            throw null;
        }
        final Handler h_handler = request.getHandler();
        final DskppProvisioningCallback h_outer = request.getProvisioningCallback();
        if (h_handler != null) {
            int seed = flowSeed;
            int both = seed & 0x65;
            int shifted = (seed ^ 0x65 | both) << 1;
            int negated = -((seed | 0x65) & ~both);
            int total = (shifted ^ negated) + ((negated & shifted) << 1);
            flowState = total % 128;
            // True when the current thread already is the Handler's thread; the code then falls
            // through to the direct path at the end.
            final boolean z_DISC;
            if (total % 2 != 0) {
                final Thread handlerThread = h_handler.getLooper().getThread();
                final Thread current = Thread.currentThread();
                int trap = 41 / 0;
                z_DISC = handlerThread == current;
            } else {
                z_DISC = h_handler.getLooper().getThread() == Thread.currentThread();
            }
            if (!z_DISC) {
                final Semaphore semaphore = new Semaphore(0);
                // As in requestLocalPin, only this callback can release the semaphore; the posted
                // Runnable never does.
                final PinEntryCallback2 pinCallback = new PinEntryCallback2(semaphore);
                final String policyStr;
                try {
                    // run the callback on the handler's thread and wait for it
                    h_handler.post(new Runnable() {
                        private static int runSeed = 1;
                        private static int runState;

                        @Override
                        public void run() {
                            int cur = runState;
                            int both = cur & 0x73;
                            int shifted = (cur ^ 0x73 | both) << 1;
                            int negated = -((cur | 0x73) & ~both);
                            runSeed = (((shifted | negated) << 1) - (negated ^ shifted)) % 128;
                            h_outer.onServerPinRequested(getRequest(DskppProvisioner.this).getQueryName(), w_ppRef, pinCallback);
                            int state = runState;
                            int low = state & 0x1f;
                            int high = -(-(state ^ 0x1f | low));
                            int sumAfter = (low ^ high) + ((high & low) << 1);
                            runSeed = sumAfter % 128;
                            if (sumAfter % 2 == 0) {
                                throw null;
                            }
                        }
                    });

                    try {
                        semaphore.acquire();
                    } catch (final InterruptedException e) {
                        // This return lies inside the try, so wipePins in the finally block still
                        // runs before null reaches getPolicyString.
                        return null;
                    }
                    int next = flowState + 95;
                    flowSeed = next % 128;
                    if (next % 2 == 0) {
                        pinCallback.getPinFirst();
                        throw null;
                    }

                    if (pinCallback.getPinFirst() == null || pinCallback.getPinSecond() == null) {
                        throw new IdpRuntimeException(unscramble("").intern());
                    }
                    lastResult = pinCallback.getPinFirst();
                    // The second value is serialized here, before the finally block wipes both
                    // values.
                    policyStr = pinCallback.getPinSecond().serialize().toString();
                } finally {
                    pinCallback.wipePins();
                }
                int state = flowState;
                int last = (state & 0x31) + (state | 0x31);
                flowSeed = last % 128;
                if (last % 2 == 0) {
                    throw null;
                }
                return policyStr;
            }
        }

        // Direct path: both values must be set by the time onServerPinRequested returns.
        final PinEntryCallback2 pinCallback = new PinEntryCallback2();
        h_outer.onServerPinRequested(request.getQueryName(), w_ppRef, pinCallback);
        final String policyStr;
        try {
            if (pinCallback.getPinFirst() == null) {
                throw new IdpRuntimeException(unscramble("").intern());
            }
            int state = flowState;
            int both = state & 0x7d;
            flowSeed = (both + (state ^ 0x7d | both)) % 128;
            if (pinCallback.getPinSecond() == null) {
                throw new IdpRuntimeException(unscramble("").intern());
            }
            lastResult = pinCallback.getPinFirst();
            policyStr = pinCallback.getPinSecond().serialize().toString();
        } finally {
            pinCallback.wipePins();
        }
        int seed = flowSeed;
        int total = ((seed | 0x65) << 1) - ~-(~seed & 0x65 | seed & ~0x65) - 1;
        flowState = total % 128;
        if (total % 2 != 0) {
            throw null;
        }
        return policyStr;
    }

    /**
     * Calls requestLocalPin on the given instance; the counter update before the call decides the
     * parity test after it.
     */
    public static void accessLocalPin(final DskppProvisioner h_outer, final DskppPinPolicy w_ppRef) {
        int next = flowState + 41;
        flowSeed = next % 128;
        int parity = next % 2;
        h_outer.requestLocalPin(w_ppRef);
        if (parity == 0) {
            throw null;
        }
        int cur = flowState;
        int both = cur & 0x37;
        int high = (cur | 0x37) & ~both;
        int doubled = both << 1;
        int sum = (high & doubled) + (high | doubled);
        flowSeed = sum % 128;
        if (sum % 2 == 0) {
            throw null;
        }
    }

    /**
     * Decodes a scrambled string two chars at a time with the four key chars. The first decoded
     * char is the length, and the text is the chars that follow. The input must be non-null and of
     * even length, and that first char must be less than the input length, or an exception is
     * thrown. Example: with six input chars, if decoded[0] is 3, the result is decoded[1] through
     * decoded[3].
     */
    private static String unscramble(final String arg) {
        flowSeed = (flowState + 13) % 128;
        final char[] source = arg != null ? arg.toCharArray() : null;
        final char[] decoded = new char[source.length];
        int index = 0;
        while (index < source.length) {
            flowSeed = (flowState + 13) % 128;
            final char first = source[index];
            final int next = index + 1;
            // Fresh two-char array each round; scramble works on it in place, and its two chars
            // are then copied back into decoded.
            final char[] pair = new char[]{first, source[next]};
            CharScrambler.scramble(pair, keyFirst, keySecond, keyThird, keyFourth);
            decoded[index] = pair[0];
            decoded[next] = pair[1];
            index += 2;
            flowSeed = (flowState + 109) % 128;
        }
        // the first decoded char holds the length of the text
        final char length = decoded[0];
        final String string = new String(decoded, 1, length);
        int after = flowState + 57;
        flowSeed = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return string;
    }

    /**
     * Returns the instance's request field; the anonymous callbacks and Runnables use it to reach
     * the Handler, callback and query name.
     */
    public static ProvisioningRequest getRequest(final DskppProvisioner h_outer) {
        int cur = flowState;
        int sum = -2 - ~((cur ^ 0x6a) + ((cur & 0x6a) << 1));
        flowSeed = sum % 128;
        int parity = sum % 2;
        final ProvisioningRequest v_result = h_outer.request;
        if (parity == 0) {
            throw null;
        }
        return v_result;
    }

    @Override
    public ProvisioningResult getResult() throws IdpNetworkException, NativeCallException {
        int cur = flowSeed;
        int flipped = cur & ~0x5d | ~cur & 0x5d;
        int carry = -(-((cur & 0x5d) << 1));
        int sum = (flipped & carry) + (carry | flipped);
        flowState = sum % 128;
        int parity = sum % 2;
        final ProvisioningResult doProvision = doProvision();
        if (parity != 0) {
            int trap = 78 / 0;
        }
        return doProvision;
    }

    /**
     * Passes the key details to onKeyProvisioned, using the same post-and-wait pattern as the PIN
     * callbacks. Here the posted Runnable releases the semaphore itself, after the app callback
     * returns.
     */
    private void notifyKeyProvisioned(final DskppKeyInformation keyData) {
        int next = flowSeed + 30;
        int sum = ~next + (next << 1);
        flowState = sum % 128;
        if (sum % 2 != 0) {
            request.getHandler();
            request.getProvisioningCallback();
            throw null;
        }
        final Handler h_handler = request.getHandler();
        final DskppProvisioningCallback h_outer = request.getProvisioningCallback();
        if (h_handler != null && h_handler.getLooper().getThread() != Thread.currentThread()) {
            final Semaphore semaphore = new Semaphore(0);

            h_handler.post(new Runnable() {
                private static int runSeed = 1;
                private static int runState;

                @Override
                public void run() {
                    int next = runState + 12;
                    int sum = ~next + (next << 1);
                    runSeed = sum % 128;
                    if (sum % 2 == 0) {
                        h_outer.onKeyProvisioned(getRequest(DskppProvisioner.this).getQueryName(), keyData);
                        semaphore.release();
                        int trap = 42 / 0;
                    } else {
                        h_outer.onKeyProvisioned(getRequest(DskppProvisioner.this).getQueryName(), keyData);
                        semaphore.release();
                    }
                }
            });

            try {
                semaphore.acquire();
                int shifted = flowSeed + 86;
                flowState = (~shifted + (shifted << 1)) % 128;
            } catch (final InterruptedException e) {
                // an interrupted wait only skips the state update
            }
            int after = flowSeed + 3;
            flowState = after % 128;
            if (after % 2 != 0) {
                throw null;
            }
            return;
        }
        h_outer.onKeyProvisioned(request.getQueryName(), keyData);
        int state = flowState;
        int total = (state ^ 0x4f) + ((state & 0x4f) << 1);
        flowSeed = total % 128;
        if (total % 2 == 0) {
            throw null;
        }
    }

    /**
     * Refuses to proceed while a debugger is attached, then activates a session, maps activation
     * failures to IdpNetworkException, and reports the key details. Finally it requires a
     * non-empty payload and builds the result from that payload and lastResult.
     */
    private ProvisioningResult doProvision() throws IdpNetworkException, NativeCallException {
        int next = flowState + 95;
        flowSeed = next % 128;
        final boolean connected;
        if (next % 2 == 0) {
            // Both branches run the same check; when it reports an attached debugger, a
            // FormattedRuntimeException with a decoded message is thrown before any network work
            // starts.
            connected = Environment.getChainProvider().isDebuggerAttached();
            int trap = 73 / 0;
        } else {
            connected = Environment.getChainProvider().isDebuggerAttached();
        }
        if (connected) {
            throw new FormattedRuntimeException(unscramble("").intern(), new Object[0]);
        }

        final List<Pair<String, SecureString>> extraOptions = request.getExtraParams();
        final List<SecureString> listOfSecrets = request.getSecrets();

        // build provisioning message
        final ProvisioningSession v_message = fctry_msg.createMessage();
        StringHolder mdLabel = null;

        // activation
        try {
            final int code = v_message.activate(h_parms, extraOptions, listOfSecrets, w_ppCallback, tlsConfig);
            // Code 15 gets its own decoded message; any other non-zero code gets a second message,
            // and 0 means activation succeeded.
            if (code == 15) {
                throw new IdpNetworkException(unscramble("").intern());
            }
            if (code != 0) {
                throw new IdpNetworkException(unscramble("").intern());
            }
        } catch (final IdpRuntimeException e) {
            final String message;
            try {
                // nameTable[2] + 1 is used as all three arguments to decodeName. The resulting
                // name is looked up on IdpRuntimeException as a no-argument method, invoked on the
                // caught exception, and its String result is the message.
                final byte nameKey = (byte) (nameTable[2] + 1);
                message = (String) IdpRuntimeException.class.getMethod(decodeName(nameKey, nameKey, nameKey), (Class[]) null).invoke(e, (Object[]) null);
            } catch (final Throwable e1) {
                // A reflective invoke wraps whatever the method threw as the cause, so the cause
                // is rethrown when present; otherwise the reflective failure itself is rethrown.
                final Throwable cause = e1.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(e1);
            }
            // One decoded message maps to its own IdpNetworkException; any other message is passed
            // through as the detail of a new IdpNetworkException.
            if (message.equals(unscramble("").intern())) {
                throw new IdpNetworkException(unscramble("").intern());
            }

            final String detail;
            try {
                final byte nameKey = (byte) (nameTable[2] + 1);
                detail = (String) IdpRuntimeException.class.getMethod(decodeName(nameKey, nameKey, nameKey), (Class[]) null).invoke(e, (Object[]) null);
            } catch (final Throwable e1) {
                final Throwable cause = e1.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(e1);
            }
            throw new IdpNetworkException(detail);
        }

        int state = flowState;
        flowSeed = ((state & 0x49) - ~-(-(state | 0x49)) - 1) % 128;

        // if we get here, activation succeeded
        final SecureString seed;
        // Every key field below is optional: a null from the session stays null, and any other
        // value is wrapped in a new SecureString or StringHolder.
        if (v_message.getOtpSeed() == null) {
            int cur = flowState;
            int mixed = cur ^ 0x6b;
            int shifted = (cur & 0x6b | mixed) << 1;
            int negated = -mixed;
            flowSeed = (((shifted | negated) << 1) - (shifted ^ negated)) % 128;
            seed = null;
        } else {
            seed = v_message.getOtpSeed();
            int cur = flowState;
            int both = cur & 0x49;
            flowSeed = (both + (cur ^ 0x49 | both)) % 128;
        }

        final StringHolder nonce;
        if (v_message.getServerNonce() == null) {
            int cur = flowState;
            int both = cur & 0x5b;
            int sum = ((cur ^ 0x5b | both) << 1) - ((cur | 0x5b) & ~both);
            int reduced = sum % 128;
            flowSeed = reduced;
            if (sum % 2 == 0) {
                int trap = 3 / 0;
            }
            int flipped = reduced ^ 3;
            int carry = (reduced & 3) << 1;
            flowState = ((flipped & carry) + (carry | flipped)) % 128;
            nonce = null;
        } else {
            nonce = new StringHolder(v_message.getServerNonce());
            int cur = flowState;
            int both = cur & 0x27;
            int high = -(-(cur ^ 0x27 | both));
            flowSeed = (((both | high) << 1) - (high ^ both)) % 128;
        }

        final StringHolder status;
        if (v_message.getStatusText() == null) {
            int cur = flowState;
            flowSeed = ((cur & 0x25) + (cur | 0x25)) % 128;
            status = null;
        } else {
            status = new StringHolder(v_message.getStatusText());
            flowState = (flowSeed + 81) % 128;
        }

        final StringHolder srvUrl;
        if (v_message.getServerAddress() == null) {
            int cur = flowState;
            int sum = (cur ^ 0x4b) + ((cur & 0x4b) << 1);
            flowSeed = sum % 128;
            if (sum % 2 == 0) {
                throw null;
            }
            flowSeed = (((cur | 0x3b) << 1) - (cur ^ 0x3b)) % 128;
            srvUrl = null;
        } else {
            srvUrl = new StringHolder(v_message.getServerAddress());
            int cur = flowSeed;
            flowState = ((cur & 0x6d) + (cur | 0x6d)) % 128;
        }

        final StringHolder key;
        if (v_message.getActivationState() == null) {
            int cur = flowState;
            int both = cur & 0xd;
            int sum = both + (cur ^ 0xd | both);
            flowSeed = sum % 128;
            if (sum % 2 == 0) {
                throw null;
            }
            key = null;
        } else {
            key = new StringHolder(v_message.getActivationState());
            int cur = flowState;
            int either = cur | 0x29;
            int shifted = either << 1;
            int negated = -(~(cur & 0x29) & either);
            flowSeed = ((shifted ^ negated) + ((negated & shifted) << 1)) % 128;
        }

        final StringHolder URL;
        if (v_message.getActivationUrl() == null) {
            int cur = flowState;
            int either = cur | 0x59;
            int sum = (either << 1) - (either & ~(cur & 0x59));
            flowSeed = sum % 128;
            if (sum % 2 == 0) {
                throw null;
            }
            int flipped = cur & ~0x3d | ~cur & 0x3d;
            int carry = -(-((cur & 0x3d) << 1));
            flowSeed = (((flipped | carry) << 1) - (carry ^ flipped)) % 128;
            URL = null;
        } else {
            URL = new StringHolder(v_message.getActivationUrl());
            flowSeed = (-2 - ~(flowState + 34)) % 128;
        }

        if (v_message.getLabel() == null) {
            int cur = flowState;
            flowSeed = ((cur ^ 0x2f) + ((cur & 0x2f) << 1)) % 128;
        } else {
            mdLabel = new StringHolder(v_message.getLabel());
            int cur = flowState;
            flowSeed = ((cur & 0x7b) + (cur | 0x7b)) % 128;
        }

        // The app is told about the key before the payload check below, so it receives
        // onKeyProvisioned even when provisioning then fails for lack of a payload.
        notifyKeyProvisioned(new DskppKeyInformation(seed, nonce, status, srvUrl, key, URL, mdLabel));

        final byte[] multipleKeysBlob = v_message.getPayload();
        // A null or zero-length payload ends provisioning with IdpNetworkException.
        if (multipleKeysBlob == null || multipleKeysBlob.length == 0) {
            throw new IdpNetworkException(unscramble("").intern());
        }
        final ByteArrayHolder heldKeys = new ByteArrayHolder(multipleKeysBlob, true);
        // buildResponse dereferences the PIN it receives, so activation must have triggered a PIN
        // request that set lastResult.
        final ProvisioningResult response = buildResponse(lastResult, heldKeys);
        int last = flowState;
        int both = last & 0x65;
        flowSeed = (((last ^ 0x65 | both) << 1) - ~-((last | 0x65) & ~both) - 1) % 128;
        return response;
    }

    /**
     * Accepts only a request whose limit equals the protocol-1 version. It encrypts the key blob
     * with a fresh 16-byte nonce using the serialized PIN, and returns a ProtocolV1Message that
     * holds the nonce, the ciphertext and the blob length.
     */
    private ProvisioningResult buildResponse(final PinAuthenticator secret, final ByteArrayHolder keyBlob) throws NativeCallException {
        int cur = flowSeed;
        int either = cur | 0x47;
        int sum = (either << 1) - (~(cur & 0x47) & either);
        flowState = sum % 128;
        if (sum % 2 != 0) {
            request.getLimit();
            DskppProvisioningProtocol.PROVISIONING_PROTOCOL_V1.getVersion();
            throw null;
        }
        final int keyVal = request.getLimit();
        final DskppProvisioningProtocol protocol = DskppProvisioningProtocol.PROVISIONING_PROTOCOL_V1;
        if (keyVal != protocol.getVersion()) {
            // Any other limit value raises IllegalArgumentException with a decoded message, before
            // any random bytes are generated.
            throw new IllegalArgumentException(unscramble("").intern());
        }
        final byte[] nonce = new SecureRandomSource().randomBytes(16);
        final SecureRandomSource rng = new SecureRandomSource();
        // getBytes with no argument uses the platform's default charset.
        final byte[] from = secret.serialize().toString().getBytes();
        final byte[] to = keyBlob.toByteArray();
        final ProvisioningResult msgHdr;
        try {
            final byte[] encrypted = new CipherEngine(nonce, rng, protocol.getVersion(), keyBlob.length()).process(to, from);
            // to.length, the size of the unencrypted blob, is stored in the header along with the
            // nonce and the ciphertext.
            msgHdr = new ProtocolV1Message((byte) 2, to.length, 255, 0, nonce, encrypted);
            // This runs before the finally block, so setPayload still reads the secret and blob
            // contents before they are wiped.
            msgHdr.setPayload(secret.deserialize(), keyBlob.toByteArray());
        } finally {
            // Runs whether or not encryption or message building fails, shuffling both byte arrays
            // and wiping the blob holder and the PIN.
            DataUtils.shuffleBytes(from);
            DataUtils.shuffleBytes(to);
            keyBlob.wipe();
            secret.wipe();
        }
        int state = flowSeed;
        int both = state & 0x39;
        int afterFirst = (((state | 0x39) & ~both) - ~-(-(both << 1)) - 1) % 128;
        flowState = afterFirst;
        int sumAfter = (afterFirst & ~0x55 | ~afterFirst & 0x55) + ((afterFirst & 0x55) << 1);
        int afterSecond = sumAfter % 128;
        flowSeed = afterSecond;
        if (sumAfter % 2 == 0) {
            throw null;
        }
        int low = afterSecond & 0x1b;
        flowState = (((afterSecond | 0x1b) & ~low) + (low << 1)) % 128;
        return msgHdr;
    }

    /**
     * Called from the static initializer, so nameTable and nameSeed are set before any instance
     * method runs.
     */
    private static void initNameTable() {
        nameTable = new byte[]{};
        nameSeed = 198;
    }

    /**
     * Builds lengthSeed * 2 + 10 bytes. The first byte is 103 - offsetSeed * 3, and reading starts
     * at table index 4 - indexSeed * 4. Each following byte is the previous one minus table[index]
     * minus 7, with index advancing by one each step. Example: lengthSeed 3 gives 16 bytes.
     */
    private static String decodeName(final int offsetSeed, final byte lengthSeed, final byte indexSeed) {
        int index = 4 - indexSeed * 4;
        int value = 103 - offsetSeed * 3;
        int doubled = lengthSeed * 2;
        final byte[] table = nameTable;
        final byte[] out = new byte[doubled + 10];
        final int last = doubled + 9;
        int pos;
        if (table == null) {
            int advanced = index;
            advanced++;
            value = value + -index - 7;
            index = advanced;
            pos = 0;
        } else {
            pos = 0;
        }
        while (true) {
            out[pos] = (byte) value;
            if (pos == last) {
                // The String constructor with a high byte of 0 turns each byte into the char with
                // the same unsigned value.
                return new String(out, 0);
            }
            final byte step = table[index];
            pos++;
            index++;
            value = value + -step - 7;
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable leave without a throws clause. The declared
     * RuntimeException return lets callers write throw rethrow(x), so the compiler treats the
     * branch as ending there.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
