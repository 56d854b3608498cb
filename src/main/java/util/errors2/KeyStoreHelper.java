package util.errors2;

import com.sun.jna.Callback;

import java.io.IOException;
import java.util.List;

import util.nativeio.NativeBridge;
import util.nativeio.NativeBuffer2;
import util.nativeio.NativeCallbackBridge;
import util.nativeio.NativeIntArray;
import util.nativeio.NativeLongStore;
import util.nativeio.NativeSessionHandle;
import util.nativeio.NativeStream2;

/**
 * Facade over the native library's general calls: each method runs one util.nativeio wrapper and answers its status (0 = ok).
 */
public final class KeyStoreHelper {
    public static final KeyStoreHelper INSTANCE = new KeyStoreHelper();

    /** Status the SDK gives a call whose wrapper failed with an IOException. */
    private static final int IO_FAILURE = -100;

    private String basePath;
    private String primaryPath;
    private String secondaryPath;

    private KeyStoreHelper() {
    }

    /** Fills {@code buffer} with random bytes from the native generator. */
    public int fillBuffer(byte[] buffer) {
        NativeStream2 call = new NativeStream2();
        try {
            call.allocate(buffer.length);
            call.writeInt(buffer.length);
            int status = call.readInt();
            byte[] data = call.read();
            System.arraycopy(data, 0, buffer, 0, buffer.length);
            return status;
        } catch (IOException e) {
            return IO_FAILURE;
        } finally {
            call.releaseAll();
        }
    }

    /** Lets the native side fill {@code values}. */
    public int readInts(int[] values) {
        NativeIntArray call = new NativeIntArray();
        try {
            call.writeArray(values);
            int status = call.readInt();
            int[] data = call.readArray();
            System.arraycopy(data, 0, values, 0, values.length);
            return status;
        } catch (IOException e) {
            return IO_FAILURE;
        } finally {
            call.release();
        }
    }

    /** Hands {@code values} to the native side and takes back what it wrote. */
    public int processInts(int[] values) {
        NativeBuffer2 call = new NativeBuffer2();
        try {
            call.writeInts(values);
            int status = call.allocateAndReadInt();
            for (int i = 0; i < values.length; i++) {
                values[i] = call.readInt(i * 4);
            }
            return status;
        } catch (IOException e) {
            return IO_FAILURE;
        } finally {
            call.releaseAll();
        }
    }

    /** A random long from the native generator. */
    public long readLong() {
        NativeLongStore call = new NativeLongStore();
        try {
            call.writeLongs(new long[1]);
            int status = call.readInt();
            if (status != 0) {
                throw new IllegalStateException("native status " + status);
            }
            return call.readLong(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } finally {
            call.close();
        }
    }

    /** A random int from the native generator; no wrapper for this call is in the tree. */
    public int readCount() {
        throw new UnsupportedOperationException("no util.nativeio wrapper for this native call");
    }

    /** Ends the native session. */
    public int finish() {
        NativeSessionHandle call = new NativeSessionHandle();
        try {
            return call.readInt();
        } catch (IOException e) {
            return IO_FAILURE;
        } finally {
            call.reset();
        }
    }

    /** Registers {@code callback} as the native side's key loader. */
    public int writeBlock(NativeCallbackBridge.NativeLibrary.VoidCallback callback) {
        return bind(callback);
    }

    /** Registers {@code callback} as the native side's key loader under debugger detection. */
    public int writeRecord(NativeCallbackBridge.NativeLibrary.VoidCallback callback) {
        return bind(callback);
    }

    private int bind(Callback callback) {
        NativeCallbackBridge call = new NativeCallbackBridge();
        try {
            call.bindCallback(callback);
            return call.readInt();
        } catch (IOException e) {
            return IO_FAILURE;
        } finally {
            call.disposeAll();
        }
    }

    /** Registers the callback through which the native side reaches Java objects. */
    public int writeEntry(NativeBridge.NativeLibrary.PointerCallback callback) {
        NativeBridge call = new NativeBridge();
        try {
            call.registerCallback(callback);
            return call.readInt();
        } catch (IOException e) {
            return IO_FAILURE;
        } finally {
            call.disposeAll();
        }
    }

    /** Integrity signature over {@code classes}; no wrapper for this call is in the tree. */
    public byte[] buildSignature(boolean full, byte[] table, List<?> classes) {
        throw new UnsupportedOperationException("no util.nativeio wrapper for this native call");
    }

    /** Integrity check of {@code data} under {@code name}; no wrapper for this call is in the tree. */
    public byte[] transformBytes(byte[] data, String name, boolean full) {
        throw new UnsupportedOperationException("no util.nativeio wrapper for this native call");
    }

    /** Keeps the app's files directory until the native library reads it. */
    public synchronized void setBasePath(String path) {
        this.basePath = path;
    }

    /** Keeps the app's two storage directories until the native library reads them. */
    public synchronized void setPaths(String primary, String secondary) {
        this.primaryPath = primary;
        this.secondaryPath = secondary;
    }
}
