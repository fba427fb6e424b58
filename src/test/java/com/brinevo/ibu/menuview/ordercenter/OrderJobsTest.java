/*
 * Robolectric tests that drive the sales order screens as the salesman account: an order is built
 * from products picked in the product chooser, found in the order list, shipped, paid in part,
 * then deleted or cancelled. The helpers build on each other. newShredderOrder starts from
 * newOrder, detail opens an order's screen from the list, menuButton opens that screen's popup,
 * and payment goes through menuButton. Several tests swap a static endpoint field of Config for a
 * loopback HttpServer that refuses or answers late, and restore it in a finally block so the next
 * test talks to the usual server again. All waiting goes through TestEnv.until, which idles the
 * main looper every 20 ms for up to 60 s, so background replies get handled.
 */
package com.brinevo.ibu.menuview.ordercenter;

import static com.brinevo.ibu.menuview.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.common.data.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** ORDER-2: an order made of picked products, found in the list, shipped, paid in part and deleted. */
@RunWith(IbuTestRunner.class)
public class OrderJobsTest {

    /**
     * Account the tests log in with through menu; the assertions expect this user's orders and
     * products.
     */
    static final String SALES = "13800000003";

    /**
     * The order list sits in the fragment's own view, so this only works after the fragment has a
     * view.
     */
    static ListView orders(OrderManagementFragment f) {
        return (ListView) f.getView().findViewById(R.id.lv_content);
    }

    /**
     * Opens the order whose row shows the title and waits until its screen is ready: the title's
     * menu button is visible and the fragment held in the field "odp" has built its view. Callers
     * can then use menuButton and the detail tabs at once.
     */
    static OrderDetails_Activity detail(OrderManagementFragment f, String title) throws Exception {
        ListView rows = orders(f);
        // The list fills from a background request, so the row is waited for before it is clicked;
        // clicking sooner would find no row.
        TestEnv.until(() -> rowShows(rows, title, ""));
        clickRow(rows, title);
        OrderDetails_Activity d = open(main, OrderDetails_Activity.class);
        // Both conditions matter: the menu button appears only once the order has loaded, and the
        // product tab is read through "odp", which is null until it is created.
        TestEnv.until(() -> d.findViewById(R.id.ib_titleview_right).getVisibility() == View.VISIBLE
                && ReflectionHelpers.getField(d, "odp") != null && ((Fragment) ReflectionHelpers.getField(d, "odp")).getView() != null);
        return d;
    }

    /**
     * Opens the order screen's popup menu and returns the button with the given id, failing if
     * that button is hidden for this order.
     */
    static View menuButton(OrderDetails_Activity d, int id) {
        d.findViewById(R.id.ib_titleview_right).performClick();
        // The popup is read from the activity's "popupWindow" field because the click leaves no
        // other handle on it.
        View b = ((android.widget.PopupWindow) ReflectionHelpers.getField(d, "popupWindow")).getContentView().findViewById(id);
        assertEquals(View.VISIBLE, b.getVisibility());
        return b;
    }

