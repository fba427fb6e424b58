/*
 * Drives the cloud-disk screens end to end against a folder named by the ibu.pcs.dir system
 * property. Each test writes files under apps/pcstest_oauth in a fresh temporary directory, logs
 * in, then checks what the screens show against that folder. shown and row read file names back
 * out of a ListView's adapter so rows can be found by name, and Gallery is a content provider that
 * answers one image path for the upload step. The tests cover listing, uploading, deleting and
 * downloading; attaching a cloud file to a post that another user then downloads; and deleting a
 * file already gone from the folder.
 */
package com.belvolin.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.ListView;

import com.garratia.ibu.location.common.entity.ArticalEntity;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.common.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** CLOUD-1: the cloud disk over the PCS stand-in: sign in, list, upload, delete, download. */
@RunWith(IbuTestRunner.class)
public class CloudJobsTest {

    /** The device's gallery: answers the picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so the test sets it before the provider is queried and it is shared by every
         * Gallery instance; it keeps its last value across tests.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the uri, projection, selection and sort, and always returns a single-row cursor
         * whose only column is the image DATA column holding path, which is how the app turns the
         * picked content uri into a file path.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            c.addRow(new Object[] { path });
            return c;
        }

        public String getType(Uri uri) {
            return "image/jpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Reads names from the adapter rather than from child views, so rows scrolled off screen still
     * count; every item must be an ArticalEntity or the cast throws.
     */
    static List<String> shown(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ArticalEntity) list.getAdapter().getItem(i)).articalName);
        }
        return names;
    }

    /**
     * Gives -1 when the name is not listed, so callers must first wait until the name appears.
     */
    static int row(ListView list, String name) {
        return shown(list).indexOf(name);
    }

    @Test
    public void cloudDiskListsUploadsDeletesAndDownloads() throws Exception {
        // A new temporary directory per test keeps files left by other tests out of the list; the
        // property must be set before the cloud screen loads its list.
        File disk = Files.createTempDirectory("pcs").toFile();
        System.setProperty("ibu.pcs.dir", disk.getPath());
        File folder = new File(disk, "apps/pcstest_oauth");
        folder.mkdirs();
        Files.write(new File(folder, "合同.pdf").toPath(), "contract v1".getBytes("UTF-8"));
        Files.write(new File(folder, "报价.doc").toPath(), "price list".getBytes("UTF-8"));
        LoginTest.logIn("13800000003");

        IBUBaiDuNetCardActivity net = Robolectric.buildActivity(IBUBaiDuNetCardActivity.class).setup().get();
        // The cloud screen is reached through the row click on the net-card screen, and the intent
        // that click started is what builds the cloud activity.
        CircleJobsTest.clickRow(net.getWindow().getDecorView(), "百度云");
        final IBUBaiduCloudActivity cloud = Robolectric.buildActivity(IBUBaiduCloudActivity.class,
                shadowOf(net).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) cloud.findViewById(R.id.ibu_baiducloud_lv);
        // Both seeded files must be listed before uploading, or the later size check of 3 could
        // count a list that was still loading.
        TestEnv.until(() -> shown(list).contains("合同.pdf") && shown(list).contains("报价.doc"));

        // upload a picture picked from the gallery
        File photo = new File(disk, "photo.jpg");
        Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4, 5 });
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "ibu.test.gallery");
        cloud.findViewById(R.id.ibu_baiducloud_upload).performClick();
        Intent pick = shadowOf(cloud).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the picker's result straight back to the cloud screen as if an image had been
        // chosen, skipping any real picker.
        shadowOf(cloud).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://ibu.test.gallery/1")));
        TestEnv.until(() -> shown(list).size() == 3);
        // Checks the folder as well as the list: 2 seeded files plus the uploaded photo make 3.
        String[] onDisk = folder.list();
        assertEquals(3, onDisk.length);

        // delete 报价.doc with a long press
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "报价.doc"), 0);
        // Item 0 of the long-press dialog is the delete action here; the list and the folder must
        // both lose the file.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestEnv.until(() -> !shown(list).contains("报价.doc"));
        assertFalse(new File(folder, "报价.doc").exists());

        // download 合同.pdf
        new File(Config.FILE_DOWNLOADPATH + "合同.pdf").delete();
        // The local copy was removed just before, so the byte comparison at the end proves a fresh
        // download and not a file left by an earlier run.
        shadowOf(list).performItemClick(row(list, "合同.pdf"));
        IBUBaiDuDownloadActivity down = Robolectric.buildActivity(IBUBaiDuDownloadActivity.class,
                shadowOf(cloud).getNextStartedActivity()).setup().get();
        final Button button = (Button) down.findViewById(R.id.button1);
        button.performClick();
        // Read straight after the click, the label already shows the in-progress text; the test
        // then waits for the open-file label, which marks the download as done.
        assertEquals("下载中...", button.getText().toString());
        TestEnv.until(() -> "打开文件".equals(button.getText().toString()));
        assertArrayEquals("contract v1".getBytes("UTF-8"), Files.readAllBytes(new File(Config.FILE_DOWNLOADPATH + "合同.pdf").toPath()));
    }

    @Test
    public void cloudFileOfAPostIsUploadedThenDownloadedByAReader() throws Exception {
        File disk = Files.createTempDirectory("pcs").toFile();
        System.setProperty("ibu.pcs.dir", disk.getPath());
        File folder = new File(disk, "apps/pcstest_oauth");
        folder.mkdirs();
        // The name varies from run to run: a nanoTime ending in 123456789 gives 56789, so the file
        // is 方案56789.txt, keeping the post and its attachment apart from earlier runs.
        final String name = "方案" + System.nanoTime() % 100000 + ".txt";
        Files.write(new File(folder, name).toPath(), "plan v2".getBytes("UTF-8"));
        LoginTest.logIn("13800000003");
        final String title = "附件" + System.nanoTime() % 100000;
        CircleJobsTest.publish(title, null, name, "所有人可见");
        // the home screen sends UPLOADBUSI once its list has refreshed after the post
        org.robolectric.RuntimeEnvironment.getApplication().sendBroadcast(new Intent("UPLOADBUSI"));
        // The post is looked up on the server by its title; the attachment list has one entry once
        // the upload triggered by the broadcast has finished.
        TestEnv.until(() -> CircleJobsTest.serverPost(Config.IBU_MYBCIRCLE, title).getJSONArray("attachList").length() == 1);
        String id = CircleJobsTest.serverPost(Config.IBU_MYBCIRCLE, title).getString("busiweiboId");
        new File(Config.FILE_DOWNLOADPATH + name).delete();

        // Switching to a second account checks the attachment from a reader's side rather than the
        // author's.
        LoginTest.logIn("13800000001");
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), IBUBusinessDetailActivity.class)
                .putExtra("id", id).putExtra("type", "0");
        IBUBusinessDetailActivity detail = Robolectric.buildActivity(IBUBusinessDetailActivity.class, open).setup().get();
        final ListView attached = (ListView) detail.findViewById(R.id.ibu_busi_artical);
        TestEnv.until(() -> attached.getAdapter().getCount() == 1);
        // getView builds a fresh row view for item 0, and clicking its inner layout opens the file
        // preview screen.
        attached.getAdapter().getView(0, null, attached).findViewById(R.id.ibu_bcircle_artical_ll).performClick();
        IBUChatFilePreviewActivity preview = Robolectric.buildActivity(IBUChatFilePreviewActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        final Button button = (Button) preview.findViewById(R.id.button1);
        button.performClick();
        TestEnv.until(() -> "打开文件".equals(button.getText().toString()));
        assertArrayEquals("plan v2".getBytes("UTF-8"), Files.readAllBytes(new File(Config.FILE_DOWNLOADPATH + name).toPath()));
    }

    @Test
    public void deletingAFileGoneFromTheDiskFails() throws Exception {
        File disk = Files.createTempDirectory("pcs").toFile();
        System.setProperty("ibu.pcs.dir", disk.getPath());
        File folder = new File(disk, "apps/pcstest_oauth");
        folder.mkdirs();
        File gone = new File(folder, "旧方案.ppt");
        Files.write(gone.toPath(), "old".getBytes("UTF-8"));
        LoginTest.logIn("13800000003");
        IBUBaiduCloudActivity cloud = Robolectric.buildActivity(IBUBaiduCloudActivity.class).setup().get();
        final ListView list = (ListView) cloud.findViewById(R.id.ibu_baiducloud_lv);
        TestEnv.until(() -> shown(list).contains("旧方案.ppt"));
        // Removing the file after it is listed makes the screen show a name the disk no longer
        // has.
        assertTrue(gone.delete());
        list.getOnItemLongClickListener().onItemLongClick(list, null, row(list, "旧方案.ppt"), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The failure toast is awaited, and the row must still be listed, so a failed delete
        // leaves the list unchanged.
        TestEnv.until(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(list).contains("旧方案.ppt"));
    }
}
