/*
 * Shrinks a view's layout height in step with the animation's progress, from its starting height
 * toward zero, and at the final frame hides the view with GONE instead of leaving it at zero
 * height.
 */
package com.evremex.hud.inspections.attachments;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

// This class handles the "collapse" part of collapsing rows.
final class CollapseAnimation extends Animation {
    
    private View view;
    private int startHeight;

    CollapseAnimation(View v, int s) {
        this.view = v;
        this.startHeight = s;
    }
    
    @Override
    protected final void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        }
        else {
            // With startHeight 200 at interpolatedTime 0.25, the height becomes 200 - 50 = 150.
            view.getLayoutParams().height = startHeight - (int)(startHeight * interpolatedTime);
            view.requestLayout();
        }
    }
    
    @Override
    public final boolean willChangeBounds() {
        return true;
    }
    
}
