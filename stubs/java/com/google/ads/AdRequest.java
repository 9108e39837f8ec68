/*
 * Stand-in for the AdMob SDK (no network): a request for an ad.
 */
package com.google.ads;

public class AdRequest {

	public enum ErrorCode {
		NO_FILL
	}
}
