/*
 * Opens each static page from the screen or row that links it and checks one sign that the page
 * loaded: a tips pager with more than one page, an intro list with more than one group, a title,
 * or a loaded asset or web address. A second test shows a tips dialog, recreates its activity and
 * checks that the dialog's caption comes back through the fragment manager.
 */
package com.garratia.ibu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belvolin.activity.IBUSystemIntroduceActivity;
import com.belvolin.activity.IBUTipsIntroduceActivity;
import com.belvolin.activity.IBUWeiXinBrowserActivity;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.Users;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** START-8: the static pages open from the screens that link them. */
@RunWith(IbuTestRunner.class)
public class StaticPagesTest {

    @Test
    public void staticPagesOpen() throws Exception {
        Users.logIn("13800000003");
        SystemSettingActivity set = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // Row 0 of the function list on the settings screen opens the tips pages; row 1 opens the
        // system introduction.
        Users.clickRow(set.findViewById(R.id.utv_my_function1), 0);
        Intent tips = shadowOf(set).getNextStartedActivity();
        assertEquals(IBUTipsIntroduceActivity.class.getName(), tips.getComponent().getClassName());
        IBUTipsIntroduceActivity t = Robolectric.buildActivity(IBUTipsIntroduceActivity.class, tips).setup().get();
        assertTrue(((android.support.v4.view.ViewPager) t.findViewById(R.id.contentPager_intro)).getAdapter().getCount() > 1);

        Users.clickRow(set.findViewById(R.id.utv_my_function1), 1);
        Intent intro = shadowOf(set).getNextStartedActivity();
        IBUSystemIntroduceActivity s = Robolectric.buildActivity(IBUSystemIntroduceActivity.class, intro).setup().get();
        assertTrue(((ExpandableListView) s.findViewById(R.id.ibu_sys_intro_el)).getExpandableListAdapter().getGroupCount() > 1);

        set.findViewById(R.id.layout5).performClick();
        // The settings row layout5 opens the product introduction, built here from the intent it
        // started.
        ProductIntroduceActivity p = Robolectric.buildActivity(ProductIntroduceActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
        assertEquals("产品介绍", ((TextView) p.findViewById(R.id.toptext)).getText().toString());

        ServiceProvisionActivity sp = Robolectric.buildActivity(ServiceProvisionActivity.class).setup().get();
        assertEquals("file:///android_asset/serviceprovision.html", shadowOf((WebView) sp.findViewById(R.id.wv_service_provision)).getLastLoadedUrl());
        // Opening the asset throws if serviceprovision.html is not packaged, so this proves the
        // loaded URL points at a real file.
        sp.getAssets().open("serviceprovision.html").close();
        // The privacy page is only built and checked to be visible.
        assertEquals(View.VISIBLE, Robolectric.buildActivity(SecretProtectionActivity.class).setup().get().getWindow().getDecorView().getVisibility());

        // The in-app browser takes its address and title from the url and title extras.
        Intent web = new Intent().putExtra("url", "http://mp.example/article/1").putExtra("title", "公众号文章");
        IBUWeiXinBrowserActivity w = Robolectric.buildActivity(IBUWeiXinBrowserActivity.class, web).setup().get();
        assertEquals("公众号文章", ((TextView) w.findViewById(R.id.ibu_weixin_tv)).getText().toString());
        assertEquals("http://mp.example/article/1", shadowOf((WebView) w.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    /** The first-use tips dialog is shown, then its screen is recreated (a rotation): it comes back with its caption. */
    @Test
    public void tipsDialogComesBackAfterRecreation() throws Exception {
        org.robolectric.android.controller.ActivityController<ServiceProvisionActivity> screen = Robolectric.buildActivity(ServiceProvisionActivity.class).setup();
        // The image and caption arrays are parallel, one entry each here.
        new com.brinevo.ibu.view.GeneralTipsView(new int[] { R.drawable.oa1 }, new String[] { "1、每个人都能随手发起流程 ！" })
                .show(screen.get().getFragmentManager(), "gpv");
        // Idling the main looper runs the pending show transaction before the recreate.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // recreate destroys and rebuilds the activity; the dialog fragment is found again under
        // the tag gpv, and the second idle lets its view be restored before the caption is read.
        screen.recreate();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.DialogFragment tips = (android.app.DialogFragment) screen.get().getFragmentManager().findFragmentByTag("gpv");
        assertEquals("1、每个人都能随手发起流程 ！", ((TextView) tips.getView().findViewById(R.id.tv_content)).getText().toString());
    }
}
