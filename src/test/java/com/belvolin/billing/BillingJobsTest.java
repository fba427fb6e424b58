/*
 * Orders data packages on the billing screens against a stub address book: the area is confirmed,
 * a number is picked from the contacts, a package is chosen from a popup and ordered, and the
 * payment screen is checked. Payment is tapped but left unfinished, and a second order is placed
 * for the other contact. The order list must then show both as unpaid; one is deleted by a long
 * press and confirmation, and the other is opened for payment again. The steps use helpers
 * statically imported from Flow and wait on asynchronous loads through TestEnv.until.
 */
package com.belvolin.billing;

import static com.brinevo.ibu.menuview.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** BILLING-1: a data package chosen for a number from the address book, ordered, left unpaid by the payment service; orders listed, deleted, paid again. */
@RunWith(IbuTestRunner.class)
public class BillingJobsTest {

    /** The phone's address book. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true marks the provider as ready to answer queries.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The URI, selection and sort order are ignored; the cursor takes the caller's
            // projection, so it must name exactly two columns, or MatrixCursor.addRow throws
            // because each row holds two values.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] { "小王", "139-0000-1111" });
            // Numbers carry dashes and spaces, yet the screens are expected to show digits only,
            // such as 13900002222.
            c.addRow(new Object[] { "小李", "139 0000 2222" });
            return c;
        }
        /**
         * Writes are not supported: each returns null or 0 and changes nothing.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The area's two packages are in (the handler fills the list). */
    static void packagesListed(IBUBillingHomeActivity home) throws Exception {
        // mOrderDataList is read by reflection; any count other than two keeps the wait going.
        TestEnv.until(() -> ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(home, "mOrderDataList")).size() == 2);
    }

    /** Orders the named package for the number picked from the address book; returns the payment screen, order loaded. */
    static WXPayEntryActivity order(IBUBillingHomeActivity home, String contact, String number, String pkg) throws Exception {
        // The chevron opens the contacts screen, whose row pick sets the number on the home
        // screen.
        home.findViewById(R.id.chevron).performClick();
        IBUBillingContactsActivity book = open(home, IBUBillingContactsActivity.class);
        clickRow((ListView) book.findViewById(R.id.lv_billing_contacts), contact);
        answer(home, book);
        // the new number reloads the packages
        TestEnv.until(() -> shows(home.findViewById(R.id.utv_detail_function), number));
        // Ordering waits until the packages for the new number are in.
        packagesListed(home);
        ((ViewGroup) home.findViewById(R.id.utv_detail_function1)).getChildAt(0).performClick();
        ListView pkgs = (ListView) popup().getContentView().findViewById(R.id.listView1);
        TestEnv.until(() -> rowShows(pkgs, pkg, ""));
        clickRow(pkgs, pkg);
        // The order button is pressed only once the popup has closed.
        TestEnv.until(() -> !popup().isShowing());
        home.findViewById(R.id.ibu_order_btn).performClick();
        WXPayEntryActivity pay = open(home, WXPayEntryActivity.class);
        // An enabled pay button marks the order as loaded on the payment screen.
        TestEnv.until(() -> pay.findViewById(R.id.btn_pay).isEnabled());
        return pay;
    }

    @Test
    public void packageIsOrderedLeftUnpaidListedDeletedAndPaidAgain() throws Exception {
        LoginTest.logIn("13800000003");
        // Registering under ContactsContract.AUTHORITY routes the app's contact queries to the
        // stub.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        IBUBillingHomeActivity home = Robolectric.buildActivity(IBUBillingHomeActivity.class).setup().get();
        com.garratia.ibu.activity.SalesFlow.loaded(home); // areas, then packages, then adverts

        // the area row offers the default area; confirming it lists that area's packages
        ((ViewGroup) home.findViewById(R.id.utv_detail_function)).getChildAt(0).performClick();
        // Confirming without a change keeps the default area.
        popup().getContentView().findViewById(R.id.ibu_btn_confirm).performClick();
        TestEnv.until(() -> shows(home.findViewById(R.id.utv_detail_function), "广东省 深圳市 移动"));
        packagesListed(home);

        WXPayEntryActivity pay = order(home, "小李", "13900002222", "200M 省内流量包");
        assertEquals("200M 省内流量包", text(pay, R.id.tv_pay_prdname));
        assertEquals("13900002222", text(pay, R.id.tv_pay_phone));
        assertEquals("￥15元", text(pay, R.id.tv_pay_price));
        assertEquals("未支付", text(pay, R.id.tv_pay_status));
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("支付未完成，订单未支付", ShadowToast.getTextOfLatestToast());
        assertEquals("未支付", text(pay, R.id.tv_pay_status));
        // An unfinished payment leaves the order unpaid, sets a cancelled result and keeps the
        // payment screen open.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
        assertFalse(pay.isFinishing());
        // A second order is placed so the list holds two; its payment screen is not used.
        order(home, "小王", "13900001111", "1G 省内流量包");

        home.findViewById(R.id.ibu_order_my).performClick();
        IBUBillingOrderListActivity list = open(home, IBUBillingOrderListActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        TestEnv.until(() -> rowShows(rows, "200M 省内流量包", "￥15元") && rowShows(rows, "1G 省内流量包", "￥40元"));
        assertTrue(rowShows(rows, "200M 省内流量包", "未支付"));
        assertTrue(rowShows(rows, "1G 省内流量包", "未支付"));
        // The count before deletion shows that exactly one row goes away.
        int before = rows.getAdapter().getCount();

        // a long press deletes the order after a confirmation
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (shows(rows.getAdapter().getView(i, null, rows), "1G 省内流量包")) {
                // The listener is called directly, with no row view and the position given as both
                // position and id.
                rows.getOnItemLongClickListener().onItemLongClick(rows, null, i, i);
                break;
            }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion completes asynchronously, so the test waits for the row count to drop.
        TestEnv.until(() -> rows.getAdapter().getCount() == before - 1);
        assertFalse(rowShows(rows, "1G 省内流量包", ""));

        // tapping the unpaid order opens its payment again, read back from the server
        clickRow(rows, "200M 省内流量包");
        // The screen is opened from the order list, and the order details it shows are read back
        // from the server.
        WXPayEntryActivity again = open(list, WXPayEntryActivity.class);
        TestEnv.until(() -> again.findViewById(R.id.btn_pay).isEnabled());
        assertEquals("200M 省内流量包", text(again, R.id.tv_pay_prdname));
        assertEquals("未支付", text(again, R.id.tv_pay_status));
        again.findViewById(R.id.btn_pay).performClick();
        assertEquals("支付未完成，订单未支付", ShadowToast.getTextOfLatestToast());
    }
}
