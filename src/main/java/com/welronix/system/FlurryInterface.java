package com.welronix.system;

import java.util.Hashtable;

/**
 * The game's one door to its analytics service: events are handed to the service installed with
 * setService(). Until one is installed, events are dropped, so logging is safe at any time, even
 * from a static initializer before the application has started.
 */
public class FlurryInterface {

	/**
	 * The analytics service that receives the events.
	 */
	public interface Service {
		void logEvent(String eventName, Hashtable<String, String> params);
	}

	private static volatile Service service;

	public static void setService(Service newService) {
		service = newService;
	}

	/**
	 * Sends an event with optional parameters (null for none).
	 */
	public static void logFlurryEvent(String eventName, Hashtable<String, String> params) {
		Service current = service;
		if (current != null) {
			current.logEvent(eventName, params);
		}
	}
}
