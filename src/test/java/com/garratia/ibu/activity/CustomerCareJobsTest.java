/*
 * Robolectric tests drive the customer-care SMS screens from one screen to the next: each test
 * builds an activity, clicks or touches its views, takes the Intent it started from its shadow,
 * builds the next activity from that Intent, and returns the child's result Intent through
 * receiveResult so the parent handles it as on a real return. Data comes from customer and contact
 * helpers shared with other test classes, or from posts made straight to the send URL, with names
 * and contents tagged by a nanoTime key. Several tests read private list fields by reflection, so
 * those field names are part of what the tests depend on. The replyQueued and countedUntilTheReply
 * helpers look at a screen's Handler queue, so a test can check the rows before, while and after
 * the main thread handles a worker's reply.
 */
package com.garratia.ibu.activity;

import static com.belvolin.customer.CustomerJobsTest.addCustomer;
import static com.belvolin.customer.CustomerJobsTest.openCustomers;
import static com.brinevo.ibu.menuview.Flow.parcelled;
import static com.belvolin.customer.CustomerJobsTest.waitLoaded;
import static com.belvolin.fragment.ContactJobsTest.addContact;
import static com.belvolin.fragment.ContactJobsTest.openContacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolin.customer.IBUCustomerFragment;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.belvolin.fragment.ClienteleContactListFragment;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.model.ClienteleContact;
import com.garratia.ibu.model.CustomerCare;
import com.garratia.ibu.model.ShortMessage;
import com.garratia.ibu.model.TeamItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** CRM-7: customer-care SMS from the workbench's history list: a template, two picked contacts, send, history, search, detail. */
@RunWith(IbuTestRunner.class)
public class CustomerCareJobsTest {

    /**
     * Runs the full setup lifecycle on a new history screen, then waits in waitLoaded so that
     * callers get a list that has already had its first load.
     */
    static CustomerCareHistoryListActivity history() throws Exception {
        CustomerCareHistoryListActivity list = Robolectric.buildActivity(CustomerCareHistoryListActivity.class).setup().get();
        waitLoaded(list);
        return list;
    }

    /**
     * Reads the private field customerCares by reflection. The tests call this again inside each
     * check, so a list the activity puts in place of the old one is still seen.
     * countedUntilTheReply instead keeps the one object it was handed.
     */
    static List<CustomerCare> cares(CustomerCareHistoryListActivity list) {
        return ReflectionHelpers.getField(list, "customerCares");
    }

    @Test
    public void sendTemplateToTwoContactsThenFindItInHistory() throws Exception {
        IBUCustomerFragment f = openCustomers();
        // The suffix is nanoTime mod 100000, so it has at most five digits. For example, 123456789
        // gives 56789, which makes "关56789". The contacts and messages this test makes can then be
        // picked out by that prefix.
        String key = "关" + System.nanoTime() % 100000;
        addCustomer(f, key + "公司");
        ClienteleContactListFragment c = openContacts();
        addContact(c, key + "甲", key + "公司", "13911112222");
        addContact(c, key + "乙", key + "公司", "13933334444");

        CustomerCareHistoryListActivity list = history();
        list.findViewById(R.id.rightImage1).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        ShortMessageSendActivity send = Robolectric.buildActivity(ShortMessageSendActivity.class, started).setup().get();

        // a template
        send.findViewById(R.id.chooseSMMODEL).performClick();
        Intent pick = shadowOf(send).getNextStartedActivity();
        ShortMessageListActivity templates = Robolectric.buildActivity(ShortMessageListActivity.class, pick).setup().get();
        waitLoaded(templates);
        List<ShortMessage> msgs = ReflectionHelpers.getField(templates, "shortMessages");
        // The text of row 0 is read before the tap so it can be compared with what the send screen
        // puts in its content field.
        String text = msgs.get(0).getContent();
        ((ListView) templates.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(templates).getResultIntent());
        assertEquals(text, ((EditText) send.findViewById(R.id.contentEditText)).getText().toString());
        ((EditText) send.findViewById(R.id.contentEditText)).setText(text + key);

        // two contacts
        send.findViewById(R.id.contact).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        pick = shadowOf(send).getNextStartedActivity();
        // The picker is built from parcelled(pick), the same way as in the other picker tests
        // here.
        ContactChooseActivity choose = Robolectric.buildActivity(ContactChooseActivity.class, parcelled(pick)).setup().get();
        waitLoaded(choose);
        List<ClienteleContact> people = ReflectionHelpers.getField(choose, "clienteleContacts");
        ListView rows = (ListView) choose.findViewById(R.id.listView);
        // Each row whose contact name starts with the key is clicked once, which ticks both new
        // contacts. getView builds a fresh row to pass as the clicked view, and i serves as both
        // the position and the id.
        for (int i = 0; i < people.size(); i++) {
            if (people.get(i).getName().startsWith(key)) rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
        }
        choose.findViewById(R.id.rightImage).performClick();
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        String to = ((EditText) send.findViewById(R.id.contact)).getText().toString();
        // The recipients are shown as names each ending in ";". Both names are checked separately,
        // so their order does not matter.
        assertTrue(to, to.contains(key + "甲;") && to.contains(key + "乙;"));

        send.findViewById(R.id.rightImage).performClick();
        // The send screen's result Intent is read only after the screen is finishing.
        TestEnv.until(send::isFinishing);
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(send).getResultIntent());
        // Index 0 is expected to hold the newest row, and its content must be the edited text.
        TestEnv.until(() -> !cares(list).isEmpty() && cares(list).get(0).getContent().equals(text + key));
        assertTrue(cares(list).get(0).getReceivers().contains(key + "甲;"));

