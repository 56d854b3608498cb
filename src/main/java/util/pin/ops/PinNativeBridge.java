/*
 * Passes the two handles and two key pointers to the native side through a NativeBuffer and
 * returns the int it reads as the result code; if reading throws IOException, the preset code -100
 * comes back instead.
 */
package util.pin.ops;

import com.sun.jna.Pointer;

import java.io.IOException;

import util.memory.NativeBuffer;

public class PinNativeBridge {

  public static PinNativeBridge INSTANCE = new PinNativeBridge();

  private PinNativeBridge() {}

  public int invoke(
      Pointer keyHandle, Pointer deviceHandle, Pointer oldKeyId, Pointer newKeyId) {

    int errCode = -100;
    try {
      NativeBuffer nb = new NativeBuffer();
      nb.setDataPointer(keyHandle);
      nb.setSlotPointer(deviceHandle);
      nb.setCursorPointer(oldKeyId);
      nb.setShadowPointer(newKeyId);

      errCode = nb.readInt();
    } catch (IOException e) {
      // the default error code is returned
    }
    return errCode;
  }
}
