/*
 * Stand-in for the Facebook SDK (no network): the JSON object a Graph request answers with.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

	protected final JSONObject json;

	public GraphObject(JSONObject json) {
		this.json = json;
	}

	public JSONObject getInnerJSONObject() {
		return json;
	}
}
