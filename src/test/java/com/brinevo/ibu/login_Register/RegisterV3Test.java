/*
 * Drives the phone registration steps end to end under Robolectric. Each test builds a step
 * activity, fills its views, clicks, and waits with TestEnv.until for background requests to
 * finish. It then reads the intent the step started and builds the next step from it, so extras
 * pass as a device passes them. Tests share the static Config fields and the server the app talks
 * to; any test that swaps a Config URL puts it back in a finally block.
 */
package com.brinevo.ibu.login_Register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.SmsOutbox;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.Users;
import com.garratia.ibu.activity.LoginActivity;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.common.util.UserUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** START-4: register a personal account by phone (V3_1 → V3_2 → V3_4 → V3_5). */
@RunWith(IbuTestRunner.class)
public class RegisterV3Test {

    /** The phone's address book: a colleague who uses the app and a stranger who does not. */
    public static class AddressBook extends ContentProvider {
        /**
         * Each row is a name and a number; a row's index doubles as its contact id, which links
         * the list query to the number lookup.
         */
        static final String[][] PEOPLE = {{"张经理", "13800000001"}, {"陌生人", "13700001111"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A path starting with /data is a number lookup: the selection must end in "=" and a
            // row index, e.g. "...=1" gives 13700001111. A selection without "=" or with an index
            // outside PEOPLE throws instead of returning an empty cursor.
            if (uri.getPath().startsWith("/data")) {
                MatrixCursor c = new MatrixCursor(new String[]{Phone.NUMBER});
                c.addRow(new Object[]{PEOPLE[Integer.parseInt(selection.substring(selection.indexOf('=') + 1))][1]});
                return c;
            }
            // Any other path lists every contact, with the row index written as the _ID string, so
            // ids "0" and "1" lead back to the lookup above.
            MatrixCursor c = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone._ID});
            for (int i = 0; i < PEOPLE.length; i++) {
                c.addRow(new Object[]{PEOPLE[i][0], String.valueOf(i)});
            }
            return c;
        }