        // search the history by receiver, then open the one found
        searchHistory(list, R.id.addressee, key + "乙");
        // One message went to both contacts, so searching on the second contact's name must leave
        // exactly that one record.
        assertEquals(1, cares(list).size());
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        CustomerCareDetailActivity detail = Robolectric.buildActivity(CustomerCareDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        String shown = ((TextView) detail.findViewById(R.id.receivers)).getText().toString();
        assertTrue(shown, shown.contains(key + "甲") && shown.contains(key + "乙"));
    }

    /** CRM-7: a history search finding nothing empties the rows; a search made on the second page shows its results from the first. */
    @Test
    public void historySearchAfterPagingShowsItsFirstPageAndAnEmptyOneClearsTheRows() throws Exception {
        com.garratia.ibu.activity.LoginTest.logIn("13800000003");
        String key = "页" + System.nanoTime() % 100000;
        for (int i = 0; i < 11; i++)
            com.garratia.ibu.common.util.NetUtil.HttpPost(com.garratia.ibu.common.data.Config.GET_CUSTOMERCARE_SEND_URL, "username=13800000003"
                    + "&data={\"receiver\":[{\"id\":\"1\",\"name\":\"" + key + "甲\",\"phone\":\"13911112222\"}],\"content\":\"" + key + "第" + i + "条\"}", 0);
        CustomerCareHistoryListActivity list = history();
        list.onFooterRefresh(null);
        TestEnv.until(() -> cares(list).size() > 10);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // A key no message contains must leave the list view with no rows, not the rows of the
        // page shown before.
        searchHistory(list, R.id.keyword, key + "无");
        assertEquals(0, rows.getCount());
        // The search runs after the second page was loaded, yet its single match must appear at
        // index 0.
        searchHistory(list, R.id.keyword, key + "第5条");
        assertEquals(1, rows.getCount());
        assertEquals(key + "第5条", cares(list).get(0).getContent());
    }

    /** CRM-7: a pull-down on the template list: its rows change with the reply on the main thread, not while the reply is read. */
    @Test
    public void templateRefreshChangesTheRowsOnTheMainThread() throws Exception {
        com.garratia.ibu.activity.LoginTest.logIn("13800000003");
        ShortMessageListActivity templates = Robolectric.buildActivity(ShortMessageListActivity.class).setup().get();
        waitLoaded(templates);
        List<ShortMessage> msgs = ReflectionHelpers.getField(templates, "shortMessages");
        ShortMessage first = msgs.get(0);
        // The pull-down starts a worker thread. The reply is only queued until the main looper
        // runs, so row 0 is still the same object right after replyQueued.
        templates.onHeaderRefresh(null);
        replyQueued(templates.myHandler, ShortMessageListActivity.GET_SHORTMESSAGE_LIST_SUCCESS);
        assertSame(first, msgs.get(0));
        // Waits until the handled reply has put a new object at row 0. The adapter count must then
        // match the list size.
        TestEnv.until(() -> msgs.get(0) != first);
        assertEquals(msgs.size(), ((ListView) templates.findViewById(R.id.listView)).getCount());
    }

