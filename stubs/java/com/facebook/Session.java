/*
 * Stand-in for the Facebook SDK (no network): a session that opens at once with the basic
 * permission and is granted the permissions it asks for.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;

	protected final List<String> permissions = new ArrayList<String>();
	protected final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session();
		activeSession.permissions.add("basic_info");
		activeSession.callbacks.add(callback);
		callback.call(activeSession, SessionState.OPENED, null);
		return activeSession;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean isOpened() {
		return true;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks))
			callback.call(this, SessionState.OPENED_TOKEN_UPDATED, null);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}
}
