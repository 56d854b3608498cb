package util.crypto.curve;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/** 包含默认曲线的标识符。 */
public interface CurveDefaults {

    /** 默认曲线的标识符。 */
    public static final ASN1ObjectIdentifier defaultKey = new ASN1ObjectIdentifier("");
}
