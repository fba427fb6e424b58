/*
 * Exercises three product list screens: the menu page with a company tab and a factory tab, the
 * catalogue activity with its search form and search box, and an older products fragment. Each
 * test waits for rows by name and figure, runs a search and checks what the filter leaves. It then
 * opens one row's detail screen and checks its fields.
 */
package com.brinevo.ibu.menuview.commodityinfor;

import static com.brinevo.ibu.menuview.Flow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvolin.customer.IBUSearchPublicActivity;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.GoodsDetailActivity;
import com.garratia.ibu.activity.GoodsListActivity;
import com.garratia.ibu.activity.GoodsSearchActivity;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.activity.SalesFlow;
import com.garratia.ibu.view.PullToRefreshView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** ORDER-1: the company's and the factories' products, a search among them, one product's detail. */
@RunWith(IbuTestRunner.class)
public class GoodsJobsTest {

    /**
     * Looks up a private page fragment of the menu page by field name and returns its list; the
     * page's view must already exist.
     */
    static ListView list(GoodsListFragment2 f, String pager) {
        return (ListView) ((Fragment) ReflectionHelpers.getField(f, pager)).getView().findViewById(R.id.xlv_listview);
    }

    @Test
    public void productsAreListedSearchedAndOneIsOpened() throws Exception {
        GoodsListFragment2 f = menu("13800000003", 11, GoodsListFragment2.class);
        ListView company = list(f, "companyPager");
        // Both rows must show before the search, so that one of them being absent later can only
        // come from the filter.
        TestEnv.until(() -> rowShows(company, "激光打印机", "单价:1999") && rowShows(company, "碎纸机", "库存15"));

        ((Fragment) ReflectionHelpers.getField(f, "companyPager")).getView().findViewById(R.id.btn_top_public_search).performClick();
        IBUSearchPublicActivity search = open(main, IBUSearchPublicActivity.class);
        EditText kw = (EditText) search.findViewById(R.id.ibu_customer_etdsearch);
        kw.setText("硒鼓");
        kw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        kw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The search screen's answer goes back to main, which refilters the company page.
        answer(main, search);
        TestEnv.until(() -> rowShows(company, "硒鼓", "单价:299"));
        // Checked after the wait has seen the searched row, so the list is loaded and the printer
        // row is filtered out rather than not yet shown.
        assertFalse(rowShows(company, "激光打印机", ""));

        clickRow(company, "硒鼓");
        GoodsDetailActivity d = open(main, GoodsDetailActivity.class);
        TestEnv.until(() -> "硒鼓".equals(((TextView) d.findViewById(R.id.goodsNameValue)).getText().toString()));
        assertEquals("P-502", ((TextView) d.findViewById(R.id.goodsIdValue)).getText().toString());
        assertEquals("LP-200 专用硒鼓", ((TextView) d.findViewById(R.id.goodsDescValue)).getText().toString());
        assertTrue(shows(d.findViewById(R.id.goodsStockValue), "200"));

        // The right tab shows the factories; its pager is read after the switch.
        f.getView().findViewById(R.id.tp_rb_right).performClick();
        ListView factory = list(f, "factoryPager");
        TestEnv.until(() -> rowShows(factory, "复印纸 A4", "单价:25") && rowShows(factory, "装订机", "库存30"));

        // a factory's product opens with its own figures
        clickRow(factory, "装订机");
        GoodsDetailActivity fd = open(main, GoodsDetailActivity.class);
        TestEnv.until(() -> "装订机".equals(((TextView) fd.findViewById(R.id.goodsNameValue)).getText().toString()));
        // Price and producer come from the factory's row, not from the company product opened
        // before.
        assertEquals("350", ((TextView) fd.findViewById(R.id.goodsPriceValue)).getText().toString());
        assertEquals("示例机械厂", ((TextView) fd.findViewById(R.id.goodsProducerValue)).getText().toString());
    }

    /** The product catalogue of the old main screen, searched by name in its search form, then by a name in its box. */
    @Test
    public void catalogueSearchedByName() throws Exception {
        LoginTest.logIn("13800000003");
        // Built directly with an empty intent after logging in, outside the main menu.
        GoodsListActivity list = Robolectric.buildActivity(GoodsListActivity.class, new Intent()).setup().get();
        SalesFlow.loaded(list);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(rows, "激光打印机", "") && rowShows(rows, "硒鼓", ""));
        // The right image opens the search form, whose answer reaches the list through answer.
        list.findViewById(R.id.rightImage).performClick();
        GoodsSearchActivity search = open(list, GoodsSearchActivity.class);
        type(search, R.id.goodsNameValue, "硒鼓");
        search.findViewById(R.id.button_update).performClick();
        answer(list, search);
        SalesFlow.loaded(list);
        // Checked right after loaded, without a wait.
        assertTrue(rowShows(rows, "硒鼓", "299"));
        assertFalse(rowShows(rows, "激光打印机", ""));

        // a name typed in the box after the search by criteria is the search from then on: a pull-down reloads it
        type(list, R.id.choose, "碎纸机");
        list.findViewById(R.id.newsearch).performClick();
        SalesFlow.loaded(list);
        TestEnv.until(() -> rowShows(rows, "碎纸机", "") && !rowShows(rows, "硒鼓", ""));
        // The pull-down is triggered by calling the list's refresh handler with its own pull view.
        list.onHeaderRefresh((PullToRefreshView) list.findViewById(R.id.main_pull_refresh_view));
        long replied = System.currentTimeMillis() + 1500; // the reload's reply has come
        // The wait is on wall-clock time, 1500 ms from now, rather than on the rows, because rows
        // that stay the same give nothing to wait for.
        TestEnv.until(() -> System.currentTimeMillis() > replied);
        SalesFlow.loaded(list);
        // The reload must keep the typed name and not fall back to the criteria search.
        assertTrue(rowShows(rows, "碎纸机", ""));
        assertFalse(rowShows(rows, "硒鼓", ""));
    }

    /** ORDER-1, the older products page: its search filters the loaded rows; the one row left opens its own product. */
    @Test
    public void localSearchThenTheRowShownOpensItsProduct() throws Exception {
        // The older fragment is shown through SalesFlow's menu, and its host activity is read from
        // SalesFlow.main.
        com.belvolin.fragment.GoodsListFragment f = com.garratia.ibu.activity.SalesFlow.menu("13800000003", new com.belvolin.fragment.GoodsListFragment());
        android.app.Activity host = com.garratia.ibu.activity.SalesFlow.main;
        com.garratia.ibu.activity.SalesFlow.loaded(f);
        ListView rows = (ListView) f.getView().findViewById(R.id.listView);
        TestEnv.until(() -> rowShows(rows, "激光打印机", "") && rowShows(rows, "碎纸机", ""));
        f.getView().findViewById(R.id.btn_top_public_search).performClick();
        IBUSearchPublicActivity search = open(host, IBUSearchPublicActivity.class);
        EditText kw = (EditText) search.findViewById(R.id.ibu_customer_etdsearch);
        // A single character is enough to leave only one row.
        kw.setText("硒");
        // Only the up event of Enter is sent here.
        kw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        answer(host, search);
        // Counted with no wait after the answer, so the loaded rows must already be filtered when
        // answer returns.
        assertEquals(1, rows.getAdapter().getCount());
        clickRow(rows, "硒鼓");
        GoodsDetailActivity d = open(host, GoodsDetailActivity.class);
        // The detail shows the id of the row that was left, not of the first row before filtering.
        TestEnv.until(() -> "P-502".equals(((TextView) d.findViewById(R.id.goodsIdValue)).getText().toString()));
    }
}
