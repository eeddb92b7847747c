// Stand-in for a carrier/mobile-payments billing library (pay by phone bill). It bills nobody: it answers
// every payment with the payment-status broadcast (action mp.info.PAYMENT_STATUS_CHANGED), unpaid unless a
// test's own call to setPaid(true) makes it answer billed.
package mp;

import android.content.Context;
import android.content.Intent;

public class Billing {
	public static final String ACTION = "mp.info.PAYMENT_STATUS_CHANGED";
	public static final int BILLED = 2;
	public static final int FAILED = 3;
	private static boolean paid = false;
	private static int count = 0;

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public static void pay(Context context, String serviceId) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("billing_status", paid ? BILLED : FAILED);
		intent.putExtra("payment_code", paid ? "PAY" + (++count) : null);
		intent.putExtra("service_id", serviceId);
		context.sendBroadcast(intent, context.getPackageName() + ".PAYMENT_BROADCAST_PERMISSION");
	}
}
