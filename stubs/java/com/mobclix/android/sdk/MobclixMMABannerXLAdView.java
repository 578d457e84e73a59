package com.mobclix.android.sdk;

import android.content.Context;
import android.util.AttributeSet;

/** Stand-in for the Mobclix ad SDK's banner view of the main layout. */
public class MobclixMMABannerXLAdView extends MobclixAdView {
	public MobclixMMABannerXLAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
