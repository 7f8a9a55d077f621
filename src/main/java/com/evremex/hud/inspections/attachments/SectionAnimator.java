/*
 * Runs 250 ms view animations from static helpers. expand measures the view and then grows its
 * layout height frame by frame, collapse hands the shrinking to CollapseAnimation, and the arrow
 * helpers spin an icon half a turn. Height changes are written straight into the view's
 * LayoutParams with a layout requested each frame, so the view must already have LayoutParams from
 * a parent. rotateIndicator, animateToggle and animateIcon all run the same arrow turn.
 */
package com.evremex.hud.inspections.attachments;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;

// Shows and hides the body of an expandable section, and turns its arrow.
public final class SectionAnimator {

    private static final long DURATION = 250;

    private SectionAnimator() {
    }

    // Makes the view visible and grows it from 0 to its measured height.
    public static void expand(final View v) {
        // Measuring at the parent's width lets wrapped text report its real height; with no
        // laid-out parent the width is left unconstrained.
        int width = v.getParent() instanceof View ? ((View) v.getParent()).getWidth() : 0;
        v.measure(width > 0 ? View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();
        // Height 0 is set before VISIBLE so the view does not flash at full size before the first
        // frame.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT so later content can resize the view;
                // before that, a 200 px target at time 0.5 gives 100 px.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework the animation changes layout bounds, not just
                // drawing.
                return true;
            }
        };
        a.setDuration(DURATION);
        v.startAnimation(a);
    }

    // Shrinks the view from its current height; CollapseAnimation hides it on the last frame.
    public static void collapse(View v) {
        // The height from the last measure is the starting height that CollapseAnimation shrinks
        // from.
        Animation a = new CollapseAnimation(v, v.getMeasuredHeight());
        a.setDuration(DURATION);
        v.startAnimation(a);
    }

    // The caller has already swapped the icon; it turns half a circle into place.
    public static void animateArrow(ImageView arrow) {
        RotateAnimation a = new RotateAnimation(-180f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(DURATION);
        arrow.startAnimation(a);
    }

    public static void rotateIndicator(ImageView arrow) {
        animateArrow(arrow);
    }

    public static void animateToggle(ImageView arrow) {
        animateArrow(arrow);
    }

    public static void animateIcon(ImageView arrow) {
        animateArrow(arrow);
    }
}
