package util.nativemem;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpLibrary3 extends Library {

    IdpLibrary3 library = Native.loadLibrary("idp-shared", IdpLibrary3.class);

    int _5NMi86eGma22SN9xJ3fWk872u8xLktjhN(Object first, Object second, Object third);

}
