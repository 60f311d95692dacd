// Stand-in for the StartApp ad SDK, an ad service that no registry serves: it lets the app run
// without ads and reaches no network.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
	/**
	 * appId and returnAds are ignored here, unlike the StartApp SDK, which registers the app id.
	 */
	public static void init(Activity activity, String appId, boolean returnAds) {
	}
}
