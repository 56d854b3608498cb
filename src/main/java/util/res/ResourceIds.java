/*
 * Holds integer resource ids as plain static fields, grouped by resource kind, plus attribute
 * arrays paired with the positions of their entries. Nothing here computes anything: other code
 * reads the fields directly, and a raw id from RawIds is the kind of value
 * PropertiesLoader.loadRawResource takes. No field is final, so none is a compile-time constant;
 * each is read at run time and can be reassigned, and the arrays' contents can be changed in
 * place.
 */
package util.res;

// Resource ids of this module, one nested class per resource type.
public final class ResourceIds {

    /**
     * Fields are ordered by ascending value, not by name, so viewIdJ through viewIdAi come before
     * viewIdA through viewIdI.
     */
    public static final class ViewIds {
        public static int viewIdJ = 2131361915;
        public static int viewIdK = 2131361917;
        public static int viewIdL = 2131361919;
        public static int viewIdM = 2131361927;
        public static int viewIdN = 2131361928;
        public static int viewIdO = 2131361947;
        public static int viewIdP = 2131361957;
        public static int viewIdQ = 2131361958;
        public static int viewIdR = 2131361987;
        public static int viewIdS = 2131362058;
        public static int viewIdT = 2131362096;
        public static int viewIdU = 2131362115;
        public static int viewIdV = 2131362116;
        public static int viewIdW = 2131362132;
        public static int viewIdX = 2131362137;
        public static int viewIdY = 2131362149;
        public static int viewIdZ = 2131362153;
        public static int viewIdAa = 2131362154;
        public static int viewIdAb = 2131362236;
        public static int viewIdAc = 2131362237;
        public static int viewIdAd = 2131362238;
        public static int viewIdAe = 2131362239;
        public static int viewIdAf = 2131362240;
        public static int viewIdAg = 2131362297;
        public static int viewIdAh = 2131362299;
        public static int viewIdAi = 2131362300;
        public static int viewIdA = 2131362357;
        public static int viewIdB = 2131362378;
        public static int viewIdC = 2131362379;
        public static int viewIdD = 2131362380;
        public static int viewIdE = 2131362382;
        public static int viewIdF = 2131362383;
        public static int viewIdG = 2131362404;
        public static int viewIdH = 2131362405;
        public static int viewIdI = 2131362411;

    }

    /**
     * Each field holds an id and not text; the text comes from looking the id up in the app's
     * resources.
     */
    public static final class StringIds {
        public static int stringIdA = 2132083150;
        public static int stringIdB = 2132083151;
        public static int stringIdC = 2132083153;
        public static int stringIdD = 2132083156;
        public static int stringIdE = 2132083158;
        public static int stringIdF = 2132083521;
        public static int stringIdG = 2132083522;
        public static int stringIdH = 2132083831;

    }

    public static final class LayoutIds {
        public static int layoutIdA = 2131427397;

    }

    /**
     * Values rise by one from drawableIdA to drawableIdH, then skip one number before drawableIdI.
     */
    public static final class DrawableIds {
        public static int drawableIdA = 2131231231;
        public static int drawableIdB = 2131231232;
        public static int drawableIdC = 2131231233;
        public static int drawableIdD = 2131231234;
        public static int drawableIdE = 2131231235;
        public static int drawableIdF = 2131231236;
        public static int drawableIdG = 2131231237;
        public static int drawableIdH = 2131231238;
        public static int drawableIdI = 2131231240;
        public static int drawableIdJ = 2131231241;
        public static int drawableIdK = 2131231242;
        public static int drawableIdL = 2131231243;

    }

    /**
     * Several of these values reappear as literal entries in the StyleableIds arrays, for example
     * attrIdM and attrIdT make up styleableArr2. The arrays hold their own copies of the numbers,
     * so changing a value here does not change them.
     */
    public static final class AttrIds {
        public static int attrIdA = 2130968623;
        public static int attrIdB = 2130968938;
        public static int attrIdC = 2130969126;
        public static int attrIdD = 2130969128;
        public static int attrIdE = 2130969129;
        public static int attrIdF = 2130969131;
        public static int attrIdG = 2130969132;
        public static int attrIdH = 2130969133;
        public static int attrIdI = 2130969134;
        public static int attrIdJ = 2130969136;
        public static int attrIdK = 2130969137;
        public static int attrIdL = 2130969138;
        public static int attrIdM = 2130969227;
        public static int attrIdN = 2130969240;
        public static int attrIdO = 2130969241;
        public static int attrIdP = 2130969242;
        public static int attrIdQ = 2130969287;
        public static int attrIdR = 2130969296;
        public static int attrIdS = 2130969297;
        public static int attrIdT = 2130969636;
        public static int attrIdU = 2130969824;

    }

    public static final class StyleIds {
        public static int styleIdA = 2132017501;

    }

