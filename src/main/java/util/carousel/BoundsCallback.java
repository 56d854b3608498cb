package util.carousel;

import android.graphics.RectF;

import util.m.NonNull2;

public interface BoundsCallback {
    void onBoundsChanged(@NonNull2 RectF intersectRect);
}
