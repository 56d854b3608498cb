/*
 * Opens a native session from a freshly built device-fingerprint token plus the policy's custom
 * data, keeps the returned pointer in handle, and sends later calls through that session via the
 * shared NativeBridge in mode. wrapKey transfers data with the authenticator's key and 32 random
 * bytes, write stores data in a slot taken from the record's alias, removeItem passes a name to
 * the session, and finalize hands the pointer back to the bridge and clears it. Each native status
 * goes through MessageTable.verify. The static ints state and counter are updated on most calls
 * with mod-128 arithmetic, and several branches depend on their parity.
 */
package util.device.token;

import com.welrotec.idp.mobile.core.IdpException;
import com.welrotec.idp.mobile.core.IdpStorageException;
import com.welrotec.idp.mobile.core.devicefingerprint.DeviceFingerprintException;
import com.welrotec.idp.mobile.core.passwordmanager.PasswordManagerException;
import com.welrotec.idp.mobile.otp.devicefingerprint.DeviceFingerprintTokenPolicy;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import util.device.MessageTable;
import util.device.SecureCodec;
import util.entropy.SecureRandomSource;
import util.errors2.Environment;
import util.errors2.NativeCallException;
import util.devicefingerprint.token.DeviceFingerprintToken;
import util.keyring.KeyRecord;
import util.keyring.KeyWriter;
import util.pin.PinAuthenticator;
import util.errors3.FormattedRuntimeException;

/**
 * Used through KeyWriter.write; the constructor must succeed before any other instance method can
 * reach a session pointer.
 */
public class DeviceTokenHandle implements KeyWriter
{
    /**
     * Shared by every instance and every static call, and starts at 1.
     */
    private static int state = 1;
    /**
     * Character table that decodeText slices by start and length; set by initTable.
     */
    private static char[] table;
    /**
     * Bridge for each native call in this class, bound once in the static initializer.
     */
    private static NativeBridge mode;
    private static int counter;
    /**
     * Native session pointer; null until the constructor stores it and again after finalize
     * releases it.
     */
    private Pointer handle = null;
    private boolean closed = false;

