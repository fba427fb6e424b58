package com.garratia.ibu.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.EditText;
import android.widget.ListView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.common.app.BaseApplication;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.location.common.entity.ChatRecordEntity;
import com.qualatec.project.beem.BeemService;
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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** CHAT-1: one-to-one chat with a colleague whose phone is a plain XMPP client on the chat server. */
@RunWith(IbuTestRunner.class)
public class ChatJobsTest {

    /** Logs in to the app and to its chat server as the main shell does (IBUMainActivity.loadOpenfire). */
    static void chatLogIn(String user) throws Exception {
        LoginTest.logIn(user);
        Application app = RuntimeEnvironment.getApplication();
        IBinder binder = Robolectric.setupService(BeemService.class).onBind(null);
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            if (c.getClass().getName().startsWith("com.velvilia")) {
                c.onServiceConnected(new ComponentName(app, BeemService.class), binder);
            }
        }
        XMPPService xmpp = XMPPService.getInstance(app);
        xmpp.setXMPPServer(Config.OPENFIRE_SERVER);
        xmpp.setXMPPPort(Config.OPENFIRE_PORT);
        xmpp.setUsername(Config.USERNAME + "@" + Config.OPENFIRE_DOAMIN);
        xmpp.setPassword(Config.PASSWORD);
        xmpp.Login();
        TestEnv.until(() -> BaseApplication.getInstance().isXmppServerLogin);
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
}
