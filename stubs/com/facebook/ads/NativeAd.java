// Stand-in for Audience Network, an ad service not rebuilt here: the members News Denver calls, in the SDK's shapes.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
	private NativeAdListener listener;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(NativeAdListener listener) {
		this.listener = listener;
	}

	// no network: the ad loads at once, with placeholder texts
	public void loadAd() {
		listener.onAdLoaded(this);
	}

	public boolean isAdInvalidated() {
		return false;
	}

	/**
	 * Does nothing here; the SDK ties clicks to these views.
	 */
	public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
	}

	public void unregisterView() {
	}

	public String getAdvertiserName() {
		return "Advertiser";
	}

	public String getAdBodyText() {
		return "Ad text";
	}

	public String getAdSocialContext() {
		return "Social context";
	}

	public boolean hasCallToAction() {
		return true;
	}

	public String getAdCallToAction() {
		return "Learn more";
	}

	public String getSponsoredTranslation() {
		return "Sponsored";
	}
}
