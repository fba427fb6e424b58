/*
 * Drives the settings screen through a logged-in user's jobs and through the new-version flow
 * under Robolectric, waiting on the toasts and dialogs the app shows. dialogSaying is the shared
 * wait for a dialog with an exact message. newRelease puts a 5000-byte package in a releases
 * folder named after the server's port and readies a mounted SD card. updateIsRefused accepts the
 * update, then the install, and expects a failure dialog with no screen started. Tests that call
 * newRelease delete the package and its folder in finally.
 */
package com.garratia.ibu.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.belvolin.activity.IBUMainActivity;
import com.belvolin.fragment.SystemSettingFragment;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.Users;
import com.garratia.ibu.common.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

/** PROFILE-3: settings (version check, clear cache, help request, feedback, logout); START-6: a new version is offered and downloaded. */
@RunWith(IbuTestRunner.class)
public class SettingsJobsTest {

    /**
     * Polls until the newest AlertDialog is showing with exactly this message, then returns that
     * dialog so the caller can press its buttons; a matching dialog that is no longer showing does
     * not count.
     */
    static AlertDialog dialogSaying(final String message) throws Exception {
        try {
            // String.valueOf turns a null message into "null", so a dialog without a message fails
            // the match instead of throwing a NullPointerException.
            TestEnv.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        } catch (AssertionError e) {
            // A timed-out wait is rethrown with the latest toast and the latest dialog's message,
            // so the failure shows what the screen actually said.
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            throw new AssertionError("no dialog '" + message + "'; latest toast " + ShadowToast.getTextOfLatestToast()
                    + ", latest dialog " + (d == null ? null : shadowOf(d).getMessage()));
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void settingsCheckClearHelpFeedbackAndLogout() throws Exception {
        Users.logIn("13800000002");
        final SystemSettingActivity set = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // layout1 runs the version check; this test calls no newRelease, and the check ends in the
        // toast saying the version is the newest.
        set.findViewById(R.id.layout1).performClick();
        TestEnv.until(() -> "当前版本是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        // A file written into Config.IBU_SYSTEMPATH gives the cache clear (layout3) something to
        // delete; mkdirs makes sure the folder exists first.
        File cached = new File(Config.IBU_SYSTEMPATH, "cache-test.jpg");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1, 2, 3});
        set.findViewById(R.id.layout3).performClick();
        TestEnv.until(() -> "缓存清理完毕".equals(ShadowToast.getTextOfLatestToast()));
        // The toast alone would pass even if nothing was removed; the file's absence proves the
        // clear deleted it.
        assertFalse(cached.exists());

        set.findViewById(R.id.layout8).performClick();
        TestEnv.until(() -> "请耐心等待，我方售前支持工程师会尽快与您联系！".equals(ShadowToast.getTextOfLatestToast()));

        set.findViewById(R.id.layout4).performClick();
        // getNextStartedActivity removes the intent it returns, so the logout check at the end
        // sees only the intent started after this one.
        Intent fb = shadowOf(set).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), fb.getComponent().getClassName());
        FeedBackActivity feed = Robolectric.buildActivity(FeedBackActivity.class, fb).setup().get();
        feed.findViewById(R.id.rightImage).performClick();
        // Submitting with the box empty is refused at once with a prompt toast, so no wait is
        // needed; the filled-in submit below waits for the thanks toast.
        assertEquals("请输入您在使用过程中遇到的问题或对本产品的一些建议，谢谢", ShadowToast.getTextOfLatestToast());
        ((EditText) feed.findViewById(R.id.adviseedittext)).setText("审批页面希望能按日期排序");
        feed.findViewById(R.id.rightImage).performClick();
        TestEnv.until(() -> "感谢您宝贵的意见，我们会努力做的更好".equals(ShadowToast.getTextOfLatestToast()));

