/*
 * Drives the app's chat screens under Robolectric against a live chat server, with each colleague
 * played by a separate Smack XMPPConnection logged in as another account. chatService resets the
 * process-wide XMPPService singleton and rebinds it to a freshly started BeemService. xmppLogIn
 * then logs it in, so the app-side login (LoginTest.logIn or Users.logIn) comes first, then
 * chatService, then xmppLogIn. peer opens a colleague's connection that collects incoming messages
 * into a list the tests poll. Tests click views, pass each started intent through parcelled to
 * build the next screen, return results with receiveResult, and wait on server round trips with
 * TestEnv.until; every peer a test opens is disconnected in a finally block.
 */
package com.garratia.ibu.activity;

import static com.brinevo.ibu.menuview.Flow.parcelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolin.activity.IBUBusinessMeetActivity;
import com.belvolin.activity.IBUChatFilePreviewActivity;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.Users;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.garratia.ibu.model.ChatMessage;
import com.garratia.ibu.model.Partner;
import com.garratia.ibu.model.SmallMeeting;
import com.garratia.ibu.view.pulltorefreshview.PullToRefreshListView;
import com.beem.project.beem.BeemService;
import com.beem.project.beem.service.XmppConnectionAdapter;
import com.velvilia.xmpp.ChatRoom;
import com.velvilia.xmpp.ChatRoomsManager;
import com.velvilia.xmpp.XMPPService;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * CHAT-1..3: one-to-one chat, micro-meetings, chat search and files, with colleagues whose phones are plain XMPP
 * clients on the chat server.
 */
@RunWith(IbuTestRunner.class)
public class ChatJobsTest {

    /**
     * The app's chat service as a freshly started app has it, bound but not logged in: the XMPPService singleton
     * outlives the app of an earlier test in this JVM, so its login, connection and rooms are those of that app.
     */
    static XMPPService chatService() throws Exception {
        // The singleton from getInstance may have been created under an earlier test's
        // application, so the steps below retarget it instead of trusting its state.
        Application app = RuntimeEnvironment.getApplication();
        XMPPService xmpp = XMPPService.getInstance(app);
        // A facade left from an earlier test still has a live connection; disconnecting it keeps
        // the old login from taking this test's messages.
        if (XMPPService.getXmppFacade() != null) {
            ((XmppConnectionAdapter) XMPPService.getXmppFacade().createConnection()).disconnect();
        }
        // Points the singleton at this test's application and clears its pending task and
        // connection field, so the coming Login builds everything anew.
        ReflectionHelpers.setField(xmpp, "_context", app);
        ReflectionHelpers.setField(xmpp, "_task", null);
        ReflectionHelpers.setField(xmpp, "_xmppConnection", null);
        // Rooms joined under an earlier application would otherwise still be listed in the shared
        // room map.
        ChatRoomsManager.getInstance().getChatRoomMap().clear();
        // The singleton's own ServiceConnection is handed the binder of a service started here, as
        // a real bind would deliver it, so the facade belongs to this application.
        ServiceConnection conn = ReflectionHelpers.getField(xmpp, "_servConn");
        conn.onServiceConnected(new ComponentName(app, BeemService.class),
                Robolectric.setupService(BeemService.class).onBind(null));
        return xmpp;
    }

    /** Logs in to the chat server as the main shell does (IBUMainActivity.loadOpenfire). */
    static void xmppLogIn(XMPPService xmpp) throws Exception {
        // Server, port and credentials all come from Config; the username is the account joined to
        // the server domain with '@'.
        xmpp.setXMPPServer(Config.OPENFIRE_SERVER);
        xmpp.setXMPPPort(Config.OPENFIRE_PORT);
        xmpp.setUsername(Config.USERNAME + "@" + Config.OPENFIRE_DOAMIN);
        xmpp.setPassword(Config.PASSWORD);
        // this device has logged in to chat before, so no first-login history replay races the test's messages
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("settings_key_xmpp_" + xmpp.getUsername(), false).commit();
        // Login does not finish before it returns, so the test polls the application's
        // isXmppServerLogin flag until it reads true.
        xmpp.Login();
        TestEnv.until(() -> BaseApplication.getInstance().isXmppServerLogin);
    }

