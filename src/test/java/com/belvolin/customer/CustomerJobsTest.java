/*
 * Drives the customer screens end to end under Robolectric. openCustomers logs in, hosts
 * IBUCustomerFragment in a bare FragmentActivity kept in the static main, and waits for its
 * loading dialog to clear. The tests then open child activities from the start intents the clicks
 * recorded, build them with Robolectric and act on their views. Each child's result intent goes
 * back to main, or to the parent activity, under the intent that started it, followed by another
 * wait for loading. Private state such as the listed customers, the list view and the popup is
 * read with ReflectionHelpers, and each test adds its own customers under a name with a numeric
 * suffix.
 */
package com.belvolin.customer;

import static com.brinevo.ibu.menuview.Flow.parcelled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.AddPersonClienteleActivity;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.activity.PartnersChooseActivity;
import com.garratia.ibu.activity.PersonClienteleSearchActivity;
import com.garratia.ibu.model.Shared;
import com.garratia.ibu.model.Clientele;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** CRM-1, CRM-2: the customer list of the main shell; adding, searching, opening, editing and deleting customers. */
@RunWith(IbuTestRunner.class)
public class CustomerJobsTest {

    /**
     * Host activity of the page under test, reassigned by each openCustomers call. It is static so
     * ContactJobsTest can route results to it, which means openCustomers must run before that
     * class's helpers.
     */
    public static FragmentActivity main;

    /** Logs the salesman in and shows the "企业客户" page as the side menu does; returns it once loaded. */
    public static IBUCustomerFragment openCustomers() throws Exception {
        // Log in before the page exists, so its first load runs as this salesman.
        LoginTest.logIn("13800000003");
        main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        IBUCustomerFragment f = new IBUCustomerFragment();
        // replace puts the fragment in the activity's content view, dropping any page shown there
        // before.
        main.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commit();
        // executePendingTransactions runs the commit at once, so getView() is non-null by the time
        // callers click on it.
        main.getSupportFragmentManager().executePendingTransactions();
        waitLoaded(f);
        return f;
    }

    /**
     * Works for any screen that keeps a progress dialog in a private field named pbDialog, which
     * covers the fragment and several activities here. It polls through TestEnv.until until that
     * field reads null, which these tests take as the end of loading.
     */
    public static void waitLoaded(Object screen) throws Exception {
        TestEnv.until(() -> ReflectionHelpers.getField(screen, "pbDialog") == null);
    }

    /**
     * Reads the page's private clienteles list and returns the names in list order, so index i
     * here is row i of the list view.
     */
    static List<String> names(IBUCustomerFragment f) {
        List<String> out = new ArrayList<String>();
        for (Clientele c : ReflectionHelpers.<List<Clientele>>getField(f, "clienteles")) out.add(c.getClienteleName());
        return out;
    }

    /** Opens the add form from the list's menu ("新建客户"). */
    static Intent openAddForm(IBUCustomerFragment f) {
        // The more button shows popupWindow, and only then does the popup's content view hold
        // btn_1.
        f.getView().findViewById(R.id.ibu_customer_more).performClick();
        PopupWindow pop = ReflectionHelpers.getField(f, "popupWindow");
        pop.getContentView().findViewById(R.id.btn_1).performClick();
        // getNextStartedActivity takes the intent this click recorded, so each start must be
        // consumed in the order it happened.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AddPersonClienteleActivity.class.getName(), started.getComponent().getClassName());
        return parcelled(started); // as the form receives it: copies of the page's lists, which its next reply refills
    }

