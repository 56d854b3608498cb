/*
 * Callback interface receiving a rectangle whenever the tracked bounds change.
 */
package util.carousel;

import android.graphics.RectF;

import androidx.annotation.NonNull;

public interface BoundsCallback {
    void onBoundsChanged(@NonNull RectF intersectRect);
}
