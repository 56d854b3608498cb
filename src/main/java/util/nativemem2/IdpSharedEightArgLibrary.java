/*
 * A JNA binding to one eight-argument function of the idp-shared library, loaded into INSTANCE
 * when the interface is initialised; every parameter is an Object, so JNA maps each argument by
 * its runtime type.
 */
package util.nativemem2;

import com.sun.jna.Library;
import com.sun.jna.Native;

 interface IdpSharedEightArgLibrary extends Library {

        IdpSharedEightArgLibrary INSTANCE = Native.loadLibrary("idp-shared", IdpSharedEightArgLibrary.class);


        int _3HGi4QCmHN7ogtzC4U3gw1(Object objectStorageRefNumberParcelBuffersPlaceHolder, Object objectId,
                            Object objectEncryptionPlaceHolder, Object algorithm,
                            Object iv, Object plainText, Object cipherText,
                            Object credentialsPlaceHolder);
    }
