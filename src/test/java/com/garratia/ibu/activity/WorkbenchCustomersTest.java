/*
 * Creates two uniquely named customers, finds them by name in the workbench customer list through
 * its private clienteles field, and edits one on its detail page. The save must first fail the
 * landline check, then go through with an area code and landline; the page's result is passed back
 * to the list by hand, and the list must show the new name in place of the old one, with the other
 * customer untouched.
 */
package com.garratia.ibu.activity;

import static com.belvolin.customer.CustomerJobsTest.addCustomer;
import static com.belvolin.customer.CustomerJobsTest.openCustomers;
import static com.belvolin.customer.CustomerJobsTest.waitLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belvolin.customer.IBUCustomerFragment;
import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.model.Clientele;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** CRM-1, CRM-2 from the workbench: its customer list shows the salesman's customers; the detail page edits one, whose phone must be a landline. */
@RunWith(IbuTestRunner.class)
public class WorkbenchCustomersTest {

    /**
     * Builds a new list of names on each call, so every call sees the rows as they are at that
     * moment.
     */
    static List<String> names(PersonClienteleListActivity list) {
        List<String> out = new ArrayList<String>();
        for (Clientele c : ReflectionHelpers.<List<Clientele>>getField(list, "clienteles")) out.add(c.getClienteleName());
        return out;
    }

    @Test
    public void listOpenAndEditWithALandline() throws Exception {
        IBUCustomerFragment f = openCustomers();
        String key = "台" + System.nanoTime() % 100000;
        addCustomer(f, key + "甲");
        addCustomer(f, key + "乙");
        PersonClienteleListActivity list = Robolectric.buildActivity(PersonClienteleListActivity.class).setup().get();
        waitLoaded(list);
        assertTrue(names(list).contains(key + "甲") && names(list).contains(key + "乙"));

        // The name's index in the backing list is used as the row position.
        int at = names(list).indexOf(key + "甲");
        ((ListView) list.findViewById(R.id.listView)).performItemClick(null, at, at);
        Intent started = shadowOf(list).getNextStartedActivity();
        PersonClienteleDetailActivity d = Robolectric.buildActivity(PersonClienteleDetailActivity.class, started).setup().get();
        waitLoaded(d);
        EditText company = (EditText) d.findViewById(R.id.company);
        assertEquals(key + "甲", company.getText().toString());

        // the number typed on the add form is a mobile; this page takes the customer's landline
        d.findViewById(R.id.rightImage).performClick();
        assertEquals("请输入正确的固定电话", ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.areacode)).setText("021");
        ((EditText) d.findViewById(R.id.mobilephone)).setText("62345678");
        company.setText(key + "丙");
        d.findViewById(R.id.rightImage).performClick();
        TestEnv.until(d::isFinishing);
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, shadowOf(d).getResultIntent());
        waitLoaded(list); // its worker clears and refills the list names() walks
        // Polling for the new name covers a refill that may still be running after waitLoaded.
        TestEnv.until(() -> names(list).contains(key + "丙"));
        // The old name's absence shows the row was renamed rather than a second customer added.
        assertTrue(!names(list).contains(key + "甲") && names(list).contains(key + "乙"));
    }
}
