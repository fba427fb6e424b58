/*
 * Robolectric tests that drive the app's post screens end to end against a live server. Each test
 * logs in with LoginTest.logIn and builds activities with Robolectric, feeding the intent one
 * screen starts into the next activity and passing results back with receiveResult. It then checks
 * toasts, list contents or the server's JSON. The helpers build on each other: publish walks the
 * feed, the writing screen, the optional image, cloud and place pickers, and the visibility
 * screen, while serverPost, titles, openPost and pickScope read results back or reuse screens.
 * Titles get a nanoTime suffix so each run finds its own posts, and TestEnv.until waits for work
 * that finishes later.
 */
package com.belvolin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.brinevo.ibu.activity.CustomGallery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

/** CIRCLE-1..4: publish a post, read the feeds, act on one post, favourites. */
@RunWith(IbuTestRunner.class)
public class CircleJobsTest {

    /** Clicks the row of a UITableView (or any clickable parent) that shows this text. */
    static void clickRow(View root, String text) {
        // The text must be on screen: when no view shows it, find returns null and the loop below
        // fails on the null.
        View v = find(root, text);
        // Climbs from the matching TextView to the nearest ancestor, or the view itself, that has
        // a click listener, so a label inside a row clicks the whole row.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given text. The match is exact, not a substring, so "我的好友" does not match a view showing
     * "我的好友可见". Returns null when nothing matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The post with this title as the server lists it to the logged-in user, or null. */
    static JSONObject serverPost(String url, String title) throws Exception {
        // Only page "1" is asked for, with ownerAccount fixed to 13800000003, so a post that is
        // not on that first page is not found. The caller must already be logged in, since
        // Config.USERNAME is sent with the request.
        JSONObject jo = new JSONObject(NetUtil.NewHttpPost(url, "{\"currentpage\":\"1\",\"ownerAccount\":\"13800000003\"}", Config.USERNAME, 0));
        // A response without "items" counts as an empty list, so the method returns null instead
        // of throwing.
        JSONArray items = jo.has("items") ? jo.getJSONArray("items") : new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            // The first item with an equal title wins; the random suffix on test titles keeps them
            // apart. An item with no "title" key makes getString throw a JSONException.
            if (title.equals(items.getJSONObject(i).getString("title"))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    /** From the friends' feed: writes a post, attaches one picked image when given, and publishes it with a visibility row. */
    static void publish(String title, File image, String visibility) throws Exception {
        // Passes null for the cloud file and the place, so the five-argument version skips both
        // pickers.
        publish(title, image, null, null, visibility);
    }

    /** The same, also attaching a file picked from the cloud disk when cloudFile is given. */
    static void publish(String title, File image, final String cloudFile, String visibility) throws Exception {
        // Passes null for the place, so no map screen is opened.
        publish(title, image, cloudFile, null, visibility);
    }

    /** The same, also picking the place on IBULocationActivity when place is given; puts the address it returned there. */
    static void publish(String title, File image, final String cloudFile, String[] place, String visibility) throws Exception {
        // Each publish starts from a fresh feed. The writing screen is built from the very intent
        // the add button started, so whatever extras the feed put on it reach the screen.
        IBUBusinessListActivity feed = Robolectric.buildActivity(IBUBusinessListActivity.class).setup().get();
        feed.findViewById(R.id.ibu_busi_add).performClick();
        IBUBusinessCircleActivity write = Robolectric.buildActivity(IBUBusinessCircleActivity.class,
                shadowOf(feed).getNextStartedActivity()).setup().get();
        if (image != null) {
            write.findViewById(R.id.ibu_bcircle_img).performClick();
            // Item 1 of the dialog, its second entry, is the one that starts a picker. That picker
            // is never built; its result is faked below as a one-element CustomGallery list under
            // "images".
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Intent pick = shadowOf(write).getNextStartedActivity();
            CustomGallery g = new CustomGallery();
            g.setSdCardPath(image.getAbsolutePath());
            ArrayList<CustomGallery> picked = new ArrayList<CustomGallery>();
            picked.add(g);
            // receiveResult must be given the same intent the activity started, so that the result
            // matches its pending request.
            shadowOf(write).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
        }
        if (cloudFile != null) {
            write.findViewById(R.id.ibu_bcircle_art).performClick();
            Intent toNet = shadowOf(write).getNextStartedActivity();
            // The cloud path spans two screens. Results go back innermost first, cloud to net and
            // then net to write; in the other order, net would have nothing to pass on.
            IBUBaiDuNetCardActivity net = Robolectric.buildActivity(IBUBaiDuNetCardActivity.class, toNet).setup().get();
            clickRow(net.getWindow().getDecorView(), "百度云");
            Intent toCloud = shadowOf(net).getNextStartedActivity();
            IBUBaiduCloudActivity cloud = Robolectric.buildActivity(IBUBaiduCloudActivity.class, toCloud).setup().get();
            final android.widget.ListView files = (android.widget.ListView) cloud.findViewById(R.id.ibu_baiducloud_lv);
            // The cloud listing fills in later, so the test waits until the file's row is shown
            // before clicking it.
            TestEnv.until(() -> CloudJobsTest.shown(files).contains(cloudFile));
            shadowOf(files).performItemClick(CloudJobsTest.row(files, cloudFile));
            shadowOf(net).receiveResult(toCloud, shadowOf(cloud).getResultCode(), shadowOf(cloud).getResultIntent());
            shadowOf(write).receiveResult(toNet, shadowOf(net).getResultCode(), shadowOf(net).getResultIntent());
        }
        if (place != null) {
            write.findViewById(R.id.ibu_bcircle_btnmap).performClick();
            Intent toPlace = shadowOf(write).getNextStartedActivity();
            IBULocationActivity pick = Robolectric.buildActivity(IBULocationActivity.class, toPlace).setup().get();
            final TextView bubble = (TextView) pick.findViewById(R.id.map_bubbleText);
            final String loading = pick.getString(R.string.load_tips);
            // While the address is being resolved, the bubble shows the load_tips text. The test
            // waits until it shows something else that is not empty.
            TestEnv.until(() -> bubble.getText().length() > 0 && !loading.equals(bubble.getText().toString()));
            pick.findViewById(R.id.iv_ibu_location_send).performClick();
            // place is a one-element array used as an out-parameter: the caller reads the returned
            // address back from place[0].
            place[0] = shadowOf(pick).getResultIntent().getStringExtra("address");
            shadowOf(write).receiveResult(toPlace, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
            // The writing screen must show exactly the address the location screen returned.
            assertEquals(place[0], ((TextView) write.findViewById(R.id.ibu_bcircle_address)).getText().toString());
        }
        ((EditText) write.findViewById(R.id.ibu_bcircle_theme)).setText(title);
        ((EditText) write.findViewById(R.id.ibu_bcircle_desc)).setText("今天拜访了三家客户");
        // Send does not post by itself. It starts the visibility screen, and the post is published
        // from there.
        write.findViewById(R.id.iv_ibu_bcircle_send).performClick();
        final IBUBusinesShareRightActivity right = Robolectric.buildActivity(IBUBusinesShareRightActivity.class,
                shadowOf(write).getNextStartedActivity()).setup().get();
        clickRow(right.getWindow().getDecorView(), visibility);
        right.findViewById(R.id.iv_ibu_busi_share_right_send).performClick();
        // The toast is checked only after the visibility screen has finished; checking earlier
        // could read an older toast.
        TestEnv.until(right::isFinishing);
        assertEquals("发布商圈成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postWithImageIsPublishedAndItsImageUploaded() throws Exception {
        // Logging in comes first, because publish and serverPost both act as Config.USERNAME.
        LoginTest.logIn("13800000003");
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "visit.jpg");
        // Writes a real 8×8 JPEG, so image.length() is non-zero and can later be compared with the
        // server's imgSize.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", image);
        // The suffix keeps five digits of nanoTime. For example, 123456789 % 100000 = 56789 gives
        // "拜访56789", so reruns against the same server do not collide.
        final String title = "拜访" + System.nanoTime() % 100000;
        String[] place = new String[1];
        publish(title, image, null, place, "所有人可见");
        JSONObject post = serverPost(Config.IBU_MYBCIRCLE, title);
        assertEquals("今天拜访了三家客户", post.getString("contents"));
        assertEquals(place[0], post.getString("locationName"));
        // Allows a 0.01 difference: 31.2351 passes, while 31.2450 fails.
        assertTrue(Math.abs(Double.parseDouble(post.getString("locationy")) - 31.2304) < 0.01);
        // The row 所有人可见 is expected to reach the server as "1" in the first purviewList entry.
        // Forwards are checked the same way further down.
        assertEquals("1", post.getJSONArray("purviewList").getJSONObject(0).getString("purviewType"));
        // the home screen sends UPLOADBUSI once its list has refreshed after the post
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("UPLOADBUSI"));
        // The image is uploaded separately, after the broadcast, so the test polls the server
        // until the post lists exactly one image.
        TestEnv.until(() -> serverPost(Config.IBU_MYBCIRCLE, title).getJSONArray("imageList").length() == 1);
        // imgSize must equal the local file's byte length, so the file arrived unchanged in size.
        assertEquals(String.valueOf(image.length()), serverPost(Config.IBU_MYBCIRCLE, title).getJSONArray("imageList").getJSONObject(0).getString("imgSize"));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), IBUBusinessDetailActivity.class)
                .putExtra("id", post.getString("busiweiboId")).putExtra("type", "0");
        // Type "0" opens the post as its owner, the same as openPost.
        final IBUBusinessDetailActivity detail = Robolectric.buildActivity(IBUBusinessDetailActivity.class, open).setup().get();
        final TextView where = (TextView) detail.findViewById(R.id.ibu_busi_address);
        // The detail screen loads the post later, so the test waits until it shows the same
        // address that was picked.
        TestEnv.until(() -> place[0].equals(where.getText().toString()));
        detail.findViewById(R.id.ibu_busi_btnmap).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(IBUShowMaps.class.getName(), map.getComponent().getClassName());
        // The "dimensions" extra is compared with the same value, and the same tolerance, as
        // locationy above.
        assertTrue(Math.abs(map.getDoubleExtra("dimensions", 0) - 31.2304) < 0.01);
        // Building the map screen with that intent checks that it starts without throwing.
        Robolectric.buildActivity(IBUShowMaps.class, map).setup();
    }

    /** Titles of the posts a feed screen shows. */
    static java.util.List<String> titles(Activity screen) {
        // mListView is a private field read by reflection, so every screen passed here must have a
        // ListView under that name.
        android.widget.ListView list = org.robolectric.util.ReflectionHelpers.getField(screen, "mListView");
        java.util.List<String> out = new ArrayList<String>();
        // Only the three entity types add a title; adapter items of any other type are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof com.garratia.ibu.location.common.entity.BusinessEntity) {
                out.add(((com.garratia.ibu.location.common.entity.BusinessEntity) o).title);
            } else if (o instanceof com.garratia.ibu.location.common.entity.MyBusinessEntity) {
                out.add(((com.garratia.ibu.location.common.entity.MyBusinessEntity) o).title);
            } else if (o instanceof com.garratia.ibu.location.common.entity.CollectBusinessEntity) {
                out.add(((com.garratia.ibu.location.common.entity.CollectBusinessEntity) o).title);
            }
        }
        return out;
    }

    @Test
    public void feedsShowPostsByTheirVisibility() throws Exception {
        LoginTest.logIn("13800000003");
        // nanoTime is read twice, so the two suffixes differ and each title is unique.
        final String open = "公开" + System.nanoTime() % 100000, mine = "自己" + System.nanoTime() % 100000;
        publish(open, null, "所有人可见");
        publish(mine, null, "仅自己可见");
        Intent me = new Intent(RuntimeEnvironment.getApplication(), IBUMyBusinessActivity.class)
                .putExtra("type", "1").putExtra("username", "13800000003");
        final IBUMyBusinessActivity my = Robolectric.buildActivity(IBUMyBusinessActivity.class, me).setup().get();
        // The owner's own list must show both the public post and the private one.
        TestEnv.until(() -> titles(my).contains(open) && titles(my).contains(mine));

        // From here on the test runs as another account, which should see the public post only.
        LoginTest.logIn("13800000001");
        final IBUBusinessListActivity feed = Robolectric.buildActivity(IBUBusinessListActivity.class).setup().get();
        TestEnv.until(() -> titles(feed).contains(open));
        // This check runs only after the public post has appeared, so the list has loaded; before
        // that, the private post's absence would prove nothing.
        assertTrue(!titles(feed).contains(mine));
        Intent other = new Intent(RuntimeEnvironment.getApplication(), IBUUserBusinessActivity.class)
                .putExtra("type", "1").putExtra("username", "13800000003").putExtra("nickname", "王销售").putExtra("wall", "");
        final IBUUserBusinessActivity user = Robolectric.buildActivity(IBUUserBusinessActivity.class, other).setup().get();
        // The owner's wall as seen by the other user follows the same rule as the feed.
        TestEnv.until(() -> titles(user).contains(open));
        assertTrue(!titles(user).contains(mine));
    }

    @Test
    public void postIsCommentedFavouritedForwardedAndDeleted() throws Exception {
        LoginTest.logIn("13800000003");
        final String title = "详情" + System.nanoTime() % 100000;
        publish(title, null, "所有人可见");
        // The server's busiweiboId is the key that the detail screen, the forward check and the
        // delete check all use.
        String id = serverPost(Config.IBU_MYBCIRCLE, title).getString("busiweiboId");
        final IBUBusinessDetailActivity detail = openPost(id, title);

        // Sending with an empty box is refused with a toast.
        detail.findViewById(R.id.ibu_busi_btn_comment_send).performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        for (String text : new String[] { "很有收获", "下次一起去" }) {
            ((EditText) detail.findViewById(R.id.ibu_business_det_et)).setText(text);
            detail.findViewById(R.id.ibu_busi_btn_comment_send).performClick();
            com.garratia.ibu.activity.SalesFlow.loaded(detail); // its reply in first: the two replies are parsed into one shared list
        }
        final android.widget.ListView comments = (android.widget.ListView) detail.findViewById(R.id.ibu_busi_comment);
        // Both comments must show in the list and also on the server.
        TestEnv.until(() -> comments.getAdapter().getCount() == 2);
        assertEquals(2, serverPost(Config.IBU_MYBCIRCLE, title).getJSONArray("commentList").length());

        detail.findViewById(R.id.ibu_busi_fav).performClick();
        TestEnv.until(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
        // The favourite is stored on the device; its saved content holds the post's JSON, so a
        // match on the title finds it.
        TestEnv.until(() -> {
            for (com.garratia.ibu.location.common.entity.CollectEntity c
                    : com.garratia.ibu.location.module.locationui.dao.ChatRecordDao.getInstance().getFavList(detail)) {
                if (c.getContent().contains(title)) return true;
            }
            return false;
        });
        final IBUCollectActivity favs = Robolectric.buildActivity(IBUCollectActivity.class).setup().get();
        // The favourites screen lists it from that same local store.
        TestEnv.until(() -> titles(favs).contains(title));

        detail.findViewById(R.id.ibu_busi_share).performClick();
        final IBUBusinessShareActivity share = Robolectric.buildActivity(IBUBusinessShareActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The forward screen takes its visibility scope from the rights screen; find then proves
        // the chosen label is shown.
        pickScope(share, "所有人可见");
        assertTrue(find(share.getWindow().getDecorView(), "所有人可见") != null);
        ((EditText) share.findViewById(R.id.ibu_busi_share_et)).setText("推荐大家看看");
        share.findViewById(R.id.iv_ibu_busi_share_send).performClick();
        TestEnv.until(share::isFinishing);
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
        // Unlike serverPost, no ownerAccount is sent, so this lists the logged-in user's posts,
        // where the forward appears as a new post.
        JSONArray mine = new JSONObject(NetUtil.NewHttpPost(Config.IBU_MYBCIRCLE, "{\"currentpage\":\"1\"}", Config.USERNAME, 0)).getJSONArray("items");
        boolean forwarded = false;
        for (int i = 0; i < mine.length(); i++) {
            JSONObject p = mine.getJSONObject(i);
            // |= keeps any single match. A match needs the forward flag, the source id, the note
            // and the first purviewType all to agree.
            forwarded |= "1".equals(p.getString("forwardFlag")) && id.equals(p.getString("fromBusiWeiboId"))
                    && "推荐大家看看".equals(p.getString("forwardNote")) && "1".equals(p.getJSONArray("purviewList").getJSONObject(0).getString("purviewType"));
        }
        assertTrue(forwarded);

        detail.findViewById(R.id.ibu_busi_detail_more).performClick();
        // Entry 4, the fifth in the more dialog, deletes the post, and the screen finishes
        // afterwards.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        TestEnv.until(detail::isFinishing);
        assertEquals("已删除", ShadowToast.getTextOfLatestToast());
        JSONArray left = new JSONObject(NetUtil.NewHttpPost(Config.IBU_MYBCIRCLE, "{\"currentpage\":\"1\"}", Config.USERNAME, 0)).getJSONArray("items");
        // The deleted id must be missing from the first page of the owner's posts.
        for (int i = 0; i < left.length(); i++) {
            assertTrue(!id.equals(left.getJSONObject(i).getString("busiweiboId")));
        }
    }

    /** A pull-down on the favourites while their first load still waits for the database: the favourite is listed once. */
    @Test
    public void favouritesPulledDownWhileLoadingAreListedOnce() throws Exception {
        LoginTest.logIn("13800000003");
        final String title = "收藏" + System.nanoTime() % 100000;
        com.garratia.ibu.location.module.locationui.dao.ChatRecordDao dao = com.garratia.ibu.location.module.locationui.dao.ChatRecordDao.getInstance();
        // The favourite is put straight into the database, with only the fields the list needs and
        // the test's title.
        dao.addFav(RuntimeEnvironment.getApplication(), "0", "{\"createDate\":\"2024-05-06 10:00:00\",\"title\":\"" + title + "\","
                + "\"employeeName\":\"王销售\",\"contents\":\"\",\"locationx\":\"\",\"locationy\":\"\",\"locationName\":\"\","
                + "\"ownerAccount\":\"13800000003\",\"busiweiboId\":\"1\",\"imageList\":[]}", "1", "2024-05-06 10:00:00", "1", "1");
        final IBUCollectActivity favs;
        // The 300 ms sleep lets the first load and the pull-down load both start and queue on the
        // lock before it is released.
        synchronized (dao) { // the database is busy: both loads wait for it
            favs = Robolectric.buildActivity(IBUCollectActivity.class).setup().get();
            View pull = favs.findViewById(R.id.ibu_my_coolect_ptlv);
            // A synthetic drag: down at y=1, move to y=400, then up, a pull of 399 pixels that
            // triggers the refresh.
            pull.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
            pull.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 1, 400, 0));
            pull.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 400, 0));
            Thread.sleep(300);
        }
        TestEnv.until(() -> titles(favs).contains(title));
        // After the title first appears, the test waits again and drains the main looper, so a
        // late second load would already have added a duplicate.
        Thread.sleep(300);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // The message lists all titles, so a failure shows what was duplicated.
        assertEquals(titles(favs).toString(), 1, java.util.Collections.frequency(titles(favs), title));
    }

    /** A stored favourite missing a key (here its image list) beside a whole one: the pull-down ends and the whole one is listed. */
    @Test
    public void favouriteMissingAKeyEndsThePullDown() throws Exception {
        LoginTest.logIn("13800000003");
        final String title = "缺键" + System.nanoTime() % 100000;
        com.garratia.ibu.location.module.locationui.dao.ChatRecordDao dao = com.garratia.ibu.location.module.locationui.dao.ChatRecordDao.getInstance();
        String post = "{\"createDate\":\"2024-05-06 10:00:00\",\"title\":\"" + title + "\",\"employeeName\":\"王销售\",\"contents\":\"\","
                + "\"locationx\":\"\",\"locationy\":\"\",\"locationName\":\"\",\"ownerAccount\":\"13800000003\",\"busiweiboId\":\"1\"";
        // Both entries share a title. The first has no imageList and the second is whole, so the
        // list must show that title exactly once.
        dao.addFav(RuntimeEnvironment.getApplication(), "0", post + "}", "1", "2024-05-06 10:00:00", "1", "1");
        dao.addFav(RuntimeEnvironment.getApplication(), "0", post + ",\"imageList\":[]}", "1", "2024-05-06 10:00:00", "2", "1");
        final IBUCollectActivity favs = Robolectric.buildActivity(IBUCollectActivity.class).setup().get();
        View pull = favs.findViewById(R.id.ibu_my_coolect_ptlv);
        pull.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        pull.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 1, 400, 0));
        pull.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 400, 0));
        // mState is read by reflection; its return to 0 is the sign that the pull-down has ended.
        TestEnv.until(() -> (Integer) org.robolectric.util.ReflectionHelpers.getField(pull, "mState") == 0);
        TestEnv.until(() -> titles(favs).contains(title));
        // Measuring and laying out at an exact 480×800 makes the list build its rows before they
        // are counted.
        pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 480, 800); // draws the rows
        assertEquals(titles(favs).toString(), 1, java.util.Collections.frequency(titles(favs), title));
    }

    /** Forward set to "everyone", then changed to "my friends" before sending: the forward keeps the friends scope ("6"), it is not public. */
    @Test
    public void forwardChangedFromEveryoneToFriendsIsNotPublic() throws Exception {
        LoginTest.logIn("13800000003");
        final String title = "好友" + System.nanoTime() % 100000;
        publish(title, null, "所有人可见");
        String id = serverPost(Config.IBU_MYBCIRCLE, title).getString("busiweiboId");
        final IBUBusinessDetailActivity detail = openPost(id, title);
        detail.findViewById(R.id.ibu_busi_share).performClick();
        IBUBusinessShareActivity share = Robolectric.buildActivity(IBUBusinessShareActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // 王销售 has no friends yet, so "my friends" sends no member entries, only its scope
        pickScope(share, "所有人可见");
        // The second pick replaces the first, so the scope that is sent is the one chosen last.
        pickScope(share, "我的好友可见");
        assertTrue(find(share.getWindow().getDecorView(), "我的好友") != null);
        share.findViewById(R.id.iv_ibu_busi_share_send).performClick();
        TestEnv.until(share::isFinishing);
        assertEquals("转发成功", ShadowToast.getTextOfLatestToast());
        JSONArray mine = new JSONObject(NetUtil.NewHttpPost(Config.IBU_MYBCIRCLE, "{\"currentpage\":\"1\"}", Config.USERNAME, 0)).getJSONArray("items");
        String scope = null;
        // If several forwards match, the last one wins. If none matches, scope stays null and the
        // assertion fails.
        for (int i = 0; i < mine.length(); i++) {
            if ("1".equals(mine.getJSONObject(i).getString("forwardFlag")) && id.equals(mine.getJSONObject(i).getString("fromBusiWeiboId"))) {
                scope = mine.getJSONObject(i).getJSONArray("purviewList").getJSONObject(0).getString("purviewType");
            }
        }
        assertEquals("6", scope);
    }

    /** The post's detail as its owner opens it, once its title shows. */
    static IBUBusinessDetailActivity openPost(String id, final String title) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), IBUBusinessDetailActivity.class)
                .putExtra("id", id).putExtra("type", "0");
        IBUBusinessDetailActivity detail = Robolectric.buildActivity(IBUBusinessDetailActivity.class, open).setup().get();
        final TextView shownTitle = (TextView) detail.findViewById(R.id.ibu_busi_title);
        // The screen counts as loaded once the title shows, so callers can act on its buttons
        // straight away.
        TestEnv.until(() -> title.equals(shownTitle.getText().toString()));
        return detail;
    }

    /** 权限设置 on the forward screen: the rights screen picks the scope and hands it back. */
    static void pickScope(IBUBusinessShareActivity share, String scope) {
        // Clicks the row that holds the 权限设置 label, which starts the rights screen.
        clickRow(share.getWindow().getDecorView(), "权限设置");
        Intent pickRight = shadowOf(share).getNextStartedActivity();
        IBUBusinesShareRightActivity right = Robolectric.buildActivity(IBUBusinesShareRightActivity.class, pickRight).setup().get();
        clickRow(right.getWindow().getDecorView(), scope);
        right.findViewById(R.id.iv_ibu_busi_share_right_send).performClick();
        // The chosen scope goes back to the forward screen through the result of the same intent.
        shadowOf(share).receiveResult(pickRight, shadowOf(right).getResultCode(), shadowOf(right).getResultIntent());
    }

    /** The microphone hears a loud voice (this host has none): peak 32767. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class LoudMic extends org.robolectric.shadows.ShadowMediaRecorder {
        @org.robolectric.annotation.Implementation
        protected int getMaxAmplitude() {
            // 32767 is the largest value getMaxAmplitude can report, the loudest possible reading.
            return 32767;
        }
    }

    /** Holding 语音 records a voice; the recording dialog's image shows the level the code sets (32767 / 600 → 34 dB → 4); the voice is attached. */
    @Test
    @org.robolectric.annotation.Config(shadows = LoudMic.class)
    public void voiceIsRecordedShowingItsVolume() throws Exception {
        LoginTest.logIn("13800000003");
        // Recording needs mounted storage, as the next test shows.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Every media file reports a length of 1100 ms with no preparation delay, so the recorded
        // voice gets a duration.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(recorded -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1100, 0));
        IBUBusinessListActivity feed = Robolectric.buildActivity(IBUBusinessListActivity.class).setup().get();
        feed.findViewById(R.id.ibu_busi_add).performClick();
        IBUBusinessCircleActivity write = Robolectric.buildActivity(IBUBusinessCircleActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        View hold = write.findViewById(R.id.ibu_bcircle_btn_voc);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        android.app.Dialog recording = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The level is read right after the press, while the recording dialog is showing.
        assertEquals(4, ((android.widget.ImageView) recording.findViewById(R.id.iv_record)).getDrawable().getLevel());
        // Holding for 1100 ms makes the recording long enough to keep, unlike the quick tap below.
        Thread.sleep(1100);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        android.widget.ListView voices = (android.widget.ListView) write.findViewById(R.id.ibu_bcircle_voice);
        TestEnv.until(() -> voices.getAdapter().getCount() == 1);
    }

    /** A press of 语音 without a storage card is refused; once the card is in, a held press records and its release attaches the voice. */
    @Test
    public void voiceIsRecordedAfterAPressWithoutACard() throws Exception {
        LoginTest.logIn("13800000003");
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(recorded -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1100, 0));
        IBUBusinessCircleActivity write = Robolectric.buildActivity(IBUBusinessCircleActivity.class).setup().get();
        View hold = write.findViewById(R.id.ibu_bcircle_btn_voc);
        // With the card removed, the press and its release are refused and nothing is recorded.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // The same view is pressed again after mounting, which checks that the refused press left
        // it able to record.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(1100);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        android.widget.ListView voices = (android.widget.ListView) write.findViewById(R.id.ibu_bcircle_voice);
        TestEnv.until(() -> voices.getAdapter().getCount() == 1);
    }

    /** Back from the visibility screen to the post, then 发送 again: the visibility screen opens again. */
    @Test
    public void sendOpensTheVisibilityScreenAgainAfterGoingBack() throws Exception {
        LoginTest.logIn("13800000003");
        IBUBusinessCircleActivity write = Robolectric.buildActivity(IBUBusinessCircleActivity.class).setup().get();
        ((EditText) write.findViewById(R.id.ibu_bcircle_theme)).setText("返回再发");
        write.findViewById(R.id.iv_ibu_bcircle_send).performClick();
        Intent toRight = shadowOf(write).getNextStartedActivity();
        IBUBusinesShareRightActivity right = Robolectric.buildActivity(IBUBusinesShareRightActivity.class, toRight).setup().get();
        // Going back returns a cancelled result, which is handed to the writing screen like a real
        // return.
        right.onBackPressed();
        shadowOf(write).receiveResult(toRight, shadowOf(right).getResultCode(), shadowOf(right).getResultIntent());
        // Clears the earlier start, so the getNextStartedActivity call below can only see what the
        // second send starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        write.findViewById(R.id.iv_ibu_bcircle_send).performClick();
        Intent again = shadowOf(write).getNextStartedActivity();
        assertTrue(again != null && IBUBusinesShareRightActivity.class.getName().equals(again.getComponent().getClassName()));
    }

    /** A recorder stopped right after its start fails, as a phone's does. */
    @org.robolectric.annotation.Implements(android.media.MediaRecorder.class)
    public static class ShortMic extends org.robolectric.shadows.ShadowMediaRecorder {
        @org.robolectric.annotation.Implementation
        protected void stop() {
            // Throwing here mimics a phone, where stopping a recorder right after its start fails.
            throw new RuntimeException("stop failed.");
        }
    }

    /** A quick tap on 语音: the recorder is released and 时间太短 shown. */
    @Test
    @org.robolectric.annotation.Config(shadows = ShortMic.class)
    public void quickTapOnVoiceReleasesTheRecorder() throws Exception {
        LoginTest.logIn("13800000003");
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        IBUBusinessCircleActivity write = Robolectric.buildActivity(IBUBusinessCircleActivity.class).setup().get();
        View hold = write.findViewById(R.id.ibu_bcircle_btn_voc);
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs work posted to the main looper, so the toast has been shown before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("时间太短", ShadowToast.getTextOfLatestToast());
        // mMediaRecord is read by reflection; null means the screen dropped its recorder after the
        // failed stop.
        assertEquals(null, org.robolectric.util.ReflectionHelpers.getField(write, "mMediaRecord"));
    }

    /** 发送 with a picked place, back from the visibility screen, 发送 again: the post carries the same place. */
    @Test
    public void placeSentAgainAfterGoingBackIsTheSame() throws Exception {
        LoginTest.logIn("13800000003");
        IBUBusinessCircleActivity write = Robolectric.buildActivity(IBUBusinessCircleActivity.class).setup().get();
        write.findViewById(R.id.ibu_bcircle_btnmap).performClick();
        // The location screen is never built. Its result is faked with the same "address" key that
        // publish reads from the real one.
        shadowOf(write).receiveResult(shadowOf(write).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("dimensions", 31.2304).putExtra("longitude", 121.4737).putExtra("address", "人民广场"));
        ((EditText) write.findViewById(R.id.ibu_bcircle_theme)).setText("返回再发");
        write.findViewById(R.id.iv_ibu_bcircle_send).performClick();
        Intent first = shadowOf(write).getNextStartedActivity();
        // A cancelled result with no data, as a back press would give.
        shadowOf(write).receiveResult(first, Activity.RESULT_CANCELED, null);
        write.findViewById(R.id.iv_ibu_bcircle_send).performClick();
        // The "content" extra sent to the visibility screen must be the same both times, so the
        // second send carries the same place.
        assertEquals(first.getStringExtra("content"), shadowOf(write).getNextStartedActivity().getStringExtra("content"));
    }

    @Test
    public void postWithoutTitleIsRefused() throws Exception {
        LoginTest.logIn("13800000003");
        IBUBusinessCircleActivity write = Robolectric.buildActivity(IBUBusinessCircleActivity.class).setup().get();
        ((EditText) write.findViewById(R.id.ibu_bcircle_desc)).setText("没有标题");
        // Only the description is filled in, so the post is refused with a toast before any screen
        // starts.
        write.findViewById(R.id.iv_ibu_bcircle_send).performClick();
        assertEquals("标题不可以是空", ShadowToast.getTextOfLatestToast());
    }
}
