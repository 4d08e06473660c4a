/*
 * ViewPager transformer that keeps the outgoing and incoming pages in place and cross-fades them
 * instead of letting them slide. Each translation cancels the pager's own scroll offset, while
 * alpha falls linearly with distance from the centre, and every call is logged.
 */
package com.mirilia.views.custom_views;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.mirilia.utils.log.LogHelper;

public class SlidePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        float alpha = 0;
        int width = page.getWidth();
        if ( position <= 0 ) { // (-Infinity,0]
            // Example: at -0.5 alpha is 0.5 and translationX is +0.5 × width, so the page stays
            // centred while fading; at -1 or below alpha is 0 or less.
            alpha = 1+position;
            page.setAlpha(alpha);
            page.setTranslationX(width * -position);
            LogHelper.logInfo("transformPage","position:"+position+"---");
        } else if ( position <=1) { // (0,1]
            alpha = 1-position;
            page.setAlpha(alpha);
            // Example: at 0.5 alpha is 0.5 and translationX is -0.5 × width, pulling the incoming
            // page onto the centre.
            page.setTranslationX(width * -position);
            LogHelper.logInfo("transformPage","position:"+position+"***");
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0);
            // Translation is left as it was; only alpha changes here.
            LogHelper.logInfo("transformPage","position:"+position+"+++");
        }
    }
}
