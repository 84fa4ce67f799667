/*
 * Stand-in for the Facebook SDK (com.facebook), written for this repository from how the project
 * calls it; not the maker's code.
 * Logged events wait in the logger until flush sends them to FacebookServer.
 */
package com.facebook.appevents;

import android.content.Context;

import com.facebook.FacebookServer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
	private final List<String> pending = new ArrayList<>();

	private AppEventsLogger() {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
		pending.add("purchase " + purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
	}

	public void flush() {
		FacebookServer.events.addAll(pending);
		pending.clear();
	}
}