    /** FIELD-2: a pull-down on the team page (TeamManagerActivity): its rows change with the reply on the main thread, not while the reply is read. */
    @Test
    public void teamRefreshChangesTheRowsOnTheMainThread() throws Exception {
        com.garratia.ibu.activity.LoginTest.logIn("13800000002");
        TeamManagerActivity team = Robolectric.buildActivity(TeamManagerActivity.class).setup().get();
        waitLoaded(team);
        // The team screen's private field teamItems is the list its rows come from. It is checked
        // in the same steps as the template test above.
        List<TeamItems> rows = ReflectionHelpers.getField(team, "teamItems");
        TeamItems first = rows.get(0);
        team.onHeaderRefresh(null);
        replyQueued(team.myHandler, TeamManagerActivity.GET_TEAMMANAGER_LIST_SUC);
        assertSame(first, rows.get(0));
        TestEnv.until(() -> rows.get(0) != first);
        assertEquals(rows.size(), ((ListView) team.findViewById(R.id.listView)).getCount());
    }

    /** FIELD-2: a pull-down on the team page: the list view counts the new rows as soon as they are in, not only at the reply's redraw. */
    @Test
    public void teamRefreshRowsAreCountedAsTheyChange() throws Exception {
        com.garratia.ibu.activity.LoginTest.logIn("13800000002");
        TeamManagerActivity team = Robolectric.buildActivity(TeamManagerActivity.class).setup().get();
        waitLoaded(team);
        // The pull-down is started before countedUntilTheReply, which needs the reply still queued
        // so it can run the main thread one task at a time.
        team.onHeaderRefresh(null);
        countedUntilTheReply(team.myHandler, TeamManagerActivity.GET_TEAMMANAGER_LIST_SUC,
                ReflectionHelpers.getField(team, "teamItems"), (ListView) team.findViewById(R.id.listView));
    }

    /** Waits until a screen's worker has queued its reply message, without running the main thread. */
    static void replyQueued(android.os.Handler handler, int what) throws Exception {
        // Polls up to 3000 times with 20 ms sleeps, which is about 60 seconds at most. Only the
        // test thread sleeps, and the main looper is never run, so a queued reply stays queued.
        // The assert fails if the reply never arrives.
        for (int i = 0; i < 3000 && !handler.hasMessages(what); i++) Thread.sleep(20);
        assertTrue(handler.hasMessages(what));
    }

    /** CRM-7: a pull-down on the template list: the list view counts the new rows as soon as they are in, not only at the reply's redraw. */
    @Test
    public void templateRefreshRowsAreCountedAsTheyChange() throws Exception {
        com.garratia.ibu.activity.LoginTest.logIn("13800000003");
        ShortMessageListActivity templates = Robolectric.buildActivity(ShortMessageListActivity.class).setup().get();
        waitLoaded(templates);
        templates.onHeaderRefresh(null);
        countedUntilTheReply(templates.myHandler, ShortMessageListActivity.GET_SHORTMESSAGE_LIST_SUCCESS,
                ReflectionHelpers.getField(templates, "shortMessages"), (ListView) templates.findViewById(R.id.listView));
    }

    /** CRM-7: a pull-down on the history, and on a history search: the list view counts the new rows as soon as they are in, not only at the reply's redraw. */
    @Test
    public void historyRefreshRowsAreCountedAsTheyChange() throws Exception {
        com.garratia.ibu.activity.LoginTest.logIn("13800000003");
        String key = "刷" + System.nanoTime() % 100000;
        String send = "username=13800000003&data={\"receiver\":[{\"id\":\"1\",\"name\":\"甲\",\"phone\":\"13911112222\"}],\"content\":\"" + key + "\"}";
        com.garratia.ibu.common.util.NetUtil.HttpPost(com.garratia.ibu.common.data.Config.GET_CUSTOMERCARE_SEND_URL, send, 0);
        CustomerCareHistoryListActivity list = history();
        list.onHeaderRefresh(null);
        countedUntilTheReply(list.myHandler, CustomerCareHistoryListActivity.GET_SHORTMESSAGE_LIST_SUCCESS, cares(list), (ListView) list.findViewById(R.id.listView));
        // The search runs between the two pull-downs, so the second count check covers a refresh
        // of the search results.
        searchHistory(list, R.id.keyword, key);
        com.garratia.ibu.common.util.NetUtil.HttpPost(com.garratia.ibu.common.data.Config.GET_CUSTOMERCARE_SEND_URL, send, 0);
        list.onHeaderRefresh(null);
        countedUntilTheReply(list.myHandler, CustomerCareHistoryListActivity.GET_SHORTMESSAGE_LIST_SUCCESS, cares(list), (ListView) list.findViewById(R.id.listView));
        assertEquals(2, cares(list).size());
    }