    /** Runs the add form with the given name and web address; returns the form after saving. */
    static AddPersonClienteleActivity fillAddForm(Intent started, String name, String url) {
        // The form is built from the start intent, so it sees the same extras as when the page
        // launches it.
        AddPersonClienteleActivity add = Robolectric.buildActivity(AddPersonClienteleActivity.class, started).setup().get();
        ((EditText) add.findViewById(R.id.company)).setText(name);
        ((EditText) add.findViewById(R.id.mobilephone)).setText("13900001111");
        ((EditText) add.findViewById(R.id.address)).setText("上海市测试路1号");
        ((EditText) add.findViewById(R.id.url)).setText(url);
        // Clearing older toasts lets callers wait for the toast this save raises rather than one
        // left over from an earlier form.
        ShadowToast.reset();
        // rightImage is the save button; a refused save leaves the form open with a toast.
        add.findViewById(R.id.rightImage).performClick();
        return add;
    }

    /** Adds a customer through the list's add form and waits for the list to reload. */
    public static void addCustomer(IBUCustomerFragment f, String name) throws Exception {
        Intent started = openAddForm(f);
        AddPersonClienteleActivity add = fillAddForm(started, name, "http://");
        // The save finishes the form only after it completes, so wait for that before reading the
        // result intent.
        TestEnv.until(add::isFinishing);
        // receiveResult delivers the form's result to main as the reply to started; the page then
        // reloads, which waitLoaded waits out.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        waitLoaded(f);
    }

