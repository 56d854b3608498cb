package util.crypto.curve;

import java.math.BigInteger;
import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x9.X9ECPoint;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ECParametersHolder;
import util.crypto.block.CharMath;
import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.Strings;

/** 按名称和标识符注册命名曲线，并按需提供其 DomainParameters。 */
public class NamedCurves {

    /** 名称解码使用的网格宽度。 */
    private static char gridWidth;

    /** 名称解码使用的字符表。 */
    private static char[] alphabet;

    /** 按标识符保存的曲线名称。 */
    static final Hashtable idToName = new Hashtable();

    /** 按标识符保存的参数工厂。 */
    static final Hashtable generators = new Hashtable();

    /** 按规范化名称保存的曲线标识符。 */
    static final Hashtable names = new Hashtable();

    static X9ECParametersHolder defaultCurveFactory = new X9ECParametersHolder() {
        private static final long XOR_KEY = 5655833234124133854L;

        /** 解码被混淆的字符串，首字符作为密钥。 */
        private String decode(String encoded) {
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            char first = chars[0];
            char[] result = new char[chars.length - 1];
            for (int i = 1; i < chars.length; i++) {
                result[i - 1] = (char) (chars[i] ^ i * first ^ XOR_KEY);
            }
            return new String(result);
        }

        @Override
        public X9ECParameters createParameters() {
            BigInteger p = parseBigInteger(decode("").intern());
            BigInteger a = parseBigInteger(decode("").intern());
            BigInteger b = parseBigInteger(decode("").intern());
            BigInteger n = parseBigInteger(decode("").intern());
            BigInteger h = BigInteger.valueOf(1L);
            ECCurve curve =
                normalizeCurve(new ECCurve.Fp(p, a, b, n, h));
            X9ECPoint basePoint =
                new X9ECPoint(curve, Hex.decode(decode("").intern()));

            return new X9ECParameters(curve, basePoint, n, h, null);
        }
    };

    static {
        initAlphabet();
        register(
            decodeName("", (byte) 0x7b, 8).intern(), CurveDefaults.defaultKey,
            defaultCurveFactory);
    }

    /** 将指定的名称、标识符和参数工厂登记到各个表中。 */
    public static void register(
        String name, ASN1ObjectIdentifier id, X9ECParametersHolder factory) {
        names.put(Strings.toLowerCase(name), id);
        idToName.put(id, name);
        generators.put(id, factory);
    }

    /** 按字符对解码被混淆的名称。 */
    private static String decodeName(String encoded, byte shift, int length) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] table = alphabet;
        char width = gridWidth;

        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - shift);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = chars[i];
                char second = chars[i + 1];
                if (first == second) {
                    result[i] = (char) (first - shift);
                    result[i + 1] = (char) (second - shift);
                } else {
                    int firstRow = CharMath.divide(first, width);
                    int firstCol = CharMath.remainder(first, width);
                    int secondRow = CharMath.divide(second, width);
                    int secondCol = CharMath.remainder(second, width);
                    if (firstCol == secondCol) {
                        // 同一列：各取上一行
                        int prevFirstRow = CharMath.previousIndex(firstRow, width);
                        int prevSecondRow = CharMath.previousIndex(secondRow, width);
                        int firstIndex = CharMath.multiplyAdd(prevFirstRow, firstCol, width);
                        int secondIndex = CharMath.multiplyAdd(prevSecondRow, secondCol, width);
                        result[i] = table[firstIndex];
                        result[i + 1] = table[secondIndex];
                    } else if (firstRow == secondRow) {
                        // 同一行：各取前一列
                        int prevFirstCol = CharMath.previousIndex(firstCol, width);
                        int prevSecondCol = CharMath.previousIndex(secondCol, width);
                        int firstIndex = CharMath.multiplyAdd(firstRow, prevFirstCol, width);
                        int secondIndex = CharMath.multiplyAdd(secondRow, prevSecondCol, width);
                        result[i] = table[firstIndex];
                        result[i + 1] = table[secondIndex];
                    } else {
                        // 不同行不同列：交换列
                        int firstIndex = CharMath.multiplyAdd(firstRow, secondCol, width);
                        int secondIndex = CharMath.multiplyAdd(secondRow, firstCol, width);
                        result[i] = table[firstIndex];
                        result[i + 1] = table[secondIndex];
                    }
                }
            }
        }
        return new String(result);
    }

    /** 初始化名称解码使用的网格宽度和字符表。 */
    public static void initAlphabet() {
        gridWidth = '\u0003';
        alphabet =
            new char[] {
            };
    }

    /** 将十六进制字符串解析为非负 BigInteger。 */
    public static BigInteger parseBigInteger(String hex) {
        return toBigInteger(hex);
    }

    /** 返回给定的曲线，不做修改。 */
    public static ECCurve normalizeCurve(ECCurve key) {
        return key;
    }

    /**
     * 返回指定标识符对应的曲线参数，未注册时返回 null。
     */
    public static X9ECParameters lookupParams(ASN1ObjectIdentifier id) {
        X9ECParametersHolder ctor = (X9ECParametersHolder) generators.get(id);

        if (ctor == null) {
            return null;
        }
        return ctor.getParameters();
    }

    /** 将一个十六进制字符串转换为一个 BigInteger。 */
    private static BigInteger toBigInteger(String hexStr) {
        return new BigInteger(1, Hex.decode(hexStr));
    }
}
