package util.nativeio;

import com.sun.jna.Library;
import com.sun.jna.Native;

interface IdpSharedPair extends Library
{
  IdpSharedPair instance = Native.loadLibrary("idp-shared", IdpSharedPair.class);
  
  int _HF1HwTJrrzYFhe5wvwES9egR2CeSoPfjt(Object o1, Object o2);
}