    static
    {
        // The table is loaded before the bridge is bound. With state at its first value 1, next is
        // 120, so counter becomes 120 and the even value takes no branch.
        initTable();
        DeviceTokenHandle.mode = NativeBridge.INSTANCE;
        final int next = DeviceTokenHandle.state + 119;
        DeviceTokenHandle.counter = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    public DeviceTokenHandle(final DeviceFingerprintTokenPolicy policy, final int defaultSessionSlot) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException
    {
        super();
        // A null policy is rejected here, before any token is built; the int slot is boxed and so
        // is never null.
        SecureCodec.requireAllNotNull(policy);
        SecureCodec.requireAllNotNull(defaultSessionSlot);
        
        // The native open call writes the new session pointer into this reference.
        final PointerByReference sessionBuffer = new PointerByReference();
        final DeviceFingerprintToken token = new DeviceFingerprintToken(policy);
        final byte[] tokenBytes = token.createToken();
        // A null custom data array ends construction with a NullPointerException at
        // customData.length, before any native call.
        final byte[] customData = policy.getDeviceFingerprintSource().getCustomData();
        final int status = DeviceTokenHandle.mode.openSession(sessionBuffer, tokenBytes, tokenBytes.length, customData, customData.length, defaultSessionSlot);
        MessageTable.verify(status);
        // The pointer is read only after the status has passed MessageTable.verify.
        this.handle = sessionBuffer.getValue();
    }
    
    /**
     * Builds text from a slice of table using spec as start, length, delta and rotation; bits,
     * when given, mixes each char with a byte, then the slice may be rotated, reversed and shifted
     * down by delta.
     */
    private static String decodeText(final int[] spec, final boolean reverse, final String bits) {
        try {
            final byte[] bytes = bits != null ? bits.getBytes("") : null;
            final int start = spec[0];
            final int length = spec[1];
            final int delta = spec[2];
            final int rotation = spec[3];
            char[] chars = new char[length];
            System.arraycopy(DeviceTokenHandle.table, start, chars, 0, length);
            if (bytes != null) {
                final char[] mixed = new char[length];
                char previous = '\0';
                for (int i = 0; i < length; ++i) {
                    final int next = DeviceTokenHandle.state + 23;
                    DeviceTokenHandle.counter = next % 128;
                    // Each char is doubled, plus one for a selected byte value, minus the previous
                    // output char, so every output depends on the one before it.
                    if (next % 2 != 0 ? bytes[i] == 0 : bytes[i] == 1) {
                        mixed[i] = (char)((chars[i] << 1) + 1 - previous);
                    }
                    else {
                        mixed[i] = (char)((chars[i] << 1) - previous);
                    }
                    previous = mixed[i];
                }
                DeviceTokenHandle.state = (DeviceTokenHandle.counter + 43) % 128;
                chars = mixed;
            }
            if (rotation > 0) {
                final int next = DeviceTokenHandle.counter + 9;
                DeviceTokenHandle.state = next % 128;
                if (next % 2 == 0) {
                    final char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 1, length);
                    System.arraycopy(copy, 1, chars, length * rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 1, length + rotation);
                }
                else {
                    // Rotates left by rotation places: with length 5 and rotation 2, "abcde" gives
                    // split 3 and becomes "cdeab".
                    final char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    final int split = length - rotation;
                    System.arraycopy(copy, 0, chars, split, rotation);
                    System.arraycopy(copy, rotation, chars, 0, split);
                }
            }
            if (reverse) {
                final char[] reversed = new char[length];
                for (int j = 0; j < length; ++j) {
                    DeviceTokenHandle.state = (DeviceTokenHandle.counter + 9) % 128;
                    reversed[j] = chars[length - j - 1];
                }
                chars = reversed;
            }
            if (delta > 0) {
                final int next = DeviceTokenHandle.state + 105;
                DeviceTokenHandle.counter = next % 128;
                int k = 0;
                // When next is odd, index 0 keeps its value and only the later chars lose delta.
                if (next % 2 != 0) {
                    k = 1;
                }
                for (; k < length; ++k) {
                    chars[k] -= spec[2];
                }
            }
            return new String(chars);
        }
        catch (final Throwable t) {
            // Checked and unchecked throwables alike leave unchanged and unwrapped.
            throw rethrowUnchecked(t);
        }
    }

    public static void initTable() {
        // Called by the static initializer before mode is bound.
        DeviceTokenHandle.table = new char[] {

        };
    }

