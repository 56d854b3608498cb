/*
 * Computes carousel keyline layouts along the scrolling axis from the container size and the
 * measured item with its margins. computeKeylineState derives small, medium and large sizes and
 * builds candidate counts into a KeylineSet. It trims that set to the adapter's item count through
 * adjustKeylineCounts and passes the result to a.d. The untrimmed total is cached in lastCount,
 * and isLayoutChanged later compares against it.
 */
package util.carousel;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import util.m.NonNull2;
import util.t0.MathUtils;

public final class CarouselStrategy extends KeylineStrategy {
    public static final int[] MAIN_PATTERN = {1};
    public static final int[] ALT_PATTERN = {1, 0};
    /**
     * Total keylines of the last computed set before any trimming; stays 0 until
     * computeKeylineState first runs.
     */
    public int lastCount;

    public CarouselStrategy() {
        lastCount = 0;
    }

    @Override
    @NonNull2
    public com.google.android.material.carousel.b computeKeylineState(
            @NonNull2 CarouselContext carouselContext, @NonNull2 View item) {
        // The main axis is height by default and width for horizontal carousels; the margins and
        // item size below follow the same axis.
        float layoutMain = carouselContext.getContainerHeight();
        if (carouselContext.isHorizontal()) {
            layoutMain = carouselContext.getContainerWidth();
        }
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) item.getLayoutParams();

        float mainMargin = layoutParams.topMargin + layoutParams.bottomMargin;
        float itemMain = item.getMeasuredHeight();
        if (carouselContext.isHorizontal()) {
            mainMargin = layoutParams.leftMargin + layoutParams.rightMargin;
            itemMain = item.getMeasuredWidth();
        }

        float itemMainWithMargins = itemMain + mainMargin;

        float minSmallSizeWithMargins = mainMargin + getSmallSizeMin();
        float minSmallSizeResolved = Math.max(getSmallSizeMax() + mainMargin, minSmallSizeWithMargins);

        // Full item size plus margins, capped so that one item never exceeds the container.
        float smallItemMainWithMargins = Math.min(itemMainWithMargins, layoutMain);

        // A third of the item plus margins, held between the configured small minimum and maximum.
        // For example, item 300, no margin and limits 40 and 100 give 100, so medium is (300 +
        // 100) / 2 = 200 when the container is at least 300.
        float lineMainSmall =
                MathUtils.clamp(itemMain / 3 + mainMargin, minSmallSizeWithMargins,
                        minSmallSizeResolved);
        float lineMainMedium = (smallItemMainWithMargins + lineMainSmall) / 2;

        int[] largePattern = MAIN_PATTERN;
        // A container shorter than two minimum small items gets no large keyline.
        if (layoutMain < minSmallSizeWithMargins * 2) {
            largePattern = new int[] {0};
        }

        int[] smallPattern = ALT_PATTERN;
        if (carouselContext.getAlignment() == 1) {
            largePattern = reverseKeylines(largePattern);
            smallPattern = reverseKeylines(smallPattern);
        }

        int fullyLargeItems =
                (int) Math.max(1, Math.floor((layoutMain - com.google.android.material.carousel.a.i(smallPattern) * lineMainMedium - com.google.android.material.carousel.a.i(largePattern) * minSmallSizeResolved) / smallItemMainWithMargins));
        // For example, container 1000 and capped item 300 give ceil(3.33) = 4; with two fully
        // large items, counts becomes {4, 3, 2}, descending from itemCount.
        int itemCount = (int) Math.ceil(layoutMain / smallItemMainWithMargins);
        int fullySmallItems = itemCount - fullyLargeItems + 1;
        int[] counts = new int[fullySmallItems];
        for (int i = 0; i<counts.length; i++){
            counts[i] = itemCount - i;
        }




        KeylineSet keylineState = KeylineSet.create(layoutMain, lineMainSmall,
                minSmallSizeWithMargins, minSmallSizeResolved, largePattern, lineMainMedium, smallPattern, smallItemMainWithMargins, counts);


        this.lastCount = keylineState.getItemCount();

        // If necessary, adjust the item sizes to create valid keyline state for this layout
        if (adjustKeylineCounts(keylineState, carouselContext.getItemCount())) {
            // Rebuilds with the trimmed main and alternate counts as single-entry patterns and
            // fullCount as the only candidate count.
            keylineState = KeylineSet.create(layoutMain, lineMainSmall,
                    minSmallSizeWithMargins, minSmallSizeResolved,  new int[]{keylineState.mainCount}, lineMainMedium, new int[]{keylineState.altCount}, smallItemMainWithMargins, new int[]{keylineState.fullCount});
        }
        return com.google.android.material.carousel.a.d(item.getContext(), mainMargin,
                layoutMain, keylineState, carouselContext.getAlignment());
    }

    @Override
    public boolean isLayoutChanged(CarouselContext carouselContext, int itemCount) {
        // True when itemCount and the context's item count fall on opposite sides of lastCount.
        // For example, with lastCount 4, 3 versus 5 is a change, but 5 versus 6 is not.
        return ((itemCount < lastCount)
                && carouselContext.getItemCount() >= lastCount) || ((itemCount >= lastCount)
                && (carouselContext.getItemCount() < lastCount));
    }

    // If we have more keylines than items, remove the excess, taking from the
    // main pattern count first and then from the alternate pattern count.
    public boolean adjustKeylineCounts(KeylineSet keylineState, int itemCount) {
        int itemsToBeRemoved = keylineState.getItemCount() - itemCount;

        // Reports a change only when there is excess and something can be trimmed; when nothing
        // can be trimmed, the loop just counts down without touching the counts.
        boolean valid = itemsToBeRemoved > 0 && (keylineState.mainCount > 0 || keylineState.altCount > 1);

        while (itemsToBeRemoved > 0) {
            // Mutates keylineState in place: for example, 2 excess with mainCount 1 and altCount 2
            // ends with 0 and 1; altCount never drops below 1.
            if (keylineState.mainCount > 0) {
                keylineState.mainCount = keylineState.mainCount - 1;

            } else if (keylineState.altCount > 1) {
                keylineState.altCount = keylineState.altCount - 1;
            }
            itemsToBeRemoved--;
        }

        return valid;
    }
}
