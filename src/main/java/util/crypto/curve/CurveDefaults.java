package util.crypto.curve;

import util.asn1.codec.CurveId;

/** 包含默认曲线的标识符。 */
public interface CurveDefaults {

    /** 默认曲线的标识符。 */
    public static final CurveId defaultKey = new CurveId("");
}