    /** CRM-7: after a history search, a message sent from the list brings back the whole history, and a pull-down then keeps it whole. */
    @Test
    public void pullDownAfterSendingFromASearchKeepsTheWholeHistory() throws Exception {
        com.garratia.ibu.activity.LoginTest.logIn("13800000003");
        String key = "全" + System.nanoTime() % 100000;
        for (String text : new String[] { key, key + "外" })
            com.garratia.ibu.common.util.NetUtil.HttpPost(com.garratia.ibu.common.data.Config.GET_CUSTOMERCARE_SEND_URL, "username=13800000003"
                    + "&data={\"receiver\":[{\"id\":\"1\",\"name\":\"甲\",\"phone\":\"13911112222\"}],\"content\":\"" + text + "\"}", 0);
        CustomerCareHistoryListActivity list = history();
        searchHistory(list, R.id.keyword, key + "外");
        list.findViewById(R.id.rightImage1).performClick();
        // An OK result with an empty Intent stands for a finished send, and the list is expected
        // to reload the whole history.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        TestEnv.until(() -> cares(list).size() > 1);
        list.onHeaderRefresh(null);
        replyQueued(list.myHandler, CustomerCareHistoryListActivity.GET_SHORTMESSAGE_LIST_SUCCESS);
        // Once the message is gone from the queue, the main thread has handled the reply.
        TestEnv.until(() -> !list.myHandler.hasMessages(CustomerCareHistoryListActivity.GET_SHORTMESSAGE_LIST_SUCCESS));
        // With the newest first, "key外" sits at index 0 and "key" at index 1 only if the pull-down
        // kept the whole history instead of the earlier search.
        assertEquals(key, cares(list).get(1).getContent());
    }

    /** Runs the main thread a task at a time until a screen's queued reply has run; after each, the list view counts the list's rows. */
    static void countedUntilTheReply(android.os.Handler handler, int what, List<?> rows, ListView view) throws Exception {
        replyQueued(handler, what);
        // runOneTask runs a single main-looper task. After each task the adapter count must equal
        // the backing list's size, so any task that changes the list without updating the view
        // fails here.
        while (handler.hasMessages(what)) {
            shadowOf(android.os.Looper.getMainLooper()).runOneTask();
            assertEquals(rows.size(), view.getCount());
        }
    }

