// Stand-in for the store's billing service: no store is reached, so nothing is ever paid for.
package com.android.vending.billing;

import android.util.Log;

public final class Billing {
	/** Never set here; only a test may set it. */
	private static boolean paid;

	/** Asks to buy the full game; answers whether it is paid for. */
	public static boolean purchase() {
		Log.d("Billing", "purchase: " + (paid ? "paid" : "unpaid"));
		return paid;
	}

	public static boolean isPurchased() {
		return paid;
	}
}
