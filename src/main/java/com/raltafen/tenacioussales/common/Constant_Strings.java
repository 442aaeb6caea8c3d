/*
 * Holds app-wide string constants: a billing public key, a Facebook app ID, a one-year
 * subscription product ID and two user-facing network error messages.
 */
package com.raltafen.tenacioussales.common;

public class Constant_Strings {

	public static final String base64EncodedPublicKey_crm = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public static final String FACEBOOK_APP_ID =   "YOUR_FACEBOOK_APP_ID"; 
	
	public static final String product_id_1_year_subscription = "com.ttechies.1yearsubs";
	public static final String NO_INTERNET_CONNECTION= "No Internet Connection";
	public static final String JSON_NULL_ERROR_MSG="Internet Connection is Slow. Please Try Again Later...";
}
