package com.beltevan;

import android.app.Activity;

public class CoinBank extends Activity {
	public static int intent_number = 0;

	public void makePayment(String payment_code, String service_id) {
	}

	public void makePayment2() {
	}
}
