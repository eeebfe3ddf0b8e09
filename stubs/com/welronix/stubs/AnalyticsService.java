/*
 * Stand-in for the analytics service the game reports events to: not rebuilt here. It receives
 * each event from FlurryInterface and prints it.
 */
package com.welronix.stubs;

import java.util.Hashtable;

import com.welronix.system.FlurryInterface;

public class AnalyticsService implements FlurryInterface.Service {

	/**
	 * Makes a new stand-in the service FlurryInterface sends to.
	 */
	public static AnalyticsService install() {
		AnalyticsService service = new AnalyticsService();
		FlurryInterface.setService(service);
		return service;
	}

	@Override
	public void logEvent(String eventName, Hashtable<String, String> params) {
		System.out.println("Analytics event: " + eventName + (params != null ? " " + params : ""));
	}
}
