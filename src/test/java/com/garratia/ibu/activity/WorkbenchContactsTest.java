/*
 * Runs the workbench contact list against the server: helpers from the customer and contact jobs
 * tests create a uniquely named company and contacts, the list activity is built, and rows are
 * found by name through its private clienteleContacts list. open clicks a row, builds the detail
 * page from the started intent and hands that intent back through an array so the test can later
 * deliver the page's result to the list. The tests cover editing a landline, a search with no
 * match, a contact with an empty sex, and counting rows during a refresh.
 */
package com.garratia.ibu.activity;

import static com.belvolin.customer.CustomerJobsTest.addCustomer;
import static com.belvolin.customer.CustomerJobsTest.openCustomers;
import static com.belvolin.customer.CustomerJobsTest.waitLoaded;
import static com.belvolin.fragment.ContactJobsTest.addContact;
import static com.belvolin.fragment.ContactJobsTest.openContacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belvolin.fragment.ClienteleContactListFragment;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.common.data.Config;
import com.garratia.ibu.common.util.NetUtil;
import com.garratia.ibu.model.ClienteleContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** CRM-5 from the workbench: its contact list opens a contact's page, which keeps mobile and landline apart and checks the landline. */
@RunWith(IbuTestRunner.class)
public class WorkbenchContactsTest {

