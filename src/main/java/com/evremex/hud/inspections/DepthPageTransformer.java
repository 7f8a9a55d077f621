/*
 * Shrinks and fades ViewPager pages as they move off centre, and hides pages more than one page
 * away.
 */
package com.evremex.hud.inspections;

import android.support.v4.view.ViewPager;
import android.view.View;

final class DepthPageTransformer implements ViewPager.PageTransformer{
	private float minAlpha = 0.5f, maxScale = 0.85f;
	
	DepthPageTransformer(AttachmentPagerActivity activity) {}

	@Override
	public final void transformPage(View view, float position){
		int pageWidth = view.getWidth();
		int pageHeight = view.getHeight();
		
		/*
		 * 	Position is used to determine where view is located
		 */
		
		if (position < -1 || position > 1){
			view.setAlpha(0);
		}
		else{
			// Scale never drops below 0.85, and alpha maps the 0.85 to 1 range onto 0.5 to 1.
			// Position 0.1 gives scale 0.9 and alpha 0.5 + 0.05/0.15 × 0.5 ≈ 0.67. Position 0.5 or
			// beyond gives scale 0.85 and alpha 0.5.
			float scaleFactor = Math.max(maxScale, 1 - Math.abs(position));
			float vertMargin = (pageHeight * (1 - scaleFactor)) / 2;
			float horzMargin = (pageWidth * (1 - scaleFactor)) / 2;
			if (position < 0){
				view.setTranslationX(horzMargin - vertMargin / 2);
			}
			else{
				view.setTranslationX(-horzMargin+vertMargin / 2);
			}
			/*
			 * 	Scale the page down
			 */
			view.setScaleX(scaleFactor);
			view.setScaleY(scaleFactor);
			/*
			 * 	Fade the page relative to its size
			 */
			view.setAlpha(minAlpha + (scaleFactor - maxScale) / (1 - maxScale) * (1 - minAlpha));
		}
	}

}
