// Stand-in for the Facebook SDK 3.x Request: a "me" request answers, on the main thread, the user of
// the account a test set (Session.setAccount) while the session is open, else no user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		final String id = session != null && session.isOpened() ? Session.accountUserId : null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(id == null ? null : new GraphUser() {
					public String getId() {
						return id;
					}
				}, new Response());
			}
		});
	}
}
