// Stand-in for the Facebook SDK 3.x Session. Nobody signs in by default: opening ends in
// CLOSED_LOGIN_FAILED (cancelled). After a test's own Session.setAccount(userId, accessToken) an
// open grants the asked read permissions and Request.newMeRequest returns that user (a test resets
// it with setAccount(null, null)). Callbacks run on the main thread, as the SDK's do. The active
// session belongs to the running Application: a new one (a new test) starts a fresh session.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static final class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	static String accountUserId, accountAccessToken;
	private static Session activeSession;

	private final Context app;
	private SessionState state = SessionState.CREATED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	private Session(Context app) {
		this.app = app;
	}

	/** Test hook: the account a sign-in opens (null signs nobody in). */
	public static void setAccount(String userId, String accessToken) {
		accountUserId = userId;
		accountAccessToken = accessToken;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session getOrCreateActiveSession(Context context) {
		Context app = context.getApplicationContext();
		if (activeSession == null || activeSession.app != app)
			activeSession = new Session(app);
		return activeSession;
	}

	public final boolean onActivityResult(Activity currentActivity, int requestCode,
			int resultCode, Intent data) {
		return false;
	}

	public final List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public final String getAccessToken() {
		return state.isOpened() ? accountAccessToken : null;
	}

	public final boolean isOpened() {
		return state.isOpened();
	}

	public final void openForRead(List<String> readPermissions) {
		if (accountUserId == null) {
			setState(SessionState.CLOSED_LOGIN_FAILED,
					new FacebookOperationCanceledException("Log in attempt aborted."));
			return;
		}
		permissions.clear();
		if (readPermissions != null)
			permissions.addAll(readPermissions);
		setState(SessionState.OPENED, null);
	}

	public final void requestNewReadPermissions(NewPermissionsRequest request) {
		if (!state.isOpened())
			return;
		for (String p : request.permissions)
			if (!permissions.contains(p))
				permissions.add(p);
		setState(SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public final void closeAndClearTokenInformation() {
		permissions.clear();
		setState(SessionState.CLOSED, null);
	}

	final void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	final void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	private void setState(final SessionState newState, final Exception exception) {
		state = newState;
		for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, newState, exception);
				}
			});
		}
	}
}
