/*
 * Stand-in for the Facebook SDK (no network): the states of a session.
 */
package com.facebook;

public enum SessionState {
	OPENED, OPENED_TOKEN_UPDATED
}
