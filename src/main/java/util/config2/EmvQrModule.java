/*
 * Declares an EmvModule subtype that adds no members or behaviour of its own.
 */
package util.config2;

import com.welrotec.idp.mobile.qr.emv.EmvModule;

public class EmvQrModule extends EmvModule {

}
