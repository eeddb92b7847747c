// Stand-in for the Facebook SDK 3.x WebDialog feed dialog: nothing is posted anywhere. show() reports
// a post id when the session is open for a test's account (Session.setAccount), else cancelled.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends Dialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class FeedDialogBuilder {
		private final Context context;
		private final Session session;
		private OnCompleteListener listener;

		/**
		 * The parameters bundle is dropped; the SDK's builder fills the feed post from it.
		 */
		public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
			this.context = context;
			this.session = session;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, session, listener);
		}
	}

	private final Session session;
	private final OnCompleteListener listener;

	WebDialog(Context context, Session session, OnCompleteListener listener) {
		super(context);
		this.session = session;
		this.listener = listener;
	}

	/**
	 * Nothing appears on screen and no user choice is awaited, unlike the SDK's dialog.
	 */
	@Override
	public void show() {
		final boolean posted = session != null && session.isOpened();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (posted) {
					Bundle values = new Bundle();
					values.putString("post_id", "post_1");
					listener.onComplete(values, null);
				} else {
					listener.onComplete(null, new FacebookOperationCanceledException("User canceled"));
				}
			}
		});
	}
}
