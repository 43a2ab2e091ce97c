// Stand-in for Audience Network, an ad service not rebuilt here: the members News Denver calls, in the SDK's shapes.
package com.facebook.ads;

public class AdError {
	/**
	 * Always empty here, unlike the SDK's message.
	 */
	public String getErrorMessage() {
		return "";
	}
}
