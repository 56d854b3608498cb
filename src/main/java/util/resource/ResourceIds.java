/*
 * Integer identifiers grouped into nested static holder classes by kind: attributes, colors,
 * dimensions, drawables, views, a layout, raw items, a string, styles and styleable data. Callers
 * read them directly by field name, and nothing here computes anything. StyleableIds alone has a
 * static initializer, which fills small position values and six int arrays. Some array entries
 * repeat AttrIds values as literals. Reading any StyleableIds field runs that initializer first,
 * so callers see the values it assigns.
 */
package util.resource;

/**
 * Declares no members besides the nested holders, so it serves only as their enclosing namespace.
 */
public final class ResourceIds {

    /**
     * Values ascend with declaration order. Several are repeated as literals in the StyleableIds
     * arrays: attrA in themeAttrs, attrC as the only tintAttrs entry, attrE through attrJ in
     * textAppearanceAttrs, and attrD plus attrK through attrN in viewAttrs. Changing a value here
     * does not change those copies.
     */
    public static final class AttrIds {
        public static int attrA = 2130968623;
        public static int attrB = 2130969014;
        public static int attrC = 2130969023;
        public static int attrD = 2130969126;
        public static int attrE = 2130969128;
        public static int attrF = 2130969129;
        public static int attrG = 2130969131;
        public static int attrH = 2130969132;
        public static int attrI = 2130969133;
        public static int attrJ = 2130969134;
        public static int attrK = 2130969136;
        public static int attrL = 2130969137;
        public static int attrM = 2130969138;
        public static int attrN = 2130969824;
    }

    /**
     * Two pairs of consecutive values, colorA–colorB and colorC–colorD, and none is repeated
     * elsewhere in this file.
     */
    public static final class ColorIds {
        public static int colorA = 2131099675;
        public static int colorB = 2131099676;
        public static int colorC = 2131100433;
        public static int colorD = 2131100434;
    }

    /**
     * Two consecutive runs: dimenA through dimenH go up by one each, and dimenI through dimenW do
     * the same from a higher start, with no field covering the gap between them.
     */
    public static final class DimenIds {
        public static int dimenA = 2131165350;
        public static int dimenB = 2131165351;
        public static int dimenC = 2131165352;
        public static int dimenD = 2131165353;
        public static int dimenE = 2131165354;
        public static int dimenF = 2131165355;
        public static int dimenG = 2131165356;
        public static int dimenH = 2131165357;
        public static int dimenI = 2131166054;
        public static int dimenJ = 2131166055;
        public static int dimenK = 2131166056;
        public static int dimenL = 2131166057;
        public static int dimenM = 2131166058;
        public static int dimenN = 2131166059;
        public static int dimenO = 2131166060;
        public static int dimenP = 2131166061;
        public static int dimenQ = 2131166062;
        public static int dimenR = 2131166063;
        public static int dimenS = 2131166064;
        public static int dimenT = 2131166065;
        public static int dimenU = 2131166066;
        public static int dimenV = 2131166067;
        public static int dimenW = 2131166068;
    }

    /**
     * Each value is one above the previous except between drawableH and drawableI, which differ by
     * two, leaving one value without a field.
     */
    public static final class DrawableIds {
        public static int drawableA = 2131231231;
        public static int drawableB = 2131231232;
        public static int drawableC = 2131231233;
        public static int drawableD = 2131231234;
        public static int drawableE = 2131231235;
        public static int drawableF = 2131231236;
        public static int drawableG = 2131231237;
        public static int drawableH = 2131231238;
        public static int drawableI = 2131231240;
        public static int drawableJ = 2131231241;
        public static int drawableK = 2131231242;
        public static int drawableL = 2131231243;
    }