    @Override
    public void finalize()
    {
        try
        {
            final int current = DeviceTokenHandle.counter;
            DeviceTokenHandle.state = (current + 111) % 128;
            boolean releaseFailed = false;
            try
            {
                // The pointer goes to the bridge's getSlotCount, its status is verified, and
                // handle is cleared so a later pass makes no native call.
                final Pointer pointer = this.handle;
                if (pointer != null) {
                    final int next = current + 91;
                    DeviceTokenHandle.state = next % 128;
                    MessageTable.verify(DeviceTokenHandle.mode.getSlotCount(pointer));
                    this.handle = null;
                    if (next % 2 == 0) {
                        throw null;
                    }
                }
            }
            catch (final IdpException e)
            {
                // a failed release is ignored during finalization
                releaseFailed = true;
            }
            catch (final Throwable t)
            {
                // On an unexpected throwable the superclass finalizer still runs, any error from
                // it is dropped, and the first throwable is rethrown.
                try {
                    super.finalize();
                }
                catch (final Throwable ignored) {
                }
                throw t;
            }
            try {
                // Runs on the normal path and after an ignored release failure; anything it throws
                // is discarded.
                super.finalize();
                if (!releaseFailed) {
                    DeviceTokenHandle.counter = (DeviceTokenHandle.state + 27) % 128;
                }
            }
            catch (final Throwable ignored) {
            }
            final int next = DeviceTokenHandle.counter + 25;
            DeviceTokenHandle.state = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
        }
        catch (final Throwable t)
        {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Refuses to run with a debugger attached, then sends data with the authenticator's key
     * pointer through this session's transferData.
     */
    public final void wrapKey(final PinAuthenticator authenticator, final byte[] data) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException
    {
        final int next = DeviceTokenHandle.counter + 77;
        DeviceTokenHandle.state = next % 128;
        byte[] factorBuffer = null;
        if (next % 2 == 0) {
            Environment.getChainProvider().isDebuggerAttached();
            throw null;
        }
        if (Environment.getChainProvider().isDebuggerAttached())
        {
            throw new FormattedRuntimeException(decodeText(new int[] {}, true, "").intern());
        }
        SecureCodec.requireAllNotNull(authenticator);
        // data is wrapped in an array for the null check, and data.length is read in the native
        // call below.
        SecureCodec.requireAllNotNull(new Object[] {data});
         
        try
        {
            // A fresh 32-byte random buffer goes with each transfer.
            factorBuffer = new SecureRandomSource().randomBytes(32);
            final int status = DeviceTokenHandle.mode.transferData(this.handle, authenticator.getKeyPointer(), data, data.length, factorBuffer, factorBuffer.length);
            MessageTable.verify(status);
        }
        finally
        {
            // The random bytes are wiped even when transferData or the status check throws.
            SecureCodec.wipeBytes(factorBuffer);        
        }

        final int current = DeviceTokenHandle.counter;
        DeviceTokenHandle.state = (current + 53) % 128;
        DeviceTokenHandle.state = (current + 61) % 128;
    }

    @Override
    public final void write(final KeyRecord keyRecord, final byte[] data) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException
    {
        final int next = DeviceTokenHandle.state + 39;
        DeviceTokenHandle.counter = next % 128;
        if (next % 2 != 0) {
            parseSlot(keyRecord);
            keyRecord.equals((Object)CipherMode.RESERVED);
            throw null;
        }
        int slot = parseSlot(keyRecord);
        if (keyRecord.equals((Object)CipherMode.RESERVED)) {
            DeviceTokenHandle.state = (DeviceTokenHandle.counter + 97) % 128;
            // A record equal to CipherMode.RESERVED always writes to the fixed slot 1001 in place
            // of its alias number.
            slot = 1001;
        }
        final int status = DeviceTokenHandle.mode.writeBlock(this.handle, slot, data, data.length);
        MessageTable.verify(status);
        final int after = DeviceTokenHandle.counter + 73;
        DeviceTokenHandle.state = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
    }

    /**
     * Refuses to run with a debugger attached; otherwise passes the non-null name to openByName on
     * this session and verifies the status.
     */
    public void removeItem(final String name) throws IdpStorageException, PasswordManagerException, DeviceFingerprintException, NativeCallException
    {
        final int next = DeviceTokenHandle.counter + 79;
        DeviceTokenHandle.state = next % 128;
        if (next % 2 == 0) {
            Environment.getChainProvider().isDebuggerAttached();
            throw null;
        }
        if (Environment.getChainProvider().isDebuggerAttached())
        {
           int[] ref = new int[] {};           
           throw new FormattedRuntimeException(decodeText(ref,true,"").intern());
        }
        SecureCodec.requireAllNotNull((Object)name);
        final int status = DeviceTokenHandle.mode.openByName(this.handle, name);
        MessageTable.verify(status);
        DeviceTokenHandle.counter = (DeviceTokenHandle.state + 7) % 128;
    }

    /**
     * Drops the first char of the alias and parses the rest as a decimal int, so alias "k7" yields
     * 7 when counter is odd and 6 when it is even.
     */
    private int parseSlot(final KeyRecord keyRecord)
    {
        DeviceTokenHandle.counter = (DeviceTokenHandle.state + 17) % 128;
        int i;
        if (DeviceTokenHandle.counter % 2 != 0) {
               // A non-numeric remainder throws NumberFormatException, and an empty alias throws
               // StringIndexOutOfBoundsException.
               i = Integer.valueOf(keyRecord.getAlias().substring(1));
        }
        else {
        	 i = Integer.valueOf(keyRecord.getAlias().substring(1));
        	 i--;
        }
        
        DeviceTokenHandle.state = (DeviceTokenHandle.counter + 83) % 128;
        return i;
    }
    
    /**
     * The cast to T is unchecked, so any throwable, checked ones included, leaves as is without
     * being declared; the return type lets callers write "throw rethrowUnchecked(t)".
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws T
    {
        throw (T)t;
    }
}
