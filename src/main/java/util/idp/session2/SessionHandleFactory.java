/*
 * Opens a session through a NativeBlockHolder and returns a status code. openSession allocates the
 * holder, writes the session pointer and then the size, reads an int back as the status, and
 * passes the holder's pointer out through the reference.
 */
package util.idp.session2;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;

import util.nativemem2.NativeBlockHolder;

public class SessionHandleFactory {

    /**
     * The constructor is private, so this field is the only instance.
     */
    public static SessionHandleFactory INSTANCE = new SessionHandleFactory();

    private SessionHandleFactory() {
    }

    public int openSession(PointerByReference statusPlaceHolder, Pointer cryptoCoreSessionPlaceholder, int parcelIntSize) {
        int status;

        try {
            NativeBlockHolder passwordHolder =
                    new NativeBlockHolder();

            passwordHolder.allocateBlocks();
            passwordHolder.writePointer(cryptoCoreSessionPlaceholder);
            passwordHolder.writeInt(parcelIntSize);

            status = passwordHolder.readInt();
            statusPlaceHolder.setValue(passwordHolder.getPointer());

        } catch (IOException e) {
            // An IOException from any holder step yields -100, and in that case this method never
            // sets the reference.
            status = -100;
        }
        return status;
    }
}
