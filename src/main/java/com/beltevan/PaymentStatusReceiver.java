/*
 * Receives payment broadcasts and hands the result to CoinBank or Payment, depending on the static
 * CoinBank.intent_number. A billing status of 2 passes the payment code and service id on; any
 * other status calls the matching makePayment2 instead.
 */
package com.beltevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class PaymentStatusReceiver extends BroadcastReceiver {
	private static String TAG = "mainPage";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Extract data included in the Intent
		Bundle extras = intent.getExtras();

		// Bundle.getInt returns 0 when billing_status is absent, which takes the non-2 branch.
		int billingStatus = extras.getInt("billing_status");

		// Only the values 1 and 3 are handled; any other value ignores the broadcast.
		if (CoinBank.intent_number == 1) {

			if (billingStatus == 2) {

				CoinBank obj = new CoinBank();
				obj.makePayment(extras.getString("payment_code"),
						extras.getString("service_id"));
			}

			else {

				CoinBank obj = new CoinBank();
				obj.makePayment2();

			}
		} else if (CoinBank.intent_number == 3) {

			if (billingStatus == 2) {
				Payment obj = new Payment();
				obj.makePayment1(extras.getString("payment_code"),
						extras.getString("service_id"));

			}

			else {
				Payment obj = new Payment();
				obj.makePayment2();

			}

		}

	}
}