        /**
         * Returning true marks the provider as loaded; writes are ignored, so the address book
         * never changes during a test.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void registerByPhoneFillCardAndMatchContacts() throws Exception {
        // The code for this number is read back from SmsOutbox at step two, so the same phone must
        // be used throughout.
        String phone = SmsOutbox.newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registertextview).performClick();
        // Step one is built from the intent the login screen actually started, not from a blank
        // one.
        Register_V3_1_Activity s1 = Robolectric.buildActivity(Register_V3_1_Activity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) s1.findViewById(R.id.et_phoneNumber)).setText(phone);
        ((CheckBox) s1.findViewById(R.id.cb_ibu_register_enterprise)).setChecked(true);
        s1.findViewById(R.id.bt_Obtain).performClick();
        // Peek waits without consuming the started intent; the get on the next line consumes it.
        TestEnv.until(() -> shadowOf(s1).peekNextStartedActivity() != null);
        Intent to2 = shadowOf(s1).getNextStartedActivity();
        assertEquals(phone, to2.getStringExtra("mobilenumber"));

        Register_V3_2_Activity s2 = Robolectric.buildActivity(Register_V3_2_Activity.class, to2).setup().get();
        ((EditText) s2.findViewById(R.id.et_register_code)).setText(SmsOutbox.codeFor(phone));
        ((EditText) s2.findViewById(R.id.et_register_password)).setText("abc123");
        ((EditText) s2.findViewById(R.id.et_register_password_confirm)).setText("abc123");
        // Captured before the click so the wait below can tell when this registration's login has
        // replaced the session.
        final String oldSession = Config.NEWSESSIONID;
        s2.findViewById(R.id.bt_register_next).performClick();
        TestEnv.until(() -> shadowOf(s2).peekNextStartedActivity() != null);
        Intent to4 = shadowOf(s2).getNextStartedActivity();
        assertEquals(Register_V3_4_Activity.class.getName(), to4.getComponent().getClassName());
        // Another test's late login thread may also change the session; the wait is for this login's flag.
        TestEnv.until(() -> !String.valueOf(oldSession).equals(Config.NEWSESSIONID)
                && !UserUtil.getIsEnterPrice(RuntimeEnvironment.getApplication()));
        // After the login the stored ISENTERPRISE is "1" while UserUtil's flag reads false; both
        // are asserted as they stand.
        assertEquals(phone, Config.USERNAME);
        assertEquals("1", Config.ISENTERPRISE);
        assertFalse(UserUtil.getIsEnterPrice(RuntimeEnvironment.getApplication()));

        Register_V3_4_Activity s4 = Robolectric.buildActivity(Register_V3_4_Activity.class, to4).setup().get();
        ((Register_ItemView) s4.findViewById(R.id.ri_name)).setTitle("新用户甲");
        ((Register_ItemView) s4.findViewById(R.id.ri_email)).setTitle("jia@example.com");
        ((Register_ItemView) s4.findViewById(R.id.ri_qq)).setTitle("12345");
        // On this step bt_Obtain starts step five at once, so the intent is read with no wait.
        s4.findViewById(R.id.bt_Obtain).performClick();
        Intent to5 = shadowOf(s4).getNextStartedActivity();
        assertEquals(Register_V3_5_Activity.class.getName(), to5.getComponent().getClassName());
        // The account is fetched from the server until name and email appear; optString gives ""
        // for a missing key, so the loop keeps polling until both are saved.
        TestEnv.until(() -> {
            JSONObject me = new JSONObject(NetUtil.NewHttpPost(Config.IBU_INTERNET_IP + "/head-Account-getAccount.do", "{}", phone, 1002));
            return "新用户甲".equals(me.optString("username")) && "jia@example.com".equals(me.optString("email"));
        });

        // Registered before step five is built, so its contact loading reads AddressBook under the
        // contacts authority.
        Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
        Register_V3_5_Activity s5 = Robolectric.buildActivity(Register_V3_5_Activity.class, to5).setup().get();
        // The header list lives inside the private mHeader view, reached by reflection; the other
        // list is looked up on the activity.
        final ListView users = ((View) ReflectionHelpers.getField(s5, "mHeader")).findViewById(R.id.ibu_main_contacts_headerlv);
        final ListView others = s5.findViewById(R.id.ibu_main_contacts_lv);
        // Exactly one row is expected in the header list, the first contact, and its number is
        // checked next.
        TestEnv.until(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
        View colleague = users.getAdapter().getView(0, null, users);
        assertEquals("13800000001", ((TextView) colleague.findViewById(R.id.phone)).getText().toString());
        // Inviting is asynchronous; the row is rebuilt on each poll until its tips text changes.
        colleague.findViewById(R.id.btn_contacts_list_invite).performClick();
        TestEnv.until(() -> "已添加".equals(((TextView) users.getAdapter().getView(0, null, users)
                .findViewById(R.id.btn_contacts_list_invitetips)).getText().toString()));
        // The second list's adapter includes header views, so position getHeaderViewsCount() is
        // its first contact row, here the second contact.
        View stranger = others.getAdapter().getView(others.getHeaderViewsCount(), null, others);
        assertEquals("13700001111", ((TextView) stranger.findViewById(R.id.phone)).getText().toString());
        stranger.findViewById(R.id.btn_contacts_list_add).performClick();
        // Adding the other contact starts an SMS intent straight away, addressed with an smsto:
        // URI.
        Intent sms = shadowOf(s5).getNextStartedActivity();
        assertEquals("smsto:13700001111", sms.getDataString());
    }

    /** START-4 by OCR: the card step's 重拍 opens the card camera; when the camera returns, the card step opens again with the OCR stand-in's answer (no card: 重拍 / 手动填写). */
    @Test
    public void cardCameraReturnsToTheCardStep() throws Exception {
        // With isUpload true the step opens a dialog as it starts; item 0 leads to the camera
        // step.
        Register_V3_4_Activity s4 = Robolectric.buildActivity(Register_V3_4_Activity.class, new Intent().putExtra("isUpload", true)).setup().get();
        android.app.AlertDialog retake = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(retake).clickOnItem(0);
        Register_V3_7_Activity s7 = Robolectric.buildActivity(Register_V3_7_Activity.class, shadowOf(s4).getNextStartedActivity()).setup().get();
        Intent camera = shadowOf(s7).getNextStartedActivityForResult().intent;
        // The camera activity is built from the intent step seven started for a result, and its
        // result code and intent are handed back to step seven.
        cn.ocrsdk.uploadSdk.OcrActivityCamera shot = Robolectric.buildActivity(cn.ocrsdk.uploadSdk.OcrActivityCamera.class, camera).setup().get();
        shadowOf(s7).receiveResult(camera, shadowOf(shot).getResultCode(), shadowOf(shot).getResultIntent());
        // Each poll advances the main looper by 30 ms, so delayed posts run until step seven
        // finishes.
        TestEnv.until(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(30));
            return s7.isFinishing();
        });
        Robolectric.buildActivity(Register_V3_4_Activity.class, shadowOf(s7).getNextStartedActivity()).setup();
        android.app.AlertDialog choice = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // Passes only if the latest dialog is a new instance and is showing.
        assertFalse(choice == retake || !choice.isShowing());
        assertEquals("手动填写", choice.getListView().getAdapter().getItem(1));
    }

    /** A card photo handed over without the upload flag is uploaded for recognition and its result polled, without the retake dialog. */
    @Test
    public void takenCardPhotoIsUploadedForRecognition() throws Exception {
        // A real 64×40 JPEG is written so the upload has a file to send.
        java.io.File photo = java.io.File.createTempFile("card", ".jpg");
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        String cardUpload = Config.CARD_UPLOAD;
        // The upload URL is pointed at the server from the ibu.server system property; finally
        // restores it and deletes the photo even when the wait times out.
        Config.CARD_UPLOAD = System.getProperty("ibu.server") + "/";
        try {
            Register_V3_4_Activity s4 = Robolectric.buildActivity(Register_V3_4_Activity.class, new Intent().putExtra("path", photo.getPath())).setup().get();
            // A path extra without isUpload must not open any dialog.
            assertNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
            final android.os.Handler handler = ReflectionHelpers.getField(s4, "mHandler");
            // A queued message with what 500 on mHandler is taken as the sign that polling for the
            // result has begun.
            TestEnv.until(() -> handler.hasMessages(500));
        } finally {
            Config.CARD_UPLOAD = cardUpload;
            photo.delete();
        }
    }

    /** The OCR stand-in refuses the card step's authorisation: the step says the service is busy. */
    @Test
    public void refusedCardServiceSaysItIsBusy() throws Exception {
        // Built with no extras; the refusal comes back on the main looper, so idling it lets the
        // toast be posted before the check.
        Robolectric.buildActivity(Register_V3_4_Activity.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("网络忙请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    /** Takes a head photo of the given side with the camera; the crop app answers with the photo's file address. Returns the file once uploaded. */
    static java.io.File headPhoto(Register_V3_4_Activity s4, int side) throws Exception {
        // Clearing toasts makes the wait below see this upload's success toast, not one left by an
        // earlier photo.
        ShadowToast.reset();
        s4.findViewById(R.id.realImageview).performClick();
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(s4).getNextStartedActivityForResult().intent;
        // The JPEG is written to the file the activity asked the camera to fill, so a different
        // side gives a file of a different size.
        Uri photo = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.FileOutputStream o = new java.io.FileOutputStream(photo.getPath())) {
            android.graphics.Bitmap.createBitmap(side, side, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        // RESULT_OK with null data, since the photo is already in the EXTRA_OUTPUT file.
        shadowOf(s4).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        TestEnv.until(() -> shadowOf(s4).peekNextStartedActivityForResult() != null);
        Intent crop = shadowOf(s4).getNextStartedActivityForResult().intent;
        // The crop answer carries the same file URI as its data.
        shadowOf(s4).receiveResult(crop, android.app.Activity.RESULT_OK, new Intent().setData(photo));
        TestEnv.until(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        return new java.io.File(photo.getPath());
    }

    /**
     * Registers and logs in a fresh personal user, then marks external storage as mounted before
     * the card step is built.
     */
    static Register_V3_4_Activity cardStepOfNewUser() throws Exception {
        String phone = SmsOutbox.newPhone();
        Users.registerPersonal(phone, "123456");
        Users.logIn(phone);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(Register_V3_4_Activity.class).setup().get();
    }

    /** A head photo taken with the camera and cropped by a crop app that answers with a file address is uploaded and shown. */
    @Test
    public void headPhotoCroppedToAFileIsUploaded() throws Exception {
        Register_V3_4_Activity s4 = cardStepOfNewUser();
        headPhoto(s4, 132);
        // Once the upload succeeds, the iv_came view is hidden.
        assertEquals(View.GONE, s4.findViewById(R.id.iv_came).getVisibility());
    }

    /** A second head photo replaces the first on the server. */
    @Test
    public void secondHeadPhotoReplacesTheFirst() throws Exception {
        Register_V3_4_Activity s4 = cardStepOfNewUser();
        headPhoto(s4, 132);
        // Sides 132 then 64 give files of different sizes, so matching the downloaded headerImg
        // length against the second file shows it replaced the first.
        java.io.File second = headPhoto(s4, 64);
        JSONObject me = new JSONObject(NetUtil.NewHttpPost(Config.IBU_INTERNET_IP + "/mmUser-MmUser-getMmEmployeeDetail.do",
                "{\"viewAccount\":\"" + Config.USERNAME + "\"}", Config.USERNAME, 1002));
        try (java.io.InputStream head = new java.net.URL(me.getString("headerImg")).openStream()) {
            assertEquals(second.length(), head.readAllBytes().length);
        }
    }

    /** The server refuses to send the code with a reply that names a count of 1001: the first step does not go on to the code step. */
    @Test
    public void refusedCodeKeepsTheFirstStep() throws Exception {
        // Built with no intent; only the phone number and checkbox are filled before the click.
        Register_V3_1_Activity s1 = Robolectric.buildActivity(Register_V3_1_Activity.class).setup().get();
        ((EditText) s1.findViewById(R.id.et_phoneNumber)).setText(SmsOutbox.newPhone());
        ((CheckBox) s1.findViewById(R.id.cb_ibu_register_enterprise)).setChecked(true);
        // A local server answers with that reply; the code URL is swapped to it and, in finally,
        // restored before the server stops.
        com.sun.net.httpserver.HttpServer refusing = TestEnv.refusing("今日已发送1001条验证码，请明天再试");
        String code = Config.IBU_PHONE_VALIDCODE;
        Config.IBU_PHONE_VALIDCODE = TestEnv.url(refusing);
        try {
            s1.findViewById(R.id.bt_Obtain).performClick();
            // the step logs the reply as it handles it
            TestEnv.until(() -> ShadowLog.getLogsForTag("TAG").stream().anyMatch(l -> l.msg.contains("1001")));
            // Step one must not have started any screen after handling the refusal.
            assertNull(shadowOf(s1).peekNextStartedActivity());
        } finally {
            Config.IBU_PHONE_VALIDCODE = code;
            refusing.stop(0);
        }
    }

    /**
     * Step one with an already used number must toast 账户已存在; step two then checks the passwords
     * before it sends the code.
     */
    @Test
    public void takenNumberAndMismatchedPasswordsGiveTheirMessages() throws Exception {
        Register_V3_1_Activity s1 = Robolectric.buildActivity(Register_V3_1_Activity.class).setup().get();
        ((EditText) s1.findViewById(R.id.et_phoneNumber)).setText("13800000003");
        ((CheckBox) s1.findViewById(R.id.cb_ibu_register_enterprise)).setChecked(true);
        s1.findViewById(R.id.bt_Obtain).performClick();
        TestEnv.until(() -> "账户已存在".equals(ShadowToast.getTextOfLatestToast()));

        Register_V3_2_Activity s2 = Robolectric.buildActivity(Register_V3_2_Activity.class,
                new Intent().putExtra("mobilenumber", SmsOutbox.newPhone())).setup().get();
        ((EditText) s2.findViewById(R.id.et_register_code)).setText("123456");
        ((EditText) s2.findViewById(R.id.et_register_password)).setText("abc123");
        ((EditText) s2.findViewById(R.id.et_register_password_confirm)).setText("abc124");
        s2.findViewById(R.id.bt_register_next).performClick();
        // No wait is needed: the mismatch is caught on the click itself, before any request.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        ((EditText) s2.findViewById(R.id.et_register_password_confirm)).setText("abc123");
        s2.findViewById(R.id.bt_register_next).performClick();
        // With matching passwords the made-up code reaches the server, whose answer is awaited.
        TestEnv.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The user leaves the card step while its card is still being recognised: the step polls no more. */
    @Test
    public void leftCardStepPollsNoMore() throws Exception {
        // isUpload with a uuid starts polling for that card at once, with no photo to upload.
        Register_V3_4_Activity s4 = Robolectric.buildActivity(Register_V3_4_Activity.class,
                new Intent().putExtra("isUpload", true).putExtra("uuid", "card-1")).setup().get();
        final android.os.Handler handler = ReflectionHelpers.getField(s4, "mHandler");
        TestEnv.until(() -> handler.hasMessages(500));
        s4.onBackPressed();
        // 2100 ms of looper time lets any delayed poll run; none must stay queued once the step
        // has been left.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        assertFalse(handler.hasMessages(500));
    }
}
