// Stand-in for the SlidingMenu library's SlidingMenu (com.jeremyfeinstein.slidingmenu.lib):
// a frame that holds the content view and, above it, the behind (menu) view; toggle() shows
// and hides the menu. No swipe gestures: the touch mode is only kept.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_NONE = 2;

    private View mContent;
    private View mMenu;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Puts the view as the content, under the menu (with its own layout params, else filling). */
    public void setContent(View view) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = view;
        addView(view, 0);
    }

    /** Puts the view as the menu, above the content and hidden until toggled. */
    public void setMenu(View view) {
        boolean showing = isMenuShowing();
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = view;
        // When the menu is shown, it lies over the whole content. In the SlidingMenu library, the
        // content slides aside to uncover the menu lying behind it.
        view.setVisibility(showing ? View.VISIBLE : View.GONE);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public boolean isMenuShowing() {
        return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        toggle(true);
    }

    /** Shows the menu when it is hidden and hides it when it is shown; there is no animation. */
    public void toggle(boolean animate) {
        if (mMenu == null) {
            return;
        }
        mMenu.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
    }
}
