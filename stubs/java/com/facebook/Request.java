/*
 * Stand-in for the Facebook SDK (no network): Graph requests against a feed kept in memory. A post
 * to an open session's me/feed with publish_actions is kept and answered with its id.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public static final List<Bundle> FEED = new ArrayList<Bundle>();

	protected final Session session;
	protected final String graphPath;
	protected final Bundle parameters;
	protected final HttpMethod httpMethod;
	protected final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	Response executeAndWait() {
		if (!"me/feed".equals(graphPath) || httpMethod != HttpMethod.POST)
			return new Response(null, new FacebookRequestError("Unknown path " + graphPath));
		if (session == null || !session.isOpened() || !session.getPermissions().contains("publish_actions"))
			return new Response(null, new FacebookRequestError("Requires publish_actions"));
		synchronized (FEED) {
			FEED.add(parameters);
			try {
				return new Response(new GraphObject(new JSONObject().put("id", "me_" + FEED.size())), null);
			} catch (JSONException e) {
				return new Response(null, new FacebookRequestError(e.getMessage()));
			}
		}
	}
}
