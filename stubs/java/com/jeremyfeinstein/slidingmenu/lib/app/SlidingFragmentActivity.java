// Stands in for the SlidingMenu library's SlidingFragmentActivity: a support FragmentActivity whose window holds
// a SlidingMenu with the behind view and the content view.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu menu;

    public SlidingMenu getSlidingMenu() {
        if (menu == null) {
            menu = new SlidingMenu(this);
            super.setContentView(menu);
        }
        return menu;
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu().getContentFrame(), false));
    }

    @Override
    public void setContentView(View view) {
        getSlidingMenu().setContent(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
        getSlidingMenu().setContent(view);
    }

    /**
     * The behind view may be left unset here, while the library throws in onPostCreate when
     * setBehindContentView was not called in onCreate.
     */
    public void setBehindContentView(int layoutResID) {
        setBehindContentView(getLayoutInflater().inflate(layoutResID, getSlidingMenu().getMenuFrame(), false));
    }

    public void setBehindContentView(View view) {
        getSlidingMenu().setMenu(view);
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }
}