    /** Opens a new order's screen from the order list. */
    static AddOrder_Activity newOrder(OrderManagementFragment f) throws Exception {
        // The title-bar button is pressed only after the first load hides the loading view.
        TestEnv.until(() -> f.getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        f.getView().findViewById(R.id.ib_titleview_right).performClick();
        // btn_1 of the list's popup is the entry that opens AddOrder_Activity.
        popup().getContentView().findViewById(R.id.btn_1).performClick();
        return open(main, AddOrder_Activity.class);
    }

    /** Fills a new order with the title and one 碎纸机 line whose count is still empty; returns its screen. */
    static AddOrder_Activity newShredderOrder(OrderManagementFragment f, String title) throws Exception {
        AddOrder_Activity add = newOrder(f);
        add.findViewById(R.id.addgoods).performClick();
        ChooseOrderProductList_Activity pick = open(add, ChooseOrderProductList_Activity.class);
        ListView goods = (ListView) pick.findViewById(R.id.listView);
        // The chooser loads its goods in the background, so the adapter can be null at first;
        // waiting for the row makes the click below land.
        TestEnv.until(() -> goods.getAdapter() != null && rowShows(goods, "碎纸机", ""));
        clickRow(goods, "碎纸机");
        pick.findViewById(R.id.rightImage).performClick();
        // Hands the chooser's result back to the new-order screen, which then adds one line per
        // picked product, here one.
        answer(add, pick);
        // The title is typed only after the line exists, so callers can reach the count field of
        // the first row straight away.
        TestEnv.until(() -> ((ListView) add.findViewById(R.id.goodslistView)).getChildCount() == 1);
        ((EditText) add.findViewById(R.id.title)).setText(title);
        return add;
    }

    /** Opens the order's payment dialog and types the amount received. */
    static android.support.v4.app.DialogFragment payment(OrderDetails_Activity d, String amount) {
        menuButton(d, R.id.btn_2).performClick();
        // The dialog is added by a fragment transaction, and findFragmentByTag would return null
        // until pending transactions run.
        d.getSupportFragmentManager().executePendingTransactions();
        // The payment dialog lives in the support fragment manager under "npdf", while the
        // shipping dialog below uses the platform manager under "nddf".
        android.support.v4.app.DialogFragment pay = (android.support.v4.app.DialogFragment) d.getSupportFragmentManager().findFragmentByTag("npdf");
        ((EditText) pay.getDialog().findViewById(R.id.hkje).findViewById(R.id.tv_content)).setText(amount);
        return pay;
    }

    /**
     * Tip text the refusing server sends back with code 106; it names order 1001, and the refusal
     * tests expect it to show up in a toast or the log.
     */
    static final String REFUSAL = "订单1001已发货，不能删除";

    /**
     * Full path of one order: an empty save is refused, two products are picked and counted, the
     * total is checked, and then the order is shipped, paid in part and deleted.
     */
    @Test
    public void orderIsMadeFromPickedProductsShippedPaidAndDeleted() throws Exception {
        // unique gives the title a run-specific suffix, so rows left by earlier runs cannot match.
        String title = unique("办公采购单");
        OrderManagementFragment f = menu(SALES, 13, OrderManagementFragment.class);
        TestEnv.until(() -> f.getView().findViewById(R.id.loading).getVisibility() == View.GONE);
        f.getView().findViewById(R.id.ib_titleview_right).performClick();
        popup().getContentView().findViewById(R.id.btn_1).performClick();
        AddOrder_Activity add = open(main, AddOrder_Activity.class);
        // Saving before any product is picked must be refused with the "请选择商品" toast.
        add.findViewById(R.id.ibu_order_my).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.addgoods).performClick();
        ChooseOrderProductList_Activity pick = open(add, ChooseOrderProductList_Activity.class);
        ListView goods = (ListView) pick.findViewById(R.id.listView);
        TestEnv.until(() -> goods.getAdapter() != null && rowShows(goods, "硒鼓", ""));
        clickRow(goods, "激光打印机");
        clickRow(goods, "硒鼓");
        pick.findViewById(R.id.rightImage).performClick();
        answer(add, pick);
        // The goods field joins the picked names, each followed by ";", in the order they were
        // clicked.
        assertEquals("激光打印机;硒鼓;", ((TextView) add.findViewById(R.id.addgoods)).getText().toString());
        ListView lines = (ListView) add.findViewById(R.id.goodslistView);
        // The two line rows are created after the chooser's answer, so they are waited for before
        // their count fields are typed into.
        TestEnv.until(() -> lines.getChildCount() == 2);
        ((EditText) add.findViewById(R.id.title)).setText(title);
        ((EditText) lines.getChildAt(0).findViewById(R.id.count)).setText("2");
        ((EditText) lines.getChildAt(1).findViewById(R.id.count)).setText("3");
        // 4895 is the total the screen shows for 2 of 激光打印机 and 3 of 硒鼓. It is compared as a
        // number with 0.001 tolerance, so "4895" and "4895.0" both pass.
        assertEquals(4895.0, Double.parseDouble(((TextView) add.findViewById(R.id.totalmoney)).getText().toString()), 0.001);
        add.findViewById(R.id.ibu_order_my).performClick();
        // Saving closes the new-order screen, and answer passes its result back to the main
        // activity that holds the list.
        answer(main, add);

        // the list shows it with its total; its detail lists both products
        OrderDetails_Activity d = detail(f, title);
        // The row carries both the total and the state 已提交; detail has already waited for the row,
        // so plain asserts suffice here.
        assertTrue(rowShows(orders(f), title, "4895"));
        assertTrue(rowShows(orders(f), title, "已提交"));
        // The product tab is the fragment in the activity's "odp" field, whose view has its own
        // lv_content list.
        ListView products = (ListView) ((Fragment) ReflectionHelpers.getField(d, "odp")).getView().findViewById(R.id.lv_content);
        TestEnv.until(() -> rowShows(products, "激光打印机", "2") && rowShows(products, "硒鼓", "3"));

        // shipped with a tracking number (none first), then traced on the logistics tab
        menuButton(d, R.id.btn_1).performClick();
        // The shipping dialog uses the platform fragment manager, so pending transactions are run
        // there before it is looked up by tag.
        d.getFragmentManager().executePendingTransactions();
        DialogFragment ship = (DialogFragment) d.getFragmentManager().findFragmentByTag("nddf");
        ship.getDialog().findViewById(R.id.bt_ok).performClick();
        // Confirming with no tracking number must be refused before any request is sent.
        assertEquals("请输入物流单号", ShadowToast.getTextOfLatestToast());
        ((Spinner) ship.getDialog().findViewById(R.id.sp_ddzt)).setSelection(1);
        ((EditText) ship.getDialog().findViewById(R.id.wldh)).setText("YT1234567");
        ship.getDialog().findViewById(R.id.bt_ok).performClick();
        TestEnv.until(() -> "发货成功".equals(ShadowToast.getTextOfLatestToast()));
        // The order's screen is opened again from the list, and the shipped and paid checks run on
        // this new screen.
        d = detail(f, title);
        d.findViewById(R.id.rb3).performClick();
        // d is reassigned above, so the lambdas below need this effectively final copy.
        OrderDetails_Activity shipped = d;
        // The logistics tab is the fragment in "olp". The test expects the carrier picked at
        // position 1 of the spinner to show as 圆通速递, next to the number typed.
        TestEnv.until(() -> shows(((Fragment) ReflectionHelpers.getField(shipped, "olp")).getView(), "物流单号:YT1234567"));
        assertTrue(shows(((Fragment) ReflectionHelpers.getField(shipped, "olp")).getView(), "圆通速递"));

        // a payment received is recorded and listed on the payment tab
        payment(d, "1000").getDialog().findViewById(R.id.bt_ok).performClick();
        // The payment tab's fragment, in "opp", may build its view later, so the wait below checks
        // for a null view first.
        Fragment payments = ReflectionHelpers.getField(d, "opp");
        TestEnv.until(() -> payments.getView() != null && rowShows((ListView) payments.getView().findViewById(R.id.lv_content), "1000", ""));

        // deleted: the screen closes and the list no longer has it
        menuButton(d, R.id.btn_3).performClick();
        // Delete on this order closes its screen. The wait also covers the case where the screen
        // closes only after the server's reply.
        TestEnv.until(d::isFinishing);
        // Passing the closed screen's result to main lets the list refresh, after which the
        // deleted title must no longer show.
        answer(main, d);
        TestEnv.until(() -> !rowShows(orders(f), title, ""));
    }

