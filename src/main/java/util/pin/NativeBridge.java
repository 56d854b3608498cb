package util.pin;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.nativemem3.NativeBlock;
import util.nativemem3.NativeBlock2;
import util.nativemem3.NativeBlockHolder;
import util.nativemem3.NativeBuffer;
import util.nativemem3.NativeBuffer2;
import util.nativemem3.NativeBuffer3;
import util.nativemem3.NativeBuffer4;
import util.nativemem3.NativeBufferHolder;
import util.nativemem3.NativeBuffers;
import util.nativemem3.NativeHandle;
import util.nativemem3.NativeHandle2;
import util.nativemem3.NativeHandle3;
import util.nativemem3.NativeMemory;
import util.nativemem3.NativeStream;
import util.nativemem3.NativeStruct;
import util.nativemem3.NativeStruct2;
import util.nativemem3.StatusReader;
import util.errors2.Environment;
import util.errors2.HookDetector;
import util.errors2.KeyStoreHelper;
import util.passwordmanager.PasswordManager2;

/**
 * Low-level interface to the native library.
 */
public class NativeBridge {

    // counters that drive the opaque branch checks
    private static int flowState = 1;

    public static NativeBridge INSTANCE = new NativeBridge();

    private static int flowCounter;

    static {
        flowCounter = ((flowState & 87) + (flowState | 87)) % 128;
    }

