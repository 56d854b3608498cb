/*
 * Generates HOTP, TOTP and OCRA one-time passwords from a soft token's stored secret, and hashes
 * OCRA passwords. The constructor takes the token's blob store, its device handle and the
 * settings. Each OTP method then checks for an attached debugger and validates its arguments and
 * the PIN. It also checks the stored key length against the chosen hash, hands the work to a
 * crypto bridge, and turns a CodecException into an IdpRuntimeException. Time-based paths record
 * the end of the current window in lastExpiry, and getLastOtpLifespan reads it back, so that call
 * only describes the most recent OTP. Two static counters, placeHolder and moreToken, are
 * rewritten modulo 128 by most methods and pick parity branches, and message strings come from
 * tables through decodeString.
 */
package util.oath.soft;

import com.welrotec.idp.mobile.authentication.AuthInput;
import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpRuntimeException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.core.util.SecureByteArray;
import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.oath.OathDevice;
import com.welrotec.idp.mobile.otp.oath.soft.SoftOathSettings;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import util.device.SecureCodec;
import util.device.UtcClock;
import util.device.StringHolder;
import util.device.token.CardEngine;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import util.errors2.StringDecoder;
import util.errors3.FormattedRuntimeException;
import util.error.CodecException;
import util.hex.HexCodec;
import util.codec4.CipherUtil;
import util.crypto.bridge.BytesCipher;
import util.crypto.bridge.CryptoBridge;
import util.secret.ScrambledSecrets;
import util.device.token.crypto.BlobStorage;
import util.fingerprint.crypto.DeviceHandle;
import util.idp.otp.OathTimeCalculator;
import util.app.sdk.auth.AuthInputImpl;

/**
 * Settings and key handles belong to each instance, but the counters and string tables are static.
 * Calls on different instances therefore advance the same placeHolder and moreToken.
 */
public class OathDeviceImpl implements OathDevice
{
    /**
     * Byte table that decodeLookupName walks; initKeyTable fills it from the static initializer.
     */
    private static byte[] keyBytes;
    private static int keyOffset;
    /**
     * Source of every algorithm, length, timestep and OCRA option. It is read on each call rather
     * than cached in fields.
     */
    private SoftOathConfig settings;
    /**
     * Blob storage cast from token.getConfig(). It is the secret source for the bridges, and as a
     * CardEngine its getLength and readTag drive the key-length and lock checks.
     */
    private BlobStorage secretStore;
    /**
     * Device handle cast from token.getStore(), passed alongside secretStore to every OTP
     * computation.
     */
    private DeviceHandle keyMaterial;
    /**
     * Value OathTimeCalculator.nextWindowStart returned for the latest time-based OTP, or
     * Long.MAX_VALUE when none is current. computeOtpBytes writes it and initLifespan resets it.
     */
    private long lastExpiry;
    /**
     * Time source; its getUtcTime value divided by 1000 is what gets compared with lastExpiry.
     */
    private UtcClock clock;
    // Rolling state mixed by the integrity counters in every method.
    private static int placeHolder;
    /**
     * Second rolling value paired with placeHolder. It starts at 1 and stays within -127..127
     * because of the % 128 after each update.
     */
    private static int moreToken;
    /**
     * Multiplier that decodeString mixes into each character as index times this value.
     */
    private static long scrambledSrc;
    /**
     * Character table that decodeString reads by offset and length.
     */
    private static char[] srcField;