    /**
     * Two runs of consecutive values: dimenIdA to dimenIdG and dimenIdH to dimenIdV, each rising
     * by one.
     */
    public static final class DimenIds {
        public static int dimenIdA = 2131165350;
        public static int dimenIdB = 2131165351;
        public static int dimenIdC = 2131165352;
        public static int dimenIdD = 2131165353;
        public static int dimenIdE = 2131165354;
        public static int dimenIdF = 2131165355;
        public static int dimenIdG = 2131165356;
        public static int dimenIdH = 2131166054;
        public static int dimenIdI = 2131166055;
        public static int dimenIdJ = 2131166056;
        public static int dimenIdK = 2131166057;
        public static int dimenIdL = 2131166058;
        public static int dimenIdM = 2131166059;
        public static int dimenIdN = 2131166060;
        public static int dimenIdO = 2131166061;
        public static int dimenIdP = 2131166062;
        public static int dimenIdQ = 2131166063;
        public static int dimenIdR = 2131166064;
        public static int dimenIdS = 2131166065;
        public static int dimenIdT = 2131166066;
        public static int dimenIdU = 2131166067;
        public static int dimenIdV = 2131166068;

    }

    public static final class BoolIds {
        public static int boolIdA = 2131100433;
        public static int boolIdB = 2131100434;
        public static int boolIdC = 2131100450;
        public static int boolIdD = 2131100456;

    }

    /**
     * PropertiesLoader.loadRawResource opens one of these ids with openRawResource and parses the
     * content as a properties file.
     */
    public static final class RawIds{
        public static int rawIdA = 2131558522;
        public static int rawIdB = 2131558523;
        public static int rawIdC = 2131558530;
        public static int rawIdD = 2131558531;
        public static int rawIdE = 2131558535;
        public static int rawIdF = 2131558536;

    }


    // Each attribute array is followed by the indices of its entries.
    public static final class StyleableIds {
        /**
         * Entries are in ascending order. The fourth entry equals attrIdA, so styleableArr1Index3
         * locates it, while the last entry matches no AttrIds field.
         */
        public static int[] styleableArr1 = {16843173, 16843551, 16844359, 2130968623, 2130969228};
        /**
         * No initializer, so Java sets it to the default 0, the first position. The same holds for
         * each Index0 field below.
         */
        public static int styleableArr1Index0;
        public static int styleableArr1Index1 = 1;
        public static int styleableArr1Index2 = 2;
        public static int styleableArr1Index3 = 3;
        public static int styleableArr1Index4 = 4;

        /**
         * Position 0 holds the value of attrIdM and position 1 the value of attrIdT.
         */
        public static int[] styleableArr2 = {2130969227, 2130969636};
        public static int styleableArr2Index0;
        public static int styleableArr2Index1 = 1;

        /**
         * After the first entry, positions 1 to 6 hold the values of attrIdN, attrIdO, attrIdP,
         * attrIdQ, attrIdR and attrIdS, in that order.
         */
        public static int[] styleableArr3 = {16842931, 2130969240, 2130969241, 2130969242, 2130969287, 2130969296,
                2130969297};
        public static int styleableArr3Index0;
        public static int styleableArr3Index1 = 1;
        public static int styleableArr3Index2 = 2;
        public static int styleableArr3Index3 = 3;
        public static int styleableArr3Index4 = 4;
        public static int styleableArr3Index5 = 5;
        public static int styleableArr3Index6 = 6;

        /**
         * Positions 0, 1 and 3 to 6 match attrIdD, attrIdE, attrIdF, attrIdG, attrIdH and attrIdI.
         * Positions 2 and 7 match no AttrIds field.
         */
        public static int[] styleableArr4 = {2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133,
                2130969134, 2130969135};
        public static int styleableArr4Index0;
        public static int styleableArr4Index1 = 1;
        public static int styleableArr4Index2 = 2;
        public static int styleableArr4Index3 = 3;
        public static int styleableArr4Index4 = 4;
        public static int styleableArr4Index5 = 5;
        public static int styleableArr4Index6 = 6;
        public static int styleableArr4Index7 = 7;

        /**
         * The first five entries match no AttrIds field. Positions 5 to 9 hold attrIdC, attrIdJ,
         * attrIdK, attrIdL and attrIdU.
         */
        public static int[] styleableArr5 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969126, 2130969136,
                2130969137, 2130969138, 2130969824};
        public static int styleableArr5Index0;
        public static int styleableArr5Index1 = 1;
        public static int styleableArr5Index2 = 2;
        public static int styleableArr5Index3 = 3;
        public static int styleableArr5Index4 = 4;
        public static int styleableArr5Index5 = 5;
        public static int styleableArr5Index6 = 6;
        public static int styleableArr5Index7 = 7;
        public static int styleableArr5Index8 = 8;
        public static int styleableArr5Index9 = 9;

        /**
         * None of the twelve entries matches an AttrIds field. The index fields run from 0 to 11.
         */
        public static int[] styleableArr6 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        public static int styleableArr6Index0;
        public static int styleableArr6Index1 = 1;
        public static int styleableArr6Index2 = 2;
        public static int styleableArr6Index3 = 3;
        public static int styleableArr6Index4 = 4;
        public static int styleableArr6Index5 = 5;
        public static int styleableArr6Index6 = 6;
        public static int styleableArr6Index7 = 7;
        public static int styleableArr6Index8 = 8;
        public static int styleableArr6Index9 = 9;
        public static int styleableArr6Index10 = 10;
        public static int styleableArr6Index11 = 11;

        /**
         * Its first entry is the same number as the first entry of styleableArr1.
         */
        public static int[] styleableArr7 = {16843173, 16844052};
        public static int styleableArr7Index0;
        public static int styleableArr7Index1 = 1;
    }
}
