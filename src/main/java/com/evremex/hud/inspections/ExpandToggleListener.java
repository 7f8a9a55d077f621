package com.evremex.hud.inspections;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evremex.hud.inspections.attachments.SectionAnimator;

final class ExpandToggleListener implements View.OnClickListener {
    
    /* This class is a click listener for expandable section headers.
     * It verifies the user is logged in first, then shows or hides the section
     * body next to the header and swaps the header's arrow icon.
     */
    
    private CaseScreenFragment screen;
    
    ExpandToggleListener(CaseScreenFragment screen) {
        
        this.screen = screen;
        
    }

    @Override
    public final void onClick(View v) {
        
        if (screen.ensureLoggedIn()) {
            
            // The body is looked up in the header's parent, so the header and its section body
            // must be siblings in the same container.
            final LinearLayout body = (LinearLayout) ((View) v.getParent())
                    .findViewById(R.id.inspections_section_body);
        
            // The arrow is taken as the header's last child, so the header must be a LinearLayout
            // whose final child is an ImageView, or the casts throw.
            final ImageView arrow = (ImageView) ((LinearLayout) v)
                    .getChildAt(((LinearLayout) v).getChildCount() - 1);

            // isShown is also false when an ancestor is hidden, so a body under a hidden parent is
            // treated as collapsed and gets expanded.
            if (body.isShown()) {
                
                SectionAnimator.collapse(body);
                arrow.setImageDrawable(
                        screen.getActivity().getResources().getDrawable(R.drawable.ic_content_expand));
                SectionAnimator.animateIcon(arrow);
            
            } else {
                
                SectionAnimator.expand(body);
                arrow.setImageDrawable(
                        screen.getActivity().getResources().getDrawable(R.drawable.ic_content_collapse));
                SectionAnimator.animateIcon(arrow);
            
            }
            
        }
        
    }

}