    /**
     * A saved order left without a count is refused; once counted and saved it is cancelled
     * through btn_4, which closes its screen and takes it off the list.
     */
    @Test
    public void cancelledOrderLeavesTheListOfSubmittedOrders() throws Exception {
        String title = unique("取消单");
        OrderManagementFragment f = menu(SALES, 13, OrderManagementFragment.class);
        AddOrder_Activity add = newShredderOrder(f, title);
        ListView lines = (ListView) add.findViewById(R.id.goodslistView);
        // newShredderOrder leaves the count empty, so this save must fail on the first line.
        add.findViewById(R.id.ibu_order_my).performClick();
        // The message names the line by its 1-based position, here the only one.
        assertEquals("第1个订单的数量不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) lines.getChildAt(0).findViewById(R.id.count)).setText("1");
        add.findViewById(R.id.ibu_order_my).performClick();
        answer(main, add);

        OrderDetails_Activity d = detail(f, title);
        menuButton(d, R.id.btn_4).performClick();
        TestEnv.until(d::isFinishing);
        answer(main, d);
        TestEnv.until(() -> !rowShows(orders(f), title, ""));
    }

    /** The server refuses a delete with a reply that names order 1001: the screen says it failed and stays. */
    @Test
    public void refusedDeleteKeepsTheOrderScreen() throws Exception {
        String title = unique("拒删单");
        OrderManagementFragment f = menu(SALES, 13, OrderManagementFragment.class);
        AddOrder_Activity add = newShredderOrder(f, title);
        ((EditText) ((ListView) add.findViewById(R.id.goodslistView)).getChildAt(0).findViewById(R.id.count)).setText("1");
        add.findViewById(R.id.ibu_order_my).performClick();
        answer(main, add);

        OrderDetails_Activity d = detail(f, title);
        // From here on, each order create, update or delete request goes to a server that answers
        // code 106 with REFUSAL. The old address is kept and restored in finally, even if an
        // assert fails.
        com.sun.net.httpserver.HttpServer refusing = TestEnv.refusing(REFUSAL);
        String crud = Config.ORDER_CRUD;
        Config.ORDER_CRUD = TestEnv.url(refusing);
        try {
            menuButton(d, R.id.btn_3).performClick();
            // The wait ends on whichever outcome comes first, so a screen that wrongly closes
            // fails the assert at once instead of timing out.
            TestEnv.until(() -> d.isFinishing() || "删除订单失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(d.isFinishing());
        } finally {
            Config.ORDER_CRUD = crud;
            refusing.stop(0);
        }
    }

    /** The server refuses a new order, a shipment and a payment with replies that name order 1001: none is shown as done. */
    @Test
    public void refusedOrderShipmentAndPaymentAreNotShownAsDone() throws Exception {
        String title = unique("拒收单");
        OrderManagementFragment f = menu(SALES, 13, OrderManagementFragment.class);
        AddOrder_Activity add = newShredderOrder(f, title);
        ((EditText) ((ListView) add.findViewById(R.id.goodslistView)).getChildAt(0).findViewById(R.id.count)).setText("1");
        com.sun.net.httpserver.HttpServer refusing = TestEnv.refusing(REFUSAL);
        // All three endpoints are saved before any is swapped, so the finally block can restore
        // each of them, however far the test got.
        String save = Config.SAVEPRODUCTLIST, crud = Config.ORDER_CRUD, paid = Config.PAYMENTSAVE;
        try {
            // Only the order save is refused at first; the shipment and payment endpoints still
            // point at the usual server.
            Config.SAVEPRODUCTLIST = TestEnv.url(refusing);
            add.findViewById(R.id.ibu_order_my).performClick();
            // the screen logs the reply after it has posted its message about it
            TestEnv.until(() -> ShadowLog.getLogsForTag("TAGS").stream().anyMatch(l -> l.msg.contains("1001")));
            // The log entry can come before the screen's handler runs, so one more idle makes sure
            // the refusal was handled before checking that the screen stayed open.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(add.isFinishing());
            // With the usual endpoint back, the same screen must be able to save the order, which
            // shows that the refused try left it usable.
            Config.SAVEPRODUCTLIST = save;
            add.findViewById(R.id.ibu_order_my).performClick();
            answer(main, add);

            OrderDetails_Activity d = detail(f, title);
            // Shipment goes through the order CRUD endpoint and payment through its own, so both
            // point at the refusing server.
            Config.ORDER_CRUD = Config.PAYMENTSAVE = TestEnv.url(refusing);
            menuButton(d, R.id.btn_1).performClick();
            d.getFragmentManager().executePendingTransactions();
            DialogFragment ship = (DialogFragment) d.getFragmentManager().findFragmentByTag("nddf");
            ((EditText) ship.getDialog().findViewById(R.id.wldh)).setText("YT7654321");
            ship.getDialog().findViewById(R.id.bt_ok).performClick();
            // Waiting for any toast that starts with "发货" catches both outcomes, so a wrong
            // success shows up in the assert below instead of a timeout.
            TestEnv.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("发货"));
            assertEquals("发货失败", ShadowToast.getTextOfLatestToast());
            payment(d, "300").getDialog().findViewById(R.id.bt_ok).performClick();
            // The refused payment shows the server's tip text as given, not a fixed message.
            TestEnv.until(() -> REFUSAL.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Config.SAVEPRODUCTLIST = save;
            Config.ORDER_CRUD = crud;
            Config.PAYMENTSAVE = paid;
            refusing.stop(0);
        }
    }

    /** A payment's notes with quotes and an ampersand are recorded as typed, also when the dialog is closed before the reply. */
    @Test
    public void paymentNotesAreKeptWhenTheDialogIsClosedEarly() throws Exception {
        String title = unique("回款单");
        OrderManagementFragment f = menu(SALES, 13, OrderManagementFragment.class);
        AddOrder_Activity add = newShredderOrder(f, title);
        ListView lines = (ListView) add.findViewById(R.id.goodslistView);
        ((EditText) lines.getChildAt(0).findViewById(R.id.count)).setText("1");
        add.findViewById(R.id.ibu_order_my).performClick();
        answer(main, add);

        OrderDetails_Activity d = detail(f, title);
        // The amount is typed by payment, and the notes are typed into the same dialog before it
        // is confirmed.
        android.support.v4.app.DialogFragment pay = payment(d, "500");
        ((EditText) pay.getDialog().findViewById(R.id.et_bz)).setText("按\"合同\"付款&开票");
        pay.getDialog().findViewById(R.id.bt_ok).performClick();
        // the user closes the dialog before the server answers
        pay.getDialog().findViewById(R.id.bt_cancel).performClick();
        d.getSupportFragmentManager().executePendingTransactions();
        // requestRes is set on the dialog fragment once the save's reply has come back. Waiting on
        // it means the tab below reads data written after the save.
        TestEnv.until(() -> ReflectionHelpers.getField(pay, "requestRes") != null);
        // rb2 opens the payment tab, whose list must show the amount and the notes text exactly as
        // typed, quotes and ampersand included.
        d.findViewById(R.id.rb2).performClick();
        Fragment payments = ReflectionHelpers.getField(d, "opp");
        TestEnv.until(() -> payments.getView() != null && rowShows((ListView) payments.getView().findViewById(R.id.lv_content), "500", "按\"合同\"付款&开票"));
    }

    /** A product search lists only the products it matches. */
    @Test
    public void productSearchListsOnlyMatchingProducts() throws Exception {
        // The search runs in the product chooser of a new order. The order is never saved.
        AddOrder_Activity add = newOrder(menu(SALES, 13, OrderManagementFragment.class));
        add.findViewById(R.id.addgoods).performClick();
        ChooseOrderProductList_Activity pick = open(add, ChooseOrderProductList_Activity.class);
        ListView goods = (ListView) pick.findViewById(R.id.listView);
        // The full list must be loaded first, so the single row checked at the end comes from the
        // search and not from a list still loading.
        TestEnv.until(() -> goods.getAdapter() != null && rowShows(goods, "硒鼓", ""));
        pick.findViewById(R.id.btn_top_public_search).performClick();
        IBUSearchPublicActivity search = open(pick, IBUSearchPublicActivity.class);
        EditText kw = (EditText) search.findViewById(R.id.ibu_customer_etdsearch);
        kw.setText("碎纸机");
        // A full key press, down then up, is dispatched, because the search box may act on either
        // event.
        kw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        kw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The search screen hands its result back to the chooser, which reloads its goods from it.
        answer(pick, search);
        // The adapter must hold exactly one row, so a list that still held the earlier goods would
        // fail.
        TestEnv.until(() -> goods.getAdapter().getCount() == 1 && rowShows(goods, "碎纸机", ""));
    }

    /** The order's screen is recreated (a rotation) while its payment dialog shows and a save is on its way: the late reply does not crash, the dialog comes back and records the payment. */
    @Test
    public void paymentDialogComesBackAfterRecreation() throws Exception {
        String title = unique("转屏单");
        OrderManagementFragment f = menu(SALES, 13, OrderManagementFragment.class);
        AddOrder_Activity add = newShredderOrder(f, title);
        ((EditText) ((ListView) add.findViewById(R.id.goodslistView)).getChildAt(0).findViewById(R.id.count)).setText("1");
        add.findViewById(R.id.ibu_order_my).performClick();
        answer(main, add);

        TestEnv.until(() -> rowShows(orders(f), title, ""));
        clickRow(orders(f), title);
        android.content.Intent i;
        // The click starts activities on main; those other than the order screen are skipped until
        // its intent turns up.
        do i = shadowOf(main).getNextStartedActivity();
        while (!OrderDetails_Activity.class.getName().equals(i.getComponent().getClassName()));
        // The order screen is built through an ActivityController rather than open, because only
        // the controller can recreate it later.
        org.robolectric.android.controller.ActivityController<OrderDetails_Activity> screen =
                org.robolectric.Robolectric.buildActivity(OrderDetails_Activity.class, parcelled(i)).setup();
        TestEnv.until(() -> screen.get().findViewById(R.id.ib_titleview_right).getVisibility() == View.VISIBLE);
        // Counted down by the server thread once the payment request reaches it, so the test
        // recreates the screen only while the save is in flight.
        java.util.concurrent.CountDownLatch asked = new java.util.concurrent.CountDownLatch(1);
        com.sun.net.httpserver.HttpServer slow = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // Every request is answered 1.5 s late with code 100, but nothing is recorded, so a 700
        // payment can reach the list only through the second save.
        slow.createContext("/", ex -> {
            asked.countDown();
            try { Thread.sleep(1500); } catch (InterruptedException e) { }
            // A length of 0 makes the body chunked, so the write below needs no length given in
            // advance.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("{\"code\":\"100\"}".getBytes("UTF-8"));
            ex.close();
        });
        slow.start();
        String paid = Config.PAYMENTSAVE;
        Config.PAYMENTSAVE = TestEnv.url(slow);
        android.support.v4.app.DialogFragment first = payment(screen.get(), "700");
        first.getDialog().findViewById(R.id.bt_ok).performClick();
        // Blocks the test thread until the request has arrived; recreating earlier could cancel
        // the request before it is sent.
        asked.await();
        // Restored before recreation, so the recreated dialog's save goes to the usual server.
        Config.PAYMENTSAVE = paid;
        screen.recreate();
        // The late reply lands in the first dialog fragment, from before recreation; waiting for
        // its requestRes shows that the reply was handled and did not crash.
        TestEnv.until(() -> ReflectionHelpers.getField(first, "requestRes") != null);
        slow.stop(0);
        // Idling once more runs whatever the late reply posted, before the recreated screen is
        // used.
        shadowOf(Looper.getMainLooper()).idle();
        TestEnv.until(() -> screen.get().findViewById(R.id.ib_titleview_right).getVisibility() == View.VISIBLE);
        // The dialog is looked up again by its tag in the recreated activity's fragment manager;
        // the test expects it to have been restored there.
        android.support.v4.app.DialogFragment pay = (android.support.v4.app.DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("npdf");
        ((EditText) pay.getDialog().findViewById(R.id.hkje).findViewById(R.id.tv_content)).setText("700");
        pay.getDialog().findViewById(R.id.bt_ok).performClick();
        TestEnv.until(() -> ReflectionHelpers.getField(pay, "requestRes") != null);

        // The list opens a fresh order screen, so the payment tab is read from the server.
        OrderDetails_Activity d = detail(f, title);
        d.findViewById(R.id.rb2).performClick();
        Fragment payments = ReflectionHelpers.getField(d, "opp");
        TestEnv.until(() -> payments.getView() != null && rowShows((ListView) payments.getView().findViewById(R.id.lv_content), "700", ""));
    }
}
