// Stand-in for the Facebook SDK 3.x Response: the reply to a Graph API Request.
package com.facebook;

public class Response {
	Response() {
	}
}