    private NativeBridge() {
        // Environment check run once when the singleton is created
        if (HookDetector.hasListener()) {
            List<Object> candidateClasses = new ArrayList<>();
            candidateClasses.add(PinAuthenticator.class);
            byte[] positionsRef = new byte[128];
            byte[] positions = KeyStoreHelper.INSTANCE.buildSignature(true, positionsRef, candidateClasses);
            if ((positions == null || positions.length != 3 || positions[0] != 0 || positions[1] != 0 || positions[2] != 0)
                    && positions != null && positions.length == 3) {
                if (((((positions != null) && (positions.length == 3)) && positions[0] >= 0) && positions[1] >= 0) && positions[2] >= 0) {
                    int p1 = positions[0];
                    int p2 = positions[1];
                    int p3 = positions[2];
                    if (((p1 != p2) && (p2 != p3)) && (p1 != p3)) {
                        int v1 = positionsRef[p1];
                        int v2 = positionsRef[p2];
                        int v3 = positionsRef[p3];
                        if (((((((v1 < v2) && (v1 >= 0)) && v1 <= 100) && v2 >= 0) && v2 <= 100) && v3 >= 0) && v3 <= 100) {
                            if ((v3 < v1) && !HookDetector.checkHooking()) {
                                Environment env = Environment.requireInstance();
                                PasswordManager2 pwm = (PasswordManager2) env.getPasswordStore();
                                pwm.rotateKeys(positions, positionsRef);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Checks the PIN against the uniform rule.
     *
     * @return true if the rule matches, false else or on failure
     */
    public boolean isUniform(Pointer pObj) {

        boolean out = false;

        try {
            NativeStruct nsp = new NativeStruct();
            nsp.writePointer(pObj);
            out = nsp.isAttached();
            flowState = (flowCounter + 9) % 128;
        } catch (IOException e) {
        }
        int step = flowState + 111;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return out;
    }


    /**
     * Check if the native object is well formed and consistent.
     *
     * @return true if the object is correct, false else
     */
    public boolean isWellFormed(Pointer obj) {

        boolean out = false;

        try {
            NativeBuffers check = new NativeBuffers();
            check.writePointer(obj);
            out = check.readBoolean();
            flowState = (flowCounter + 13) % 128;
        } catch (IOException e) {
        }
        int step = flowState + 67;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return out;
    }

    /**
     * Get the last operation status code.
     *
     * @return the status code, or -300 on failure
     */
    public int getStatusCode() {

        int out = -300;

        try {
            StatusReader reader = new StatusReader();
            out = reader.readStatus();
        } catch (IOException npe) {
            flowCounter = (flowState + 69) % 128;
            return out;
        }
        flowCounter = (flowState + 93) % 128;
        flowCounter = (flowState + 69) % 128;
        return out;
    }

    /**
     * Checks if a sequence is palindromic.
     *
     * @return true if palindromic
     */
    public boolean isPalindrome(Pointer obj) {

        boolean out = false;

        try {
            NativeBlockHolder nbh = new NativeBlockHolder();
            nbh.writePointer(obj);
            out = nbh.readBoolean();
            flowCounter = (flowState + 5) % 128;
        } catch (IOException npe) {
        }
        int step = flowState + 77;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return out;
    }

    /**
     * Fill a buffer.
     *
     * @param buffer a buffer filled with bytes
     * @param obj    a pointer to the recipient object
     * @return a code, or -100 on failure
     */
    public int fillBuffer(byte[] buffer, Pointer obj) {

        int out = 0;
        try {
            NativeBuffer3 nb = new NativeBuffer3();
            nb.writeBytes(buffer);
            nb.bindPointer(obj);
            // get the operation result code
            out = nb.readInt();
            byte[] bb = nb.readBytes();
            // copy the bytes in the original array
            System.arraycopy(bb, 0, buffer, 0, bb.length);
        } catch (IOException npe) {
            out = -100;
            flowCounter = ((flowState ^ 73) + ((flowState & 73) << 1)) % 128;
            return out;
        }
        flowCounter = (flowState + 45) % 128;
        flowCounter = ((flowState ^ 73) + ((flowState & 73) << 1)) % 128;
        return out;
    }

    /**
     * Runs the native block operation and stores the output pointer in pRef.
     *
     * @return the operation result code, or -100 on failure
     */
    public int processBlock(PointerByReference pRef, byte[] buffer, int argInt, short[] shorts, int argCnt) {

        int out = -100;
        try {
            NativeBuffer nb = new NativeBuffer();
            nb.allocatePointers();
            nb.writeBytes(buffer);
            nb.allocateIntBlock(argInt);
            nb.writeShorts(shorts);
            nb.writeCounter(argCnt);
            // get the operation result code
            out = nb.readInt();
            pRef.setValue(nb.getDataPointer());
        } catch (IOException npe) {
            out = -100;
            flowCounter = (flowState + 119) % 128;
            return out;
        }
        flowCounter = (flowState + 87) % 128;
        flowCounter = (flowState + 119) % 128;
        return out;
    }

    /**
     * Reset the session.
     *
     * @return 0 on success, -100 on failure
     */
    public int resetSession(Pointer obj) {

        int out = -100;

        try {
            NativeHandle3 nh = new NativeHandle3();
            nh.bindPointer(obj);
            nh.readNativeInt();
            flowState = (flowCounter + 53) % 128;
            out = 0;
        } catch (IOException npe) {
        }
        int step = flowState + 119;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            int trap = 60 / 0;
        }
        return out;
    }

    /**
     * Open a handle
     *
     * @param pRef   will be filled with a pointer to a handle structure
     * @param reqPtr a pointer to some native memory
     * @return a result code, or -100 on failure
     */
    public int openHandle(PointerByReference pRef, Pointer reqPtr) {

        int out = 0;

        try {
            NativeBufferHolder nbh = new NativeBufferHolder();
            nbh.allocateBuffers();
            nbh.setPointer(reqPtr);
            // read the operation result code
            out = nbh.readInt();
            // read the output pointer address
            pRef.setValue(nbh.getPointer());
            flowCounter = (((flowState | 101) * 2 - (flowState ^ 101))) % 128;
        } catch (IOException npe) {
            out = -100;
        }
        int step = (flowState & 63) + (flowState | 63);
        flowCounter = step % 128;
        if (step % 2 != 0) {
            int trap = 17 / 0;
        }
        return out;
    }

    /**
     * Release a pointer
     *
     * @param obj a pointer to local native memory
     * @return 0 on success, -100 on failure
     */
    public int release(Pointer obj) {

        int out = -100;
        try {
            NativeBlock nb = new NativeBlock();
            nb.writePointer(obj);
            nb.readInt();
            flowState = (flowCounter + 117) % 128;
            out = 0;
        } catch (IOException npe) {
        }
        int step = flowState + 35;
        flowCounter = step % 128;
        if (step % 2 != 0) {
            throw null;
        }
        return out;
    }

    /**
     * Checks if an instance is part of a sequence.
     *
     * @return true if the instance is part of a sequence, false else
     */
    public boolean isSeries(Pointer obj) {

        boolean out = false;

        try {
            NativeHandle h = new NativeHandle();
            h.storePointer(obj);
            out = h.isReady();
            flowState = (flowCounter + 85) % 128;
        } catch (IOException npe) {
        }
        int step = flowCounter + 39;
        flowState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return out;
    }

    /**
     * Get the remaining number of tries
     *
     * @return the count, or -100 on failure
     */
    public int getAttempts(Pointer obj) {

        int out = -100;

        try {
            NativeBuffer4 buf = new NativeBuffer4();
            buf.writePointer(obj);
            // get the result code
            out = buf.readInt();
        } catch (IOException npe) {
            flowCounter = (flowState + 27) % 128;
            return out;
        }
        flowState = (flowCounter + 69) % 128;
        flowCounter = ((flowState + 27)) % 128;
        return out;
    }

    /**
     * Initiate a session
     *
     * @param pRef a C pointer
     * @return a status code, or -100 on failure
     */
    public int createSession(PointerByReference pRef) {

        int out = 0;
        try {
            NativeBuffer2 nb = new NativeBuffer2();
            nb.allocate();
            // get the operation result code
            out = nb.readInt();
            pRef.setValue(nb.getPointer());
        } catch (IOException npe) {
            out = -100;
            flowCounter = (flowState + 83) % 128;
            return out;
        }
        flowCounter = (flowState + 95) % 128;
        flowCounter = ((flowState + 83)) % 128;
        return out;
    }

    /**
     * Returns the retry count.
     *
     * @return the count, or -100 on failure
     */
    public int getRetryCount(Pointer obj) {

        int out = -100;

        try {
            NativeBlock2 nb2 = new NativeBlock2();
            nb2.attachPointer(obj);
            out = nb2.readInt();
            flowState = (flowCounter + 61) % 128;
        } catch (IOException npe) {
        }
        int step = flowCounter + 71;
        flowState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return out;
    }

    /**
     * Returns the status of a session
     *
     * @return the integer session status, or -100 on failure
     */
    public int getSessionStatus(Pointer obj) {

        int out = -100;

        try {
            NativeStruct2 nsp = new NativeStruct2();
            nsp.storePointer(obj);
            out = nsp.readInt();
            flowCounter = (flowState + 107) % 128;
        } catch (IOException npe) {
        }
        int step = flowCounter + 45;
        flowState = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return out;
    }

    /**
     * Passes the pointer, the string and the count to native code.
     *
     * @return the native result code, or -100 on failure
     */
    public int verifyPin(Pointer obj, String s, int argCount) {

        int out = -100;

        try {
            NativeStream ns = new NativeStream();
            ns.writePointer(obj);
            ns.writeString(s);
            ns.writeInt(argCount);
            out = ns.readInt();
            flowCounter = (flowState + 123) % 128;
        } catch (IOException npe) {
        }
        int step = flowCounter + 107;
        flowState = step % 128;
        if (step % 2 == 0) {
            int trap = 58 / 0;
        }
        return out;
    }

    /**
     * Checks whether the two PINs are identical.
     *
     * @return true if identical, false else or on failure
     */
    public boolean isIdentical(Pointer obj1, Pointer obj2) {

        boolean out = false;

        try {
            NativeHandle2 nh2 = new NativeHandle2();
            nh2.attachPointer(obj1);
            nh2.attachSecondaryPointer(obj2);
            out = nh2.readFlag();
        } catch (IOException npe) {
            flowCounter = (flowState + 51) % 128;
            return out;
        }
        flowState = (flowCounter + 103) % 128;
        flowCounter = (flowState + 51) % 128;
        return out;
    }

    /**
     * Checks the PIN length against the given bounds.
     *
     * @return true if the length is invalid, false else or on failure
     */
    public boolean isLengthInvalid(Pointer obj, int min, int max) {

        boolean out = false;

        try {
            NativeMemory mem = new NativeMemory();
            mem.storePointer(obj);
            mem.storeInt(min);
            mem.storeCount(max);
            out = mem.checkState();
            flowCounter = (57 + flowState) % 128;
        } catch (IOException npe) {
        }
        flowState = (flowCounter + 119) % 128;
        return out;
    }

}
