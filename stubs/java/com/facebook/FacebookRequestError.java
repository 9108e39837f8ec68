/*
 * Stand-in for the Facebook SDK (no network): the error a Graph request answers with.
 */
package com.facebook;

public class FacebookRequestError {

	protected final String errorMessage;

	public FacebookRequestError(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
