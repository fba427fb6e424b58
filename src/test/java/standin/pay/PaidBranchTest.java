/*
 * Opens the payment screen WXPayEntryActivity with an order's extras, sets the static flag
 * PayStandIn.paid, pays, and checks the paid branch: the success toast, RESULT_OK and the
 * in-process status.
 */
package standin.pay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garratia.ibu.IbuTestRunner;
import com.garratia.ibu.R;
import com.garratia.ibu.TestEnv;
import com.garratia.ibu.activity.LoginTest;
import com.garratia.ibu.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** BILLING-1, the branch the payment stand-in never takes by itself: a paid order closes the payment screen, shown in process. */
@RunWith(IbuTestRunner.class)
public class PaidBranchTest {

    @Test
    public void paidOrderIsShownInProcess() throws Exception {
        LoginTest.logIn("13800000003");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
        i.putExtra("orderNO", "").putExtra("type", 1).putExtra("phone", "13900003333").putExtra("effType", "2")
                .putExtra("mobileBureau", "zgyd").putExtra("provinceCode", "44").putExtra("cityCode", "4403")
                .putExtra("prdId", "804").putExtra("prdNo", "GD200").putExtra("prdCount", 1).putExtra("prdPrice", "15")
                .putExtra("prdName", "200M 省内流量包").putExtra("prdDesc", "当月有效");
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
        TestEnv.until(() -> pay.findViewById(R.id.btn_pay).isEnabled());
        // paid is static and outlives this test, so finally resets it even when the wait fails,
        // leaving later tests on the unpaid path.
        PayStandIn.paid = true;
        try {
            pay.findViewById(R.id.btn_pay).performClick();
            TestEnv.until(pay::isFinishing);
        } finally {
            PayStandIn.paid = false;
        }
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // Read after the screen finishes: it reports RESULT_OK and still shows the in-process
        // status.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals("处理中", ((TextView) pay.findViewById(R.id.tv_pay_status)).getText().toString());
    }
}
