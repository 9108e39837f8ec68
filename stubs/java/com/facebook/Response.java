/*
 * Stand-in for the Facebook SDK (no network): the answer to a Graph request.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	protected final GraphObject graphObject;
	protected final FacebookRequestError error;

	Response(GraphObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
