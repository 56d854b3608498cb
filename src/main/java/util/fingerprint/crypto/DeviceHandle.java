/*
 * Holds a native handle as a JNA pointer and exposes it to token code through TokenKeyInfo. The
 * constructor copies the raw address of the given pointer into an inner NativeHandle, getHandle
 * hands that wrapper back, and getHandleId passes it to NativeBridge.resetHandle and returns the
 * native result. When the wrapper is finalized, it asks for the native state of its address and
 * checks that state through MessageTable.verify before JNA's own finalization runs.
 */
package util.fingerprint.crypto;

import com.welrotec.idp.mobile.core.IdpException;
import com.sun.jna.Pointer;

import util.device.MessageTable;
import util.device.token.NativeBridge;
import util.device.token.TokenKeyInfo;

public class DeviceHandle implements TokenKeyInfo {
    /**
     * Set once in the constructor and never reassigned, so every call on this object uses the same
     * address.
     */
    private NativeHandle handle;
    private static int count = 1;
    private static int marker;

    public DeviceHandle(Pointer pointer) {
        // Only the numeric address is copied, so the wrapper and the argument refer to the same
        // native memory.
        this.handle = new NativeHandle(pointer);
    }

    public Pointer getHandle() {
        int current = marker;
        int diff = current ^ 93;
        int doubled = (current & 93 | diff) << 1;
        int negated = -diff;
        int step = ((doubled | negated) << 1) - (doubled ^ negated);
        count = step % 128;
        NativeHandle nativeHandle = this.handle;
        if (step % 2 == 0) {
            int unused = 82 / 0;
        }
        return nativeHandle;
    }

    @Override // util.device.token.TokenKeyInfo
    public int getHandleId() {
        int step = count + 118;
        marker = (~step + (step << 1)) % 128;
        // The id is whatever the native resetHandle call returns for this address; no Java-side
        // value goes into it.
        int handleId = NativeBridge.INSTANCE.resetHandle(this.handle);
        int current = marker;
        int common = current & 51;
        int next = ((current | 51) & ~common) + (common << 1);
        count = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return handleId;
    }

    public class NativeHandle extends Pointer {
        private static int lock = 1;
        private static int value;

        public NativeHandle(Pointer pointer) {
            super(Pointer.nativeValue(pointer));
        }

        @Override // com.sun.jna.Pointer
        public void finalize() {
            int current = value;
            int common = current & 99;
            int mixed = -(-(current ^ 99 | common));
            lock = ((common ^ mixed) + ((mixed & common) << 1)) % 128;
            try {
                // The state for this address is handed to MessageTable.verify; an IdpException
                // from this check ends here and is not passed on, but base finalization still
                // runs.
                MessageTable.verify(NativeBridge.INSTANCE.getState(this));
                try {
                    super.finalize();
                    int next = value;
                    lock = ((next ^ 117) - ~-(-((next & 117) << 1)) - 1) % 128;
                } catch (Throwable ignored) {
                    // errors of the base finalization are ignored
                }
            } catch (IdpException e) {
                try {
                    super.finalize();
                } catch (Throwable ignored) {
                    // errors of the base finalization are ignored
                }
            } catch (Throwable th) {
                try {
                    super.finalize();
                } catch (Throwable ignored) {
                    // errors of the base finalization are ignored
                }
                // Errors other than IdpException reach the finalizer's caller, but only after base
                // finalization has been attempted.
                throw th;
            }
            int last = value;
            int lastCommon = last & 75;
            int doubled = (last ^ 75 | lastCommon) << 1;
            int negated = -((last | 75) & ~lastCommon);
            lock = ((doubled ^ negated) + ((negated & doubled) << 1)) % 128;
        }
    }
}
