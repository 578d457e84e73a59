package com.mobclix.android.sdk;

/** Stand-in for the Mobclix ad SDK's banner listener: the calls a banner makes to the app. */
public interface MobclixAdViewListener {
	void onSuccessfulLoad(MobclixAdView adView);

	void onFailedLoad(MobclixAdView adView, int errorCode);

	void onCustomAdTouchThrough(MobclixAdView adView, String func);

	void onAdClick(MobclixAdView adView);

	String keywords();

	String query();

	boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationId);
}
