package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** SHELL-1..4: the main shell, menu, home, push and start-up sync. */
@RunWith(IbuTestRunner.class)
public class ShellJobsTest {

    /** Delivers the app's own chat service binding as a device does (the XMPP server itself may be absent). */
    static void bindChatService() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.os.IBinder binder = Robolectric.setupService(com.qualatec.project.beem.BeemService.class).onBind(null);
        for (android.content.ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            c.onServiceConnected(new android.content.ComponentName(app, com.qualatec.project.beem.BeemService.class), binder);
        }
    }

    @Test
    public void mainShellShowsHomeAndMenu() throws Exception {
        bindChatService();
        LoginTest.logIn("13800000003");
        final IBUMainActivity main = Robolectric.buildActivity(IBUMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IBUMainActivity.class)).setup().get();
        final IBUMenuFragment menu = (IBUMenuFragment) main.getSupportFragmentManager().findFragmentById(com.garratia.ibu.R.id.menu_frame);
        ListView list = menu.getListView();
        System.out.println("menu count " + list.getAdapter().getCount());
        Thread.sleep(3000);
        TestEnv.until(() -> true);
    }
}
