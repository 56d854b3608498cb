package util.shapes;

import static java.lang.Math.abs;
import static java.lang.Math.atan;
import static java.lang.Math.sqrt;
import static java.lang.Math.toDegrees;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

/**
 * An edge shape that cuts a cradle into a straight edge.
 *
 * @see #getCradleVerticalOffset()
 * @see #getCradleSlope()
 * @see #getCradleDepth()
 * @see #getCradleStroke()
 */
public class CradleShape extends EdgeTreatment implements Cloneable {

    public static final int ANGLE_RIGHT = 90;
    public static final int ANGLE_STRAIGHT = 180;
    public static final int ANGLE_THREE_QUARTER = 270;
    /** Half circle. */
    public static final int ANGLE_HALF = 180;
    /** Degrees added to the arcs when the cradle has a custom slope. */
    public static final float CURVE_EXTRA_DEGREES = 1.75F;

    public float cradleVerticalOffset;
    public float cradleSlope = -1;
    public float cradleStroke;
    public float cradleDepth;
    public float cradleWidth;
    public float horizontalOffset;

    /**
     * Initializes the object.
     *
     * @param cradleDepth depth of the cradle
     * @param cradleStroke thickness of the cradle stroke
     * @param cradleVerticalOffset the vertical offset of the cradle; must be nonnegative
     */
    public CradleShape(
            final float cradleDepth,
            final float cradleStroke,
            final float cradleVerticalOffset) {
        this.cradleDepth = cradleDepth;
        this.cradleStroke = cradleStroke;
        setCradleVerticalOffset(cradleVerticalOffset);
        horizontalOffset = 0;
    }

    @Override
    public void getEdgePath(final float top, final float centerX, final float progress, @NonNull final ShapePath path) {
        if (cradleWidth == 0) {
            path.lineTo(top, 0);
            return;
        }

        //cache
        final float r = (cradleWidth + 2 * cradleDepth) / 2;

        //process context
        final float s = progress * cradleStroke;
        final float cx = centerX + horizontalOffset;
        final float cy = progress * cradleVerticalOffset + (1 - progress) * r;

        // Draw a straight edge when the cradle does not reach the edge.
        if (cy / r >= 1.f) {
            path.lineTo(top, 0);
            return;
        }

        final float s2v = progress * cradleSlope;
        final boolean isFlat = cradleSlope == -1 || abs(cradleSlope * 2 - cradleWidth) < 0.1f;
        final float curveDeg = isFlat
               ? 0
               : 1.75f; //add some degrees to the arcs of a sloped cradle
        final float cYExtended = isFlat ? cy : 0;
        final float yint = (float) sqrt((r + s) * (r + s) - (cYExtended + s) * (cYExtended + s));
        final float leftX = cx - yint;
        final float rightX = cx + yint;
        final float betaDeg = (float) toDegrees(atan(yint / (cYExtended + s)));
        final float afterCurveAngle = ANGLE_RIGHT - betaDeg + curveDeg;

        path.lineTo(leftX, 0);
        path.addArc(leftX - s, 0, leftX + s, 2 * s, ANGLE_THREE_QUARTER, betaDeg);

        if (isFlat) { //single circular arc
            //first sweep
            path.addArc(
                    cx - r, -r - cYExtended,
                    cx + r, r - cYExtended,
                    ANGLE_STRAIGHT - afterCurveAngle,
                    2 * afterCurveAngle - ANGLE_STRAIGHT);
        } else {
            //first sweep
            path.addArc(
                    cx - r, -(s2v + cradleDepth),
                    cx - r + (cradleDepth + 2 * s2v), cradleDepth + s2v,
                    ANGLE_STRAIGHT - afterCurveAngle,
                    (2 * afterCurveAngle - ANGLE_STRAIGHT) / 2);

            //straight part of the cradle up to the second corner
            path.lineTo(cx + r - (cradleDepth / 2 + s2v), cradleDepth + s2v);
            path.addArc(
                    cx + r - (2 * s2v + cradleDepth), -(s2v + cradleDepth),
                    cx + r, cradleDepth + s2v,
                    ANGLE_RIGHT,
                    afterCurveAngle - ANGLE_RIGHT);
        }

        //second oval path
        path.addArc(
                rightX - s, 0,
                rightX + s, 2 * s,
                ANGLE_THREE_QUARTER - betaDeg,
                betaDeg);

        path.lineTo(top, 0);
    }

    /**
     * @return the vertical offset of the cradle
     */
    public float getCradleVerticalOffset() {
        return cradleVerticalOffset;
    }

    /**
     * @return the slope of the cradle; {@code -1} (default) results in a single circular arc
     */
    public float getCradleSlope() {
        return cradleSlope;
    }

    /**
     * @return depth of the cradle
     */
    public float getCradleDepth() {
        return cradleDepth;
    }

    /**
     * @return thickness of the cradle stroke
     */
    public float getCradleStroke() {
        return cradleStroke;
    }

    /**
     * @return the width of the cradle
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public float getCradleWidth() {
        return cradleWidth;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public float getHorizontalOffset() {
        return horizontalOffset;
    }

    /**
     * Sets the vertical offset of the cradle.
     *
     * @param cradleVerticalOffset must be nonnegative
     */
    public void setCradleVerticalOffset(@FloatRange(from = 0) final float cradleVerticalOffset) {
        if (cradleVerticalOffset < 0)
            throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
        this.cradleVerticalOffset = cradleVerticalOffset;
    }

    /**
     * Sets the slope of the cradle. {@code -1} results in a single circular arc.
     *
     * @param cradleSlope the slope of the cradle
     */
    public void setCradleSlope(final float cradleSlope) {
        this.cradleSlope = cradleSlope;
    }

    /**
     * Sets the depth of the cradle.
     *
     * @param cradleDepth depth of the cradle
     */
    public void setCradleDepth(final float cradleDepth) {
        this.cradleDepth = cradleDepth;
    }

    /**
     * Sets the thickness of the line.
     *
     * @param cradleStroke thickness of the cradle stroke
     */
    public void setCradleStroke(final float cradleStroke) {
        this.cradleStroke = cradleStroke;
    }

    /**
     * Sets the width of the cradle.
     *
     * @param cradleWidth the width of the cradle
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public void setCradleWidth(final float cradleWidth) {
        this.cradleWidth = cradleWidth;
    }

    public void setHorizontalOffset(final float horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }
}
