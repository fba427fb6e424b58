/*
 * Drives the notice screens end to end under Robolectric. An author fills a notice with a title,
 * text and two camera photos, then picks readers through a visibility screen and a contact picker.
 * Another user finds the notice by keyword and opens it, and the author opens a screen listing who
 * read it. Each child screen's result is handed back with answer, in the reverse of the order the
 * screens were opened. Three smaller tests cover the photo path across a recreated screen, a voice
 * recording refused until storage is mounted, and a place that stays the same when sending is
 * repeated.
 */
package com.brinevo.ibu.menuview.announcement;

import static com.brinevo.ibu.menuview.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.brinevo.ibu.activity.SelectContactActivity;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.location.common.entity.ImageEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** OA-4: a notice with photos published to chosen colleagues, found and read by one of them, its readers seen by the author. */
@RunWith(IbuTestRunner.class)
public class NoticeJobsTest {

    /**
     * Accounts passed to menu: the first writes the notice and the second reads it.
     */
    static final String SALES = "13800000003", LEAD = "13800000002";

    /** Takes a photo with the camera the screen opens; the camera writes it where the screen asked. */
    static void photo(AddNotice_Activity add, int n) throws Exception {
        // Item 0 of the dialog that the image button opens is taken as the camera; the loop below
        // then looks for the capture intent.
        add.findViewById(R.id.ibu_bcircle_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent cam;
        // Each call takes the next queued start-for-result off the shadow, so any other screen
        // started before the camera is skipped; the loop relies on a capture intent being queued.
        do cam = shadowOf(add).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(cam.getAction()));
        // The path comes from the EXTRA_OUTPUT Uri the screen put in the intent, so the file
        // written here is the one the screen reads back.
        File out = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream o = new FileOutputStream(out)) {
            // A blank 120x80 bitmap compressed as JPEG at quality 90 gives the screen a real,
            // non-empty image file.
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result carries no data Intent, so the screen has to find the photo by the path it
        // handed the camera.
        shadowOf(add).receiveResult(cam, Activity.RESULT_OK, null);
        // n is the running count of attached images, so the second photo waits for 2; the list is
        // read from the private field by reflection.
        TestEnv.until(() -> ((List<?>) ReflectionHelpers.getField(add, "imageEntities")).size() == n);
    }

    /**
     * Reads a private page fragment of the manager by field name and returns its list; the
     * fragment's view must already exist, or getView gives null.
     */
    static ListView page(AnnouMangerFragment f, String field) {
        return (ListView) ((android.support.v4.app.Fragment) ReflectionHelpers.getField(f, field)).getView().findViewById(R.id.xlv_listview);
    }

