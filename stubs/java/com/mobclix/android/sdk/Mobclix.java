package com.mobclix.android.sdk;

import android.app.Activity;

/** Stand-in for the Mobclix ad SDK (an ad service, not rebuilt): starts nothing. */
public class Mobclix {
	public static void onCreate(Activity activity) {
	}
}
