// Stands in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu: a frame holding the
// behind (menu) view and the content view, showing one of them; no sliding animation, shadow or touch handling.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    private final FrameLayout behind;
    private final FrameLayout above;

    public SlidingMenu(Context context) {
        super(context);
        behind = new FrameLayout(context);
        above = new FrameLayout(context);
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        showContent();
    }

    public FrameLayout getContentFrame() {
        return above;
    }

    public FrameLayout getMenuFrame() {
        return behind;
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view);
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view);
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == VISIBLE;
    }

    /**
     * Showing the menu hides the content outright here; the library slides the content aside
     * instead.
     */
    public void showMenu() {
        behind.setVisibility(VISIBLE);
        above.setVisibility(GONE);
    }

    public void showContent() {
        above.setVisibility(VISIBLE);
        behind.setVisibility(GONE);
    }

    public void toggle() {
        if (isMenuShowing()) showContent();
        else showMenu();
    }

    /**
     * Ignored here; in the library this sets how much of the content stays in view beside the open
     * menu.
     */
    public void setBehindOffsetRes(int resId) {
    }

    public void setBehindScrollScale(float scale) {
    }

    public void setFadeDegree(float degree) {
    }

    public void setShadowDrawable(int resId) {
    }

    public void setShadowWidthRes(int resId) {
    }

    public void setSlidingEnabled(boolean enabled) {
    }

    public void setTouchModeAbove(int mode) {
    }
}
