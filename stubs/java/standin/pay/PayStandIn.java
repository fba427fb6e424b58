// Stand-in for the outside payment service (WeChat Pay) that the data-package purchase hands its
// order to. Payment is not rebuilt: every order stays unpaid.
package standin.pay;

public class PayStandIn {

	/** Only code among the tests (same package) may set this. */
	static boolean paid = false;

	/** Asks the payment service to pay the order; true when it was paid. */
	public static boolean pay(String orderNo, String amount) {
		return paid;
	}
}