    /** Logs in to the app and to its chat server. */
    static void chatLogIn(String user) throws Exception {
        // Order matters: the app session must exist before the chat service is reset and logged
        // in.
        LoginTest.logIn(user);
        xmppLogIn(chatService());
    }

    /**
     * Opens a colleague's own connection under a fixed resource. Every caller passes a
     * CopyOnWriteArrayList because Smack calls the listener on its own thread while the test reads
     * the list. The caller owns the connection and must disconnect it.
     */
    static XMPPConnection peer(String user, final List<Message> inbox) throws Exception {
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(Config.OPENFIRE_SERVER, Config.OPENFIRE_PORT,
                Config.OPENFIRE_DOAMIN));
        c.connect();
        c.login(user, "123456", "peer");
        c.addPacketListener(new PacketListener() {
            public void processPacket(Packet p) {
                // The cast is sound because the PacketTypeFilter passes only Message packets.
                // Messages with a null or empty body never reach the inbox.
                if (((Message) p).getBody() != null && ((Message) p).getBody().length() > 0) {
                    inbox.add((Message) p);
                }
            }
        }, new PacketTypeFilter(Message.class));
        return c;
    }

    @Test
    public void textGoesBothWaysAndIsShownAndStored() throws Exception {
        // The app account opens a one-to-one chat with the colleague, sends a line, receives a
        // reply, then finds the conversation in the conversation list.
        chatLogIn("13800000002");
        final List<Message> inbox = new CopyOnWriteArrayList<Message>();
        XMPPConnection other = peer("13800000001", inbox);
        try {
            // In this file, type 1 marks a one-to-one chat, and the meeting room opened from
            // settings uses 0. The room id is the colleague's bare account.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                    .putExtra("chatRoomId", "13800000001").putExtra("chatRoomName", "张经理").putExtra("type", 1);
            final ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
            ((EditText) room.findViewById(R.id.et_chat_input)).setText("明天九点开会 <&>");
            room.findViewById(R.id.btn_chat_send).performClick();
            received(inbox, "明天九点开会 <&>"::equals);

            // The reply goes to the app account's bare JID, so the server delivers it to whichever
            // resource the app logged in with.
            Message reply = new Message("13800000002@" + Config.OPENFIRE_DOAMIN, Message.Type.chat);
            reply.setBody("收到");
            other.sendPacket(reply);
            final ListView list = (ListView) room.findViewById(R.id.lv_chat);
            // The chat list fills asynchronously. Its adapter holds ChatRecordEntity items, and
            // the wait ends once one of them has the reply as its content.
            TestEnv.until(() -> {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if ("收到".equals(((ChatRecordEntity) list.getAdapter().getItem(i)).content)) {
                        return true;
                    }
                }
                return false;
            });

            // the conversation list shows the chat with its last message (stored after it is shown) and opens it again
            TestEnv.until(() -> ChatRecordDao.getInstance().getMessageList(room).stream()
                    .anyMatch(m -> "13800000001".equals(m.getRoomID()) && "收到".equals(m.getMsg())));
            // The conversation screen is built only after the stored row is confirmed, so its load
            // sees the conversation.
            IBUBusinessMeetActivity talks = Robolectric.buildActivity(IBUBusinessMeetActivity.class).setup().get();
            final ListView rows = ((PullToRefreshListView) talks.findViewById(R.id.ibu_bcircle_meeting_ptlv)).getRefreshableView();
            TestEnv.until(() -> conversation(rows, "13800000001") >= 0);
            // The index is found again after the wait because the adapter may have reloaded. The
            // row must carry the reply as its last message.
            int row = conversation(rows, "13800000001");
            assertEquals("收到", ((ChatMessage) rows.getAdapter().getItem(row)).getMsg());
            // The view comes straight from the adapter, and the position serves as the id.
            rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
            // Tapping the conversation must start the chat screen for the same room, again as type
            // 1.
            Intent again = shadowOf(talks).getNextStartedActivity();
            assertEquals("13800000001", again.getStringExtra("chatRoomId"));
            assertEquals(1, again.getIntExtra("type", 0));
        } finally {
            other.disconnect();
        }
    }

    /** Waits for a message whose body passes the check (the peer may also get messages left from earlier). */
    static Message received(final List<Message> inbox, final Predicate<String> body) throws Exception {
        // Polls until any inbox entry passes. Bodies are never null here because peer drops
        // messages without one.
        TestEnv.until(() -> inbox.stream().anyMatch(m -> body.test(m.getBody())));
        // Returns the earliest matching entry, since the inbox keeps arrival order.
        return inbox.stream().filter(m -> body.test(m.getBody())).findFirst().get();
    }

    /**
     * Gives the position of the first ChatMessage row for the room, or -1 if none. Items of other
     * types are skipped rather than cast.
     */
    static int conversation(ListView rows, String roomId) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof ChatMessage && roomId.equals(((ChatMessage) item).getRoomID())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Exact match on content: a row that merely contains the text does not count.
     */
    static boolean shows(ListView list, String content) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ChatRecordEntity && content.equals(((ChatRecordEntity) item).content)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void offlineMessageGoesOutAfterLoginAndPictureIsUploadedAndSent() throws Exception {
        // Only the app session is opened here, and the chat service is reset but not logged in, so
        // the first send happens while offline.
        LoginTest.logIn("13800000002");
        XMPPService xmpp = chatService();
        final List<Message> inbox = new CopyOnWriteArrayList<Message>();
        XMPPConnection other = peer("13800000003", inbox);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                    .putExtra("chatRoomId", "13800000003").putExtra("chatRoomName", "王销售").putExtra("type", 1);
            final ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
            // While chat is not logged in, the title carries a not-connected suffix after the room
            // name.
            assertEquals("王销售(未连接)", ((TextView) room.findViewById(R.id.toptext)).getText().toString());
            // Sending with an empty input must only raise a toast.
            room.findViewById(R.id.btn_chat_send).performClick();
            assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
            // nanoTime makes the body unique, so nothing the colleague's account has queued from
            // an earlier run can satisfy the checks.
            String offline = "离线时写的 " + System.nanoTime();
            ((EditText) room.findViewById(R.id.et_chat_input)).setText(offline);
            room.findViewById(R.id.btn_chat_send).performClick();
            ListView list = (ListView) room.findViewById(R.id.lv_chat);
            // The offline message is shown in the list at once, before any delivery.
            assertTrue(shows(list, offline));
            // The 300 ms pause only gives a late delivery a chance to show up. It cannot prove the
            // message will never arrive before login.
            Thread.sleep(300);
            assertTrue(inbox.stream().noneMatch(m -> offline.equals(m.getBody())));

            // After this login the queued message must go out, and the title loses its suffix.
            xmppLogIn(xmpp);
            received(inbox, offline::equals);
            assertEquals("王销售", ((TextView) room.findViewById(R.id.toptext)).getText().toString());

            // A real 64×48 PNG is written to a temp file so the app decodes a known size.
            File png = File.createTempFile("chat", ".png");
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            try (FileOutputStream o = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            // The picture button must start an ACTION_PICK intent. Feeding back a file Uri stands
            // in for the gallery choice.
            room.findViewById(R.id.btn_chat_picture).performClick();
            Intent pick = shadowOf(room).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            // The picture message body has four '|'-separated fields. A body "<server>/…|x|64|48"
            // splits into the upload URL, an unchecked field, the width and the height.
            String[] body = received(inbox, t -> t.startsWith(System.getProperty("ibu.server") + "/")).getBody().split("\\|");
            assertEquals(4, body.length);
            assertTrue(body[0].startsWith(System.getProperty("ibu.server") + "/"));
            assertEquals("64", body[2]);
            assertEquals("48", body[3]);
            // The URL must really be downloadable: a GET against the server must answer 200.
            HttpURLConnection get = (HttpURLConnection) new URL(body[0]).openConnection();
            assertEquals(200, get.getResponseCode());
            get.disconnect();
            assertTrue(shows(list, body[0]));
            // The stored record for the picture is the one with type 3 whose content is the upload
            // URL. Its thumbWidth must match the bitmap's width.
            ChatRecordEntity stored = ChatRecordDao.getInstance().getHistoryChatRecords(room, "13800000003", 50, 1, "").stream()
                    .filter(e -> e.type == 3 && body[0].equals(e.content)).findFirst().get();
            assertEquals(64, stored.thumbWidth);
        } finally {
            other.disconnect();
        }
    }

    @Test
    public void pictureThatCannotBeDecodedIsNotUploadedAndSaysSo() throws Exception {
        // No chat login is needed, since the upload fails before anything is sent.
        LoginTest.logIn("13800000002");
        chatService();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                .putExtra("chatRoomId", "13800000003").putExtra("chatRoomName", "王销售").putExtra("type", 1);
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        File bad = File.createTempFile("chat", ".jpg");
        Files.write(bad.toPath(), "not a picture".getBytes("UTF-8"));
        // as on a device: a file that is no picture decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try {
            room.findViewById(R.id.btn_chat_picture).performClick();
            Intent pick = shadowOf(room).getNextStartedActivity();
            shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(bad)));
            // Failure is reported only by the toast. The wait ends once it is the latest one.
            TestEnv.until(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ShadowBitmapFactory.setAllowInvalidImageData(true);
        }
    }

    /**
     * Clicks the first row whose Partner id equals the account. Every adapter item is cast to
     * Partner. A missing account fails the test with its name.
     */
    static void pick(ListView list, String account) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (account.equals(((Partner) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no " + account);
    }

    /**
     * Returns the adapter's own object, or null, so callers can locate its row by identity.
     */
    static SmallMeeting meeting(ListView list, String roomId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SmallMeeting m = (SmallMeeting) list.getAdapter().getItem(i);
            if (roomId.equals(m.getId())) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void meetingCreatedWithAttendeesExchangesTextInItsRoom() throws Exception {
        // A meeting is created through the form, and the room id is learned from the invitation
        // the colleague receives.
        chatLogIn("13800000002");
        final List<Message> inbox = new CopyOnWriteArrayList<Message>();
        XMPPConnection other = peer("13800000001", inbox);
        final List<String> invited = new CopyOnWriteArrayList<String>();
        // The listener records each room JID the colleague is invited to.
        MultiUserChat.addInvitationListener(other, new InvitationListener() {
            public void invitationReceived(Connection conn, String room, String inviter, String reason, String password,
                    Message message) {
                invited.add(room);
            }
        });
        try {
            AddSmallMeetingActivity add = Robolectric.buildActivity(AddSmallMeetingActivity.class).setup().get();
            // Saving with no attendees only raises a toast.
            add.findViewById(R.id.rightImage).performClick();
            assertEquals("请选择会议参与人", ShadowToast.getTextOfLatestToast());
            // The attendee field reacts to a touch ending in ACTION_UP, which starts the chooser.
            add.findViewById(R.id.receivers).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Intent toChoose = shadowOf(add).getNextStartedActivity();
            final MeetingAttendeeChooseActivity choose = Robolectric.buildActivity(MeetingAttendeeChooseActivity.class, parcelled(toChoose))
                    .setup().get();
            final ListView people = (ListView) choose.findViewById(R.id.listView);
            // Contacts load asynchronously, so the wait ends once the list has at least three
            // entries.
            TestEnv.until(() -> people.getAdapter() != null && people.getAdapter().getCount() >= 3);
            pick(people, "13800000001");
            pick(people, "13800000003");
            choose.findViewById(R.id.rightImage).performClick();
            // Confirming the chooser is enough to get invitations out: the wait for one comes
            // before the form is saved.
            TestEnv.until(choose::isFinishing);
            TestEnv.until(() -> !invited.isEmpty());
            final String roomId = invited.get(0);
            // Returning the chooser's result fills the attendee field with the chosen names, each
            // followed by ';'.
            shadowOf(add).receiveResult(toChoose, Activity.RESULT_OK, parcelled(shadowOf(choose).getResultIntent()));
            assertEquals("张经理;王销售;", ((EditText) add.findViewById(R.id.receivers)).getText().toString());
            // With attendees set but no title, saving raises the title toast. Title and content
            // then let the save finish the form.
            add.findViewById(R.id.rightImage).performClick();
            assertEquals("请输入会议主题", ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(R.id.title)).setText("季度回款");
            ((EditText) add.findViewById(R.id.content)).setText("讨论回款计划");
            add.findViewById(R.id.rightImage).performClick();
            TestEnv.until(add::isFinishing);

            // The colleague joins under its account as nickname. Only room messages with a body
            // are collected.
            MultiUserChat muc = new MultiUserChat(other, roomId);
            muc.join("13800000001");
            final List<Message> roomInbox = new CopyOnWriteArrayList<Message>();
            muc.addMessageListener(new PacketListener() {
                public void processPacket(Packet p) {
                    if (((Message) p).getBody() != null) {
                        roomInbox.add((Message) p);
                    }
                }
            });

            // The meeting title shown in the list is the attendees' names joined by '、'.
            final SmallMeetingListActivity meetings = Robolectric.buildActivity(SmallMeetingListActivity.class).setup().get();
            final ListView list = (ListView) meetings.findViewById(R.id.listView);
            TestEnv.until(() -> meeting(list, roomId) != null);
            assertEquals("张经理、王销售", meeting(list, roomId).getTitle());
            // The row index is found by comparing each item with the object meeting returns.
            int row = 0;
            while (list.getAdapter().getItem(row) != meeting(list, roomId)) {
                row++;
            }
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Intent toRoom = shadowOf(meetings).getNextStartedActivity();
            assertEquals(roomId, toRoom.getStringExtra("chatRoomId"));
            // The controller is kept so the room screen can later go through pause, stop and
            // destroy.
            ActivityController<ChatRoomActivity> roomScreen = Robolectric.buildActivity(ChatRoomActivity.class, toRoom).setup();
            ChatRoomActivity room = roomScreen.get();
            assertEquals("张经理、王销售", ((TextView) room.findViewById(R.id.toptext)).getText().toString());
            String mine = "周五前给出计划 " + System.nanoTime();
            ((EditText) room.findViewById(R.id.et_chat_input)).setText(mine);
            room.findViewById(R.id.btn_chat_send).performClick();
            TestEnv.until(() -> {
                for (Message m : roomInbox) {
                    if (mine.equals(m.getBody())) {
                        return true;
                    }
                }
                return false;
            });
            final String reply = "好的 " + System.nanoTime();
            muc.sendMessage(reply);
            final ListView chat = (ListView) room.findViewById(R.id.lv_chat);
            TestEnv.until(() -> shows(chat, reply));
            // With the room screen destroyed, the next room message arrives while no chat screen
            // is open, and the test expects it to be counted as unread.
            roomScreen.pause().stop().destroy();

            final String later = "补充一点 " + System.nanoTime();
            muc.sendMessage(later);
            // The unread count reaches exactly 1 for the single message sent after closing.
            TestEnv.until(() -> meeting(list, roomId).getNoReadCount() == 1);
            // the row's text is the room's last stored message, and the message is counted before it is stored
            TestEnv.until(() -> later.equals(ChatRecordDao.getInstance().getLastMessage(meetings, roomId)[1]));
            row = 0;
            while (list.getAdapter().getItem(row) != meeting(list, roomId)) {
                row++;
            }
            // A fresh row view is built so its left text reflects the stored last message.
            View rowView = list.getAdapter().getView(row, null, list);
            assertEquals(later, ((TextView) rowView.findViewById(R.id.lefttext)).getText().toString());

            // its creator deletes the meeting: the room is gone from the list and from the chat server
            list.getOnItemLongClickListener().onItemLongClick(list, rowView, row, row);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestEnv.until(() -> meeting(list, roomId) == null);
            // Discovering info on a deleted room throws XMPPException. Reaching the next line
            // means the room still exists.
            try {
                ServiceDiscoveryManager.getInstanceFor(other).discoverInfo(roomId);
                throw new AssertionError("room still there");
            } catch (XMPPException gone) {
            }
        } finally {
            other.disconnect();
        }
    }

    @Test
    public void sentMessageIsFoundBySearchAndReceivedFileIsDownloaded() throws Exception {
        // Searching the chat and receiving a file are checked in one conversation with the
        // colleague.
        chatLogIn("13800000002");
        final List<Message> inbox = new CopyOnWriteArrayList<Message>();
        XMPPConnection other = peer("13800000001", inbox);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                    .putExtra("chatRoomId", "13800000001").putExtra("chatRoomName", "张经理").putExtra("type", 1);
            final ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
            String key = "合同" + System.nanoTime();
            // Only the first of the two messages carries the unique key, so the search must return
            // one and hide the other.
            for (String text : new String[] { "请查收" + key + "号文件", "另一条消息" }) {
                ((EditText) room.findViewById(R.id.et_chat_input)).setText(text);
                room.findViewById(R.id.btn_chat_send).performClick();
            }

            // The file is put in the app's download folder. The picker result carries only its
            // name, so the app takes it from that folder.
            String name = "报价" + System.nanoTime() + ".txt";
            File sent = new File(Config.FILE_DOWNLOADPATH + name);
            sent.getParentFile().mkdirs();
            Files.write(sent.toPath(), "报价单内容".getBytes("UTF-8"));
            room.findViewById(R.id.btn_chat_file).performClick();
            Intent toDisk = shadowOf(room).getNextStartedActivity();
            shadowOf(room).receiveResult(toDisk, Activity.RESULT_OK, new Intent().putExtra("fileName", name));
            // A file message ends with "|size|name". The content is five CJK characters of 3 UTF-8
            // bytes each, so the body ends with "|15|" and the name.
            String body = received(inbox, b -> b.endsWith("|" + sent.length() + "|" + name)).getBody();

            String back = "回传" + name;
            Message file = new Message("13800000002@" + Config.OPENFIRE_DOAMIN, Message.Type.chat);
            // Keeping everything up to the last '|' reuses the uploaded link and size and swaps in
            // a new name. The downloaded file then shows up under that name.
            file.setBody(body.substring(0, body.lastIndexOf('|') + 1) + back);
            // The reply also carries an x extension in the ibu:msg namespace with subtype and
            // msgid values. A random msgid makes each run's packet distinct.
            DefaultPacketExtension x = new DefaultPacketExtension("x", "ibu:msg");
            x.setValue("subtype", "605");
            x.setValue("msgid", UUID.randomUUID().toString());
            file.addExtension(x);
            other.sendPacket(file);
            final ListView list = (ListView) room.findViewById(R.id.lv_chat);
            TestEnv.until(() -> shows(list, file.getBody()));
            // Keeps the id of the last row with that content, or 0 if none matches.
            int id = 0;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                ChatRecordEntity e = (ChatRecordEntity) list.getAdapter().getItem(i);
                if (file.getBody().equals(e.content)) {
                    id = e.id;
                }
            }
            // The preview screen is opened by record id and type 1 and must show the file's new
            // name.
            IBUChatFilePreviewActivity preview = Robolectric.buildActivity(IBUChatFilePreviewActivity.class,
                    new Intent().putExtra("id", id).putExtra("type", 1)).setup().get();
            assertEquals(back, ((TextView) preview.findViewById(R.id.ibu_file_name)).getText().toString());
            final Button down = (Button) preview.findViewById(R.id.button1);
            // The button's text turns to its open label once the download ends. The file must then
            // exist under the new name with the uploaded content.
            down.performClick();
            TestEnv.until(() -> "打开文件".equals(down.getText().toString()));
            assertEquals("报价单内容", new String(Files.readAllBytes(new File(Config.FILE_DOWNLOADPATH + back).toPath()), "UTF-8"));

            // This screen takes type as the string "1", unlike the int extras used elsewhere.
            ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class,
                    new Intent().putExtra("chatRoomId", "13800000001").putExtra("type", "1")).setup().get();
            final ListView found = ((PullToRefreshListView) search.findViewById(R.id.prlv_chats)).getRefreshableView();
            // the room's history is shown first: its reply, if in after the search, would add every message back
            TestEnv.until(() -> shows(found, "另一条消息"));
            ((EditText) search.findViewById(R.id.et_chat_search)).setText(key);
            search.findViewById(R.id.btn_chat_search).performClick();
            TestEnv.until(() -> shows(found, "请查收" + key + "号文件"));
            // After searching for the key, the message without it must be gone from the results.
            assertTrue(!shows(found, "另一条消息"));
            ((EditText) search.findViewById(R.id.et_chat_search)).setText("没有这个词" + key);
            search.findViewById(R.id.btn_chat_search).performClick();
            TestEnv.until(() -> "没有历史消息".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            other.disconnect();
        }
    }

    /**
     * Builds a new cell view each call, since getView gets no recycled view, so clicks reach
     * whatever listeners getView attaches.
     */
    static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * Position of the first cell whose name text equals the given one, or -1.
     */
    static int cellNamed(GridView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (name.equals(((TextView) cell(grid, i).findViewById(R.id.tv_name)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void meetingOwnerRenamesInvitesKicksAndQuits() throws Exception {
        // The room is created straight through ChatRoomsManager with a generated id, and the
        // colleague is invited and joined before any screen opens.
        chatLogIn("13800000002");
        XMPPConnection other = peer("13800000001", new CopyOnWriteArrayList<Message>());
        try {
            final ChatRoom created = ChatRoomsManager.getInstance().createChatRoom(MeetingAttendeeChooseActivity.getUUID(), "张经理");
            created.inviteContact("13800000001@" + Config.OPENFIRE_DOAMIN);
            final String roomId = created.getRoomID();
            final MultiUserChat muc = new MultiUserChat(other, roomId);
            muc.join("13800000001");

            // The room screen is opened with type 0 and no name extra, and its settings button
            // leads to the meeting settings.
            ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                    ChatRoomActivity.class).putExtra("chatRoomId", roomId).putExtra("type", 0)).setup().get();
            room.findViewById(R.id.btn_chat_setting).performClick();
            Intent toSettings = shadowOf(room).getNextStartedActivity();
            ChatRoomGroupActivity settings = Robolectric.buildActivity(ChatRoomGroupActivity.class, parcelled(toSettings)).setup().get();
            GridView grid = (GridView) settings.findViewById(R.id.gv_member);
            // Four cells here are the two members plus two control cells. The second-to-last cell
            // opens the chooser, and the last shows the delete marks.
            assertEquals(4, grid.getAdapter().getCount());
            TextView nameRow = (TextView) settings.findViewById(R.id.utv_function).findViewById(R.id.tv_subtitle);
            assertEquals("张经理", nameRow.getText().toString());

            // The first row of the function list opens the rename screen prefilled with the
            // current name.
            Users.clickRow((ViewGroup) settings.findViewById(R.id.utv_function), 0);
            Intent toName = shadowOf(settings).getNextStartedActivity();
            ModifyInfoActivity modify = Robolectric.buildActivity(ModifyInfoActivity.class, parcelled(toName)).setup().get();
            assertEquals("张经理", ((EditText) modify.findViewById(R.id.hte_modify)).getText().toString());
            ((EditText) modify.findViewById(R.id.hte_modify)).setText("回款专题会");
            modify.findViewById(R.id.btn_save).performClick();
            assertTrue(modify.isFinishing());
            shadowOf(settings).receiveResult(toName, Activity.RESULT_OK, parcelled(shadowOf(modify).getResultIntent()));
            // The new name must reach the shared ChatRoom object, the settings row and the room
            // identity the server reports to the colleague.
            assertEquals("回款专题会", created.roomName);
            assertEquals("回款专题会", nameRow.getText().toString());
            assertEquals("回款专题会", ServiceDiscoveryManager.getInstanceFor(other).discoverInfo(roomId).getIdentities().next().getName());

            // Adding one attendee through the chooser grows the grid from 4 to 5 and the room's
            // member list by that account.
            cell(grid, grid.getAdapter().getCount() - 2).findViewById(R.id.iv_member).performClick();
            Intent toChoose = shadowOf(settings).getNextStartedActivity();
            final MeetingAttendeeChooseActivity choose = Robolectric.buildActivity(MeetingAttendeeChooseActivity.class, parcelled(toChoose))
                    .setup().get();
            final ListView people = (ListView) choose.findViewById(R.id.listView);
            TestEnv.until(() -> people.getAdapter() != null && people.getAdapter().getCount() >= 3);
            pick(people, "13800000003");
            choose.findViewById(R.id.rightImage).performClick();
            assertTrue(choose.isFinishing());
            shadowOf(settings).receiveResult(toChoose, Activity.RESULT_OK, parcelled(shadowOf(choose).getResultIntent()));
            assertEquals(5, grid.getAdapter().getCount());
            assertTrue(created.getMembers().stream().anyMatch(c -> c.getName().equals("13800000003")));

            // The last cell switches the grid into delete mode, so each member cell shows its
            // delete mark.
            cell(grid, grid.getAdapter().getCount() - 1).findViewById(R.id.iv_member).performClick();
            View lee = cell(grid, cellNamed(grid, "王销售"));
            assertEquals(View.VISIBLE, lee.findViewById(R.id.iv_delete).getVisibility());
            lee.findViewById(R.id.iv_delete).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Removal completes asynchronously, after the confirmation, so the test waits for the
            // cell to vanish.
            TestEnv.until(() -> cellNamed(grid, "王销售") == -1);
            assertTrue(created.getMembers().stream().noneMatch(c -> c.getName().equals("13800000003")));

            // the kicked member can be invited again
            cell(grid, grid.getAdapter().getCount() - 2).findViewById(R.id.iv_member).performClick();
            Intent toChooseAgain = shadowOf(settings).getNextStartedActivity();
            final MeetingAttendeeChooseActivity again = Robolectric.buildActivity(MeetingAttendeeChooseActivity.class,
                    parcelled(toChooseAgain)).setup().get();
            final ListView peopleAgain = (ListView) again.findViewById(R.id.listView);
            TestEnv.until(() -> peopleAgain.getAdapter() != null && peopleAgain.getAdapter().getCount() >= 3);
            pick(peopleAgain, "13800000003");
            again.findViewById(R.id.rightImage).performClick();
            shadowOf(settings).receiveResult(toChooseAgain, Activity.RESULT_OK, parcelled(shadowOf(again).getResultIntent()));
            assertTrue(cellNamed(grid, "王销售") >= 0);
            TestEnv.until(() -> created.getMembers().stream().anyMatch(c -> c.getName().equals("13800000003")));

            // Quitting closes settings, and returning its result finishes the room screen. The
            // colleague then sees the app's occupant, nicknamed by its account, leave the room.
            settings.findViewById(R.id.btn_logout).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestEnv.until(settings::isFinishing);
            shadowOf(room).receiveResult(toSettings, Activity.RESULT_OK, parcelled(shadowOf(settings).getResultIntent()));
            assertTrue(room.isFinishing());
            TestEnv.until(() -> muc.getOccupant(roomId + "/13800000002") == null);
        } finally {
            other.disconnect();
        }
    }

    /** A micro-meeting comment with an ampersand and an equals sign is stored and shown whole. */
    @Test
    public void meetingCommentKeepsItsAmpersandAndEqualsSign() throws Exception {
        // The meeting is created and listed through direct form posts rather than the screens. The
        // UUID title identifies it as the newest item.
        Users.logIn("13800000003");
        final String title = "会议" + UUID.randomUUID();
        // The form body is built by concatenation, so the title must contain neither '&' nor '='.
        // A UUID and the prefix have neither.
        com.garratia.ibu.common.util.NetUtil.HttpPost(Config.SMALLMEETING_ADD_URL, "username=13800000003&title=" + title + "&describe=d", 1002);
        org.json.JSONObject first = new org.json.JSONObject(com.garratia.ibu.common.util.NetUtil.HttpPost(Config.GET_SMALLMEETING_LIST_URL,
                "username=13800000003&currentpage=1", 1002)).getJSONArray("items").getJSONObject(0);
        // The newly created meeting must come back as the first item of page 1.
        assertEquals(title, first.getString("title"));
        SmallMeetingDetailActivity d = Robolectric.buildActivity(SmallMeetingDetailActivity.class, new Intent().putExtra("id", first.getString("id"))).setup().get();
        TestEnv.until(() -> title.equals(((TextView) d.findViewById(R.id.title)).getText().toString()));
        ((EditText) d.findViewById(R.id.mesconEdit)).setText("甲&乙=丙");
        d.findViewById(R.id.sendmes).performClick();
        final ListView comments = (ListView) d.findViewById(R.id.listView);
        // The meeting is new, so exactly one comment means this one has been stored and loaded.
        TestEnv.until(() -> comments.getAdapter().getCount() == 1);
        assertEquals("甲&乙=丙", ((com.garratia.ibu.model.SmallMeetingComment) comments.getAdapter().getItem(0)).getSpoke());
    }
}