    /**
     * Name order and value order differ. viewIdA through viewIdZ are 26 consecutive values,
     * viewIdUpperA is one above viewIdZ, and viewIdA0 is one above viewIdUpperZ. So the
     * numbered-suffix fields come last numerically even though they are declared before the Upper
     * group.
     */
    public static final class ViewIds {
        public static int viewIdA = 2131361874;
        public static int viewIdB = 2131361875;
        public static int viewIdC = 2131361876;
        public static int viewIdD = 2131361877;
        public static int viewIdE = 2131361878;
        public static int viewIdF = 2131361879;
        public static int viewIdG = 2131361880;
        public static int viewIdH = 2131361881;
        public static int viewIdI = 2131361882;
        public static int viewIdJ = 2131361883;
        public static int viewIdK = 2131361884;
        public static int viewIdL = 2131361885;
        public static int viewIdM = 2131361886;
        public static int viewIdN = 2131361887;
        public static int viewIdO = 2131361888;
        public static int viewIdP = 2131361889;
        public static int viewIdQ = 2131361890;
        public static int viewIdR = 2131361891;
        public static int viewIdS = 2131361892;
        public static int viewIdT = 2131361893;
        public static int viewIdU = 2131361894;
        public static int viewIdV = 2131361895;
        public static int viewIdW = 2131361896;
        public static int viewIdX = 2131361897;
        public static int viewIdY = 2131361898;
        public static int viewIdZ = 2131361899;
        /**
         * From here the steps are no longer one: viewIdA0 to viewIdB0 jumps by 59, and several
         * later pairs skip values too.
         */
        public static int viewIdA0 = 2131362240;
        public static int viewIdB0 = 2131362299;
        public static int viewIdC0 = 2131362300;
        public static int viewIdD0 = 2131362369;
        public static int viewIdE0 = 2131362370;
        public static int viewIdF0 = 2131362371;
        public static int viewIdG0 = 2131362372;
        public static int viewIdH0 = 2131362376;
        public static int viewIdI0 = 2131362378;
        public static int viewIdJ0 = 2131362379;
        public static int viewIdK0 = 2131362380;
        public static int viewIdL0 = 2131362382;
        public static int viewIdM0 = 2131362383;
        public static int viewIdN0 = 2131362404;
        public static int viewIdO0 = 2131362405;
        public static int viewIdUpperA = 2131361900;
        public static int viewIdUpperB = 2131361901;
        public static int viewIdUpperC = 2131361902;
        public static int viewIdUpperD = 2131361903;
        public static int viewIdUpperE = 2131361904;
        public static int viewIdUpperF = 2131361905;
        public static int viewIdUpperG = 2131361906;
        public static int viewIdUpperH = 2131361915;
        public static int viewIdUpperI = 2131361917;
        public static int viewIdUpperJ = 2131361919;
        public static int viewIdUpperK = 2131361927;
        public static int viewIdUpperL = 2131361928;
        public static int viewIdUpperM = 2131361947;
        public static int viewIdUpperN = 2131361957;
        public static int viewIdUpperO = 2131361987;
        public static int viewIdUpperP = 2131362023;
        public static int viewIdUpperQ = 2131362096;
        public static int viewIdUpperR = 2131362115;
        public static int viewIdUpperS = 2131362116;
        public static int viewIdUpperT = 2131362132;
        public static int viewIdUpperU = 2131362137;
        public static int viewIdUpperV = 2131362153;
        public static int viewIdUpperW = 2131362154;
        public static int viewIdUpperX = 2131362237;
        public static int viewIdUpperY = 2131362238;
        public static int viewIdUpperZ = 2131362239;
    }

    public static final class LayoutIds {
        public static int layoutA = 2131427397;
    }

    /**
     * rawB–rawC, rawD–rawE and rawF–rawG are consecutive pairs, while rawA stands well below them.
     */
    public static final class RawIds {
        public static int rawA = 2131558441;
        public static int rawB = 2131558522;
        public static int rawC = 2131558523;
        public static int rawD = 2131558530;
        public static int rawE = 2131558531;
        public static int rawF = 2131558535;
        public static int rawG = 2131558536;
    }

    public static final class StringIds {
        public static int stringA = 2132017501;
    }

    /**
     * styleA and styleB are adjacent, styleC through styleE follow with small gaps, and
     * styleF–styleG form a separate consecutive pair far above.
     */
    public static final class StyleIds {
        public static int styleA = 2132083150;
        public static int styleB = 2132083151;
        public static int styleC = 2132083153;
        public static int styleD = 2132083156;
        public static int styleE = 2132083158;
        public static int styleF = 2132083521;
        public static int styleG = 2132083522;
    }

