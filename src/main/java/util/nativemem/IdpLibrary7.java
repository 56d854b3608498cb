package util.nativemem;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpLibrary7 extends Library {

    IdpLibrary7 library = Native.loadLibrary("idp-shared", IdpLibrary7.class);

    int _Smm1KwaVWWLSo81Qs6rKSN(Object first, Object second, Object third, Object fourth, Object fifth, Object sixth, Object seventh);

}