        set.findViewById(R.id.layout7).performClick();
        // layout7 asks to confirm logout; the positive button goes on to the login screen.
        dialogSaying("是否注销当前登录?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestEnv.until(() -> shadowOf(set).peekNextStartedActivity() != null);
        Intent out = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), out.getComponent().getClassName());
        assertTrue(out.getBooleanExtra("logout", false));
    }

    /** Puts a new version's package (5000 bytes, not an Android package) on the stand-in and readies the SD card for its download; returns it. */
    static File newRelease() throws Exception {
        File releases = new File(System.getProperty("java.io.tmpdir"), "ibu-releases-" + URI.create(System.getProperty("ibu.server")).getPort());
        File apk = new File(releases, "V3R52A1P1.apk");
        byte[] bytes = new byte[5000];
        // Each byte is the low eight bits of its index (256 becomes 0, 300 becomes 44), a pattern
        // the download test compares byte for byte.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        releases.mkdirs();
        // The download needs a mounted card with room: the state is set to mounted and StatFs for
        // the card reports 100000 blocks, 50000 free and available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // a device's SD card path never changes; Robolectric gives each test a new one after Config has read the first
        new File(android.os.Environment.getExternalStorageDirectory(), "ibu/download").mkdirs();
        Files.write(apk.toPath(), bytes);
        return apk;
    }

    @Test
    public void newVersionIsOfferedAtLoginAndDownloadedFromSettings() throws Exception {
        Users.logIn("13800000002");
        File apk = newRelease();
        byte[] bytes = Files.readAllBytes(apk.toPath());
        File downloads = new File(android.os.Environment.getExternalStorageDirectory(), "ibu/download");
        try {
            final SystemSettingActivity set = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
            set.findViewById(R.id.layout1).performClick();
            dialogSaying("系统检测到新版本，是否立即更新？\n升级后可获得更好的体验！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waiting for the install prompt is waiting for the download to finish; the file must
            // then be IBU.apk in ibu/download with the released bytes.
            dialogSaying("安装文件已经下载完成,是否现在进行安装?");
            assertArrayEquals(bytes, Files.readAllBytes(new File(downloads, "IBU.apk").toPath()));

            final LoginActivity login = LoginTest.typeLogin("13800000002", "123456", true);
            // Logging in again offers the same version; declining it lets the login carry on to
            // IBUMainActivity.
            dialogSaying("系统检测到新版本，是否立即更新？\n升级后可获得更好的体验！").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            TestEnv.until(() -> shadowOf(login).peekNextStartedActivity() != null);
            assertEquals(IBUMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        } finally {
            apk.delete();
            apk.getParentFile().delete();
        }
    }

    /** Accepts the offered version and its download on this screen: the package is refused and nothing is installed. */
    static void updateIsRefused(android.app.Activity screen) throws Exception {
        dialogSaying("系统检测到新版本，是否立即更新？\n升级后可获得更好的体验！").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drops activities started so far, so the null check below sees only what accepting the
        // install starts.
        shadowOf(screen).clearNextStartedActivities();
        dialogSaying("安装文件已经下载完成,是否现在进行安装?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        dialogSaying("升级包下载失败，请尝试重新下载！");
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void downloadedPackageNotSignedLikeTheAppIsNotInstalled() throws Exception {
        Users.logIn("13800000002");
        File apk = newRelease();
        try {
            // commitNow attaches the fragment at once, so getView is not null on the next lines;
            // host is the activity updateIsRefused checks for started activities.
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            SystemSettingFragment set = new SystemSettingFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, set).commitNow();
            set.getView().findViewById(R.id.layout1).performClick();
            updateIsRefused(host);

            final LoginActivity login = LoginTest.typeLogin("13800000002", "123456", true);
            updateIsRefused(login);

            com.belvolin.activity.ShellJobsTest.bindChatService();
            IBUMainActivity main = Robolectric.buildActivity(IBUMainActivity.class).setup().get();
            main.loginHandler.sendEmptyMessage(200); // a re-login from the main screen checks the version
            updateIsRefused(main);
        } finally {
            apk.delete();
            apk.getParentFile().delete();
        }
    }
}
