/*
 * Stand-in for the Facebook SDK (no network): the method of a Graph request.
 */
package com.facebook;

public enum HttpMethod {
	GET, POST
}