    @Test
    public void addSearchOpenEditAndDeleteCustomers() throws Exception {
        IBUCustomerFragment f = openCustomers();
        // nanoTime modulo 100000 gives a suffix from 0 to 99999. With nanoTime ending in 7234567
        // the key is 客户34567, so names from earlier runs rarely clash.
        String key = "客户" + System.nanoTime() % 100000;
        addCustomer(f, key + "甲");
        addCustomer(f, key + "乙");
        assertTrue(names(f).contains(key + "甲") && names(f).contains(key + "乙"));

        // search from the public search page
        f.getView().findViewById(R.id.ibu_card_serach_et).performClick();
        // The click on the search box started the public search page; its intent is needed again
        // to route the result.
        Intent started = shadowOf(main).getNextStartedActivity();
        IBUSearchPublicActivity search = Robolectric.buildActivity(IBUSearchPublicActivity.class, started).setup().get();
        EditText et = (EditText) search.findViewById(R.id.ibu_customer_etdsearch);
        et.setText(key + "乙");
        // The ENTER key-up submits the text.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The page finishes inside the key event, so no wait is needed before reading its result.
        assertTrue(search.isFinishing());
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitLoaded(f);
        // Only the customer matching the full search text stays listed.
        assertEquals(1, names(f).size());
        assertEquals(key + "乙", names(f).get(0));

        // open it, edit its address, save
        ListView list = ReflectionHelpers.getField(f, "listView");
        // Position 0 is the single search hit; the page's start intent is re-parcelled as a real
        // launch would deliver it.
        list.performItemClick(null, 0, 0);
        started = parcelled(shadowOf(main).getNextStartedActivity());
        IBUCustomerAddActivity view = Robolectric.buildActivity(IBUCustomerAddActivity.class, started).setup().get();
        // The customer page loads its record on its own, so wait before reading fields.
        waitLoaded(view);
        EditText company = (EditText) view.findViewById(R.id.company);
        assertEquals(key + "乙", company.getText().toString());
        assertEquals("13900001111", ((EditText) view.findViewById(R.id.mobilephone)).getText().toString());
        // The page opens read-only, and its fields stay disabled until the first item of its more
        // menu is chosen.
        assertTrue(!company.isEnabled());
        view.findViewById(R.id.ibu_customer_add_more).performClick();
        chooseItem(0);
        assertTrue(company.isEnabled());
        ((EditText) view.findViewById(R.id.address)).setText("北京市新路2号");
        // ib_cus_add saves, and the page finishes once the save is done.
        view.findViewById(R.id.ib_cus_add).performClick();
        TestEnv.until(view::isFinishing);

        // A new page built from the same intent reloads the record, proving the new address was
        // stored.
        IBUCustomerAddActivity again = Robolectric.buildActivity(IBUCustomerAddActivity.class, started).setup().get();
        waitLoaded(again);
        assertEquals("北京市新路2号", ((EditText) again.findViewById(R.id.address)).getText().toString());
        again.findViewById(R.id.ibu_customer_add_more).performClick();
        // Item index 2 of the more menu removes the customer, after which the page finishes.
        chooseItem(2);
        TestEnv.until(again::isFinishing);
        // Opening the removed customer again must end in the no-data toast instead of a filled
        // form.
        IBUCustomerAddActivity gone = Robolectric.buildActivity(IBUCustomerAddActivity.class, started).setup().get();
        TestEnv.until(() -> gone.getString(R.string.get_list_no_data).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void companyTabFiltersByNameAndByCreator() throws Exception {
        IBUCustomerFragment f = openCustomers();
        String key = "滤" + System.nanoTime() % 100000;
        addCustomer(f, key + "一");
        addCustomer(f, key + "二");
        // The company tab reloads the list for its own scope, so wait before filtering.
        f.getView().findViewById(R.id.company).performClick();
        waitLoaded(f);

        // the filter page, by name; then by owner picked from the colleagues
        assertEquals(java.util.Arrays.asList(key + "二"), filter(f, key + "二", null));
        // An empty name plus the logged-in salesman as owner must list both new customers, since
        // that salesman created them.
        List<String> mine = filter(f, "", "王销售");
        assertTrue(mine.contains(key + "一") && mine.contains(key + "二"));
        // With a different colleague as owner, neither new customer may appear.
        List<String> managers = filter(f, "", "张经理");
        assertTrue(!managers.contains(key + "一") && !managers.contains(key + "二"));
    }

    /** CRM-1: on the filter page, OK on the start-date picker keeps the start date after the end date was changed. */
    @Test
    public void filterStartDateKeepsItsOwnDate() throws Exception {
        IBUCustomerFragment f = openCustomers();
        f.getView().findViewById(R.id.company).performClick();
        waitLoaded(f);
        f.getView().findViewById(R.id.ibu_customer_more).performClick();
        // On the company tab the more button opens the filter page directly, without the popup.
        PersonClienteleSearchActivity search = Robolectric.buildActivity(PersonClienteleSearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView from = (TextView) search.findViewById(R.id.protectdate), to = (TextView) search.findViewById(R.id.dateto);
        // The default start date is captured before any picker is used.
        String start = from.getText().toString();
        to.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.DatePicker) d.findViewById(R.id.adddaysheet_datapick)).updateDate(2020, 0, 15);
        // The positive button confirms the end-date picker.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The picker's update is posted, so run the main looper before reading the label.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // DatePicker months count from zero, so month 0 shows as 01 in the label.
        assertEquals("2020-01-15", to.getText().toString());
        from.performClick();
        // OK on the start picker, with its date untouched, must leave the start label as it was
        // rather than take the end date.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(start, from.getText().toString());
    }

    /** Fills the company tab's filter page with a name and/or one owner; returns the names listed after it. */
    static List<String> filter(IBUCustomerFragment f, String name, String owner) throws Exception {
        f.getView().findViewById(R.id.ibu_customer_more).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        PersonClienteleSearchActivity search = Robolectric.buildActivity(PersonClienteleSearchActivity.class, started).setup().get();
        ((EditText) search.findViewById(R.id.clientelename)).setText(name);
        // A null owner skips the colleague picker; an empty name still overwrites the name box.
        if (owner != null) {
            search.findViewById(R.id.p_owner).performClick();
            Intent pick = shadowOf(search).getNextStartedActivity();
            // The chooser intent is parcelled as a real launch would deliver it.
            PartnersChooseActivity choose = Robolectric.buildActivity(PartnersChooseActivity.class, parcelled(pick)).setup().get();
            List<Shared> people = ReflectionHelpers.getField(choose, "shareds");
            ListView list = (ListView) choose.findViewById(R.id.listView);
            // Every row whose employee name equals owner is clicked, so duplicate names would all
            // be selected.
            for (int i = 0; i < people.size(); i++) {
                if (people.get(i).getEmployeeName().equals(owner)) list.performItemClick(null, i, i);
            }
            // rightImage confirms the selection; its result goes back to the filter page as the
            // reply to pick.
            choose.findViewById(R.id.rightImage).performClick();
            shadowOf(search).receiveResult(pick, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        }
        // button_update applies the filter and finishes the page; its result reaches main as the
        // reply to started.
        search.findViewById(R.id.button_update).performClick();
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        waitLoaded(f);
        if (owner != null) {
            // With an owner given, every listed customer must belong to that owner.
            for (Clientele c : ReflectionHelpers.<List<Clientele>>getField(f, "clienteles")) assertEquals(owner, c.getOwner());
        }
        return names(f);
    }

    /** CRM-3: the "自定义属性" page renames the level group and its first option; the add form then shows them. */
    @Test
    public void renameLevelGroupAndOption() throws Exception {
        IBUCustomerFragment f = openCustomers();
        String key = "级" + System.nanoTime() % 100000;
        f.getView().findViewById(R.id.ibu_customer_more).performClick();
        PopupWindow pop = ReflectionHelpers.getField(f, "popupWindow");
        // btn_2 of the same popup opens the custom attribute page.
        pop.getContentView().findViewById(R.id.btn_2).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        IBUCustomerDefineActivity define = Robolectric.buildActivity(IBUCustomerDefineActivity.class, started).setup().get();
        TextView level = ReflectionHelpers.getField(define, "tvLevel");
        ((View) level.getParent().getParent()).performClick();
        Intent open = shadowOf(define).getNextStartedActivity();
        IBUCustomerDefineDetailActivity detail = Robolectric.buildActivity(IBUCustomerDefineDetailActivity.class, open).setup().get();
        List<EditText> boxes = new ArrayList<EditText>();
        // collect gathers the option boxes of the second section in layout order: three are
        // expected, and index 0 is the first option.
        collect(detail.findViewById(R.id.utv_detail_function2), boxes);
        assertEquals(3, boxes.size());
        ((EditText) detail.findViewById(R.id.utv_detail_function1).findViewById(R.id.tv_subtitle)).setText("等级" + key);
        boxes.get(0).setText("重点" + key);
        // Saving finishes the detail page, whose result is then handed back to the attribute page.
        detail.findViewById(R.id.ibu_cus_defined_save).performClick();
        TestEnv.until(detail::isFinishing);
        shadowOf(define).receiveResult(open, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // The attribute page relabels its level row only after taking that result.
        TestEnv.until(() -> ("等级" + key).equals(level.getText().toString()));
        // Saving the attribute page sets its result intent, which the next call passes straight to
        // the fragment.
        define.findViewById(R.id.ibu_cus_define_save).performClick();
        // the main shell hands results of its own requests to the page shown
        f.onActivityResult(101, Activity.RESULT_OK, shadowOf(define).getResultIntent());

        f.getView().findViewById(R.id.ibu_customer_more).performClick();
        // The popup instance read earlier is reused to open the add form.
        pop.getContentView().findViewById(R.id.btn_1).performClick();
        AddPersonClienteleActivity add = Robolectric.buildActivity(AddPersonClienteleActivity.class, parcelled(shadowOf(main).getNextStartedActivity())).setup().get();
        // The add form labels the level group with the new name followed by a colon.
        assertEquals("等级" + key + ":", ((TextView) add.findViewById(R.id.customer_level)).getText().toString());
        // The renamed option must be the spinner's first entry.
        assertEquals("重点" + key, ((Spinner) add.findViewById(R.id.spinner_customer_level)).getItemAtPosition(0));
    }

    /** CRM-4: a new customer's statistics tab shows zero profit, fees and visits; its month cells open the profit and visit lists. */
    @Test
    public void statisticsOfANewCustomerAndTheirLists() throws Exception {
        IBUCustomerFragment f = openCustomers();
        String key = "统" + System.nanoTime() % 100000;
        addCustomer(f, key);
        // The rows are taken now so the clicked customer's id can be compared with the id passed
        // on later.
        List<Clientele> rows = ReflectionHelpers.getField(f, "clienteles");
        int at = names(f).indexOf(key);
        ((ListView) ReflectionHelpers.getField(f, "listView")).performItemClick(null, at, at);
        IBUCustomerAddActivity page = Robolectric.buildActivity(IBUCustomerAddActivity.class, parcelled(shadowOf(main).getNextStartedActivity())).setup().get();
        // ibu_cus_add44 switches to the statistics tab, which loads asynchronously.
        page.findViewById(R.id.ibu_cus_add44).performClick();
        TextView month = (TextView) page.findViewById(R.id.month);
        // month gets its click listener only once the figures are in, so that serves as the loaded
        // signal.
        TestEnv.until(() -> month.hasOnClickListeners());
        // Nine cells, a month, year and total in each of three rows; each must parse to zero with
        // no tolerance, so "0" and "0.00" both pass.
        for (int id : new int[] {R.id.month, R.id.year, R.id.all, R.id.month1, R.id.year1, R.id.all1, R.id.month11, R.id.year11, R.id.all11}) {
            assertEquals(0.0, Double.parseDouble(((TextView) page.findViewById(id)).getText().toString()), 0);
        }
        month.performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        // The profit list receives the customer's id under the clienteleId extra.
        assertEquals(rows.get(at).getId(), open.getStringExtra("clienteleId"));
        IBUCustomerProfitActivity profit = Robolectric.buildActivity(IBUCustomerProfitActivity.class, open).setup().get();
        waitLoaded(profit);
        assertEquals("当月收益", ((TextView) profit.findViewById(R.id.ibu_customer_profit_title)).getText().toString());
        // A new customer has no sale rows.
        assertEquals(0, ((List<?>) ReflectionHelpers.getField(profit, "saleDatas")).size());
        // month11, the month cell of the third row, opens the visit list.
        page.findViewById(R.id.month11).performClick();
        IBUCustomerScheduleActivity visits = Robolectric.buildActivity(IBUCustomerScheduleActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        waitLoaded(visits);
        assertEquals("当月维护", ((TextView) ReflectionHelpers.getField(visits, "tvTitle")).getText().toString());
    }

    /**
     * Walks the view tree depth-first and adds every EditText with id tv_subtitle in child order;
     * non-group views end the recursion.
     */
    static void collect(View v, List<EditText> out) {
        if (v instanceof EditText && v.getId() == R.id.tv_subtitle) out.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void addFormRefusesEmptyNameBadAddressAndATakenName() throws Exception {
        IBUCustomerFragment f = openCustomers();
        String key = "重" + System.nanoTime() % 100000;
        addCustomer(f, key);
        // Each row holds a name, a web address and the expected toast: an empty name, a bad
        // address with a fresh name, and the name just added with a valid address.
        String[][] cases = {{"", "http://", "请输入客户名称"}, {key + "新", "not an address", "请输入正确的客户网址"}, {key, "http://", "客户名称已经存在"}};
        for (String[] c : cases) {
            // Each case starts a new form from the list.
            AddPersonClienteleActivity add = fillAddForm(openAddForm(f), c[0], c[1]);
            TestEnv.until(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            // A refused save keeps the form open.
            assertTrue(!add.isFinishing());
        }
    }

    /**
     * Clicks the row at index which in the newest dialog's list; the newest dialog must be an
     * AlertDialog with a list.
     */
    public static void chooseItem(int which) {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        d.getListView().performItemClick(null, which, which);
    }
}