    @Test
    public void noticeIsPublishedToChosenColleaguesReadAndItsReadersSeen() throws Exception {
        String title = unique("放假通知");
        // Storage is reported as mounted before the notice screen opens; the voice test below
        // shows the screen refuses work when it is not.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        AnnouMangerFragment f = menu(SALES, 5, AnnouMangerFragment.class);
        f.getView().findViewById(R.id.tp_rightImage).performClick();
        popup().getContentView().findViewById(R.id.btn_1).performClick();
        AddNotice_Activity add = open(main, AddNotice_Activity.class);
        // Sending an empty form is refused with a toast and opens nothing.
        add.findViewById(R.id.iv_ibu_bcircle_send).performClick();
        assertEquals("标题不可以是空", ShadowToast.getTextOfLatestToast());
        type(add, R.id.ibu_bcircle_theme, title);
        type(add, R.id.ibu_bcircle_desc, "元旦放假三天");
        // Two photos in turn, waiting first for one attached image and then for two.
        photo(add, 1);
        photo(add, 2);
        add.findViewById(R.id.iv_ibu_bcircle_send).performClick();
        // With a title set, sending opens the visibility screen instead of publishing at once.
        Jurisdiction_Activity who = open(add, Jurisdiction_Activity.class);
        ((ViewGroup) who.findViewById(R.id.utv_function2)).getChildAt(0).performClick();
        SelectContactActivity pick = open(who, SelectContactActivity.class);
        clickRow((ListView) pick.findViewById(R.id.country_lvcountry), "李主管");
        clickRow((ListView) pick.findViewById(R.id.country_lvcountry), "体验用户");
        pick.findViewById(R.id.iv_ibu_busi_share_right_send).performClick();
        // Results travel back one screen at a time: the picker's choice goes to the visibility
        // screen, then that screen's choice goes to the notice screen, and only then does the
        // success toast appear.
        answer(who, pick);
        who.findViewById(R.id.iv_ibu_busi_share_right_send).performClick();
        answer(add, who);
        assertEquals("发布通告成功", ShadowToast.getTextOfLatestToast());
        // Publishing closes the notice screen.
        assertTrue(add.isFinishing());

        // the dept manager finds it among the company's notices by a keyword and reads it
        f = menu(LEAD, 5, AnnouMangerFragment.class);
        // Switches to the company tab; the company page's list is looked up only after this click.
        f.getView().findViewById(R.id.tp_rb_right).performClick();
        ListView company = page(f, "companynoticespager");
        // The search button is pressed only once the company list has an adapter to filter.
        TestEnv.until(() -> company.getAdapter() != null);
        ((android.support.v4.app.Fragment) ReflectionHelpers.getField(f, "companynoticespager")).getView()
                .findViewById(R.id.btn_top_public_search).performClick();
        IBUSearchPublicActivity search = open(main, IBUSearchPublicActivity.class);
        EditText kw = (EditText) search.findViewById(R.id.ibu_customer_etdsearch);
        kw.setText(title);
        // Enter is sent as a down event and an up event, as a hardware key would send it.
        kw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        kw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        answer(main, search);
        // Waits for exactly three rows in the filtered list, one of them showing the title.
        TestEnv.until(() -> company.getAdapter().getCount() == 3 && rowShows(company, title, ""));
        clickRow(company, title);
        NoticeDetails_Activity read = open(main, NoticeDetails_Activity.class);
        TestEnv.until(() -> ((TextView) read.findViewById(R.id.tv_title)).getText().toString().equals(title));
        assertEquals("元旦放假三天", ((TextView) read.findViewById(R.id.tv_content)).getText().toString());
        TestEnv.until(() -> ((GridView) read.findViewById(R.id.ibu_bcircle_image)).getAdapter() != null);
        // One grid cell for each photo taken above.
        assertEquals(2, ((GridView) read.findViewById(R.id.ibu_bcircle_image)).getAdapter().getCount());

        // the author sees who has read it and who has not
        f = menu(SALES, 5, AnnouMangerFragment.class);
        ListView own = page(f, "ownnoticespager");
        TestEnv.until(() -> rowShows(own, title, ""));
        clickRow(own, title);
        NoticeDetails_Activity mine = open(main, NoticeDetails_Activity.class);
        TestEnv.until(() -> ((TextView) mine.findViewById(R.id.tv_title)).getText().toString().equals(title));
        // The detail screen's send button opens a popup whose first button leads to the readers
        // screen.
        mine.findViewById(R.id.iv_ibu_sch_send).performClick();
        popup().getContentView().findViewById(R.id.btn_1).performClick();
        CheckNotice_Activity check = open(mine, CheckNotice_Activity.class);
        // The screen gets the names of readers and non-readers as intent extras; its first
        // fragment lists the readers.
        List<String> readers = check.getIntent().getStringArrayListExtra("readedList");
        ListView shown = (ListView) check.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_check_notice);
        // Only the colleague who opened the notice counts as read; the other chosen colleague
        // stays unread.
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("李主管", shown.getAdapter().getItem(0));
        assertEquals("[李主管]", readers.toString());
        assertEquals("[体验用户]", check.getIntent().getStringArrayListExtra("unReadedList").toString());
    }

    /** The screen is recreated while the camera app is open: the photo that comes back keeps its file and size. */
    @Test
    public void photoTakenWhileTheScreenIsRecreatedKeepsItsFile() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The screen is built alone, without the main menu, so only the photo path is exercised.
        org.robolectric.android.controller.ActivityController<AddNotice_Activity> screen = org.robolectric.Robolectric.buildActivity(AddNotice_Activity.class).setup();
        screen.get().findViewById(R.id.ibu_bcircle_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent cam;
        do cam = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(cam.getAction()));
        File out = new File(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream o = new FileOutputStream(out)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Recreating here mimics the screen being destroyed while the camera app is in front; the
        // result goes to the new instance.
        AddNotice_Activity add = screen.recreate().get();
        shadowOf(add).receiveResult(cam, Activity.RESULT_OK, null);
        TestEnv.until(() -> ((List<?>) ReflectionHelpers.getField(add, "imageEntities")).size() == 1);
        ImageEntity shot = (ImageEntity) ((List<?>) ReflectionHelpers.getField(add, "imageEntities")).get(0);
        // The new instance must still know the output path, and the stored size must equal the
        // written file's length.
        assertEquals(out.getPath(), shot.imagePath);
        assertEquals(out.length(), shot.size);
    }

    /** A press of 语音 without a storage card is refused; once the card is in, a held press records and its release attaches the voice. */
    @Test
    public void voiceIsRecordedAfterAPressWithoutACard() throws Exception {
        // Every media file is reported as 1100 ms long, matching the sleep between press and
        // release below.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(recorded -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1100, 0));
        AddNotice_Activity add = org.robolectric.Robolectric.buildActivity(AddNotice_Activity.class).setup().get();
        android.view.View hold = add.findViewById(R.id.ibu_bcircle_btn_voc);
        // The first press and release happen with storage removed and must add nothing.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The hold lasts as long as the reported duration before the release.
        Thread.sleep(1100);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        ListView voices = (ListView) add.findViewById(R.id.ibu_bcircle_voice);
        // Exactly one voice row proves that the refused press left no entry.
        TestEnv.until(() -> voices.getAdapter().getCount() == 1);
    }

    /** 发送 with a picked place, back from the visibility screen, 发送 again: the notice carries the same place. */
    @Test
    public void placeSentAgainAfterGoingBackIsTheSame() throws Exception {
        AddNotice_Activity add = org.robolectric.Robolectric.buildActivity(AddNotice_Activity.class).setup().get();
        // The map button starts a screen whose answer gives coordinates under the keys dimensions
        // and longitude, plus an address.
        add.findViewById(R.id.ibu_bcircle_btnmap).performClick();
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("dimensions", 31.2304).putExtra("longitude", 121.4737).putExtra("address", "人民广场"));
        type(add, R.id.ibu_bcircle_theme, "返回再发");
        add.findViewById(R.id.iv_ibu_bcircle_send).performClick();
        // The first send starts the next screen with the notice text in the content extra;
        // cancelling it returns to the notice screen.
        Intent first = shadowOf(add).getNextStartedActivity();
        shadowOf(add).receiveResult(first, Activity.RESULT_CANCELED, null);
        add.findViewById(R.id.iv_ibu_bcircle_send).performClick();
        // A second send must build the same content, so the place is neither added twice nor lost.
        assertEquals(first.getStringExtra("content"), shadowOf(add).getNextStartedActivity().getStringExtra("content"));
    }
}
