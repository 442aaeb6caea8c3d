// Stand-in for the in-app billing helper's Purchase: a completed purchase of one sku.
package com.raltafen.tenacioussales.InApp;

public class Purchase {

	private final String orderId;
	private final String sku;
	private final String developerPayload;
	private final long purchaseTime;
	private final String token;

	Purchase(String orderId, String sku, String developerPayload, long purchaseTime, String token) {
		this.orderId = orderId;
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.purchaseTime = purchaseTime;
		this.token = token;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getSku() {
		return sku;
	}
}
