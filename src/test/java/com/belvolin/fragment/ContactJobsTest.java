/*
 * Covers customer contacts through the contacts list fragment, the add and detail forms, the two
 * customer choosers and a customer's own pages. It borrows main and the helpers of
 * CustomerJobsTest, so openCustomers must run before openContacts swaps the contacts list into the
 * same host. Adding a contact picks its customer in a chooser started from the form's company
 * field. The chooser's result goes back to the form, the form's result goes to main, and the test
 * waits for the list to reload. Customers and contacts carry a per-run numeric suffix as in the
 * customer tests.
 */
package com.belvolin.fragment;

import static com.belvolin.customer.CustomerJobsTest.addCustomer;
import static com.belvolin.customer.CustomerJobsTest.chooseItem;
import static com.belvolin.customer.CustomerJobsTest.main;
import static com.belvolin.customer.CustomerJobsTest.openCustomers;
import static com.belvolin.customer.CustomerJobsTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolin.activity.IBUClienteleChooseActivity;
import com.belvolin.customer.IBUCustomerAddActivity;
import com.belvolin.customer.IBUCustomerFragment;
import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.AddClienteleContactActivity;
import com.garratia.ibu.activity.ClienteleChooseActivity;
import com.garratia.ibu.activity.ClienteleContactListActivity;
import com.garratia.ibu.activity.PersonClienteleListActivity;
import com.garratia.ibu.activity.SecondClienteleContactDetailActivity;
import com.garratia.ibu.model.ClienteleContact;
import com.garratia.ibu.model.Clientele;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** CRM-5, CRM-6: customer contacts from the side menu's "企业联系人" page; the customer is picked from the customer chooser. */
@RunWith(IbuTestRunner.class)
public class ContactJobsTest {

