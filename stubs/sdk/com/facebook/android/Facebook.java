// Stand-in for the Facebook SDK's old com.facebook.android.Facebook client object.
package com.facebook.android;

public class Facebook {
	public Facebook(String appId) {
	}
}
