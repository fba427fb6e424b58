package com.garratia.ibu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.widget.TextView;
import android.view.MotionEvent;
import android.view.View;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.EditText;
import android.widget.ListView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.garratia.ibu.location.module.locationui.dao.ChatRecordDao;
import com.qualatec.project.beem.BeemService;
import com.qualatec.project.beem.service.XmppConnectionAdapter;
import com.velvilia.xmpp.ChatRoomsManager;
import com.velvilia.xmpp.XMPPService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.garratia.ibu.model.Partner;
import com.garratia.ibu.model.SmallMeeting;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** CHAT-1: one-to-one chat with a colleague whose phone is a plain XMPP client on the chat server. */
@RunWith(IbuTestRunner.class)
public class ChatJobsTest {

    /**
     * The app's chat service as a freshly started app has it, bound but not logged in: the XMPPService singleton
     * outlives the app of an earlier test in this JVM, so its login, connection and rooms are those of that app.
     */
    static XMPPService chatService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XMPPService xmpp = XMPPService.getInstance(app);
        if (XMPPService.getXmppFacade() != null) {
            ((XmppConnectionAdapter) XMPPService.getXmppFacade().createConnection()).disconnect();
        }
        ReflectionHelpers.setField(xmpp, "_context", app);
        ReflectionHelpers.setField(xmpp, "_task", null);
        ReflectionHelpers.setField(xmpp, "_xmppConnection", null);
        ChatRoomsManager.getInstance().getChatRoomMap().clear();
        ServiceConnection conn = ReflectionHelpers.getField(xmpp, "_servConn");
        conn.onServiceConnected(new ComponentName(app, BeemService.class),
                Robolectric.setupService(BeemService.class).onBind(null));
        return xmpp;
    }

    /** Logs in to the chat server as the main shell does (IBUMainActivity.loadOpenfire). */
    static void xmppLogIn(XMPPService xmpp) throws Exception {
        xmpp.setXMPPServer(Config.OPENFIRE_SERVER);
        xmpp.setXMPPPort(Config.OPENFIRE_PORT);
        xmpp.setUsername(Config.USERNAME + "@" + Config.OPENFIRE_DOAMIN);
        xmpp.setPassword(Config.PASSWORD);
        xmpp.Login();
        TestEnv.until(() -> BaseApplication.getInstance().isXmppServerLogin);
    }

    /** Logs in to the app and to its chat server. */
    static void chatLogIn(String user) throws Exception {
        LoginTest.logIn(user);
        xmppLogIn(chatService());
    }

    static XMPPConnection peer(String user, final List<Message> inbox) throws Exception {
        XMPPConnection c = new XMPPConnection(new ConnectionConfiguration(Config.OPENFIRE_SERVER, Config.OPENFIRE_PORT,
                Config.OPENFIRE_DOAMIN));
        c.connect();
        c.login(user, "123456", "peer");
        c.addPacketListener(new PacketListener() {
            public void processPacket(Packet p) {
                if (((Message) p).getBody() != null && ((Message) p).getBody().length() > 0) {
                    inbox.add((Message) p);
                }
            }
        }, new PacketTypeFilter(Message.class));
        return c;
    }

    @Test
    public void textGoesBothWaysAndIsShownAndStored() throws Exception {
        chatLogIn("13800000003");
        final List<Message> inbox = new CopyOnWriteArrayList<Message>();
        XMPPConnection other = peer("13800000001", inbox);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                    .putExtra("chatRoomId", "13800000001").putExtra("chatRoomName", "张经理").putExtra("type", 1);
            final ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
            ((EditText) room.findViewById(R.id.et_chat_input)).setText("明天九点开会 <&>");
            room.findViewById(R.id.btn_chat_send).performClick();
            TestEnv.until(() -> !inbox.isEmpty());
            assertTrue(inbox.get(0).getBody().equals("明天九点开会 <&>"));

            Message reply = new Message("13800000003@" + Config.OPENFIRE_DOAMIN, Message.Type.chat);
            reply.setBody("收到");
            other.sendPacket(reply);
            final ListView list = (ListView) room.findViewById(R.id.lv_chat);
            TestEnv.until(() -> {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if ("收到".equals(((ChatRecordEntity) list.getAdapter().getItem(i)).content)) {
                        return true;
                    }
                }
                return false;
            });
        } finally {
            other.disconnect();
        }
    }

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
        LoginTest.logIn("13800000003");
        XMPPService xmpp = chatService();
        final List<Message> inbox = new CopyOnWriteArrayList<Message>();
        XMPPConnection other = peer("13800000002", inbox);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatRoomActivity.class)
                    .putExtra("chatRoomId", "13800000002").putExtra("chatRoomName", "李主管").putExtra("type", 1);
            final ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
            assertEquals("李主管(未连接)", ((TextView) room.findViewById(R.id.toptext)).getText().toString());
            room.findViewById(R.id.btn_chat_send).performClick();
            assertEquals("不能发送空消息", ShadowToast.getTextOfLatestToast());
            String offline = "离线时写的 " + System.nanoTime();
            ((EditText) room.findViewById(R.id.et_chat_input)).setText(offline);
            room.findViewById(R.id.btn_chat_send).performClick();
            ListView list = (ListView) room.findViewById(R.id.lv_chat);
            assertTrue(shows(list, offline));
            Thread.sleep(300);
            assertTrue(inbox.isEmpty());

            xmppLogIn(xmpp);
            TestEnv.until(() -> !inbox.isEmpty());
            assertEquals(offline, inbox.get(0).getBody());
            assertEquals("李主管", ((TextView) room.findViewById(R.id.toptext)).getText().toString());

            File png = File.createTempFile("chat", ".png");
            Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
            try (FileOutputStream o = new FileOutputStream(png)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            room.findViewById(R.id.btn_chat_picture).performClick();
            Intent pick = shadowOf(room).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
            TestEnv.until(() -> inbox.size() > 1);
            String[] body = inbox.get(1).getBody().split("\\|");
            assertEquals(4, body.length);
            assertTrue(body[0].startsWith(System.getProperty("ibu.server") + "/"));
            assertEquals("64", body[2]);
            assertEquals("48", body[3]);
            HttpURLConnection get = (HttpURLConnection) new URL(body[0]).openConnection();
            assertEquals(200, get.getResponseCode());
            get.disconnect();
            assertTrue(shows(list, body[0]));
            ChatRecordEntity stored = ChatRecordDao.getInstance().getHistoryChatRecords(room, "13800000002", 50, 1, "").stream()
                    .filter(e -> e.type == 3 && body[0].equals(e.content)).findFirst().get();
            assertEquals(64, stored.thumbWidth);
        } finally {
            other.disconnect();
        }
    }

    /** An intent as another activity gets it on a device: through a parcel, its lists copied. */
    static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    static void pick(ListView list, String account) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (account.equals(((Partner) list.getAdapter().getItem(i)).getId())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no " + account);
    }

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
        chatLogIn("13800000003");
        final List<Message> inbox = new CopyOnWriteArrayList<Message>();
        XMPPConnection other = peer("13800000001", inbox);
        final List<String> invited = new CopyOnWriteArrayList<String>();
        MultiUserChat.addInvitationListener(other, new InvitationListener() {
            public void invitationReceived(Connection conn, String room, String inviter, String reason, String password,
                    Message message) {
                invited.add(room);
            }
        });
        try {
            AddSmallMeetingActivity add = Robolectric.buildActivity(AddSmallMeetingActivity.class).setup().get();
            add.findViewById(R.id.rightImage).performClick();
            assertEquals("请选择会议参与人", ShadowToast.getTextOfLatestToast());
            add.findViewById(R.id.receivers).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Intent toChoose = shadowOf(add).getNextStartedActivity();
            final MeetingAttendeeChooseActivity choose = Robolectric.buildActivity(MeetingAttendeeChooseActivity.class, parcelled(toChoose))
                    .setup().get();
            final ListView people = (ListView) choose.findViewById(R.id.listView);
            TestEnv.until(() -> people.getAdapter() != null && people.getAdapter().getCount() >= 3);
            pick(people, "13800000001");
            pick(people, "13800000002");
            choose.findViewById(R.id.rightImage).performClick();
            TestEnv.until(choose::isFinishing);
            TestEnv.until(() -> !invited.isEmpty());
            final String roomId = invited.get(0);
            shadowOf(add).receiveResult(toChoose, Activity.RESULT_OK, parcelled(shadowOf(choose).getResultIntent()));
            assertEquals("张经理;李主管;", ((EditText) add.findViewById(R.id.receivers)).getText().toString());
            add.findViewById(R.id.rightImage).performClick();
            assertEquals("请输入会议主题", ShadowToast.getTextOfLatestToast());
            ((EditText) add.findViewById(R.id.title)).setText("季度回款");
            ((EditText) add.findViewById(R.id.content)).setText("讨论回款计划");
            add.findViewById(R.id.rightImage).performClick();
            TestEnv.until(add::isFinishing);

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

            final SmallMeetingListActivity meetings = Robolectric.buildActivity(SmallMeetingListActivity.class).setup().get();
            final ListView list = (ListView) meetings.findViewById(R.id.listView);
            TestEnv.until(() -> meeting(list, roomId) != null);
            assertEquals("张经理、李主管", meeting(list, roomId).getTitle());
            int row = 0;
            while (list.getAdapter().getItem(row) != meeting(list, roomId)) {
                row++;
            }
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Intent toRoom = shadowOf(meetings).getNextStartedActivity();
            assertEquals(roomId, toRoom.getStringExtra("chatRoomId"));
            ActivityController<ChatRoomActivity> roomScreen = Robolectric.buildActivity(ChatRoomActivity.class, toRoom).setup();
            ChatRoomActivity room = roomScreen.get();
            assertEquals("张经理、李主管", ((TextView) room.findViewById(R.id.toptext)).getText().toString());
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
            roomScreen.pause().stop().destroy();

            final String later = "补充一点 " + System.nanoTime();
            muc.sendMessage(later);
            TestEnv.until(() -> meeting(list, roomId).getNoReadCount() == 1);
            View rowView = list.getAdapter().getView(row, null, list);
            assertEquals(later, ((TextView) rowView.findViewById(R.id.lefttext)).getText().toString());
        } finally {
            other.disconnect();
        }
    }
}