    /**
     * Replaces whatever page main shows with the contacts list and waits for its first load; main
     * must already be set.
     */
    public static ClienteleContactListFragment openContacts() throws Exception {
        ClienteleContactListFragment c = new ClienteleContactListFragment();
        main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, c).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        waitLoaded(c);
        return c;
    }

    static List<ClienteleContact> contacts(ClienteleContactListFragment c) {
        return ReflectionHelpers.getField(c, "clienteleContacts");
    }

    /** Opens the add form from the list, picks the customer in the chooser and types the fields; returns the form and its start. */
    static Object[] fillContact(ClienteleContactListFragment c, String name, String customer, String mobile) throws Exception {
        // rightImage1 opens a dialog whose first item starts the add form.
        c.getView().findViewById(R.id.rightImage1).performClick();
        chooseItem(0);
        Intent started = shadowOf(main).getNextStartedActivity();
        AddClienteleContactActivity add = Robolectric.buildActivity(AddClienteleContactActivity.class, started).setup().get();
        ((EditText) add.findViewById(R.id.name)).setText(name);
        // The company field reacts to a touch-down, not a click, so a bare ACTION_DOWN is
        // dispatched to start the chooser.
        add.findViewById(R.id.company).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent pick = shadowOf(add).getNextStartedActivity();
        IBUClienteleChooseActivity choose = Robolectric.buildActivity(IBUClienteleChooseActivity.class, pick).setup().get();
        waitLoaded(choose);
        List<Clientele> rows = ReflectionHelpers.getField(choose, "clienteles");
        ListView list = ReflectionHelpers.getField(choose, "listView");
        // Every row whose name equals customer is clicked; the pick finishes the chooser at once,
        // as the next check asserts.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getClienteleName().equals(customer)) list.performItemClick(null, i, i);
        }
        assertTrue(choose.isFinishing());
        // The chooser's result fills the company field.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals(customer, ((EditText) add.findViewById(R.id.company)).getText().toString());
        ((EditText) add.findViewById(R.id.mobilephone)).setText(mobile);
        ((EditText) add.findViewById(R.id.telephone)).setText("62345678");
        ((EditText) add.findViewById(R.id.email)).setText("li@example.com");
        // Cleared so the validation test reads the toast of this save only.
        ShadowToast.reset();
        add.findViewById(R.id.rightImage).performClick();
        // Index 0 is the form and index 1 its start intent, which addContact needs to deliver the
        // form's result to main.
        return new Object[] {add, started};
    }

    public static void addContact(ClienteleContactListFragment c, String name, String customer, String mobile) throws Exception {
        Object[] a = fillContact(c, name, customer, mobile);
        AddClienteleContactActivity add = (AddClienteleContactActivity) a[0];
        // The form finishes only after the save completes.
        TestEnv.until(add::isFinishing);
        shadowOf(main).receiveResult((Intent) a[1], Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitLoaded(c);
    }

    static List<String> names(ClienteleContactListFragment c) {
        List<String> out = new ArrayList<String>();
        // Name and company are joined by a slash, so one string checks both.
        for (ClienteleContact x : contacts(c)) out.add(x.getName() + "/" + x.getCompany());
        return out;
    }

    @Test
    public void addSearchAndOpenContactsOfAPickedCustomer() throws Exception {
        IBUCustomerFragment f = openCustomers();
        String key = "联" + System.nanoTime() % 100000;
        // Contacts go to the first customer; one of them is later moved to the second.
        addCustomer(f, key + "公司");
        addCustomer(f, key + "新公司");
        ClienteleContactListFragment c = openContacts();
        addContact(c, key + "张三", key + "公司", "13912345678");
        addContact(c, key + "李四", key + "公司", "13987654321");
        // The listed names serve as the failure message.
        assertTrue(names(c).toString(), names(c).containsAll(java.util.Arrays.asList(key + "张三/" + key + "公司", key + "李四/" + key + "公司")));

        // the customer's own page lists both on its contacts tab
        IBUCustomerFragment list = new IBUCustomerFragment();
        main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, list).commit();
        main.getSupportFragmentManager().executePendingTransactions();
        waitLoaded(list);
        List<Clientele> customers = ReflectionHelpers.getField(list, "clienteles");
        for (int i = 0; i < customers.size(); i++) {
            if (customers.get(i).getClienteleName().equals(key + "公司")) ((ListView) ReflectionHelpers.getField(list, "listView")).performItemClick(null, i, i);
        }
        IBUCustomerAddActivity page = Robolectric.buildActivity(IBUCustomerAddActivity.class, com.brinevo.ibu.menuview.Flow.parcelled(shadowOf(main).getNextStartedActivity())).setup().get();
        // ibu_cus_add22 opens the contacts tab, whose dataList fills asynchronously.
        page.findViewById(R.id.ibu_cus_add22).performClick();
        List<ClienteleContact> tab = ReflectionHelpers.getField(page, "dataList");
        // Wait until the tab holds exactly the two contacts.
        TestEnv.until(() -> tab.size() == 2);
        List<String> onTab = new ArrayList<String>();
        for (ClienteleContact x : tab) onTab.add(x.getName() + "/" + x.getPhonenum());
        assertTrue(onTab.toString(), onTab.containsAll(java.util.Arrays.asList(key + "张三/13912345678", key + "李四/13987654321")));
        // Reopen the contacts list so the search starts from a full list.
        c = openContacts();

        c.getView().findViewById(R.id.ibu_card_serach_et).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        IBUSearchPublicActivity search = Robolectric.buildActivity(IBUSearchPublicActivity.class, started).setup().get();
        EditText et = (EditText) search.findViewById(R.id.ibu_customer_etdsearch);
        et.setText(key + "李四");
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The search page finishes on ENTER, so its result can be delivered at once.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitLoaded(c);
        assertEquals(java.util.Arrays.asList(key + "李四/" + key + "公司"), names(c));

        ((ListView) c.getView().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        started = shadowOf(main).getNextStartedActivity();
        // started is kept to reopen the same contact after saving.
        SecondClienteleContactDetailActivity d = Robolectric.buildActivity(SecondClienteleContactDetailActivity.class, started).setup().get();
        waitLoaded(d);
        assertEquals(key + "李四", ((EditText) d.findViewById(R.id.name)).getText().toString());
        assertEquals(key + "公司", ((EditText) d.findViewById(R.id.company)).getText().toString());
        assertEquals("13987654321", ((EditText) d.findViewById(R.id.mobilephone)).getText().toString());
        assertEquals("62345678", ((EditText) d.findViewById(R.id.telephone)).getText().toString());

        // edit: the first tap unlocks, the second saves
        d.findViewById(R.id.rightImage).performClick();
        ((EditText) d.findViewById(R.id.areacode)).setText("021");
        ((EditText) d.findViewById(R.id.duty)).setText("采购经理");
        // As in the add form, a touch-down on the company field starts the chooser.
        d.findViewById(R.id.company).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Intent pick = shadowOf(d).getNextStartedActivity();
        // This page uses ClienteleChooseActivity, not the add form's IBUClienteleChooseActivity.
        ClienteleChooseActivity choose = Robolectric.buildActivity(ClienteleChooseActivity.class, pick).setup().get();
        waitLoaded(choose);
        List<Clientele> rows = ReflectionHelpers.getField(choose, "clienteles");
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getClienteleName().equals(key + "新公司")) ((ListView) choose.findViewById(R.id.listView)).performItemClick(null, i, i);
        }
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        assertEquals(key + "新公司", ((EditText) d.findViewById(R.id.company)).getText().toString());
        // The second tap saves, and the success toast confirms it.
        d.findViewById(R.id.rightImage).performClick();
        TestEnv.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // A new page from the same intent reloads the contact, proving the edits were stored.
        SecondClienteleContactDetailActivity again = Robolectric.buildActivity(SecondClienteleContactDetailActivity.class, started).setup().get();
        waitLoaded(again);
        assertEquals("021", ((EditText) again.findViewById(R.id.areacode)).getText().toString());
        assertEquals("采购经理", ((EditText) again.findViewById(R.id.duty)).getText().toString());
        assertEquals(key + "新公司", ((EditText) again.findViewById(R.id.company)).getText().toString());
        assertEquals(key + "李四", ((EditText) again.findViewById(R.id.name)).getText().toString());

        // the workbench's customer list: a customer's contact icon lists that customer's contacts only
        PersonClienteleListActivity workbench = Robolectric.buildActivity(PersonClienteleListActivity.class).setup().get();
        waitLoaded(workbench);
        ListView cl = (ListView) workbench.findViewById(R.id.listView);
        for (int i = 0; i < cl.getAdapter().getCount(); i++) {
            View row = cl.getAdapter().getView(i, null, cl);
            // img on the matching row opens that customer's contacts.
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(key + "公司")) row.findViewById(R.id.img).performClick();
        }
        ClienteleContactListActivity its = Robolectric.buildActivity(ClienteleContactListActivity.class, shadowOf(workbench).getNextStartedActivity()).setup().get();
        waitLoaded(its);
        List<String> listed = new ArrayList<String>();
        for (ClienteleContact x : ReflectionHelpers.<List<ClienteleContact>>getField(its, "clienteleContacts")) listed.add(x.getName());
        // Only the first contact is left, because the second was moved to the new customer above.
        assertEquals(java.util.Arrays.asList(key + "张三"), listed);
    }

    @Test
    public void wrongMobileIsRefused() throws Exception {
        IBUCustomerFragment f = openCustomers();
        String key = "错" + System.nanoTime() % 100000;
        addCustomer(f, key + "公司");
        ClienteleContactListFragment c = openContacts();
        // A five-digit mobile is refused.
        AddClienteleContactActivity add = (AddClienteleContactActivity) fillContact(c, key + "王五", key + "公司", "12345")[0];
        // The toast is read without waiting, since validation raises it during the save click.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertTrue(!add.isFinishing());
    }

    @Test
    public void pastedNameLosesItsSpaces() throws Exception {
        // Called only so that main exists for openContacts.
        openCustomers();
        ClienteleContactListFragment c = openContacts();
        c.getView().findViewById(R.id.rightImage1).performClick();
        chooseItem(0);
        AddClienteleContactActivity add = Robolectric.buildActivity(AddClienteleContactActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText name = (EditText) add.findViewById(R.id.name);
        // Spaces are stripped as the text is set, so the field reads without them at once.
        name.setText("王 小 明 ");
        assertEquals("王小明", name.getText().toString());
    }

    /** A contact whose sex the server holds empty opens from the contacts tab (same fault as find 73). */
    @Test
    public void contactWithAnEmptySexOpensFromTheTab() throws Exception {
        String key = "空" + System.nanoTime() % 100000;
        addCustomer(openCustomers(), key + "公司");
        ClienteleContactListFragment c = openContacts();
        addContact(c, key + "赵六", key + "公司", "13955556666");
        String id = null;
        // id stays null if no listed contact carries the name.
        for (ClienteleContact x : contacts(c)) if (x.getName().equals(key + "赵六")) id = x.getId();
        // Posts an update straight to the server with an empty sex, bypassing the form; the
        // response must contain the quoted "100".
        assertTrue(com.garratia.ibu.common.util.NetUtil.HttpPost(com.garratia.ibu.common.data.Config.GET_UPDATE_CONTACT_URL, "username="
                + com.garratia.ibu.common.data.Config.USERNAME + "&data={\"id\":\"" + id + "\",\"name\":\"" + key + "赵六\",\"sex\":\"\"}", 0).contains("\"100\""));
        // The detail page gets only the id extra.
        SecondClienteleContactDetailActivity d = Robolectric.buildActivity(SecondClienteleContactDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        waitLoaded(d);
        // The page must still load the name despite the empty sex.
        assertEquals(key + "赵六", ((EditText) d.findViewById(R.id.name)).getText().toString());
    }
}
