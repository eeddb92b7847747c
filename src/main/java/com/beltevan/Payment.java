package com.beltevan;

import android.app.Activity;

public class Payment extends Activity {

	public void makePayment1(String payment_code, String service_id) {
	}

	public void makePayment2() {
	}
}