    /**
     * Int fields hold small position values and int arrays hold lists of numbers; none gets a
     * value at declaration, and the static block assigns all of them except styleableS.
     */
    public static final class StyleableIds {
        public static int styleableB;
        public static int styleableC;
        public static int styleableD;
        public static int styleableE;
        public static int styleableF;
        public static int styleableH;
        public static int styleableJ;
        public static int styleableK;
        public static int styleableL;
        public static int styleableM;
        public static int styleableN;
        public static int styleableO;
        public static int styleableP;
        public static int styleableQ;
        /**
         * Never assigned, so it keeps Java's default 0, which fills the first position of the run
         * that continues with styleableT = 1 and ends at styleableUpperB = 9.
         */
        public static int styleableS;
        public static int styleableT;
        public static int styleableU;
        public static int styleableV;
        public static int styleableW;
        public static int styleableX;
        public static int styleableY;
        public static int styleableZ;
        public static int styleableUpperA;
        public static int styleableUpperB;
        public static int styleableUpperD;
        public static int styleableUpperE;
        public static int styleableUpperF;
        public static int styleableUpperG;
        public static int styleableUpperH;
        public static int styleableUpperI;
        public static int styleableUpperJ;
        public static int styleableUpperK;
        public static int styleableUpperL;
        public static int styleableUpperM;
        public static int styleableUpperN;
        public static int styleableUpperO;
        public static int styleableUpperQ;
        public static int styleableUpperR;
        public static int[] themeAttrs;
        public static int[] tintAttrs;
        public static int[] textAppearanceAttrs;
        public static int[] viewAttrs;
        public static int[] layoutAttrs;
        public static int[] compoundAttrs;

        static {
            // Each run of assignments restarts at 0 and ends at one less than the length of an
            // array below, in the same order: B–F 0–4 with five-entry themeAttrs, H 0 with
            // one-entry tintAttrs, J–Q 0–7 with eight-entry textAppearanceAttrs, S–UpperB 0–9 with
            // ten-entry viewAttrs, UpperD–UpperO 0–11 with twelve-entry layoutAttrs, UpperQ–UpperR
            // 0–1 with two-entry compoundAttrs. Adding or removing an array entry without
            // adjusting its run breaks that match.
            StyleableIds.styleableB = 0;
            StyleableIds.styleableC = 1;
            StyleableIds.styleableD = 2;
            StyleableIds.styleableE = 3;
            StyleableIds.styleableF = 4;
            StyleableIds.styleableH = 0;
            StyleableIds.styleableJ = 0;
            StyleableIds.styleableK = 1;
            StyleableIds.styleableL = 2;
            StyleableIds.styleableM = 3;
            StyleableIds.styleableN = 4;
            StyleableIds.styleableO = 5;
            StyleableIds.styleableP = 6;
            StyleableIds.styleableQ = 7;
            StyleableIds.styleableT = 1;
            StyleableIds.styleableU = 2;
            StyleableIds.styleableV = 3;
            StyleableIds.styleableW = 4;
            StyleableIds.styleableX = 5;
            StyleableIds.styleableY = 6;
            StyleableIds.styleableZ = 7;
            StyleableIds.styleableUpperA = 8;
            StyleableIds.styleableUpperB = 9;
            StyleableIds.styleableUpperD = 0;
            StyleableIds.styleableUpperE = 1;
            StyleableIds.styleableUpperF = 2;
            StyleableIds.styleableUpperG = 3;
            StyleableIds.styleableUpperH = 4;
            StyleableIds.styleableUpperI = 5;
            StyleableIds.styleableUpperJ = 6;
            StyleableIds.styleableUpperK = 7;
            StyleableIds.styleableUpperL = 8;
            StyleableIds.styleableUpperM = 9;
            StyleableIds.styleableUpperN = 10;
            StyleableIds.styleableUpperO = 11;
            StyleableIds.styleableUpperQ = 0;
            StyleableIds.styleableUpperR = 1;
            // Five entries. The fourth repeats attrA's value, and the others have no field in
            // AttrIds. The first entry is also the first of compoundAttrs.
            StyleableIds.themeAttrs = new int[] { 16843173, 16843551, 16844359, 2130968623, 2130969228 };
            StyleableIds.tintAttrs = new int[] { 2130969023 };
            // Eight consecutive values; six equal attrE through attrJ, and the third and eighth
            // have no AttrIds field.
            StyleableIds.textAppearanceAttrs = new int[] { 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133,
                    2130969134, 2130969135 };
            // The first five entries are not defined elsewhere in this file; the last five repeat
            // attrD, attrK, attrL, attrM and attrN in ascending order.
            StyleableIds.viewAttrs = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130969126, 2130969136, 2130969137,
                    2130969138, 2130969824 };
            // Twelve entries, none repeated elsewhere in this file.
            StyleableIds.layoutAttrs = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
                    16844048, 16844049, 16844050, 16844051 };
            // The first entry equals the first of themeAttrs; the second appears nowhere else
            // here.
            StyleableIds.compoundAttrs = new int[] { 16843173, 16844052 };
        }
    }

}
