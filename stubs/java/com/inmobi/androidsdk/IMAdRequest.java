/*
 * Stand-in for the InMobi SDK (no network): a request for an ad.
 */
package com.inmobi.androidsdk;

public class IMAdRequest {

	public enum ErrorCode {
		NO_FILL
	}

	protected boolean testMode;

	public void setTestMode(boolean testMode) {
		this.testMode = testMode;
	}
}
