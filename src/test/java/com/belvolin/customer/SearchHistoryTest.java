/*
 * Checks that the history of IBUSearchPublicActivity outlives the page. Each search starts a new
 * page with a type extra and submits by ENTER. Later pages show the stored entries through their
 * private searchList, read after idling the main looper so posted filtering has run. Type values 1
 * and 4 serve as two separate lists whose entries must not mix, and clearing one must leave the
 * other intact.
 */
package com.belvolin.customer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/** The public search page keeps one history per list: typing filters it, "clear" empties only the page's own. */
@RunWith(IbuTestRunner.class)
public class SearchHistoryTest {

    static IBUSearchPublicActivity open(int type) {
        // The type extra selects which history the page reads and writes.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), IBUSearchPublicActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(IBUSearchPublicActivity.class, i).setup().get();
    }

    static void search(int type, String text) {
        // A fresh page per search, so each entry must be stored beyond the page that took it.
        EditText et = (EditText) open(type).findViewById(R.id.ibu_customer_etdsearch);
        et.setText(text);
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    static List<String> shown(IBUSearchPublicActivity a) {
        // Filtering and clearing run through the main looper, so idle it before reading.
        shadowOf(Looper.getMainLooper()).idle();
        return ReflectionHelpers.getField(a, "searchList");
    }

    @Test
    public void historyFiltersAndClearsPerList() {
        search(1, "华东客户");
        search(1, "华南客户");
        search(4, "李雷");
        IBUSearchPublicActivity customers = open(1);
        // Newest first: the second search leads.
        assertEquals(Arrays.asList("华南客户", "华东客户"), shown(customers));
        ((EditText) customers.findViewById(R.id.ibu_customer_etdsearch)).setText("东");
        // Typing 东 keeps only the entries containing it.
        assertEquals(Arrays.asList("华东客户"), shown(customers));
        // The adapter holds one row more than the filtered history, so subtracting one checks that
        // a single history row is shown.
        assertEquals(1, ((ListView) customers.findViewById(R.id.listView1)).getAdapter().getCount() - 1);

        IBUSearchPublicActivity contacts = open(4);
        assertEquals(Arrays.asList("李雷"), shown(contacts));
        contacts.findViewById(R.id.btnSearchClear).performClick();
        assertEquals(0, shown(contacts).size());
        // A new type-4 page still finds nothing, so the clear was stored.
        assertEquals(0, shown(open(4)).size());
        // The type-1 history is untouched by that clear.
        assertEquals(Arrays.asList("华南客户", "华东客户"), shown(open(1)));
    }
}
