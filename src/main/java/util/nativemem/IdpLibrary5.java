package util.nativemem;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpLibrary5 extends Library {

    IdpLibrary5 library = Native.loadLibrary("idp-shared", IdpLibrary5.class);

    int _6vBQUzXsPWMeGTVgzcahuH(Object first, Object second, Object third, Object fourth, Object fifth);

}
