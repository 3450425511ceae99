/*
 * Looks up string resources through a Context kept in a static field, so the Context from the most
 * recently constructed Shower serves every instance.
 */
package com.lanmedor.sdk.hybrid.util;

import android.content.Context;

public class Shower {

	private static Context context;

	public Shower(Context context) {
		Shower.context = context;
	}

	public String getString(int resId) {
		return context.getResources().getString(resId);
	}

}