    /** CRM-7: a template search finding nothing leaves no rows shown to tap. */
    @Test
    public void templateSearchFindingNothingShowsNoRows() throws Exception {
        com.garratia.ibu.activity.LoginTest.logIn("13800000003");
        ShortMessageListActivity templates = Robolectric.buildActivity(ShortMessageListActivity.class).setup().get();
        waitLoaded(templates);
        templates.findViewById(R.id.rightImage).performClick();
        Intent s = shadowOf(templates).getNextStartedActivity();
        ShortMessageSearchActivity search = Robolectric.buildActivity(ShortMessageSearchActivity.class, s).setup().get();
        ((EditText) search.findViewById(R.id.content)).setText("无此模板" + System.nanoTime());
        search.findViewById(R.id.button_update).performClick();
        shadowOf(templates).receiveResult(s, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitLoaded(templates);
        assertEquals(0, ((ListView) templates.findViewById(R.id.listView)).getCount());
    }

    /** Searches the history with the text in the search screen's field; waits for the list. */
    static void searchHistory(CustomerCareHistoryListActivity list, int field, String text) throws Exception {
        // The top-right image opens the history search screen. The field argument chooses which of
        // its edit texts gets the text, such as addressee or keyword.
        list.findViewById(R.id.rightImage).performClick();
        Intent s = shadowOf(list).getNextStartedActivity();
        CustomerCareHistorySearchActivity search = Robolectric.buildActivity(CustomerCareHistorySearchActivity.class, s).setup().get();
        ((EditText) search.findViewById(field)).setText(text);
        search.findViewById(R.id.okbutton).performClick();
        // The search screen's result goes back under the request Intent the list started, and the
        // list then reloads through waitLoaded.
        shadowOf(list).receiveResult(s, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitLoaded(list);
    }

    /** CRM-5: the contact picker of the SMS screen searches the user's contacts by name. */
    @Test
    public void smsContactPickerSearchesTheContacts() throws Exception {
        IBUCustomerFragment f = openCustomers();
        String key = "搜" + System.nanoTime() % 100000;
        addCustomer(f, key + "公司");
        ClienteleContactListFragment c = openContacts();
        addContact(c, key + "甲", key + "公司", "13911112222");
        addContact(c, key + "乙", key + "公司", "13933334444");

        // This send screen is built with no starting Intent, unlike the one opened from the
        // history list.
        ShortMessageSendActivity send = Robolectric.buildActivity(ShortMessageSendActivity.class).setup().get();
        send.findViewById(R.id.contact).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ContactChooseActivity choose = Robolectric.buildActivity(ContactChooseActivity.class, parcelled(shadowOf(send).getNextStartedActivity())).setup().get();
        waitLoaded(choose);
        choose.findViewById(R.id.btn_top_public_search).performClick();
        Intent s = shadowOf(choose).getNextStartedActivity();
        IBUSearchPublicActivity search = Robolectric.buildActivity(IBUSearchPublicActivity.class, s).setup().get();
        EditText et = (EditText) search.findViewById(R.id.ibu_customer_etdsearch);
        et.setText(key + "乙");
        // An Enter key-up in the search box starts the public search, whose result is then passed
        // through parcelled to the picker.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        shadowOf(choose).receiveResult(s, Activity.RESULT_OK, parcelled(shadowOf(search).getResultIntent()));
        waitLoaded(choose);
        List<ClienteleContact> people = ReflectionHelpers.getField(choose, "clienteleContacts");
        assertEquals(1, people.size());
        assertEquals(key + "乙", people.get(0).getName());
    }

    @Test
    public void sendWithoutContactIsRefused() throws Exception {
        com.garratia.ibu.activity.LoginTest.logIn("13800000003");
        // Content is filled in, but no contact is ever picked.
        ShortMessageSendActivity send = Robolectric.buildActivity(ShortMessageSendActivity.class).setup().get();
        ((EditText) send.findViewById(R.id.contentEditText)).setText("节日快乐");
        send.findViewById(R.id.rightImage).performClick();
        // The send is refused with a toast asking the user to choose a customer contact, and the
        // screen must stay open.
        assertEquals("请选择客户联系人", ShadowToast.getTextOfLatestToast());
        assertTrue(!send.isFinishing());
    }

    /** CRM-7: of two picked contacts with the same name, unticking one leaves the other among the recipients. */
    @Test
    public void untickOneOfTwoNamesakesKeepsTheOther() throws Exception {
        IBUCustomerFragment f = openCustomers();
        String key = "同" + System.nanoTime() % 100000;
        addCustomer(f, key + "公司");
        ClienteleContactListFragment c = openContacts();
        addContact(c, key + "甲", key + "公司", "13911112222");
        // Both contacts share one name and differ only in phone, so the picker has to track them
        // as separate rows, not by name.
        addContact(c, key + "甲", key + "公司", "13933334444");

        CustomerCareHistoryListActivity list = history();
        list.findViewById(R.id.rightImage1).performClick();
        ShortMessageSendActivity send = Robolectric.buildActivity(ShortMessageSendActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        send.findViewById(R.id.contact).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Intent pick = shadowOf(send).getNextStartedActivity();
        ContactChooseActivity choose = Robolectric.buildActivity(ContactChooseActivity.class, parcelled(pick)).setup().get();
        waitLoaded(choose);
        List<ClienteleContact> people = ReflectionHelpers.getField(choose, "clienteleContacts");
        ListView rows = (ListView) choose.findViewById(R.id.listView);
        // The index stays -1 until the first row with the shared name has been ticked.
        int first = -1;
        for (int i = 0; i < people.size(); i++) {
            if (!people.get(i).getName().equals(key + "甲")) continue;
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            if (first < 0) first = i;
        }
        // Clicking the first namesake's row again unticks it, so one "甲;" entry must remain for
        // the other contact.
        rows.performItemClick(rows.getAdapter().getView(first, null, rows), first, first);
        choose.findViewById(R.id.rightImage).performClick();
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals(key + "甲;", ((EditText) send.findViewById(R.id.contact)).getText().toString());
    }
}
