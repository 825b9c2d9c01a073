/*
 * Shrinks pages next to the centred one and pulls them toward it as the pager scrolls.
 */
package com.samsung.android.mfi.ui.activitybanner;

import android.support.v4.view.ViewPager;
import android.view.View;

public class BannerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        // Pages above position 1 keep their last values. The rest shrink with distance down to
        // 0.85 (position 0.1 gives 0.9, position 0.5 gives 0.85) and shift toward the centre.
        if (position <= 1.0F) {
            float scaleFactor = Math.max(MIN_SCALE, 1.0F - Math.abs(position));
            float verticalMargin = pageHeight * (1.0F - scaleFactor) / 2.0f;
            float horizontalMargin = pageWidth * (1.0F - scaleFactor) / 2.0f;

            if (position < 0) {
                view.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                view.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }
}