    /**
     * Reads the list's private rows by reflection and returns the first index whose name matches
     * exactly, or -1 when none does; the index is then used as the list view position.
     */
    static int indexOf(ClienteleContactListActivity list, String name) {
        List<ClienteleContact> rows = ReflectionHelpers.getField(list, "clienteleContacts");
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).getName().equals(name)) return i;
        return -1;
    }

    static ClienteleContactDetailActivity open(ClienteleContactListActivity list, String name, Intent[] started) throws Exception {
        int at = indexOf(list, name);
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, at, at);
        // The started intent goes out through started[0] because the caller needs it to pass the
        // detail page's result back to the list.
        started[0] = shadowOf(list).getNextStartedActivity();
        ClienteleContactDetailActivity d = Robolectric.buildActivity(ClienteleContactDetailActivity.class, started[0]).setup().get();
        // Callers read the page's fields right after this returns, so the page's load is waited
        // for here.
        waitLoaded(d);
        return d;
    }

    @Test
    public void openAndEditTheLandlineOfAContact() throws Exception {
        // nanoTime modulo 100000 gives a suffix of at most five digits, e.g. 1234567890123 gives
        // 90123, so names differ between runs that share the server's data.
        String key = "册" + System.nanoTime() % 100000;
        // The company is created first; the contacts are added under its name.
        addCustomer(openCustomers(), key + "公司");
        ClienteleContactListFragment c = openContacts();
        addContact(c, key + "赵", key + "公司", "13955556666");
        addContact(c, key + "钱", key + "公司", "13977778888");
        ClienteleContactListActivity list = Robolectric.buildActivity(ClienteleContactListActivity.class).setup().get();
        waitLoaded(list);
        assertTrue(indexOf(list, key + "赵") >= 0 && indexOf(list, key + "钱") >= 0);

        Intent[] started = new Intent[1];
        ClienteleContactDetailActivity d = open(list, key + "钱", started);
        assertEquals(key + "公司", ((EditText) d.findViewById(R.id.company)).getText().toString());
        assertEquals("13977778888", ((EditText) d.findViewById(R.id.mobilephone)).getText().toString());
        assertEquals("62345678", ((EditText) d.findViewById(R.id.telephone)).getText().toString());

        // rightImage is clicked before typing and then for each save; a two-digit landline 12 is
        // refused with a toast and the page stays open.
        d.findViewById(R.id.rightImage).performClick();
        ((EditText) d.findViewById(R.id.areacode)).setText("021");
        ((EditText) d.findViewById(R.id.telephone)).setText("12");
        d.findViewById(R.id.rightImage).performClick();
        assertEquals("请输入正确的固定电话", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.telephone)).setText("87654321");
        d.findViewById(R.id.rightImage).performClick();
        // An accepted save finishes the page; its result intent is then handed to the list by hand
        // with receiveResult, as separately built activities do not pass results to each other
        // here.
        TestEnv.until(d::isFinishing);
        shadowOf(list).receiveResult(started[0], Activity.RESULT_OK, shadowOf(d).getResultIntent());
        waitLoaded(list);

        // Reopening reads the contact again, so the new area code and landline show they were
        // saved and the mobile was left alone.
        ClienteleContactDetailActivity again = open(list, key + "钱", started);
        assertEquals("021", ((EditText) again.findViewById(R.id.areacode)).getText().toString());
        assertEquals("87654321", ((EditText) again.findViewById(R.id.telephone)).getText().toString());
        assertEquals("13977778888", ((EditText) again.findViewById(R.id.mobilephone)).getText().toString());
    }

    /** A word in the search box that no contact has empties the rows the list showed. */
    @Test
    public void searchBoxWordNoContactHasLeavesNoRows() throws Exception {
        String key = "搜" + System.nanoTime() % 100000;
        addCustomer(openCustomers(), key + "公司");
        addContact(openContacts(), key + "孙", key + "公司", "13911112222");
        ClienteleContactListActivity list = Robolectric.buildActivity(ClienteleContactListActivity.class).setup().get();
        waitLoaded(list);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertTrue(rows.getCount() > 0);
        ((EditText) list.findViewById(R.id.choose)).setText(key + "无此人");
        list.findViewById(R.id.newsearch).performClick();
        waitLoaded(list);
        // rows was taken before the search, so this checks that the same list view was emptied.
        assertEquals(0, rows.getCount());
    }

    /** A contact whose sex the server holds empty opens with neither sex picked (find 73). */
    @Test
    public void contactWithAnEmptySexOpens() throws Exception {
        String key = "性" + System.nanoTime() % 100000;
        addCustomer(openCustomers(), key + "公司");
        addContact(openContacts(), key + "周", key + "公司", "13933334444");
        ClienteleContactListActivity list = Robolectric.buildActivity(ClienteleContactListActivity.class).setup().get();
        waitLoaded(list);
        // The contact's id is read from the list's private rows and sent with an empty sex
        // straight to the update URL.
        String id = ReflectionHelpers.<List<ClienteleContact>>getField(list, "clienteleContacts").get(indexOf(list, key + "周")).getId();
        // A reply containing "100" is taken as the update accepted; the page is opened only after
        // that.
        assertTrue(NetUtil.HttpPost(Config.GET_UPDATE_CONTACT_URL, "username=" + Config.USERNAME + "&data={\"id\":\"" + id
                + "\",\"name\":\"" + key + "周\",\"sex\":\"\"}", 0).contains("\"100\""));
        ClienteleContactDetailActivity d = open(list, key + "周", new Intent[1]);
        assertEquals(key + "周", ((EditText) d.findViewById(R.id.name)).getText().toString());
        assertFalse(((RadioButton) d.findViewById(R.id.clientinfo_radiobtn_man)).isChecked());
    }

    /** A pull-down on the contact list: the list view counts the new rows as soon as they are in, not only at the reply's redraw. */
    @Test
    public void contactRefreshRowsAreCountedAsTheyChange() throws Exception {
        String key = "数" + System.nanoTime() % 100000;
        addCustomer(openCustomers(), key + "公司");
        addContact(openContacts(), key + "吴", key + "公司", "13944445555");
        ClienteleContactListActivity list = Robolectric.buildActivity(ClienteleContactListActivity.class).setup().get();
        waitLoaded(list);
        // onHeaderRefresh is called directly with null in place of the pull-down.
        list.onHeaderRefresh(null);
        // The shared check gets the list's handler, the success message code, the backing rows and
        // the list view, and follows the count while the reply arrives.
        CustomerCareJobsTest.countedUntilTheReply(list.myHandler, ClienteleContactListActivity.GET_SHORTMESSAGE_LIST_SUCCESS,
                ReflectionHelpers.getField(list, "clienteleContacts"), (ListView) list.findViewById(R.id.listView));
    }
}
