package com.raltafen.tenacioussales;

/**
 * Identifiers sent with the login, registration and push requests.
 */
public class Utils {

	/**
	 * Sent as appId/appid, so the server and the push register can tell this app's users apart.
	 */
	public static final String AppID = "com.raltafen.tenacioussales";

	/**
	 * The sender id that GCMRegistrar.register asks for a registration id.
	 */
	public static String GCMSenderId = GlobalApplicationClass.GCMSenderId;
}
