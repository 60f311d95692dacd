// Stand-in for the StartApp ad SDK, an ad service that no registry serves: it loads and shows no
// ads and reaches no network.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
	/**
	 * The Context is ignored in this stub, while the StartApp SDK keeps it for loading and showing
	 * ads.
	 */
	public StartAppAd(Context context) {
	}

	public void loadAd() {
	}

	public void showAd() {
	}
}