    public OathDeviceImpl(SoftOathTokenImpl token, SoftOathConfig config, UtcClock timeSource)
                                                            throws IdpStorageException,
                            PasswordManagerException,
                            DeviceFingerprintException
    {
        // token and config are checked here, but timeSource is stored unchecked;
        // getLastOtpLifespan or computeOtpBytes first uses it.
        SecureCodec.requireAllNotNull(token);
        SecureCodec.requireAllNotNull(config);
        this.settings = config;
        // The casts require this token's config and store to be a BlobStorage and a DeviceHandle;
        // any other type fails here with ClassCastException.
        this.secretStore = (BlobStorage) token.getConfig();
        this.keyMaterial = (DeviceHandle) token.getStore();
        clock = timeSource;
        // Starts with lastExpiry at Long.MAX_VALUE, so getLastOtpLifespan reports
        // Integer.MAX_VALUE before any time-based OTP.
        initLifespan();
    }

    
    /**
     * Counter-based OTP. It rejects a locked store and fails the ScrambledSecrets PIN check before
     * any key use. It then runs the bridge without a time input, using the HOTP algorithm and
     * digit count from settings.
     */
    @Override
    public SecureString getHotp(AuthInput input) throws IdpException
    {
        try
        {
            // The bitwise expression reduces to moreToken + 109, because ~-x equals x - 1 and (a |
            // b) + (a & b) equals a + b. With moreToken at 1, placeHolder becomes 110.
            int state = moreToken;
            int either = state | 109;
            placeHolder = ((either << 1) - ~-(~(state & 109) & either) - 1) % 128;
            // The debugger check comes before the lock and PIN checks, so nothing about the token
            // is read while a debugger is attached.
            if (Environment.getChainProvider().isDebuggerAttached())
            {
                throw new FormattedRuntimeException(decodeString(0, 17, '\0').intern());
            }
            // Only the counter-based paths call checkNotLocked; getTotp never does.
            checkNotLocked();
            SecureCodec.requireAllNotNull(input);
            ScrambledSecrets.requirePinInput(input, secretStore);
            StringHolder otp;
            try
            {
                SoftOathSettings.OathHashAlgorithm algorithm = this.settings
                        .getHotpHashAlgorithm();
                // checkHashAlgorithm and checkDigestLength both run before any OTP work, so an
                // algorithm the stored key cannot serve fails with no output.
                OathTimeCalculator.checkHashAlgorithm(this.secretStore, algorithm);
                checkDigestLength(this.secretStore, algorithm);
                // An HOTP has no time window, so lastExpiry is cleared; a later getLastOtpLifespan
                // returns Integer.MAX_VALUE instead of an earlier TOTP's window.
                initLifespan();
                // The bridge gets the secret, the device handle, the PIN input, the algorithm id
                // and the digit count. input must be an AuthInputImpl or the cast throws.
                otp = new StringHolder(CryptoBridge.runWithoutInput(this.secretStore,
                        this.keyMaterial, (AuthInputImpl) input,
                        algorithm.getAlgo(), this.settings.getHotpLength()), false);
            }
            catch (CodecException codecError)
            {
                // The message is read through a reflectively looked-up accessor.
                String message;
                try
                {
                    // getMethod with a null parameter array finds the no-argument accessor whose
                    // name decodeLookupName builds. invoke with null arguments then calls it on
                    // the caught exception.
                    Class exceptionClass = CodecException.class;
                    byte zero = (byte) 0;
                    byte sameZero = (byte) zero;
                    message = (String) exceptionClass.getMethod(
                            decodeLookupName(zero, sameZero, (byte) sameZero), null)
                            .invoke(codecError, null);
                }
                catch (Throwable reflectionError)
                {
                    // invoke wraps whatever the accessor throws in InvocationTargetException, so
                    // the cause is rethrown to surface the accessor's own error. Other reflection
                    // failures are rethrown unchanged, and the outer catch passes both on through
                    // throwException.
                    Throwable cause = reflectionError.getCause();
                    if (cause != null)
                    {
                        throw cause;
                    }
                    throw reflectionError;
                }
                // The original CodecException stays attached as the cause, with the accessor's
                // string as the message and no format arguments.
                throw new IdpRuntimeException(codecError, message, new Object[0]);
            }
            finally
            {
                // Runs on success and on every failure, so the decoder is released whatever leaves
                // the try.
                StringDecoder.release();
            }
            int afterState = moreToken;
            // (a & 23) + (a | 23) equals a + 23. The steps that follow mix in 39 and 57, but they
            // change only the shared counters and return otp untouched.
            int sum = ((afterState & 23) + (afterState | 23)) % 128;
            placeHolder = sum;
            int diff = sum ^ 39;
            int doubled = (sum & 39 | diff) << 1;
            int negated = -diff;
            int next = ((doubled & negated) + (negated | doubled)) % 128;
            moreToken = next;
            int shifted = (next | 57) << 1;
            int flipped = -(next & ~57 | ~next & 57);
            int check = ((shifted | flipped) << 1) - (shifted ^ flipped);
            placeHolder = check % 128;
            if (check % 2 != 0)
            {
                throw null;
            }
            return otp;
        }
        catch (Throwable undeclared)
        {
            // throwException rethrows any Throwable as is, checked ones included, so IdpException
            // and unwrapped reflection causes reach the caller unchanged.
            throw throwException(undeclared);
        }
    }

    
    /**
     * Seconds left in the window of the last time-based OTP, or Integer.MAX_VALUE when none is
     * current. Example: lastExpiry 1,030 and getUtcTime 1,000,500 give 1,000 after division, so
     * the lifespan is 30.
     */
    @Override
    public int getLastOtpLifespan()
    {
        moreToken = (placeHolder + 51) % 128;
        if (Environment.getChainProvider().isDebuggerAttached())
        {
            throw new FormattedRuntimeException(decodeString(0, 17, '\0').intern());
        }
        long expiry = this.lastExpiry;
        int lifespan;
        // Long.MAX_VALUE is the sentinel initLifespan sets. It maps straight to Integer.MAX_VALUE
        // because subtracting the current time from it would not fit an int.
        if (expiry == Long.MAX_VALUE)
        {
            int step = moreToken + 125;
            int reduced = step % 128;
            placeHolder = reduced;
            if (step % 2 != 0)
            {
                throw null;
            }
            int common = reduced & 105;
            moreToken = (((reduced ^ 105 | common) << 1) - ((reduced | 105) & ~common)) % 128;
            lifespan = Integer.MAX_VALUE;
        }
        else
        {
            // Integer division drops the sub-second part, and the int cast keeps the low 32 bits.
            // A window already past gives a negative value: lastExpiry 990 at second 1,000 returns
            // -10.
            lifespan = (int) (expiry - this.clock.getUtcTime() / 1000);
            int current = placeHolder;
            moreToken = (((current | 8) << 1) - (current ^ 8) - 1) % 128;
        }
        int closing = placeHolder + 55;
        moreToken = closing % 128;
        if (closing % 2 == 0)
        {
            throw null;
        }
        return lifespan;
    }

    
    /**
     * Time-based OTP. It works like getHotp, but has no lock check and builds its counter from the
     * current time and the configured timestep type, size and start time. The window end is saved
     * for getLastOtpLifespan.
     */
    @Override
    public SecureString getTotp(AuthInput input) throws IdpException
    {
        try
        {
            // common is a & 41 and either reduces to a | 41, so mixed is placeHolder + 41.
            int state = placeHolder;
            int common = state & 41;
            int either = state ^ 41 | common;
            int mixed = (common & either) + (either | common);
            moreToken = mixed % 128;
            // Declared before the try so the finally block can wipe whatever counter bytes were
            // produced, even if none were.
            byte[] timeBytes = null;
            if (mixed % 2 == 0)
            {
                Environment.getChainProvider().isDebuggerAttached();
                throw null;
            }
            if (Environment.getChainProvider().isDebuggerAttached())
            {
                throw new FormattedRuntimeException(decodeString(0, 17, '\0').intern());
            }
            SecureCodec.requireAllNotNull(input);
            ScrambledSecrets.requirePinInput(input, this.secretStore);
            StringHolder otp;
            try
            {
                SoftOathSettings.OathHashAlgorithm algorithm = this.settings
                        .getTotpHashAlgorithm();
                OathTimeCalculator.checkHashAlgorithm(this.secretStore, algorithm);
                checkDigestLength(this.secretStore, algorithm);
                // computeOtpBytes writes lastExpiry here, so the recorded window changes even if
                // the bridge call below then fails.
                timeBytes = computeOtpBytes(
                        this.settings.getTotpTimestepType(),
                        this.settings.getTotpTimestepSize(),
                        this.settings.getTotpStartTime());
                // Unlike getHotp's runWithoutInput, this bridge call also receives the time
                // counter bytes.
                otp = new StringHolder(CryptoBridge.runWithInput(
                        this.secretStore, this.keyMaterial, (AuthInputImpl) input,
                        algorithm.getAlgo(), this.settings.getTotpLength(),
                        timeBytes), false);
            }
            catch (CodecException codecError)
            {
                // The message is read through a reflectively looked-up accessor.
                String message;
                try
                {
                    Class exceptionClass = CodecException.class;
                    byte zero = (byte) 0;
                    byte sameZero = (byte) zero;
                    message = (String) exceptionClass.getMethod(
                            decodeLookupName(zero, sameZero, (byte) sameZero), null)
                            .invoke(codecError, null);
                }
                catch (Throwable reflectionError)
                {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null)
                    {
                        throw cause;
                    }
                    throw reflectionError;
                }
                throw new IdpRuntimeException(codecError, message, new Object[0]);
            }
            finally
            {
                // timeBytes is still null here when a check before computeOtpBytes failed.
                SecureCodec.shuffleBytes(timeBytes);
                StringDecoder.release();
            }
            int afterState = moreToken;
            // merged reduces to a | 91, so sum is moreToken + 91. The later steps mix in 13 and 89
            // and change only the counters.
            int shared = afterState & 91;
            int merged = afterState ^ 91 | shared;
            int sum = ((shared & merged) + (merged | shared)) % 128;
            placeHolder = sum;
            int toggled = sum & ~13 | ~sum & 13;
            int carried = -(-((sum & 13) << 1));
            int next = ((toggled & carried) + (toggled | carried)) % 128;
            moreToken = next;
            int overlap = next & 89;
            int check = overlap - ~-(-(next ^ 89 | overlap)) - 1;
            placeHolder = check % 128;
            if (check % 2 != 0)
            {
                throw null;
            }
            return otp;
        }
        catch (Throwable undeclared)
        {
            throw throwException(undeclared);
        }
    }

    
    /**
     * Builds the counter bytes for a time-based OTP and records when its window closes. Both come
     * from the same date value, so the saved expiry matches the counter returned.
     */
    private byte[] computeOtpBytes(
            SoftOathSettings.OathTimestepType timestepType, int timestepSize, long startTime)
    {
        int state = moreToken;
        // Twice (a | 79) minus (a ^ 79) equals a + 79, so mixed is moreToken + 79.
        int mixed = ((state | 79) << 1) - (state ^ 79);
        placeHolder = mixed % 128;
        long date = mixed % 2 != 0 ? this.clock.getUtcTime() % 1000 : this.clock.getUtcTime() / 1000;
        // OathTimeCalculator turns the time, step type, step size and start time into the counter
        // bytes handed to the bridge.
        byte[] counter = OathTimeCalculator.counterBytes(date, timestepType, timestepSize, startTime);
        // Stored as returned; getLastOtpLifespan later subtracts the current second from it.
        this.lastExpiry = OathTimeCalculator.nextWindowStart(date, timestepType, timestepSize, startTime);
        int current = placeHolder;
        moreToken = ((current ^ 58) + ((current & 58) << 1) - 1) % 128;
        return counter;
    }
    
    /**
     * Clears the recorded window so getLastOtpLifespan reports no expiry.
     */
    private void initLifespan()
    {
        int state = placeHolder;
        // Twice (a | 118) minus (a ^ 118) is a + 118, less one, so mixed is placeHolder + 117; a
        // placeHolder of 0 gives 117.
        int mixed = ((state | 118) << 1) - (state ^ 118) - 1;
        int reduced = mixed % 128;
        moreToken = reduced;
        int parity = mixed % 2;
        // Set before the parity check, so the reset happens on every call that reaches this point.
        this.lastExpiry = Long.MAX_VALUE;
        if (parity == 0)
        {
            throw null;
        }
        int next = (reduced & 21) - ~-(-(reduced | 21)) - 1;
        placeHolder = next % 128;
        if (next % 2 != 0)
        {
            int unused = 68 / 0;
        }
    }

    /**
     * Checks the OCRA session against settings. A negative configured session length means no
     * session may be passed. Otherwise a session is required, and its length() may not exceed the
     * configured value.
     */
    private void checkKeyLength(SecureByteArray session)
    {
        int state = moreToken;
        // rest is a ^ 67 and carry is twice a & 67; their sum is moreToken + 67.
        int common = state & 67;
        int rest = (state | 67) & ~common;
        int carry = -(-(common << 1));
        placeHolder = ((rest & carry) + (rest | carry)) % 128;
        if (this.settings.getOcraSessionLength() < 0)
        {
            int current = moreToken;
            int shared = current & 89;
            int mixed = shared + (current ^ 89 | shared);
            placeHolder = mixed % 128;
            if (mixed % 2 != 0)
            {
                throw null;
            }
            if (session != null)
            {
                throw new IllegalArgumentException(decodeString(147, 47, '\u584c').intern());
            }
        }
        else
        {
            SecureCodec.requireNotNull(session,
                    decodeString(194, 54, '\u3415').intern());
            // Example: with a configured length of 64, a session of length 64 passes and one of
            // length 65 throws IllegalArgumentException.
            if (session.length() > this.settings.getOcraSessionLength())
            {
                throw new IllegalArgumentException(decodeString(248, 22, '\udb4b').intern());
            }
        }
        int closing = moreToken;
        int shared = closing & 81;
        int either = closing | 81;
        int check = ((shared | either) << 1) - (either ^ shared);
        placeHolder = check % 128;
        if (check % 2 != 0)
        {
            throw null;
        }
    }

    
    /**
     * Rejects a stored key shorter than the chosen hash's output, measured by the engine's
     * getLength. The minimum is 20 for SHA1, 32 for SHA256 and 64 for SHA512, and any other
     * algorithm is refused outright.
     */
    private static void checkDigestLength(CardEngine engine,
            SoftOathSettings.OathHashAlgorithm algorithm)
                        throws IdpStorageException,
                        PasswordManagerException,
                        DeviceFingerprintException,
                        NativeCallException
    {
        int state = moreToken;
        int common = state & 85;
        placeHolder = (((state | 85) & ~common) - ~(common << 1) - 1) % 128;
        // Read through the engine, so it is the stored key's length that gets checked, not a value
        // from settings.
        int digestLength = engine.getLength();
        switch (algorithm)
        {
        case SHA1:
            if (digestLength < 20)
            {
                throw new IllegalStateException(decodeString(298, 23, '\0').intern());
            }
            break;
        case SHA256:
            // A length of exactly 240 skips the inner check. Any other length below 32 throws: 16
            // fails and 32 passes.
            if (digestLength != 240)
            {
                int current = moreToken;
                int shared = current & 55;
                int either = current ^ 55 | shared;
                placeHolder = (((shared | either) << 1) - (either ^ shared)) % 128;
                if (digestLength < 32)
                {
                    throw new IllegalStateException(decodeString(298, 23, '\0').intern());
                }
            }
            break;
        case SHA512:
            if (digestLength < 64)
            {
                throw new IllegalStateException(decodeString(298, 23, '\0').intern());
            }
            break;
        default:
            // Any further enum constant lands here, so a new algorithm needs its own case.
            throw new IllegalStateException(decodeString(321, 22, '\0').intern());
        }
        moreToken = (placeHolder + 33) % 128;
    }
    
    /**
     * Rejects use while flag 64 is set in the store's tag.
     */
    private void checkNotLocked()
                        throws IdpStorageException,
                            PasswordManagerException,
                            DeviceFingerprintException,
                            NativeCallException
    {
        int state = placeHolder;
        // (a ^ 51 | a & 51) is a | 51 and the subtracted term is a ^ 51, so moreToken becomes
        // placeHolder + 51.
        moreToken = (((state ^ 51 | state & 51) << 1) - (~state & 51 | state & ~51)) % 128;

        // The tag is read from storage on every call, so a flag set after construction still
        // applies. Only bit 64 matters: tag 65 throws and tag 1 passes.
        if ((this.secretStore.readTag() & 64) == 64)
        {
            throw new IllegalStateException(decodeString(270, 28, '\0').intern());
        }
        moreToken = (placeHolder + 49) % 128;
    }

    
    /**
     * Challenge-response OTP. It first checks every argument against the OCRA settings, then
     * checks the PIN. Last, it hands the challenges, the optional password hash, the formatted
     * session and the time counter to BytesCipher.
     */
    @Override
    public SecureString getOcraOtp(AuthInput input, SecureByteArray serverChallenge,
            SecureByteArray clientChallenge, SecureByteArray passwordHash, SecureByteArray session)
                 throws IdpException
    {
        try
        {
            int state = placeHolder;
            int common = state & 91;
            int doubled = (state ^ 91 | common) << 1;
            int negated = -((state | 91) & ~common);
            // doubled is twice a | 91 and negated is minus a ^ 91, which sum to a + 91. The outer
            // step then doubles that sum's or-part against its xor-part again.
            int mixed = ((doubled | negated) << 1) - (negated ^ doubled);
            moreToken = mixed % 128;
            byte[] timeBytes = null;
            if (mixed % 2 == 0)
            {
                Environment.getChainProvider().isDebuggerAttached();
                throw null;
            }
            if (Environment.getChainProvider().isDebuggerAttached())
            {
                throw new FormattedRuntimeException(decodeString(0, 17, '\0').intern());
            }
            SecureCodec.requireAllNotNull(input);
            // The lock flag is checked only when the OCRA suite uses a counter, the same way
            // getHotp does.
            if (this.settings.isOcraCounterUsed())
            {
                int before = placeHolder;
                moreToken = ((before ^ 19) - ~((before & 19) << 1) - 1) % 128;
                checkNotLocked();
                int after = placeHolder;
                int diff = after ^ 49;
                int shared = (after & 49) << 1;
                moreToken = (((diff | shared) << 1) - (shared ^ diff)) % 128;
            }
            // The server challenge is required and capped by the configured maximum. The client
            // challenge below is optional, but the same maximum and message apply to it.
            SecureCodec.requireNotNull(serverChallenge,
                    decodeString(17, 24, '\u234c').intern());
            checkMaxLength(serverChallenge,
                    this.settings.getOcraMaxChallengeLength(),
                    decodeString(41, 23, '\u54cd').intern());
            if (clientChallenge != null)
            {
                int before = placeHolder;
                int common2 = before & 75;
                int either = before ^ 75 | common2;
                moreToken = ((common2 ^ either) + ((either & common2) << 1)) % 128;
                checkMaxLength(clientChallenge,
                        this.settings.getOcraMaxChallengeLength(),
                        decodeString(41, 23, '\u54cd').intern());
                int after = placeHolder;
                int common3 = after & 121;
                int either2 = -(-(after ^ 121 | common3));
                moreToken = ((common3 & either2) + (either2 | common3)) % 128;
            }
            // Runs even for a null session, because a missing session is itself an error when
            // sessions are configured.
            checkKeyLength(session);
            // A password hash argument is required only when a hash algorithm is configured; with
            // NONE it is neither checked nor required.
            if (this.settings.getOcraPasswordHash() != 
                    SoftOathSettings.OcraPasswordHashAlgorithm.NONE)
            {
                int step = placeHolder + 39;
                moreToken = step % 128;
                int offset;
                int length;
                // The counter's parity picks which table entry supplies the null-check message.
                if (step % 2 == 0)
                {
                    offset = 127;
                    length = 87;
                }
                else
                {
                    offset = 64;
                    length = 28;
                }
                SecureCodec.requireNotNull(passwordHash,
                        decodeString(offset, length, '\0').intern());
                int current = moreToken;
                placeHolder = (((current | 95) << 1) - (current ^ 95)) % 128;
            }
            // The PIN is checked only after every argument check has passed, so a bad argument
            // fails first.
            ScrambledSecrets.requirePinInput(input,
                    this.secretStore);
            byte[] passwordBytes = null;
            StringHolder otp;
            try
            {
                SoftOathSettings.OathHashAlgorithm algorithm =
                        this.settings.getOcraHashAlgorithm();
                OathTimeCalculator.checkHashAlgorithm(this.secretStore, algorithm);
                checkDigestLength(this.secretStore, algorithm);
                // Computed on every OCRA call, so lastExpiry always reflects this call's OCRA
                // timestep settings.
                timeBytes = computeOtpBytes(this.settings.getOcraTimestepType(),
                        this.settings.getOcraTimestepSize(),
                        this.settings.getOcraTimeStart());
                // passwordHash is forwarded whenever it is present, even with NONE configured; the
                // bridge then receives its bytes together with the NONE algorithm id.
                if (passwordHash != null)
                {
                    // Kept in passwordBytes so the finally block can overwrite it.
                    passwordBytes = passwordHash.toByteArray();
                    int step = moreToken + 10;
                    placeHolder = (~step + (step << 1)) % 128;
                }
                else
                {
                    int current = placeHolder;
                    int mixed2 = (current ^ 122) + ((current & 122) << 1) - 1;
                    moreToken = mixed2 % 128;
                    if (mixed2 % 2 == 0)
                    {
                        throw null;
                    }
                }
                String clientText;
                if (clientChallenge != null)
                {
                    // Converted to a String for the bridge; a missing client challenge stays null.
                    clientText = clientChallenge.toString();
                    int current = moreToken;
                    int either = current | 35;
                    placeHolder = ((either << 1) - (~(current & 35) & either)) % 128;
                }
                else
                {
                    int current = moreToken;
                    placeHolder = ((current & 77) + (current | 77)) % 128;
                    clientText = null;
                }
                // The challenge format and password algorithm come from the settings enums through
                // getFormat and getAlgo. The maximum challenge length travels with the challenge
                // strings, and the session goes through formatSecret first.
                otp = new StringHolder(BytesCipher.computeBytes(this.secretStore,
                                this.keyMaterial, (AuthInputImpl) input,
                                algorithm.getAlgo(),
                                this.settings.getOcraOtpLength(),
                                this.settings.isOcraCounterUsed(),
                                serverChallenge.toString(),
                                this.settings.getOcraMaxChallengeLength(),
                                clientText,
                                this.settings.getOcraChallengeFormat().getFormat(), passwordBytes,
                                this.settings.getOcraPasswordHash().getAlgo(),
                                formatSecret(session),
                                timeBytes,
                                this.settings.getOcraTimestepType().getType(),
                                this.settings.getOcraTimestepSize()),
                        true);
            }
            catch (CodecException codecError)
            {
                // The message is read through a reflectively looked-up accessor.
                String message;
                try
                {
                    Class exceptionClass = CodecException.class;
                    byte zero = (byte) 0;
                    byte sameZero = (byte) zero;
                    message = (String) exceptionClass.getMethod(
                            decodeLookupName(zero, sameZero, (byte) sameZero), null)
                            .invoke(codecError, null);
                }
                catch (Throwable reflectionError)
                {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null)
                    {
                        throw cause;
                    }
                    throw reflectionError;
                }
                throw new IdpRuntimeException(codecError, message, new Object[0]);
            }
            finally
            {
                // Both temporary arrays are overwritten on every exit; either may still be null
                // when an earlier failure came first.
                SecureCodec.shuffleBytes(timeBytes);
                SecureCodec.shuffleBytes(passwordBytes);
                StringDecoder.release();
            }
            int finalState = placeHolder;
            // finalState ^ 13 plus twice finalState & 13 equals finalState + 13, which is stored
            // in moreToken.
            int toggled = finalState ^ 13;
            int carried = (finalState & 13) << 1;
            int settled = ((toggled & carried) + (carried | toggled)) % 128;
            moreToken = settled;
            int closing = (settled & 80) + (settled | 80) - 1;
            placeHolder = closing % 128;
            if (closing % 2 != 0)
            {
                throw null;
            }
            return otp;
        }
        catch (Throwable undeclared)
        {
            throw throwException(undeclared);
        }
    }

    
    /**
     * Builds a format pattern from two table entries, with a width between them of twice the
     * configured session length. It applies the pattern to the hex-decoded session text, then
     * replaces one decoded character with another. A session length of 64 gives width 128, and a
     * null session returns null.
     */
    public String formatSecret(SecureByteArray session)
    {
        int state = placeHolder;
        // doubled is twice a | 65 and negated is minus a ^ 65; their sum makes moreToken
        // placeHolder + 65.
        int doubled = (state ^ 65 | state & 65) << 1;
        int negated = -(~state & 65 | state & ~65);
        moreToken = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
        String formatted;
        if (session != null)
        {
            try
            {
                int width = this.settings.getOcraSessionLength() * 2;
                formatted = String.format(Locale.US, decodeString(92, 1, '\0').intern() +
                        width +
                        decodeString(93, 1, '\uf421').intern(),
                        HexCodec.decode(session.toString())).replace(decodeString(94, 1, '\0').intern(),
                        decodeString(95, 1, '\udae1').intern());
            }
            catch (UnsupportedEncodingException encodingError)
            {
                // The encoding failure is kept as the cause of the IllegalArgumentException.
                throw new IllegalArgumentException(decodeString(96, 27, '\0').intern(), encodingError);
            }

            int current = placeHolder;
            int sum = (current ^ 48) + ((current & 48) << 1);
            moreToken = (~sum + (sum << 1)) % 128;
        }
        else
        {
            formatted = null;
        }
        int closing = moreToken;
        int shared = closing & 59;
        int check = shared - ~-(-(closing ^ 59 | shared)) - 1;
        placeHolder = check % 128;
        if (check % 2 != 0)
        {
            throw null;
        }

        return formatted;
    }

    
    /**
     * Throws IllegalArgumentException with the given message when value.length() exceeds
     * maxLength. Equal lengths pass, so a 64-long challenge under a maximum of 64 is accepted;
     * value must not be null.
     */
    private static void checkMaxLength(SecureByteArray value, int maxLength,
            String message)
    {
        int state = moreToken;
        int common = state & 123;
        // ~-x is x - 1, and the two terms are twice a | 123 and a ^ 123, so mixed reduces to
        // moreToken + 123.
        int mixed = ((state ^ 123 | common) << 1) - ~-((state | 123) & ~common) - 1;
        placeHolder = mixed % 128;
        if (mixed % 2 != 0)
        {
            int length = value.length();
            int unused = 64 / 0;
            if (length > maxLength)
            {
                throw new IllegalArgumentException(message);
            }
        }
        else if (value.length() > maxLength)
        {
            throw new IllegalArgumentException(message);
        }
        int current = placeHolder;
        int sum = (current & 9) + (current | 9);
        moreToken = sum % 128;
        if (sum % 2 == 0)
        {
            int unused = 3 / 0;
        }
    }

    /**
     * Hashes the OCRA password with the configured password-hash algorithm and returns the digest.
     * It returns null when the password is null or the algorithm is NONE.
     */
    @Override
    
    public SecureString getOcraPasswordHash(
            SecureString password)
    {
        int state = placeHolder;
        // -2 - ~x equals x - 1, and the inner sum is placeHolder + 78, so moreToken becomes
        // placeHolder + 77.
        int mixed = -2 - ~((state & 78) + (state | 78));
        moreToken = mixed % 128;
        if (mixed % 2 == 0)
        {
            Environment.getChainProvider().isDebuggerAttached();
            throw null;
        }
        if (Environment.getChainProvider().isDebuggerAttached())
        {
            throw new FormattedRuntimeException(decodeString(0, 17, '\0').intern());
        }
        // An anonymous HashMap maps each supported password-hash constant to the digest name
        // CipherUtil.digest takes. The map is rebuilt on each call, and its own static helpers
        // decode the names.
        Map<SoftOathSettings.OcraPasswordHashAlgorithm, String> algorithmNames =
                  new HashMap<SoftOathSettings.OcraPasswordHashAlgorithm, String>()
        {
            // Static tables and seeds used only by decodeName and decodeMethodName inside this
            // map.
            private static byte[] nameBytes;
            private static short[] wideTable;
            private static int nameSeed;
            private static int counterLow;
            private static int counterHigh;
            private static byte[] narrowTable;
            private static int lengthBias;
            private static int indexBase;
            private static int charBase;

            static
            {
                // initNameBytes runs first, so nameBytes and nameSeed are set before the instance
                // initializer decodes any name.
                initNameBytes();
                counterLow = 0;
                counterHigh = 1;
                narrowTable = new byte[]{};
                lengthBias = 63;
                indexBase = 116619896;
                charBase = -442807993;
            }

            {
                // Three algorithms are mapped; any other setting other than NONE is rejected by
                // the containsKey check below.
                put(SoftOathSettings.OcraPasswordHashAlgorithm.SHA1,
                        decodeName(-116619896, (short) 102, 442808076, (byte) 0, -58).intern());
                put(SoftOathSettings.OcraPasswordHashAlgorithm.SHA256,
                        decodeName(-116619892, (short) -92, 442808076, (byte) 0, -56).intern());
                put(SoftOathSettings.OcraPasswordHashAlgorithm.SHA512,
                        decodeName(-116619886, (short) 114, 442808076, (byte) 0, -56).intern());
            }

            private static void initNameBytes()
            {
                nameBytes = new byte[]{};
                nameSeed = 231;
            }

            // Decodes a digest name from the scrambled tables.
            private static String decodeName(int index, short delta, int first, byte mask, int lengthSeed)
            {
                StringBuilder builder = new StringBuilder();
                // The length is lengthSeed plus lengthBias (63), so a seed of -58 gives 5
                // characters. A sum of -1 means the length is read from narrowTable, or from
                // wideTable when that is null.
                int bias = lengthBias;
                int length = lengthSeed + bias;
                int position = 1;
                int fromTable;
                if (length == -1)
                {
                    counterHigh = (counterLow + 33) % 128;
                    fromTable = 1;
                }
                else
                {
                    fromTable = 0;
                }
                if (fromTable != 0)
                {
                    byte[] table = narrowTable;
                    if (table != null)
                    {
                        length = (byte) (table[indexBase + index] + bias);
                    }
                    else
                    {
                        length = (short) (wideTable[indexBase + index] + bias);
                    }
                }
                if (length > 0)
                {
                    // indexBase cancels the caller's negative index: -116619896 plus 116619896 is
                    // 0, so a length of 5 starts the cursor at 3.
                    int cursor = index + length - 2 + indexBase + (fromTable != 1 ? 0 : 1);
                    // The first character is first + charBase. Each later one adds a table entry
                    // plus delta, XORed with mask, to the previous character, reading the table
                    // backwards from cursor.
                    char current = (char) (first + charBase);
                    builder.append(current);
                    counterHigh = (counterLow + 105) % 128;
                    for (; position < length; position++)
                    {
                        byte[] table = narrowTable;
                        int previous;
                        if (table != null)
                        {
                            previous = cursor - 1;
                            current += (byte) (table[cursor] + delta) ^ mask;
                        }
                        else
                        {
                            short[] wide = wideTable;
                            previous = cursor - 1;
                            current += (short) (wide[cursor] + delta) ^ mask;
                            counterHigh = (counterLow + 39) % 128;
                        }
                        cursor = previous;
                        builder.append(current);
                    }
                }
                try
                {
                    // The builder becomes a String through an Object method found reflectively
                    // under the name decodeMethodName builds. Reflection errors are unwrapped the
                    // same way as in the OTP methods.
                    Class<Object> objectClass = Object.class;
                    byte zero = (byte) 0;
                    byte sameZero = (byte) zero;
                    return (String) objectClass.getMethod(
                            decodeMethodName(zero, sameZero, (byte) sameZero), null)
                            .invoke(builder, null);
                }
                catch (Throwable reflectionError)
                {
                    Throwable cause = reflectionError.getCause();
                    if (cause != null)
                    {
                        throw throwException(cause);
                    }
                    throw throwException(reflectionError);
                }
            }

            private static String decodeMethodName(int valueSeed, short indexSeed, byte lengthSeed)
            {
                byte[] table = nameBytes;
                // With all seeds zero, as the only caller passes, the result is 8 bytes and table
                // reads start at index 4. Each later byte is the previous value minus the table
                // entry plus 2.
                int index = indexSeed * 2 + 4;
                int shrink = lengthSeed * 4;
                int value = 116 - valueSeed * 2;
                byte[] result = new byte[8 - shrink];
                int last = 7 - shrink;
                int position = 0;
                if (table == null)
                {
                    value = index + -value + 2;
                    index++;
                }
                while (true)
                {
                    result[position] = (byte) value;
                    if (position == last)
                    {
                        // new String(bytes, 0) turns each byte into a character whose high byte is
                        // zero.
                        return new String(result, 0);
                    }
                    position++;
                    value = value + -table[index] + 2;
                    index++;
                }
            }
        };

        StringHolder hashed;
        // A null password, or NONE configured, returns null without using the map.
        if (password != null)
        {
            int current = placeHolder;
            moreToken = ((current ^ 113) + ((current & 113) << 1)) % 128;
            if (SoftOathSettings.OcraPasswordHashAlgorithm.NONE !=
                    this.settings.getOcraPasswordHash())
            {
                int inner = placeHolder;
                moreToken = ((inner & 63) + (inner | 63)) % 128;
                if (!algorithmNames.containsKey(
                        this.settings.getOcraPasswordHash()))
                {
                    throw new IllegalArgumentException(decodeString(123, 24, '\ubf56').intern());
                }
                byte[] passwordBytes = password.toByteArray();
                byte[] digest = null;
                try
                {
                    // The digest covers the whole password array, from index 0 to its length.
                    digest = CipherUtil.digest(
                            algorithmNames.get(this.settings.getOcraPasswordHash()), passwordBytes, 0,
                            passwordBytes.length);
                    hashed = new StringHolder(digest, true);
                }
                finally
                {
                    // Both arrays are overwritten whether or not the digest succeeded; digest is
                    // still null if it failed.
                    SecureCodec.shuffleAllBytes(new byte[][]{digest, passwordBytes});
                }
                int after = placeHolder;
                int either = after | 43;
                int doubled = either << 1;
                int negated = -(~(after & 43) & either);
                moreToken = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
            }
            else
            {
                hashed = null;
            }
        }
        else
        {
            hashed = null;
        }
        int closing = placeHolder;
        int shared = closing & 15;
        int either = closing ^ 15 | shared;
        int check = ((shared | either) << 1) - (either ^ shared);
        moreToken = check % 128;
        if (check % 2 == 0)
        {
            throw null;
        }
        return hashed;
    }

    /**
     * Called once from the static initializer to fill the table that decodeLookupName reads.
     */
    private static void initKeyTable() {
        keyBytes = new byte[]{};
        keyOffset = 44;
    }

    // Decodes a method name used for a reflective lookup.
    private static String decodeLookupName(int offsetSeed, int lengthSeed, int valueSeed) {
        // With all seeds zero, as every caller passes, the name is 10 bytes long and the first
        // table read is at index 4. Each later byte is the previous value plus the table entry
        // minus 7.
        int index = 3 - offsetSeed * 3;
        int value = 103 - valueSeed * 3;
        int length = 10 - lengthSeed * 3;
        byte[] table = keyBytes;
        byte[] result = new byte[length];
        int position = 0;
        if (table == null) {
            value = value + length - 7;
        }
        while (true) {
            int next = position + 1;
            result[position] = (byte) value;
            index++;
            if (next == length) {
                return new String(result, 0);
            }
            value = value + table[index] - 7;
            position = next;
        }
    }

    // Decodes an entry of the scrambled string table.
    private static String decodeString(int offset, int length, char key)
    {
        char[] chars = new char[length];
        int index = 0;
        while (index < length)
        {
            // Each character also advances placeHolder as moreToken + 9, so decoding moves the
            // shared counters too.
            int step = moreToken + 9;
            placeHolder = step % 128;
            if (step % 2 != 0)
            {
                chars[index] = (char) (int) (srcField[offset % index] / (index & scrambledSrc) + key);
                index += 83;
                continue;
            }
            // Character i is srcField[offset + i] XOR i times scrambledSrc XOR key, cut to a char.
            // A call such as (0, 17, '\0') reads entries 0 through 16.
            chars[index] = (char) (int) (srcField[offset + index] ^ index * scrambledSrc ^ key);
            index++;
        }
        String result = new String(chars);
        int step = placeHolder + 83;
        moreToken = step % 128;
        if (step % 2 == 0)
        {
            throw null;
        }
        return result;
    }

    /**
     * The cast to the inferred type parameter is unchecked, so any Throwable, checked or not,
     * leaves a method that does not declare it. The RuntimeException return type lets callers
     * write throw throwException(x), which tells the compiler that path ends.
     */
    private static <T extends Throwable> RuntimeException throwException(Throwable thrown) throws T
    {
        throw (T) thrown; 
    }

    static {
        // initKeyTable must run before any decodeLookupName call. placeHolder starts at 0 and
        // moreToken at 1, and the first arithmetic step in each method builds on these values.
        initKeyTable();
        placeHolder = 0;
        moreToken = 1;
        scrambledSrc = 4692363358402729677L;
        srcField = new char[] {};
    }
}
